import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ShootingTest {

    @Test
    public void shotsScoreByRingAndTheSeriesSumIsTheRecordedResult() {
        final SportsCanvas canvas = Phone.toMenu();
        Phone.toEvent(3);
        assertEquals(6, canvas.sceneId);
        final Trig scene = (Trig) Phone.scene();

        // push the sight back onto the centre against the drift of the moment, and fire
        int a = scene.angle;
        // cos and sin are taken as fixed point with 12 fraction bits, hence the shift by 12; the
        // negated drift cancels this frame's drift so the shot lands on the centre.
        scene.pushX = -(Trig.DRIFT * Trig.cos(a) >> 12);
        scene.pushY = -(Trig.DRIFT * Trig.sin(a) >> 12);
        Phone.press(53);
        assertEquals(1, scene.shots);
        assertEquals("a shot at the centre", 10, scene.lastScore);
        int sum = scene.lastScore;

        // push it the whole way out, on the side the sight drifts to, and fire
        untilLoaded(scene);
        a = scene.angle;
        // The signs follow the drift's direction, so the full push adds to the drift and carries
        // the sight as far from the centre as it can go.
        scene.pushX = Trig.cos(a) < 0 ? -Trig.PUSH_MAX : Trig.PUSH_MAX;
        scene.pushY = Trig.sin(a) < 0 ? -Trig.PUSH_MAX : Trig.PUSH_MAX;
        Phone.press(53);
        assertEquals(2, scene.shots);
        assertEquals("a shot off the target", 0, scene.lastScore);

        // the rest of the series from where the sight drifts
        scene.pushX = 0;
        scene.pushY = 0;
        while (scene.shots < Trig.SHOTS) {
            int before = scene.shots;
            untilLoaded(scene);
            Phone.press(53);
            assertEquals(before + 1, scene.shots);
            sum += scene.lastScore;
        }
        Phone.until("the record board", new Phone.Check() {
            public boolean ok() {
                return scene.state == 4 && !canvas.resultDone;
            }
        });
        assertEquals(sum, scene.total);
        assertEquals(sum, scene.results[1]);
        // the board's rows are the places; the player's place is the one holding lane 1
        byte[] order = Phone.get(canvas, "placeOrder", byte[][].class)[3];
        int place = 0;
        while (order[place] != 1) {
            place++;
        }
        assertEquals(sum, Phone.get(canvas, "bestTimes", int[][].class)[3][place]);
        // A series of misses would make every sum check above hold trivially, so the sum must not
        // be 0.
        assertFalse(sum == 0);
    }

    private static void untilLoaded(final Trig scene) {
        // Every press is made only once reload is 0, so each press is expected to add exactly one
        // shot.
        Phone.until("the next shot", new Phone.Check() {
            public boolean ok() {
                return scene.reload == 0;
            }
        });
    }
}
