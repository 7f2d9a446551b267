/*
 * Swaps probe players in for the background and hit sounds, then checks that the sound button
 * toggles soundOff in play and in pause. Off stops the loop and keeps a fired shot's hit sound
 * silent. On restarts the loop and lets the hit sound start.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest extends GameHarness {
    @Test
    public void theSoundButtonTurnsSoundOffAndOnInPlayAndPause() {
        toMenu();
        startLevel(1);
        PlayerProbe background = new PlayerProbe();
        PlayerProbe hit = new PlayerProbe();
        onGame(() -> {
            game.bgSound = background.player;
            game.hitSound = hit.player;
        });
        waitFor("the background loop", () -> background.playing);

        tap(0.15f, 0.8f);
        assertEquals(1, game.soundOff);
        waitFor("the background loop to stop", () -> !background.playing);
        // Firing while sound is off must not start the hit sound.
        tapAt(300, 300);
        assertFalse(hit.playing);

        waitFor("the player's turn", () -> !game.isBusy);
        tap(0.15f, 0.8f);
        assertEquals(0, game.soundOff);
        waitFor("the background loop", () -> background.playing);
        tapAt(300, 300);
        assertTrue(hit.playing);

        // The pause button gives stage 4, and the sound button still toggles there.
        assertEquals(4, tap(-0.2f, 0.8f));
        tap(0.15f, 0.8f);
        assertEquals(1, game.soundOff);
        tap(0.15f, 0.8f);
        assertEquals(0, game.soundOff);
    }
}
