package CaltaDor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts CaltaDor_2 once per test class under MicroEmulator's headless runner and drives it the
 * way a user does. Touches and field set-ups run through Display.callSerially, on the thread that
 * paints, so they never interleave with a game tick.
 */
public abstract class GameHarness {
    /**
     * Shared by every test in the class, since the MIDlet is started only once per class.
     */
    static CaltaDor_2 midlet;
    static ChampsGameCanvas game;
    /** What the emulator showed the user, such as the URLs that platformRequest asked for. */
    static final List<String> messages = new ArrayList<String>();

    @BeforeClass
    public static void startMidlet() {
        // Registered before the emulator starts, so messages raised during start-up are kept too.
        Message.addListener((level, title, text, throwable) -> {
            synchronized (messages) {
                messages.add(text);
            }
        });
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "640", "360",
                "CaltaDor.CaltaDor_2"});
        // Both checks are needed: the MIDlet is current before its canvas is set on the display.
        waitFor("the game canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof CaltaDor_2
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof ChampsGameCanvas);
        midlet = (CaltaDor_2) MIDletBridge.getCurrentMIDlet();
        game = (ChampsGameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Busy-waits up to 20 seconds, yielding between checks; on timeout the failure names the
        // current stage.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (stage " + GameConstants.stage + ")");
            }
            Thread.yield();
        }
    }

    static void waitForStage(int stage) {
        waitFor("stage " + stage, () -> GameConstants.stage == stage);
    }

    /** Runs the action between two frames and returns once it has run. */
    static void onGame(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] thrown = new Throwable[1];
        // An error thrown by the action cannot escape the event thread, so it is stored and
        // rethrown here on the test thread.
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("the game's event thread ran the action", done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Assertion failures are Errors and pass through unwrapped, so their messages stay as they
        // are.
        if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    /**
     * Maps the -1..1 layout onto the 640 px width: 0.88 gives (1.88 * 320) = 601.
     */
    static int screenX(float x) {
        return (int) ((x + 1) * 320);
    }

    /**
     * y grows upward in the layout, so 1 is the top row and -1 gives 360; 0.49 gives 91.
     */
    static int screenY(float y) {
        return (int) ((1 - y) * 180);
    }

    /** A press and release at a screen point; returns the stage right after the release. */
    static int tapAt(int x, int y) {
        int[] stage = new int[1];
        onGame(() -> {
            game.pointerPressed(x, y);
            game.pointerReleased(x, y);
            stage[0] = GameConstants.stage;
        });
        return stage[0];
    }

    /** A tap on the button drawn at this point of the -1..1 layout. */
    static int tap(float x, float y) {
        return tapAt(screenX(x), screenY(y));
    }

    /** Taps the level's slot on the level select screen. */
    static int tapLevel(int level) {
        // Five slots per row, 0.35 apart from -0.7: level 7 is i = 6, so x = -0.35 on the lower
        // row at -0.4.
        int i = level - 1;
        return tap(-0.7f + i % 5 * 0.35f, i < 5 ? 0.2f : -0.4f);
    }

    /**
     * From the main menu to play on this level, once the intro pan has ended. A level that play
     * has not unlocked yet is unlocked through the game's own store.
     */
    static void startLevel(int level) {
        if (level > 1) {
            // Saved before play is tapped, so the level select screen reads it when it opens.
            game.store.saveLevel(String.valueOf(level));
        }
        tap(0f, 0.49f);
        waitForStage(3);
        // The stage turns to 3 before the store is read, so waiting for the stage alone is not
        // enough.
        waitFor("the level select screen to read the store", () -> game.unlockedLevels >= level);
        tapLevel(level);
        waitForStage(7);
        waitFor("the player's turn", () -> !game.isBusy && game.turnPhase == 0);
    }

    /** A player put in the game's place that keeps whether the game last started or stopped it. */
    static final class PlayerProbe implements InvocationHandler {
        volatile boolean playing;
        final Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class<?>[] {Player.class}, this);

        /**
         * A proxy must not return null for a primitive return type, so int and long get a zero;
         * void and object types get null.
         */
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("start") || method.getName().equals("stop")) {
                // Only start and stop are recorded; the last of the two decides.
                playing = method.getName().equals("start");
            }
            Class<?> type = method.getReturnType();
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
        }
    }

    static boolean requested(String url) {
        // Locked because the listener adds from the emulator's thread.
        synchronized (messages) {
            for (String m : messages) {
                if (m.contains(url)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A shot from level 1's player that hits the enemy on its first flight. */
    static final int HIT_X = 180, HIT_Y = 84;

    /** Plays level 1 from the main menu and knocks its one enemy down with the first shot. */
    static void winLevelOne() {
        startLevel(1);
        tapAt(HIT_X, HIT_Y);
        waitForStage(15);
    }

    /** From the start through the ad screen's skip button and the splash to the main menu. */
    static void toMenu() {
        waitForStage(18);
        // The ad screen's skip corner.
        tapAt(590, 340);
        waitForStage(1);
    }
}
