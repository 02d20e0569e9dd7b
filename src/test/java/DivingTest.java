/*
 * Two tests run in name order on one diving scene (mode 1, scene 4) over its three dives. The
 * first makes dive 0 with keys 5 then 2 and dive 1 with 5 alone, both from a power forced to 40,
 * and expects dive 0 to score more. The second makes dive 2 with 5, 5 and 2, then checks the three
 * points' sum against the results and the player's row on the record board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DivingTest {

    static SportsCanvas canvas;
    static ResultScene scene;

    /** Waits for the sweep before the given dive, takes off, and sets the stop to 40. */
    static void takeOff(final int dive) {
        Phone.until("the sweep of dive " + dive, new Phone.Check() {
            public boolean ok() {
                // Phase 0 is the sweep before take-off, so the press that follows is the take-off
                // of this dive.
                return scene.dive == dive && scene.phase == 0;
            }
        });
        Phone.press(53);
        // the marker runs on its own; both compared dives are scored from the same stop
        scene.power = 40;
    }

    static void untilPoints(final int dive) {
        Phone.until("the points of dive " + dive, new Phone.Check() {
            public boolean ok() {
                // The wait ends at phase 2 or, if the scene has already moved past this dive, at a
                // later dive.
                return scene.dive > dive || scene.phase == 2;
            }
        });
    }

    @Test
    public void a_straightEntryScoresMoreThanTheSameDiveEnteredTurning() {
        canvas = Phone.toMenu();
        Phone.toEvent(1);
        assertEquals(4, canvas.sceneId);
        scene = (ResultScene) Phone.scene();

        takeOff(0);
        Phone.press(53);
        Phone.press(50);
        untilPoints(0);

        takeOff(1);
        Phone.press(53);
        untilPoints(1);

        assertTrue("straight " + scene.points[0] + " > turning " + scene.points[1],
                scene.points[0] > scene.points[1]);
    }

    @Test
    public void b_threeDivesGiveTheTotalTheRecordBoardReceives() {
        takeOff(2);
        Phone.press(53);
        Phone.press(53);
        Phone.press(50);
        Phone.until("the record board, recorded", new Phone.Check() {
            public boolean ok() {
                // State 4 is the record board, and resultDone false is taken as the sign that the
                // totals are recorded.
                return scene.state == 4 && !canvas.resultDone;
            }
        });
        int total = scene.points[0] + scene.points[1] + scene.points[2];
        assertEquals(total, scene.results[1]);
        // the board's row of lane 1, the player, holds the player's total
        byte[] lanes = Phone.get(canvas, "placeOrder", byte[][].class)[1];
        int[] board = Phone.get(canvas, "bestTimes", int[][].class)[1];
        int row = 0;
        // placeOrder[1] lists lanes by place, so the loop finds the row that belongs to lane 1.
        while (lanes[row] != 1) {
            row++;
        }
        assertEquals(total, board[row]);
    }
}
