/*
 * Two tests run in name order and share the canvas and alternatingTime: the first races the canoe
 * event (mode 5, scene 8) with alternating 4 and 6 keys, checks the record board and keeps the
 * player's finishing time; the second reruns the race pressing only 4 up to that time and checks
 * the boat is still far from the line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CanoeTest {

    static SportsCanvas canvas;
    // the race clock at which the alternating boat crossed the line
    static int alternatingTime;

    /**
     * The running scene, cast for direct access to its state, results, clock and lanes.
     */
    static HiscoreScene canoe() {
        return (HiscoreScene) Phone.scene();
    }

    @Test
    public void a_theFourTimesAreRankedLowestFirst() {
        canvas = Phone.toMenu();
        Phone.toEvent(5);
        assertEquals(8, canvas.sceneId);
        // State 1 is the race in play; each press waits until a frame has read it, so 3000 presses
        // bound the race.
        for (int i = 0; canoe().state == 1; i++) {
            assertTrue("the boat reaches the line", i < 3000);
            Phone.press(i % 2 == 0 ? 52 : 54);
        }
        Phone.until("the record board", new Phone.Check() {
            public boolean ok() {
                // State 4 is the record board; resultDone false is taken as the sign that the
                // times have been recorded.
                return canoe().state == 4 && !canvas.resultDone;
            }
        });
        int[] results = canoe().results;
        // Index 1 is the player's lane, and its time must equal the race clock when the race
        // stopped.
        alternatingTime = results[1];
        assertEquals(canoe().clock, alternatingTime);
        // placeOrder[5] holds lane numbers from first place down, and bestTimes[5] holds their
        // times in the same rows.
        byte[] order = Phone.get(canvas, "placeOrder", byte[][].class)[5];
        int[] times = Phone.get(canvas, "bestTimes", int[][].class)[5];
        boolean[] seen = new boolean[4];
        for (int row = 0; row < 4; row++) {
            seen[order[row]] = true;
            assertEquals("row " + row + " holds its lane's time", results[order[row]], times[row]);
            if (row > 0) {
                assertTrue("row " + row + " is no faster than the row above", times[row - 1] <= times[row]);
            }
        }
        // Four rows marking all four lanes means each lane holds exactly one row.
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
    }

    @Test
    public void b_alternatingPressesReachTheLineSoonerThanOneSide() {
        Phone.leaveBoard(53);
        // the mode list is a new MenuScreen, its cursor back on the first mode
        Phone.playMode(5);
        // the same side every time, until the alternating race's winning time
        while (canoe().clock < alternatingTime) {
            // Each press goes through Phone.press, so the clock moves on between checks.
            Phone.press(52);
        }
        assertEquals("still racing", 1, canoe().state);
        // Less than a tenth of the track by the time the alternating boat had already finished.
        assertTrue("far from the line: " + canoe().laneX[1], canoe().laneX[1] < HiscoreScene.TRACK / 10);
    }
}
