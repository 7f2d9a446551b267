package CaltaDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuScreensTest extends GameHarness {
    /** The colour painted at a screen point when the canvas draws the current stage. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        onGame(() -> {
            // Painted into a screen-sized image so that single pixels can be read back.
            Image frame = Image.createImage(640, 360);
            game.paint(frame.getGraphics());
            frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        });
        // The mask drops the alpha byte, so black reads as 0.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void helpHighScoreAndAboutOpenAndBackReturns() {
        toMenu();
        assertEquals(2, tap(0f, -0.14f));
        assertEquals(1, tap(0.88f, -0.80f));
        assertEquals(10, tap(-0.85f, -0.76f));
        assertEquals(1, tap(0.88f, -0.80f));

        // the best score is drawn one digit of the font strip (black here) after another
        game.store.saveScore("12345");
        assertEquals(12, tap(0f, 0.17f));
        // Digits are 10 px apart from x 304: 344 lies in the fifth digit, 354 past the last.
        assertEquals(0, pixel(304 + 4 * 10, 180));
        assertNotEquals(0, pixel(304 + 5 * 10, 180));
        assertEquals(1, tap(0.88f, -0.80f));
    }
}
