/*
 * All tests share one MIDlet run and one canvas, which is brought to the menu once. They run in
 * name order, so each starts where the previous one left the game. Together they browse the
 * free-match mode list, reach the vault through the slot machine, use an item, visit the pause
 * menu, check which presses score, and end a whole vault on the record board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Free match: the mode list, the slot machine and the vault event, one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VaultTest {

    /**
     * Static initialiser, so the menu is reached once, before the first test; a test run alone
     * starts from the menu, not from where the sequence would have left it.
     */
    static SportsCanvas canvas = Phone.toMenu();

    /** The first line of the Dialog's current text. */
    static String dialogLine() {
        // The pages field is static on Dialog, hence the null target; the checks use the first row
        // of the first page.
        Vector pages = Phone.get(null, Dialog.class, "pages");
        return ((String[]) pages.elementAt(0))[0];
    }

    static JumpRowingScene vault() {
        return (JumpRowingScene) Phone.scene();
    }

    /** Plays the vault by presses of 5, dismissing tips and declining items, until done holds. */
    static void playUntil(String what, Phone.Check done) {
        playUntil(what, true, done);
    }

    /** As above; without presses of 5 in play, it only dismisses tips and declines items. */
    static void playUntil(String what, boolean presses, Phone.Check done) {
        // The cap of 3000 passes turns a vault that never meets the condition into an assertion
        // failure instead of a hang.
        for (int i = 0; !done.ok(); i++) {
            assertTrue("the vault reaches " + what, i < 3000);
            int now = Phone.get(vault(), "state");
            // Tips (state 2) are dismissed with 5 and the retry offer (state 9) is declined with
            // -7, so play keeps going without the caller handling them.
            if (now == 2) {
                Phone.press(53);
            } else if (now == 9) {
                Phone.press(-7);
            } else if (presses && now == 1 && i % 4 == 0) {
                Phone.press(53);
            } else {
                Phone.frames(1);
            }
        }
    }

    @Test
    public void a_theModeListGoesThroughTheSixEventsWithTheirHints() {
        Phone.press(-4);
        Phone.press(53);
        Phone.untilState(2, 1);
        byte[] order = Phone.get(Phone.scene(), "modeOrder", byte[].class);
        // Because i is taken modulo the length, the last press wraps back to the first mode: with
        // six modes it checks order[1] to order[5], then order[0]. Each hint shown must begin that
        // mode's localized help text.
        for (int i = 1; i <= order.length; i++) {
            Phone.press(-4);
            int mode = order[i % order.length];
            assertTrue(dialogLine(), Localizer.localize(canvas.helpKeys[mode]).startsWith(dialogLine()));
        }
        Phone.press(-3);
        assertEquals(order.length - 1, Phone.get(Phone.scene(), "modeCursor"));
        Phone.press(-7);
        Phone.untilMenu();
    }

    @Test
    public void b_theSlotMachineGivesItsReelsAsItemsAndLoadsTheEvent() {
        Phone.press(53);
        Phone.untilState(2, 1);
        byte[] order = Phone.get(Phone.scene(), "modeOrder", byte[].class);
        for (int i = 0; order[Phone.get(Phone.scene(), "modeCursor")] != 4; i++) {
            Phone.press(-4);
        }
        Phone.press(53);
        Phone.untilState(2, 2);
        assertTrue(Localizer.localize("tinger_tip").startsWith(dialogLine()));
        Phone.spin();
        int[] hits = Phone.get(Phone.scene(), "stoppedSymbols", int[].class);
        for (int i = 0; i < 3; i++) {
            // Each reel must land on symbol 4, 10 or 11, and the canvas keeps it as item slot i
            // with a count of 1.
            assertTrue("reel " + i + " stopped on a symbol of the vault's reels", hits[i] == 4 || hits[i] == 10 || hits[i] == 11);
            assertEquals(hits[i], canvas.slots[i][0]);
            assertEquals(1, canvas.slots[i][1]);
        }
        assertTrue(Localizer.localize("tinger_exp").startsWith(dialogLine()));
        Phone.press(53);
        Phone.untilState(7, 1);
    }

    @Test
    public void c_theItemPanelShowsTheItemsAndARetryItemGivesTheRoundBack() {
        // Forces slot 0 to hold one item 4, whatever the reels gave, so the retry below can be
        // offered.
        canvas.slots[0][0] = 4;
        canvas.slots[0][1] = 1;
        Phone.press(42);
        assertEquals(5, Phone.get(vault(), "state"));
        assertEquals(Localizer.localize("jump4"), dialogLine());
        Phone.press(-4);
        assertEquals(1, canvas.selectedSlot);
        Phone.press(53);
        assertEquals(1, Phone.get(vault(), "state"));

        playUntil("the retry offer", () -> Phone.get(vault(), "state") == 9);
        // At the offer currentRound is 1; accepting with -6 sets it back to 0.
        assertEquals(1, Phone.get(vault(), "currentRound"));
        Phone.press(-6);
        Phone.until("the item's animation", () -> Phone.get(vault(), "state") == 1);
        assertEquals("the round is given back", 0, Phone.get(vault(), "currentRound"));
        assertEquals("the item is used up", 11, canvas.slots[0][0]);
    }

    @Test
    public void d_thePauseMenuTurnsTheSoundAndGoesBackToPlay() {
        Phone.press(-7);
        assertEquals(6, Phone.get(vault(), "state"));
        boolean sound = canvas.soundOn;
        // Two presses of 8 and then 5 toggle the sound. Then 2 and 5 open help (state 7), which is
        // checked on its first three characters, and two presses of -7 go back to play.
        Phone.press(56);
        Phone.press(56);
        Phone.press(53);
        assertEquals(!sound, canvas.soundOn);
        Phone.press(50);
        Phone.press(53);
        assertEquals(7, Phone.get(vault(), "state"));
        assertEquals(Localizer.localize("jump_help").substring(0, 3), dialogLine().substring(0, 3));
        Phone.press(-7);
        Phone.press(-7);
        assertEquals(1, Phone.get(vault(), "state"));
    }

    static int roundScore() {
        return Phone.get(vault(), "scores", int[].class)[Phone.get(vault(), "currentRound")];
    }

    @Test
    public void da_theGaugeAndTheMarkerScoreOnlyThePressThatStopsThem() {
        playUntil("the turning gauge", () -> Phone.get(vault(), "swingPhase") == 1);
        int score = roundScore();
        // An angle of 40 is near 45 degrees, so the stopping press raises the score and sets
        // swingPhase to 2; a second press leaves the score as it was.
        Phone.set(vault(), "swingAngle", 40);
        Phone.press(53);
        assertEquals(2, Phone.get(vault(), "swingPhase"));
        assertTrue("the press near 45 degrees scores", roundScore() > score);
        score = roundScore();
        Phone.press(53);
        assertEquals("a second press on the stopped gauge", score, roundScore());

        // Passing false keeps the helper from pressing, so the marker reaches its window unstopped
        // and the press below is the one that stops it.
        playUntil("the marker in its window", false, () -> Phone.get(vault(), "markerPhase") == 1
                && Phone.get(vault(), "inPitRange", Boolean.class).booleanValue());
        Phone.press(53);
        assertEquals(2, Phone.get(vault(), "markerPhase"));
        score = roundScore();
        Phone.press(53);
        assertEquals("a second press on the stopped marker", score, roundScore());
    }

    @Test
    public void e_aWholeVaultEndsOnTheRecordBoardAndGoesBackToTheModeList() throws Exception {
        playUntil("the last round's end", () -> Phone.get(vault(), "currentRound") == 3);
        // a press that scores after the last round (the landing marker still counting)
        Phone.set(vault(), "markerPhase", 1);
        Phone.set(vault(), "markerX", Phone.get(vault(), "markerStartX") + 12288);
        Phone.press(53);
        playUntil("the record board with the results", () -> !canvas.resultDone);
        assertEquals(4, Phone.get(vault(), "state"));
        int[] rounds = Phone.get(vault(), "scores", int[].class);
        int player = Phone.get(vault(), "scoreHistory", int[].class)[1];
        // This is an integer average: rounds of 7, 8 and 10 give 25 / 3 = 8.
        assertEquals("the result is the rounds' average", (rounds[0] + rounds[1] + rounds[2]) / 3, player);
        byte[][] order = Phone.get(canvas, "placeOrder", byte[][].class);
        int place = 0;
        // Row 4 lists lanes by place; the player's place is the index that holds lane 1.
        while (order[4][place] != 1) {
            place++;
        }
        assertEquals(player, Phone.get(canvas, "bestTimes", int[][].class)[4][place]);
        // The medal value is 4 - place, so first place gives 4. The same value is saved at byte 5
        // * 4 + 1 = 21 of record 3.
        assertEquals(4 - place, canvas.medals[5][1]);
        RecordStore store = RecordStore.openRecordStore("gameRecord", false);
        assertEquals("the medals are saved", 4 - place, store.getRecord(3)[5 * 4 + 1]);
        store.closeRecordStore();

        // Leaving with -5 returns to the mode list, and musicId 1, the menu's music, comes back.
        Phone.leaveBoard(-5);
        Phone.untilState(2, 1);
        Phone.until("the menu's music", () -> canvas.musicId == 1);
    }
}
