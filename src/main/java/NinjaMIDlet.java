/*
 * Runs the game as a MIDlet: startApp builds and shows the GameCanvas once, then starts a frame
 * thread that ticks about every 100 milliseconds, counting LevelScreen.startTime during play and
 * repainting when the canvas asks. pauseApp and destroyApp stop the thread by clearing loop, which
 * run checks on each tick. The static instance, set in the constructor, lets exitGame and
 * playSound reach the MIDlet from anywhere.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public class NinjaMIDlet extends MIDlet implements Runnable {

    public static NinjaMIDlet instance;
    GameCanvas canvas;//游戏画面
    Thread loop = null;//帧循环线程
    static javax.microedition.media.Player sound = null;//正在播放的声音

    public NinjaMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            showScreen(canvas);
        }
        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    // 显示画面
    public void showScreen(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    // 退出游戏
    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    // 播放声音: 2 消灭敌人, 3 死亡, 4 确认, 5 菜单移动
    public static void playSound(int id) {
        try {
            // Closing the old player first keeps one sound at a time, so a new sound cuts short
            // one still playing; a missing file or a failed player is only printed.
            if (sound != null) {
                sound.close();
            }
            sound = Manager.createPlayer(instance.getClass().getResourceAsStream("/sounds/" + id + ".wav"), "audio/x-wav");
            sound.start();
        } catch (Exception e) {
            System.out.println(e);
            System.out.println("play sound fail!");
        }
    }

    // 帧循环: 约每100毫秒一帧
    public void run() {
        Thread me = Thread.currentThread();
        // A resumed app starts a new thread, so an old thread still asleep here wakes to find loop
        // pointing elsewhere and ends.
        while (loop == me) {
            // The stage-clear screen shows this count in tenths of a second.
            if (GameCanvas.state == GameCanvas.STATE_GAME_PLAY) {
                LevelScreen.startTime++;
            }
            if (canvas.needsRepaint) {
                canvas.repaint();
                // serviceRepaints waits for the paint to finish, so paints cannot pile up faster
                // than one per tick.
                canvas.serviceRepaints();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
