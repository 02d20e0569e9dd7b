import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's music through MMAPI: music 0 is the intro's, 1 the menu's, 2 the events'.
 */
public final class SoundPlayer {

    private Player player = null;

    /** Starts the music from /music<n>.mid; loops -1 plays it without end. */
    public final void play(byte music, byte loops) throws Exception {
        // Closes any music still playing first, so only one Player is open at a time.
        stop();
        player = Manager.createPlayer(Checks.openResource(getClass(),
                new StringBuffer("/music").append(music).append(".mid").toString()), "audio/midi");
        player.setLoopCount(loops);
        player.start();
    }

    public final void stop() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Exception e) {
            // stopping never fails the caller
        }
        // Cleared even when close throws, so a later play or stop never closes the same Player
        // again.
        player = null;
    }
}
