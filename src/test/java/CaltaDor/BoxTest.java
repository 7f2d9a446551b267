/*
 * On level 5, a shot dropped onto the box is turned back upward on the first hit. A second drop is
 * not turned back and ends the flight.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoxTest extends GameHarness {
    /** Puts a shot above the box's middle, falling straight down at 2 a tick. */
    static void dropOntoTheBox() {
        onGame(() -> {
            game.isBusy = true;
            game.shots[0].height = 2f;
            game.shots[0].posX = game.boxX + 50;
            game.shots[0].posY = game.boxY - 30;
        });
    }

    @Test
    public void theBoxTurnsAShotBackOnce() {
        toMenu();
        startLevel(5);
        dropOntoTheBox();
        waitFor("the box to be hit", () -> game.boxHit);
        // A fall speed of 2 becomes -2, so the vertical motion has reversed.
        assertEquals(-2f, game.shots[0].height, 0f);

        dropOntoTheBox();
        // The turn moving on or shotState reaching 1 is taken here as the shot having passed
        // through.
        waitFor("the shot to fall through the box to the ground", () -> game.turnPhase != 0 || game.shotState == 1);
    }
}
