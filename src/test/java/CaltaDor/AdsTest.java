/*
 * Walks the ad screen and the screen at stage 19. A banner tap asks the phone for a store page,
 * and the corner skip goes on to the menu. From the menu, a download button asks for the same
 * page, and a skip ends the MIDlet.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class AdsTest extends GameHarness {
    @Test
    public void bannerOpensTheStoreAndTheExitAdEndsTheMidlet() {
        waitForStage(18);
        // no ad service here, so no banner was loaded and the store page is asked for
        tapAt(320, 180);
        waitFor("the store page", () -> requested("http://store.ovi.com/content/328061"));
        assertEquals(9, tapAt(590, 340));
        waitForStage(1);

        assertEquals(19, tap(0.85f, -0.76f));
        // Clearing the recorded messages makes the next wait prove a fresh request from this
        // screen's button, not the banner's earlier one.
        synchronized (messages) {
            messages.clear();
        }
        tapAt(50, 340);
        waitFor("the store page from the download button", () -> requested("http://store.ovi.com/content/328061"));
        tapAt(590, 340);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
