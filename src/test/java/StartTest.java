/*
 * Starts the MIDlet and follows its intro. At scene 1's first dialogue page the sound prompt has
 * left sound off, and each press of 5 turns to the next speaker. After dialogue step 13, the -6
 * key moves on to scene 1's state 5 and the -7 key skips to the menu, where atEnd is set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void theIntroPagesItsDialogueWithPortraitsThenSkipsToTheMenu() {
        final SportsCanvas canvas = Phone.start();
        Phone.until("the first dialogue page", new Phone.Check() {
            public boolean ok() {
                return canvas.sceneId == 1 && Phone.get(Phone.scene(), "subState") == 1;
            }
        });
        assertFalse("the sound answer is taken", canvas.soundOn);
        assertEquals("哆啦A梦", Dialog.currentSpeaker());
        Phone.press(53);
        assertEquals("大雄", Dialog.currentSpeaker());
        Phone.press(53);
        Phone.until("the ground board's line", new Phone.Check() {
            public boolean ok() {
                return Phone.get(Phone.scene(), "subState") == 13;
            }
        });
        assertEquals("静香", Dialog.currentSpeaker());
        Phone.press(-6);
        Phone.untilState(1, 5);
        Phone.press(-7);
        Phone.untilMenu();
        assertTrue(canvas.atEnd);
    }
}
