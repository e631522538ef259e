/*
 * Drives the main menu and its screens through key presses on the host's shared canvas: moving
 * through the menu and its sounds, the settings toggle, help and contact scrolling, the ranking
 * kept in the BBMF record store, and the name box a finished game opens. Each test begins on the
 * main menu's first item through Host.mainMenu. Keys are handled on the host's event thread, so
 * every check waits for the state it expects instead of reading it at once. Tests that change
 * shared state, such as soundOn or helpIndex, put it back, because the canvas outlives each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    static final int DOWN = GameCanvas.KEY_DOWN, UP = GameCanvas.KEY_UP;
    static final int BACK = GameCanvas.KEY_SOFT_RIGHT, SELECT = GameCanvas.KEY_SOFT_LEFT;

    GameCanvas canvas;

    @Before
    public void onMainMenu() {
        canvas = Host.canvas();
        Host.mainMenu();
    }

    /**
     * Waiting after each single press makes one key's effect visible before the next key goes in.
     */
    void pressUntil(int key, String what, java.util.function.BooleanSupplier done) {
        Host.press(key);
        Host.waitFor(what, done);
    }

    /**
     * Moves down one item at a time and waits for each before opening the item with 5; choose(3)
     * presses down three times to reach menuIndex 3, then presses 5.
     */
    void choose(int item) {
        for (int i = 0; i < item; i++) {
            final int next = i + 1;
            pressUntil(DOWN, "item " + next, () -> canvas.menuIndex == next);
        }
        Host.press(Canvas.KEY_NUM5);
    }

    @Test
    public void mainMenuMovesBetweenItsEndsAndPlaysSoundsOnlyWithSoundOn() {
        for (int i = 1; i <= 5; i++) {
            final int next = i;
            pressUntil(DOWN, "item " + next, () -> canvas.menuIndex == next);
        }
        // After five downs the menu is on its last item, 5. The wait needs menuIndex 4 and exactly
        // one more started sound than before the next two presses, so the down that stays on item
        // 5 must play nothing while the up plays the menu sound.
        int moved = TestMixer.started;
        Host.press(DOWN);
        Host.press(UP);
        Host.waitFor("up moves back with the menu sound", () -> canvas.menuIndex == 4 && TestMixer.started == moved + 1);

        // Changing soundOn through Host.run puts the change between two paints on the event
        // thread, so no key is handled halfway through it.
        Host.run(() -> canvas.player.soundOn = false);
        int silent = TestMixer.started;
        for (int i = 3; i >= 0; i--) {
            final int next = i;
            pressUntil(UP, "item " + next, () -> canvas.menuIndex == next);
        }
        // On item 0 the extra up stays at 0, so SELECT opens the first item, a new game's story,
        // and with sound off none of these presses may start a sound.
        Host.press(UP);
        Host.press(SELECT);
        Host.waitState(GameCanvas.STATE_STORY_START);
        assertEquals(0, canvas.menuIndex);
        assertEquals("no sound while sound is off", silent, TestMixer.started);
        Host.run(() -> canvas.player.soundOn = true);
    }

    @Test
    public void soundSettingsToggleAndGoBackToTheMainMenu() {
        choose(1);
        Host.waitState(GameCanvas.STATE_SETTINGS);
        boolean on = canvas.player.soundOn;
        // Toggling twice brings soundOn back to where it started, leaving the setting as the other
        // tests found it.
        pressUntil(Canvas.KEY_NUM5, "sound toggles", () -> canvas.player.soundOn != on);
        pressUntil(Canvas.KEY_NUM5, "sound toggles back", () -> canvas.player.soundOn == on);
        pressUntil(BACK, "back to the main menu", () -> GameCanvas.state == GameCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void helpPagesScrollWithinTheirEndsAndGoBack() {
        choose(2);
        Host.waitState(GameCanvas.STATE_HELP_MENU);
        pressUntil(DOWN, "the second page is selected", () -> canvas.helpIndex == 1);
        Host.press(SELECT);
        Host.waitState(GameCanvas.STATE_HELP_TEXT_2);
        // The second page has 20 lines and 8 show at once.
        for (int i = 0; i < 14; i++) {
            // Fourteen downs are two more than the twelve lines this page can scroll, so the wait
            // at 12 shows scrolling stops at the last line.
            Host.press(DOWN);
        }
        Host.waitFor("the last line shows", () -> canvas.textScroll == 12);
        // This down must also stay at 12, because the following up is expected to land on 11.
        Host.press(DOWN);
        pressUntil(UP, "up scrolls back", () -> canvas.textScroll == 11);
        pressUntil(BACK, "back to the help menu", () -> GameCanvas.state == GameCanvas.STATE_HELP_MENU);
        assertEquals(0, canvas.textScroll);
        // Four downs from page 1 would pass index 3, so the wait for 3 shows the help menu stops
        // at its last page.
        for (int i = 0; i < 4; i++) {
            Host.press(DOWN);
        }
        Host.waitFor("the last page is selected", () -> canvas.helpIndex == 3);
        pressUntil(Canvas.KEY_NUM5, "the last page opens", () -> GameCanvas.state == GameCanvas.STATE_HELP_TEXT_4);
        pressUntil(BACK, "back to the help menu", () -> GameCanvas.state == GameCanvas.STATE_HELP_MENU);
        pressUntil(BACK, "back to the main menu", () -> GameCanvas.state == GameCanvas.STATE_MAIN_MENU);
        // Left on the first page for the tests that follow, since the canvas is shared.
        canvas.helpIndex = 0;
    }

    @Test
    public void contactPageScrollsAndGoesBack() {
        choose(4);
        Host.waitState(GameCanvas.STATE_CONTACT);
        // The publisher page has 9 lines, one more than fits.
        Host.press(DOWN);
        Host.press(DOWN);
        Host.press(UP);
        Host.press(DOWN);
        Host.waitFor("the page scrolls one line", () -> canvas.textScroll == 1);
        pressUntil(BACK, "back to the main menu", () -> GameCanvas.state == GameCanvas.STATE_MAIN_MENU);
        assertEquals(0, canvas.textScroll);
    }

    /**
     * Opens the ranking from a fresh main menu, reads its first three rows as name:score, and goes
     * back; leaving is expected to drop rankingRecords to null.
     */
    String[] ranking() {
        Host.mainMenu();
        choose(3);
        Host.waitState(GameCanvas.STATE_RANKING);
        GameCanvas.ScoreEntry[] rows = canvas.rankingRecords;
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = rows[i].playerName + ":" + rows[i].score;
        }
        pressUntil(BACK, "back to the main menu", () -> GameCanvas.state == GameCanvas.STATE_MAIN_MENU);
        assertEquals(null, canvas.rankingRecords);
        return shown;
    }

    /** Ends a game with this score on the game-over screen, which opens the name box. */
    TextBox nameBox(int score) {
        // Score, gameOverFrames and state are set together on the event thread, so the game-over
        // screen runs from its first frame with this score until it opens the name box.
        Host.run(() -> {
            canvas.player.score = score;
            canvas.gameOverFrames = 0;
            GameCanvas.state = GameCanvas.STATE_GAME_OVER;
        });
        Host.waitFor("the name box shows", () -> Host.display().getCurrent() instanceof TextBox);
        return (TextBox) Host.display().getCurrent();
    }

    void answer(TextBox box, String name, int type) {
        Host.run(() -> {
            box.setString(name);
            // A Command with an empty label and the given type stands in for the OK or Cancel a
            // user picks; it reaches the display's command handling on the event thread after the
            // text is set.
            Host.display().commandAction(new Command("", type, 1), box);
        });
    }

    void enterName(String name, int score) {
        TextBox box = nameBox(score);
        answer(box, name, Command.OK);
        Host.waitFor("the main menu shows", () -> Host.display().getCurrent() == canvas
                && GameCanvas.state == GameCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void rankingKeepsTheTopThreeInTheRecordStore() throws Exception {
        try {
            // Removing the store makes the ranking start from its defaults, which the next line
            // checks.
            RecordStore.deleteRecordStore("BBMF");
        } catch (Exception e) {
            // no store yet
        }
        assertEquals("[a1:0, a2:0, a3:0]", java.util.Arrays.toString(ranking()));

        enterName("ken", 50);
        enterName("jo", 10);
        enterName("ann", 30);
        assertEquals("[ken:50, ann:30, jo:10]", java.util.Arrays.toString(ranking()));
        // Trace from ken 50, ann 30, jo 10: bo 40 pushes jo out; tie 30 equals ann's 30 and does
        // not get in ahead of her; low 5 is too small. That leaves 50, 40, 30.
        enterName("bo", 40);
        enterName("tie", 30);
        enterName("low", 5);
        assertEquals("[ken:50, bo:40, ann:30]", java.util.Arrays.toString(ranking()));
        // A new best goes to the top and pushes out the third row, ann.
        enterName("top", 90);
        assertEquals("[top:90, ken:50, bo:40]", java.util.Arrays.toString(ranking()));

        // The store keeps three records, although seven names were entered.
        RecordStore store = RecordStore.openRecordStore("BBMF", false);
        assertEquals(3, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void nameBoxNeedsANameAndCancelSavesNothing() throws Exception {
        // Even a score of 70000 gets a box that takes at most 6 characters.
        TextBox box = nameBox(70000);
        assertEquals(6, box.getMaxSize());
        answer(box, "", Command.OK);
        // The empty step waits until the OK has been handled, so the box that is still showing
        // really was kept.
        Host.run(() -> { });
        assertSame("an empty name keeps the box", box, Host.display().getCurrent());
        // Cancel goes back to the main menu without saving, so no ranking row may start with kid.
        answer(box, "kid", Command.CANCEL);
        Host.waitFor("the main menu shows", () -> Host.display().getCurrent() == canvas
                && GameCanvas.state == GameCanvas.STATE_MAIN_MENU);
        for (String row : ranking()) {
            assertFalse(row, row.startsWith("kid"));
        }
        // The canvas paints again after the name box: a new game's story runs by itself.
        Host.mainMenu();
        Host.press(SELECT);
        Host.waitState(GameCanvas.STATE_STORY_START);
        // storyFrame climbing past 10 with no key pressed shows that frames are drawn again.
        Host.waitFor("the story scrolls", () -> canvas.storyFrame > 10);
        assertTrue(canvas.storyLines != null);
    }
}
