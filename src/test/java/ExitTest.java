import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Runs in a JVM of its own, so the host it ends is not the other tests' host. */
public class ExitTest {

    @Test
    public void exitItemEndsTheMIDlet() {
        NinjaMIDlet midlet = Host.start();
        Host.mainMenu();
        for (int i = 0; i < 5; i++) {
            Host.press(GameCanvas.KEY_DOWN);
        }
        Host.waitFor("the exit item is selected", () -> Host.canvas().menuIndex == 5);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor("the host moves on from the game", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull("the frame loop stops", midlet.loop);
    }
}
