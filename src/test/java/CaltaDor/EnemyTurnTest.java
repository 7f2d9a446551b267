/*
 * Plays level 1 by firing short from (300,300) each turn and reading the power of the enemy's shot
 * that follows. The first two answers are 11 and 12. Missing then goes on until stage 14, where
 * the player is down with no score, and the back button leads to stage 3.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTurnTest extends GameHarness {
    /** Fires a shot that lands short and returns the power of the enemy's answer. */
    static float missAndWaitForTheAnswer() {
        // Both waits also end on stage 14, so the loop in the test stops once the player has lost
        // instead of timing out.
        waitFor("the player's turn", () -> !game.isBusy || GameConstants.stage == 14);
        tapAt(300, 300);
        waitFor("the enemy's shot", () -> game.shotState == 1 && game.shotPower > 0 || GameConstants.stage == 14);
        return game.shotPower;
    }

    @Test
    public void theEnemyAnswersOnePowerStrongerEachTurnUntilThePlayerIsDown() {
        toMenu();
        startLevel(1);
        assertEquals(11f, missAndWaitForTheAnswer(), 0f);
        assertEquals(12f, missAndWaitForTheAnswer(), 0f);
        while (GameConstants.stage != 14) {
            missAndWaitForTheAnswer();
        }
        assertTrue(game.playerZones[0].state > 0);
        assertEquals(0, game.score);
        assertEquals(3, tap(0.88f, -0.80f));
    }
}
