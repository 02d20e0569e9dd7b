import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The championship (新游戏) through its six stages to the ending, and a fresh start. */
public class ChampionshipTest {

    static SportsCanvas canvas = Phone.toMenu();

    static int state() {
        return Phone.get(Phone.scene(), "state");
    }

    /** Pages the stage's dialog to its end: the slot machine for a stage, the menu for an ending. */
    static void pageDialog() {
        Phone.untilState(2, 3);
        while (state() == 3) {
            Phone.press(56);
        }
    }

    /** Plays the running event with a cycle of keys until its record board has the results. */
    static void playEvent() {
        int[] keys = { 53, 52, 50, 54 };
        // Runs while resultDone is true, that is, until the results are recorded.
        for (int i = 0; canvas.resultDone; i++) {
            // 20000 passes bound the loop if the event never ends.
            assertTrue("the event ends", i < 20000);
            int now = state();
            if (now == 9) {
                Phone.press(-7);
            } else if (now == 2) {
                Phone.press(53);
            } else if (now == 1) {
                Phone.press(keys[i % keys.length]);
            } else {
                Phone.frames(1);
            }
        }
    }

    /**
     * The row at which the lane stands in the event's place order, 0 for first.
     */
    static int place(int event, int lane) {
        byte[] order = Phone.get(canvas, "placeOrder", byte[][].class)[event];
        int place = 0;
        while (order[place] != lane) {
            place++;
        }
        return place;
    }

    @Test
    public void sixStagesFillTheScoreboardAndTheEndingFollowsTheLeadingTeam() throws Exception {
        // Stage s plays scene stages[s]; its event is the scene id minus 3, and eventRow gives
        // that event's scoreboard row (events 4 and 5 swap rows).
        byte[] stages = { 3, 4, 5, 6, 8, 7 };
        int[] eventRow = { 0, 1, 2, 3, 5, 4 };
        Phone.press(53);
        assertTrue(canvas.helpShown);
        assertEquals("机器人", Dialog.currentSpeaker());

        // quitting an event from its pause menu returns to the stage's dialog
        pageDialog();
        Phone.spin();
        Phone.press(53);
        Phone.untilState(3, 1);
        // -7 opens the pause menu; three rows down is its quit entry.
        Phone.press(-7);
        for (int i = 0; i < 3; i++) {
            Phone.press(56);
        }
        Phone.press(53);
        Phone.untilState(2, 3);
        assertEquals(0, canvas.stage);

        for (int stage = 0; stage < 6; stage++) {
            pageDialog();
            Phone.spin();
            Phone.press(53);
            Phone.untilState(stages[stage], 1);
            playEvent();
            int event = stages[stage] - 3;
            Phone.leaveBoard(-5);
            Phone.untilState(2, 4);
            for (int lane = 0; lane < 4; lane++) {
                // A lane's medals for an event are 4 minus its place: 4 for first, 1 for last.
                assertEquals("stage " + stage + " lane " + lane, 4 - place(event, lane), canvas.medals[eventRow[event]][lane]);
            }
            assertEquals(stage, Phone.get(Phone.scene(), "stage"));
            Phone.press(53);
            Phone.untilState(2, 3);
        }

        int[] totals = new int[4];
        for (int row = 0; row < 6; row++) {
            for (int lane = 0; lane < 4; lane++) {
                totals[lane] += canvas.medals[row][lane];
            }
        }
        // Lane 1, the player, starts as leader and only a strictly larger total replaces it, so a
        // tie keeps the earlier lane.
        int leader = 1;
        for (int lane = 0; lane < 4; lane++) {
            if (totals[lane] > totals[leader]) {
                leader = lane;
            }
        }
        // Ending 7 follows when lane 1 leads, ending 6 otherwise.
        assertEquals(leader == 1 ? 7 : 6, canvas.stage);
        pageDialog();
        Phone.untilMenu();

        // the ending is kept across a restart; the next 新游戏 starts again from stage 0
        assertEquals(canvas.stage, new SportsCanvas(SportsMIDlet.instance).stage);
        Phone.press(53);
        Phone.untilState(2, 3);
        assertEquals(0, canvas.stage);
        SportsCanvas restarted = new SportsCanvas(SportsMIDlet.instance);
        assertEquals(0, restarted.stage);
        for (int row = 0; row < 6; row++) {
            for (int lane = 0; lane < 4; lane++) {
                assertEquals(0, restarted.medals[row][lane]);
            }
        }
        RecordStore store = RecordStore.openRecordStore("gameRecord", false);
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();

        // the other ending: the last stage again, with the other team leading on the scoreboard
        Phone.press(-7);
        Phone.untilMenu();
        // Straight to the last stage, whose event is scene 7.
        canvas.stage = 5;
        Phone.press(53);
        pageDialog();
        Phone.spin();
        Phone.press(53);
        Phone.untilState(7, 1);
        playEvent();
        Phone.leaveBoard(-5);
        Phone.untilState(2, 4);
        // 100 medals in row 0 put the other team ahead, so the other ending must follow.
        canvas.medals[0][leader == 1 ? 0 : 1] = 100;
        Phone.frames(3);
        Phone.press(53);
        assertEquals(leader == 1 ? 6 : 7, canvas.stage);
    }
}
