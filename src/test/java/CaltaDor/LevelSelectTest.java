/*
 * On a fresh run, the level 2 slot does nothing while level 1's starts it. Level 1 loads one enemy
 * on a 1200-wide level before play at stage 7.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest extends GameHarness {
    @Test
    public void onlyUnlockedLevelsCanBePicked() {
        toMenu();
        assertEquals(3, tap(0f, 0.49f));
        // Stage stays 3 and levelId 0, so the locked level was not loaded.
        assertEquals(3, tapLevel(2));
        assertEquals(0, game.levelId);
        assertEquals(1, tap(0.88f, -0.80f));

        assertEquals(3, tap(0f, 0.49f));
        assertEquals(17, tapLevel(1));
        assertEquals(1, game.levelId);
        assertEquals(1, game.enemyCount);
        assertEquals(1200, game.levelWidth);
        waitForStage(7);
    }
}
