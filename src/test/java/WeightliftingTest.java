/*
 * Drives one weightlifting event across tests that run in name order and share the canvas and
 * MenuController through static fields set by the first test. In the PUMP phase, alternating key
 * presses fill the power bar. In SWEEP a marker moves, and a press of 5 lifts inside the zone or
 * fails outside it. Three attempts follow, and the record board must hold the 200 reached by the
 * last lift.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The weightlifting event, each test continuing where the previous one left off. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WeightliftingTest {

    static SportsCanvas canvas;
    static MenuController scene;

    @Test
    public void a_alternatePressesFillTheBarAndTheSameKeyTwiceDoesNot() {
        // Only this test sets the shared fields, so the later tests fail if run without it.
        canvas = Phone.toMenu();
        Phone.toEvent(2);
        assertEquals(5, canvas.sceneId);
        scene = (MenuController) Phone.scene();
        // Repeated presses of the same key add power only once, so power stays at most one
        // PRESS_POWER.
        for (int i = 0; i < 5; i++) {
            Phone.press(52);
        }
        assertTrue("only the first of five 4s counts", scene.power <= MenuController.PRESS_POWER);
        fill(54, 52);
        assertEquals("the bar is full and the marker sweeps", MenuController.SWEEP, scene.phase);
    }

    @Test
    public void b_aPressOutsideTheZoneFailsTheAttempt() {
        // A margin of 20 past either zone edge keeps the press clearly outside the zone.
        Phone.until("the marker far from the zone", new Phone.Check() {
            public boolean ok() {
                return scene.marker < MenuController.ZONE_LOW - 20 || scene.marker > MenuController.ZONE_HIGH + 20;
            }
        });
        Phone.press(53);
        assertEquals(1, scene.attempt);
        assertEquals(2, scene.outcomes[0]);
        assertEquals(0, scene.best);
        nextAttempt(2);
        // A failed attempt keeps the weight at 180; a good lift raises it by 20, to 200.
        assertEquals("a failure keeps the weight", 180, scene.weight);
    }

    @Test
    public void c_theHeaviestLiftIsTheResultRecorded() {
        lift();
        assertEquals(1, scene.outcomes[1]);
        nextAttempt(3);
        assertEquals("a lift raises the weight", 200, scene.weight);
        lift();
        assertEquals(1, scene.outcomes[2]);
        Phone.untilState(5, 4);
        Phone.until("the record board's ranking", new Phone.Check() {
            public boolean ok() {
                return !canvas.resultDone;
            }
        });
        assertEquals(200, scene.results[1]);
        assertEquals(200, Phone.get(canvas, "bestTimes", int[][].class)[2][1]);
    }

    /** Presses the two keys in turn until the power bar is full (or the attempt ends). */
    private static void fill(int first, int second) {
        // Capped at 40 presses, so a bar that never fills ends the loop instead of hanging.
        for (int i = 0; i < 40 && scene.phase == MenuController.PUMP; i++) {
            Phone.press(i % 2 == 0 ? first : second);
        }
    }

    /** Fills the bar with the other key codes and presses 5 as the marker enters the zone. */
    private static void lift() {
        fill(-3, -4);
        assertEquals(MenuController.SWEEP, scene.phase);
        Phone.until("the marker entering the zone", new Phone.Check() {
            public boolean ok() {
                int m = scene.marker;
                // The press waits for the first 6 units of the zone on the side the marker enters
                // from: ZONE_LOW when markerStep is positive, ZONE_HIGH otherwise.
                return scene.markerStep > 0 ? m >= MenuController.ZONE_LOW && m <= MenuController.ZONE_LOW + 6
                        : m <= MenuController.ZONE_HIGH && m >= MenuController.ZONE_HIGH - 6;
            }
        });
        Phone.press(53);
    }

    /** Waits for the given attempt (1 to 3) to start. */
    private static void nextAttempt(final int n) {
        Phone.until("attempt " + n, new Phone.Check() {
            public boolean ok() {
                // attempt counts finished attempts, so attempt n starts with n - 1 done and the
                // bar pumping again.
                return scene.phase == MenuController.PUMP && scene.attempt == n - 1;
            }
        });
    }
}
