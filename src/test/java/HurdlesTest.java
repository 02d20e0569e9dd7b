import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One MIDlet run: the pause menu and quitting, a race with a knocked hurdle, a faster race. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HurdlesTest {

    static SportsCanvas canvas;
    /**
     * Set by b and read by c: the time with a press every 6 frames.
     */
    static int rareTime;

    @Test
    public void a_pauseMenuShowsTheHelpAndQuitsToTheModeList() throws Exception {
        canvas = Phone.toMenu();
        Phone.toEvent(0);
        Phone.press(-7);
        Phone.untilState(3, 6);
        cursorTo(1); // gamehelp
        Phone.press(53);
        Phone.untilState(3, 7);
        assertEquals(Localizer.localize("HURDLE_HELP"), dialogText());
        // The help page has no speaker.
        assertNull(Dialog.currentSpeaker());
        Phone.press(-7);
        Phone.untilState(3, 6);
        Phone.press(-7);
        // -7 closes the pause menu back to play, and opens it again.
        Phone.untilState(3, 1);
        Phone.press(-7);
        Phone.untilState(3, 6);
        cursorTo(3); // quitgame
        Phone.press(53);
        Phone.untilState(2, 1);
    }

    @Test
    public void b_aHurdleMetOnTheGroundIsKnockedDownAndCostsSpeed() throws Exception {
        final Checks race = hurdlesAgain();
        // run up fast to 20 px before the first hurdle, then watch it at 60 ms frames
        pressUntil(race, 2, false, race.hurdleX[0] - 20);
        int before = race.speed;
        // Slower frames let the loop sample the speed of the frame before the knock.
        canvas.frameDelayMs = 60;
        long end = System.currentTimeMillis() + 10000;
        while (!race.knocked[0] && System.currentTimeMillis() < end) {
            // Sampled every millisecond, so before holds the last speed seen before knocked[0] was
            // set.
            before = race.speed;
            Thread.sleep(1);
        }
        int after = race.speed;
        assertTrue("the hurdle is knocked down", race.knocked[0]);
        // Knocking the hurdle must more than halve the speed.
        assertTrue("speed " + before + " drops to " + after, after * 2 < before);
        // the rest of the race with a press every 6 frames and no jumps
        pressUntil(race, 6, false, Checks.TRACK - 30);
        Phone.untilState(3, 4);
        rareTime = race.results[1];
    }

    @Test
    public void c_morePressesGiveABetterTime() throws Exception {
        leaveBoard();
        Checks race = hurdlesAgain();
        pressUntil(race, 2, true, Checks.TRACK - 30);
        Phone.untilState(3, 4);
        Phone.frames(3);
        assertFalse("recordResult has taken the times", canvas.resultDone);
        int time = race.results[1];
        // time * 3 < rareTime * 2: the faster race takes under two thirds of the slower one's
        // time.
        assertTrue(time + " with a press every 2 frames, " + rareTime + " every 6", time * 3 < rareTime * 2);
    }

    /** Presses 5 on the record board, once it shows the recorded times, for the mode list. */
    static void leaveBoard() {
        Phone.leaveBoard(53);
        Phone.untilState(2, 1);
    }

    /** From the mode list (MenuScreen state 1) to the hurdles' play. */
    static Checks hurdlesAgain() {
        Phone.playMode(0);
        return (Checks) Phone.scene();
    }

    /**
     * Presses 5 every given number of frames (counted on the race clock) until the player is at
     * the given distance; with jumps, presses 2 instead when a hurdle is up to 18 px ahead.
     */
    static void pressUntil(final Checks race, int everyFrames, boolean jumps, int distance) {
        // position has 8 fraction bits; >> 8 gives whole px.
        while (race.state == 1 && race.position >> 8 < distance) {
            // the key is read in the next frame; the one after it comes everyFrames frames later
            final int next = race.clock + 6 * (everyFrames - 1);
            // With 6 clock units a frame, everyFrames 2 gives next = clock + 6.
            int x = race.position >> 8;
            boolean jump = false;
            for (int i = 0; i < race.hurdleX.length; i++) {
                // Jumps only on the ground, and only for a hurdle 1 to 18 px ahead.
                jump |= jumps && race.airTicks == 0 && race.hurdleX[i] > x && race.hurdleX[i] - x <= 18;
            }
            Phone.press(jump ? 50 : 53);
            Phone.until("the next press", () -> race.state != 1 || race.clock >= next);
        }
    }

    /** Moves the pause menu's cursor to the given row. */
    static void cursorTo(int row) {
        // menuCursor of the canvas is the pause menu's row.
        while (Phone.get(canvas, "menuCursor") != row) {
            Phone.press(56);
        }
    }

    /** All lines of the Dialog's pages, joined. */
    static String dialogText() throws Exception {
        Field f = Dialog.class.getDeclaredField("pages");
        f.setAccessible(true);
        // pages is static, hence get(null); each page is a String[] of lines.
        Vector pages = (Vector) f.get(null);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < pages.size(); i++) {
            String[] lines = (String[]) pages.elementAt(i);
            for (int j = 0; j < lines.length; j++) {
                text.append(lines[j]);
            }
        }
        return text.toString();
    }
}
