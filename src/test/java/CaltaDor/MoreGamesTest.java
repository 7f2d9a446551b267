/*
 * Taps the main menu button at -0.46 and waits for the emulator to report the publisher's store
 * page.
 */
package CaltaDor;

import org.junit.Test;

public class MoreGamesTest extends GameHarness {
    @Test
    public void moreGamesAsksThePhoneToOpenTheStorePage() {
        toMenu();
        tap(0f, -0.46f);
        waitFor("the publisher's store page", () -> requested("http://store.ovi.com/publisher/"));
    }
}
