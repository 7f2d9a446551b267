/*
 * Fires on level 1 and pauses in the same event. The shot stays put while paused and moves once
 * play resumes. Back from pause leads to level select.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest extends GameHarness {
    @Test
    public void pauseFreezesPlayUntilPlayAndBackGivesLevelSelect() {
        toMenu();
        startLevel(1);
        float[] x = new float[1];
        onGame(() -> {
            // The fire and the pause share one callSerially block, so no tick moves the shot
            // before posX is read.
            game.pointerPressed(300, 200);
            game.pointerReleased(300, 200);
            game.pointerPressed(screenX(-0.2f), screenY(0.8f));
            game.pointerReleased(screenX(-0.2f), screenY(0.8f));
            assertEquals(4, GameConstants.stage);
            x[0] = game.shots[0].posX;
        });
        // the gun is lowered by the frames drawn, paused or not
        waitFor("five frames", () -> game.gunState == 0);
        // Paused frames leave the shot where the pause found it.
        assertEquals(x[0], game.shots[0].posX, 0f);
        assertEquals(7, tap(-0.2f, 0.8f));
        waitFor("the shot to move on", () -> game.shots[0].posX != x[0]);

        assertEquals(3, tap(0.88f, -0.80f));
        assertEquals(1, tap(0.88f, -0.80f));
        startLevel(1);
        assertEquals(4, tap(-0.2f, 0.8f));
        assertEquals(3, tap(0.88f, -0.80f));
    }
}
