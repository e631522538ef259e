import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Runs in a JVM of its own, so the host it ends is not the other tests' host. */
public class ExitTest {

    @Test
    public void exitItemEndsTheMIDlet() {
        Host.mainMenu();
        // The main menu has 6 items. The exit item is at index 5, and the 5 key chooses it.
        Host.exitThrough(() -> Host.canvas().menuIndex == 5, 6, Canvas.KEY_NUM5);
    }
}
