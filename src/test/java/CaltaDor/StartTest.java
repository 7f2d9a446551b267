/*
 * Waits for the ad screen at stage 18, whose skip corner gives stage 9 and then the main menu.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void logoThenAdThenSkipGivesSplashThenMenu() {
        waitForStage(18);
        assertEquals(9, tapAt(590, 340));
        waitForStage(1);
    }
}
