package CaltaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that play rests on, where a fault would show. */
public class RulesTest extends GameHarness {
    @Test
    public void buttonsAndTheShotFollowTheirRules() {
        // the ad screen's corner is strict: its left edge is a miss
        waitForStage(18);
        // The corner's edge is exclusive: 540 misses and 541 hits.
        assertEquals(18, tapAt(540, 340));
        assertEquals(9, tapAt(541, 340));
        waitForStage(1);

        // a menu button reaches half its width (100) and 0.05 px from its centre (320)
        assertEquals(1, tapAt(421, screenY(0.49f)));
        assertEquals(3, tapAt(420, screenY(0.49f)));
        assertEquals(1, tap(0.88f, -0.80f));

        startLevel(1);
        // a tap in the top strip, clear of its buttons, does not fire
        tapAt(500, 60);
        assertFalse(game.isBusy);

        // a drag shorter than 20 px from the gun fires with power 0
        onGame(() -> {
            // A press and release on one point is a drag of length 0.
            game.pointerPressed(75, 285);
            game.pointerReleased(75, 285);
            assertTrue(game.isBusy);
            assertEquals(0f, game.shotPower, 0f);
            // Kept to show the second release changes nothing.
            float width = game.shots[0].width;
            // a fire while the shot is in flight is ignored
            game.pointerPressed(HIT_X, HIT_Y);
            game.pointerReleased(HIT_X, HIT_Y);
            assertEquals(width, game.shots[0].width, 0f);
        });
    }
}
