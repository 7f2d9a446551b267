/*
 * The platform's pauseApp puts play in the pause stage and stops the background sound. A later
 * startApp keeps the same canvas on the display.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PhonePauseTest extends GameHarness {
    @Test
    public void pauseAppPausesPlayAndStartAppKeepsTheGame() throws Exception {
        toMenu();
        startLevel(1);
        PlayerProbe background = new PlayerProbe();
        // A probe player takes the background sound's place and reports whether the game last
        // started or stopped it.
        onGame(() -> game.bgSound = background.player);
        waitFor("the background loop", () -> background.playing);
        onGame(() -> {
            MIDletBridge.getMIDletAccess(midlet).pauseApp();
            assertEquals(4, GameConstants.stage);
            assertFalse(background.playing);
        });
        // Unlike pauseApp above, startApp is called off the game's event thread.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(game, Display.getDisplay(midlet).getCurrent());
    }
}
