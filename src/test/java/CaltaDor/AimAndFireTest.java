/*
 * Aims and fires on level 1. A drag from the press point turns the gun, and releasing at the
 * harness's hit point starts a shot that reaches the enemy and scores.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AimAndFireTest extends GameHarness {
    @Test
    public void aDragTurnsTheGunAndTheReleaseFiresAtTheEnemy() {
        toMenu();
        startLevel(1);
        onGame(() -> {
            game.pointerPressed(300, 300);
            game.pointerDragged(100, 350);
        });
        // A drag from (300,300) to (100,350) leaves the angle at exactly 120, while a drag up and
        // to the right lands strictly inside 0..120.
        assertEquals(120f, game.gunAngle, 0f);
        onGame(() -> game.pointerDragged(250, 150));
        assertTrue(game.gunAngle > 0f && game.gunAngle < 120f);

        onGame(() -> {
            game.pointerDragged(HIT_X, HIT_Y);
            game.pointerReleased(HIT_X, HIT_Y);
            // The release starts the flight, with a positive width and a negative height on the
            // shot.
            assertTrue(game.isBusy);
            assertTrue(game.shots[0].width > 0f && game.shots[0].height < 0f);
        });
        waitFor("the enemy to be hit", () -> game.enemyZones[0].state > 0);
        // first shot of the level: 99 shots left, so 99 * 7 + 5
        assertEquals(698, game.score);
    }
}
