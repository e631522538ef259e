import org.junit.Test;

/** Runs in a JVM of its own, so the host it ends is not the other tests' host. */
public class ExitFromGameTest {

    @Test
    public void inGameExitItemEndsTheMIDlet() {
        Host.newGame();
        Host.press(GameCanvas.KEY_SOFT_LEFT);
        Host.waitState(GameCanvas.STATE_OPTIONS_MENU);
        // The in-game options menu has 5 items, and the exit item is the fifth, at index 4.
        Host.exitThrough(() -> Host.canvas().optionsIndex == 4, 5, GameCanvas.KEY_SOFT_LEFT);
    }
}
