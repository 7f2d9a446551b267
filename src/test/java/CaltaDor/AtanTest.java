/*
 * Checks two atan approximations against Math to within 1e-9. Actor.atan is tried on each sample
 * and its negation. The private GameView.atan2, reached by reflection, is tried with each sample
 * placed in all four quadrants.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** The two atan approximations the aim and the enemy's shot rest on. */
public class AtanTest {
    /**
     * The samples run from zero through tiny, mid and huge values, with two beside tan(pi/8) and
     * tan(3pi/8).
     */
    static final double[] VALUES = {0, 1e-9, 0.1, 0.4, 0.41421356, 0.5, 1, 2, 2.41421357, 3, 10, 1e6, 1e12};

    @Test
    public void actorAtanMatchesMathAtanOnBothSides() {
        for (double v : VALUES) {
            assertEquals("atan(" + v + ")", Math.atan(v), Actor.atan(v), 1e-9);
            assertEquals("atan(" + -v + ")", Math.atan(-v), Actor.atan(-v), 1e-9);
        }
    }

    @Test
    public void gameViewAtan2MatchesMathAtan2InEveryQuadrant() throws Exception {
        Method atan2 = GameView.class.getDeclaredMethod("atan2", double.class, double.class);
        atan2.setAccessible(true);
        for (double v : VALUES) {
            for (int quadrant = 0; quadrant < 4; quadrant++) {
                // Those cases would give y of -0.0, where Math.atan2 answers by the zero's sign
                // (-pi when x is -1).
                if (v == 0 && quadrant >= 2) {
                    continue;
                }
                // Quadrant 0 is (v, 1), 1 is (v, -1), 2 is (-v, 1) and 3 is (-v, -1).
                double y = quadrant < 2 ? v : -v, x = quadrant % 2 == 0 ? 1 : -1;
                assertEquals("atan2(" + y + ", " + x + ")", Math.atan2(y, x), (Double) atan2.invoke(null, y, x), 1e-9);
            }
        }
        // x next to nothing beside y: straight up or down
        assertEquals(Math.PI / 2, (Double) atan2.invoke(null, 1.0, 0.0), 1e-9);
        assertEquals(-Math.PI / 2, (Double) atan2.invoke(null, -1.0, 0.0), 1e-9);
    }
}
