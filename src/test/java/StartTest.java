/*
 * Checks through the host harness that the game walks from its splash screens to the main menu
 * unaided, then, restarted at the logo, that each left soft key press moves one screen on.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashScreensLeadToTheMainMenuAndTheLeftSoftKeySkipsEach() {
        Host.start();
        Host.waitState(GameCanvas.STATE_STUDIO_LOGO);
        Host.waitState(GameCanvas.STATE_OPENING);
        Host.waitState(GameCanvas.STATE_MAIN_MENU);

        // Each splash screen lasts 19 frames of 100 ms; the key moves on well before that.
        Host.run(() -> GameCanvas.state = GameCanvas.STATE_LOGO);
        int[] order = {GameCanvas.STATE_STUDIO_LOGO, GameCanvas.STATE_OPENING, GameCanvas.STATE_MAIN_MENU};
        for (int next : order) {
            Host.press(GameCanvas.KEY_SOFT_LEFT);
            // The loop variable is captured by the lambda, so each wait checks its own target
            // state, within one second.
            Host.waitFor("the key skips to " + next, () -> GameCanvas.state == next, 1000);
        }
        assertEquals(0, Host.canvas().menuIndex);
    }
}
