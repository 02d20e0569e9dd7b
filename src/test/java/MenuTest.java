/*
 * Drives the main menu through Phone: select steps the cursor right until the menuOrder entry
 * under menuCursor is the one asked for, then presses 5. The tests share the static canvas and
 * depend on name order: each leaves the menu shown for the next, and h ends the MIDlet, so it has
 * to run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's jobs, one MIDlet run; each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Phone.start launches the MIDlet only when no canvas exists yet, so this reuses any run
     * already started in the JVM.
     */
    static SportsCanvas canvas = Phone.toMenu();

    /** Moves the menu cursor to the entry with the given MenuScreen.menuOrder value. */
    static void select(int entry) {
        byte[] order = Phone.get(Phone.scene(), "menuOrder", byte[].class);
        // The count stops at order.length presses, so an entry absent from menuOrder fails the
        // test.
        for (int i = 0; order[Phone.get(Phone.scene(), "menuCursor")] != entry; i++) {
            assertTrue("the cursor moves", i < order.length);
            Phone.press(-4);
            // Each right press plays the turn, and the next press waits until the board is shown
            // again.
            Phone.untilMenu();
        }
        Phone.press(53);
    }

    @Test
    public void a_leftAndRightCycleTheEntriesWithTheMenuAnimation() {
        // Left from cursor 0 wraps round to 7.
        Phone.press(-3);
        assertEquals(7, Phone.get(Phone.scene(), "menuCursor"));
        AnimationPlayer menu = Phone.get(Phone.scene(), "menu", AnimationPlayer.class);
        // Sequence index 1 is the turn animation, checked just after the key is read.
        assertEquals("the turn plays", 1, menu.sequenceIndex);
        Phone.untilMenu();
        Phone.press(-4);
        Phone.untilMenu();
        assertEquals(0, Phone.get(Phone.scene(), "menuCursor"));
    }

    @Test
    public void b_settingsTurnTheSoundOnAndOff() {
        boolean before = canvas.soundOn;
        select(2);
        // The cursor stays on entry 2 afterwards, so the plain 5 press that follows toggles the
        // sound back.
        assertEquals(!before, canvas.soundOn);
        Phone.untilMenu();
        Phone.press(53);
        assertEquals(before, canvas.soundOn);
        Phone.untilMenu();
    }

    @Test
    public void c_theRecordBoardGoesThroughTheSixEvents() {
        select(3);
        // State 8 is the record board, which starts on event 0; left wraps it to 5, and two rights
        // go 5, 0, 1.
        Phone.untilState(2, 8);
        Phone.press(-3);
        assertEquals(5, Phone.get(Phone.scene(), "boardEvent"));
        Phone.press(-4);
        Phone.press(-4);
        assertEquals(1, Phone.get(Phone.scene(), "boardEvent"));
        // the bottom right corner acts as the right soft key on a touch screen
        canvas.pointerPressed(235, 315);
        Phone.untilMenu();
    }

    @Test
    public void d_helpAndAboutPageWithUpAndDown() {
        select(4);
        Phone.untilState(2, 6);
        // 8 twice pages forward, 2 pages back and the right soft key leaves; entry 5 opens state 7
        // the same way.
        assertFalse("the help text has more than one page", Dialog.isLastPage());
        Phone.press(56);
        Phone.press(56);
        Phone.press(50);
        Phone.press(-7);
        Phone.untilMenu();
        select(5);
        Phone.untilState(2, 7);
        Phone.press(-7);
        Phone.untilMenu();
    }

    @Test
    public void e_theLinkEntryAsksThePhoneToOpenTheSite() {
        // System.out is captured so the test can see the link request, and it is restored in
        // finally even when select fails.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            select(7);
            Phone.frames(50);
        } finally {
            System.setOut(out);
        }
        // The captured output must contain the site's address.
        assertTrue(seen.toString(), seen.toString().contains("http://games.example"));
        Phone.untilMenu();
    }

    @Test
    public void f_anInterruptionPausesUntilStarOrATapOnTheMiddle() {
        int cursor = Phone.get(Phone.scene(), "menuCursor");
        // hideNotify pauses the game, so the -4 press must leave the cursor unchanged.
        canvas.hideNotify();
        Phone.press(-4);
        assertEquals("keys wait while paused", cursor, Phone.get(Phone.scene(), "menuCursor"));
        // 42 is the star key, which resumes the game; a tap near the screen's middle does the
        // same.
        canvas.keyPressed(42);
        assertFalse(Phone.get(canvas, "paused", Boolean.class).booleanValue());
        canvas.hideNotify();
        canvas.pointerPressed(120, 150);
        assertFalse(Phone.get(canvas, "paused", Boolean.class).booleanValue());
    }

    @Test
    public void g_recordsKeptInRmsSurviveARestart() throws Exception {
        // saveProgress writes five records, and a new SportsCanvas reads stage 3 back from them;
        // stage 0 is saved again afterwards.
        canvas.stage = 3;
        canvas.saveProgress("gameRecord");
        RecordStore store = RecordStore.openRecordStore("gameRecord", false);
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
        assertEquals(3, new SportsCanvas(SportsMIDlet.instance).stage);
        canvas.stage = 0;
        canvas.saveProgress("gameRecord");
    }

    @Test
    public void h_exitAsksShowsTheCreditsAndEnds() {
        // Entry 6 asks first (state 9): -7 declines and returns to the menu, the cursor stays on
        // exit, -6 confirms and opens the credits (state 10), and -7 there ends the MIDlet.
        select(6);
        Phone.untilState(2, 9);
        Phone.press(-7);
        Phone.untilMenu();
        Phone.press(53);
        Phone.untilState(2, 9);
        Phone.press(-6);
        Phone.untilState(2, 10);
        Phone.press(-7);
        Phone.until("the MIDlet to end", new Phone.Check() {
            public boolean ok() {
                // The MIDlet counts as ended once the emulator's current MIDlet is no longer this
                // instance.
                return org.microemu.MIDletBridge.getCurrentMIDlet() != SportsMIDlet.instance;
            }
        });
        assertNotSame(SportsMIDlet.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
