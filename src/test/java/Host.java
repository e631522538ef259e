import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real NinjaMIDlet once per test JVM in MicroEmulator's headless host. Keys go in
 * through the host, which runs them and the paints on its own event thread, so the tests wait for
 * the state they expect.
 */
public class Host {

    static NinjaMIDlet midlet;

    /**
     * This is synchronized so the host launches only once per JVM even if two callers race. Later
     * calls reuse the same MIDlet.
     */
    static synchronized NinjaMIDlet start() {
        if (midlet == null) {
            // The flag has the host load NinjaMIDlet through the tests' own class loader. That is
            // why the tests can read its statics and fields directly.
            Headless.main(new String[] {"--usesystemclassloader", "NinjaMIDlet"});
            waitFor("the MIDlet starts", () -> NinjaMIDlet.instance != null && NinjaMIDlet.instance.canvas != null);
            midlet = NinjaMIDlet.instance;
        }
        return midlet;
    }

    static GameCanvas canvas() {
        return start().canvas;
    }

    static Player player() {
        return canvas().player;
    }

    static LevelScreen world() {
        return canvas().world;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
    }

    static void press(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /** Runs a setup step on the host's event thread, between two paints, and waits for it. */
    static void run(Runnable step) {
        // A one-element array lets the lambda set a flag that this thread can poll.
        final boolean[] done = {false};
        // callSerially runs the step on the event thread between paints, so test changes never
        // race the game's own frame work.
        Display.getDisplay(start()).callSerially(() -> {
            step.run();
            done[0] = true;
        });
        waitFor("the setup step runs", () -> done[0]);
    }

    static void waitFor(String what, BooleanSupplier done) {
        waitFor(what, done, 30000);
    }

    static void waitFor(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms and fails with `what` once the time runs out.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitState(int state) {
        waitFor("state " + state, () -> GameCanvas.state == state);
    }

    /** Puts the canvas back on the main menu, with its first item selected. */
    static void mainMenu() {
        run(() -> {
            start().showScreen(canvas());
            // Resets every menu field that a previous test may have left, so the menu opens on the
            // first item.
            canvas().menuIndex = 0;
            canvas().selectionIndex = 0;
            canvas().returnFlag = false;
            canvas().setState(GameCanvas.STATE_MAIN_MENU);
        });
    }

    /** Starts a game from the main menu, skipping the story and the boss scene. */
    static void newGame() {
        mainMenu();
        press(GameCanvas.KEY_SOFT_LEFT);
        waitState(GameCanvas.STATE_STORY_START);
        press(GameCanvas.KEY_SOFT_LEFT);
        waitState(GameCanvas.STATE_BOSS_INTRO);
        press(GameCanvas.KEY_SOFT_LEFT);
        waitState(GameCanvas.STATE_GAME_PLAY);
    }

    /** Opens the stage at position index of stageOrder through the stage-clear screen's key. */
    static void playStage(int index) {
        newGame();
        run(() -> {
            // The stage-clear key moves on one position, so `index - 1` opens position `index`.
            // For example, playStage(4) sets levelIndex 3 and, with stage order 0,1,3,5,2,4, opens
            // stage 2.
            world().levelIndex = index - 1;
            GameCanvas.state = GameCanvas.STATE_STAGE_CLEAR;
        });
        press(Canvas.KEY_NUM5);
        waitState(GameCanvas.STATE_GAME_PLAY);
    }

    /** Presses down so many times and waits until the menu shows the item selected. */
    static void down(int times, String item, BooleanSupplier selected) {
        for (int i = 0; i < times; i++) {
            press(GameCanvas.KEY_DOWN);
        }
        waitFor(item + " is selected", selected);
    }

    /** Selects the exit item, the last of count, presses key on it and waits until the MIDlet ends. */
    static void exitThrough(BooleanSupplier selected, int count, int key) {
        // From the first item, `count - 1` presses reach the last one.
        down(count - 1, "the exit item", selected);
        NinjaMIDlet midlet = start();
        org.junit.Assert.assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        press(key);
        // The host has ended the MIDlet once its current MIDlet is another one.
        waitFor("the host moves on from the game", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // destroyApp clears `loop`, so a null value shows it ran and the frame loop ends.
        org.junit.Assert.assertNull("the frame loop stops", midlet.loop);
    }
}
