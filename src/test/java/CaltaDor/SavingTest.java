/*
 * A fresh store reads level 1 and score 0. Winning level 1 with 698 points keeps an earlier best
 * of 5000 while unlocking level 2.
 */
package CaltaDor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SavingTest extends GameHarness {
    @Test
    public void theFirstRunUnlocksLevelOneAndOnlyABetterScoreIsKept() throws Exception {
        SaveStore firstRun = new SaveStore();
        assertEquals(1, firstRun.loadLevel());
        assertEquals(0, firstRun.loadScore());

        toMenu();
        // a best score from earlier play, written where the game keeps it
        game.store.scoreStore.setRecord(1, "5000".getBytes(), 0, 4);
        winLevelOne();
        SaveStore restarted = new SaveStore();
        assertEquals(5000, restarted.loadScore());
        assertEquals(2, restarted.loadLevel());
    }
}
