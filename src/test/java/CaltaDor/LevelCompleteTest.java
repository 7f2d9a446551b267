/*
 * Wins level 1, then checks that a fresh SaveStore reads 698 and level 2 and that stage 17 loads
 * level 2. On level 10 it puts the shot on the enemy and waits for stage 6.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelCompleteTest extends GameHarness {
    @Test
    public void theLastEnemyDownSavesUnlocksAndPlayGoesOn() {
        toMenu();
        winLevelOne();
        SaveStore saved = new SaveStore();
        assertEquals(698, saved.loadScore());
        assertEquals(2, saved.loadLevel());
        assertEquals(17, tap(-0.75f, -0.80f));
        assertEquals(2, game.levelId);
        waitForStage(7);
        assertEquals(3, tap(0.88f, -0.80f));
        assertEquals(1, tap(0.88f, -0.80f));

        startLevel(10);
        // reaching level 10's enemy takes long play: the shot is put on it
        onGame(() -> {
            game.shots[0].posX = game.enemyZones[0].posX;
            game.shots[0].posY = game.enemyZones[0].posY;
        });
        waitForStage(6);
    }
}
