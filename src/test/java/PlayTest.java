/*
 * Plays the game through the host's own NinjaMIDlet: the story and boss scene into stage 0,
 * movement keys, blocking and climbing on later stages, the three weapons and the screen-wide
 * attack, pickups, damage and lives, stage end, boss stages and the ending, game over, and the
 * pause and in-game menus. The fields hold the host's shared canvas, player and stage, so whatever
 * one test sets stays for the next; each test starts through Host.newGame, Host.playStage or
 * Host.mainMenu. Setup changes go through the event thread and every effect is awaited, because
 * frames come from the frame loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class PlayTest {

    static final int SOFT_LEFT = GameCanvas.KEY_SOFT_LEFT, SOFT_RIGHT = GameCanvas.KEY_SOFT_RIGHT;

    /**
     * JUnit makes a new instance for each test, so these are read afresh from the host's one
     * canvas every time.
     */
    GameCanvas canvas = Host.canvas();
    Player player = Host.player();
    LevelScreen world = Host.world();

    /**
     * Unlike Host.press, the key stays down until release, so walking or climbing goes on across
     * frames.
     */
    void hold(int key) {
        Host.display().keyPressed(key);
    }

    void release(int key) {
        Host.display().keyReleased(key);
    }

    @Test
    public void newGameRunsTheStoryAndTheBossSceneIntoStageZero() {
        Host.mainMenu();
        // 5 on the first item starts a game like SELECT; no other key follows, so the story and
        // the boss dialog must run by themselves into play, which starts at stage 0 with 3 lives,
        // 0 score and 30 health.
        Host.press(Canvas.KEY_NUM5);
        Host.waitState(GameCanvas.STATE_STORY_START);
        Host.waitState(GameCanvas.STATE_BOSS_INTRO);
        Host.waitFor("the boss speaks", () -> canvas.showDialog);
        Host.waitFor("the dialog ends", () -> canvas.bossDone);
        Host.waitState(GameCanvas.STATE_GAME_PLAY);
        assertEquals(0, LevelScreen.stage);
        assertEquals(3, player.lives);
        assertEquals(0, player.score);
        assertEquals(30, player.health);
    }

    @Test
    public void skippingTheBossSceneAsItsDialogEndsStillOpensTheStage() {
        Host.mainMenu();
        Host.press(SOFT_LEFT);
        Host.waitState(GameCanvas.STATE_STORY_START);
        Host.press(SOFT_LEFT);
        // The third SELECT comes just as bossDone turns true, and play must still open from it.
        Host.waitFor("the dialog ends", () -> canvas.bossDone);
        Host.press(SOFT_LEFT);
        Host.waitState(GameCanvas.STATE_GAME_PLAY);
    }

    @Test
    public void keysWalkScrollHopJumpAndCrouch() {
        Host.newGame();
        // The waits in this file read posY 145 with state 9 as the ninja standing on stage 0's
        // ground.
        Host.waitFor("the ninja stands on the ground", () -> player.posY == 145 && player.state == 9);
        hold(GameCanvas.KEY_RIGHT);
        // posX reaching 70 from the start at 30, with scrollX above 0, shows the view following
        // the walk.
        Host.waitFor("the ninja walks right and the view follows", () -> player.posX >= 70 && world.scrollX > 0);
        release(GameCanvas.KEY_RIGHT);
        Host.waitFor("the ninja stops", () -> player.state == 9);
        int x = player.posX;
        hold(Canvas.KEY_NUM4);
        // Moving left by at least 16 with facing 0 shows that 4 walks left, so facing 0 is left
        // and 1 is right.
        Host.waitFor("4 walks left", () -> player.posX <= x - 16 && player.facing == 0);
        release(Canvas.KEY_NUM4);
        Host.waitFor("the ninja stops", () -> player.state == 9);

        Host.press(GameCanvas.KEY_UP);
        Host.waitFor("up hops", () -> player.posY < 145);
        Host.waitFor("the hop lands", () -> player.state == 9 && player.posY == 145);

        int before = player.posX;
        Host.press(Canvas.KEY_NUM3);
        // The ninja faces left after the 4 walk, so a lower posX means 3 jumps forward in the
        // direction he faces.
        Host.waitFor("3 jumps up and forward", () -> player.posY < 145 && player.posX < before);
        Host.waitFor("the jump lands", () -> player.state == 9 && player.posY == 145);

        Host.press(Canvas.KEY_NUM8);
        // State 4 is the crouch; 2 brings him back to 9.
        Host.waitFor("8 crouches", () -> player.state == 4);
        Host.press(Canvas.KEY_NUM2);
        Host.waitFor("2 stands up again", () -> player.state == 9);
    }

    /**
     * Walks right until player.blocked turns on, then gives the host two more event-thread steps
     * with the key still held; posX must not have moved since blocked was seen. Holding 2 must
     * then climb at least 16 upward, into state 2.
     */
    void walkIntoAndClimb(String what) {
        int start = player.posX;
        hold(Canvas.KEY_NUM6);
        Host.waitFor("the ninja walks", () -> player.posX > start);
        Host.waitFor(what + " blocks the way", () -> player.blocked);
        int x = player.posX;
        Host.run(() -> { });
        Host.run(() -> { });
        release(Canvas.KEY_NUM6);
        assertEquals(what + " stops the ninja", x, player.posX);
        int y = player.posY;
        hold(Canvas.KEY_NUM2);
        Host.waitFor(what + " is climbed", () -> player.state == 2 && player.posY <= y - 16);
        release(Canvas.KEY_NUM2);
    }

    @Test
    public void postsOnStageTwoAndPlatformsOnStageFourBlockAndAreClimbed() {
        // playStage takes a position in stageOrder; with the order 0, 1, 3, 5, 2, 4, position 4 is
        // stage 2 and position 5 is stage 4.
        Host.playStage(4);
        assertEquals(2, LevelScreen.stage);
        walkIntoAndClimb("the first post");

        Host.playStage(5);
        assertEquals(4, LevelScreen.stage);
        Host.run(() -> {
            // The ninja and the view are moved near stage 4's first platform, and blocked is
            // cleared from the previous climb so that only this platform can set it.
            player.posX = 880;
            player.blocked = false;
            world.scrollX = 850;
        });
        walkIntoAndClimb("the first platform");
    }

    /** Stands the ninja at x on stage 0's ground, facing right, with the view on him. */
    void standAt(int x) {
        // scrollX of x minus 50 puts the ninja 50 pixels into the view.
        Host.run(() -> {
            player.posX = x;
            player.posY = 145;
            player.facing = 1;
            player.state = 9;
            world.scrollX = x - 50;
        });
    }

    @Test
    public void swordShurikenBoomerangAndScreenWideAttackKillForScore() {
        Host.newGame();
        standAt(600);
        // In an enemies row, index 0 is the x and index 10 drops to 0 when the enemy dies, as
        // these waits read it; this enemy is placed 40 ahead of the ninja.
        Host.run(() -> world.enemies[3][0] = 640);
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor("the sword kills the enemy", () -> world.enemies[3][10] == 0);
        assertEquals("a type-1 enemy is worth 200", 200, player.score);
        assertEquals(1, Player.killCount);

        Host.run(() -> {
            // powerUp 4 is the shuriken, the weapon box item 4 gives; 1 throws one, turning one
            // ammo into one bullet.
            player.powerUp = 4;
            player.ammo = 10;
            world.enemies[4][0] = 690;
        });
        Host.press(Canvas.KEY_NUM1);
        Host.waitFor("a shuriken flies", () -> player.bullets.size() == 1 && player.ammo == 9);
        Host.waitFor("the shuriken kills the enemy", () -> world.enemies[4][10] == 0);
        assertEquals(400, player.score);
        assertEquals(2, Player.killCount);

        Host.run(() -> {
            player.bullets.removeAllElements();
            player.powerUp = 5;
            player.ammo = 1; // the last boomerang
            player.shotFrame = 0; // as the boomerang pickup leaves it
        });
        Host.press(Canvas.KEY_NUM1);
        // shotState[0] is the boomerang's x: it must get at least to 710 on the way out, then,
        // once shotState[2] turns 1, come back to 630 or less; with ammo at 0 the weapon then
        // goes, leaving powerUp -1.
        Host.waitFor("the boomerang flies out", () -> player.shotState[0] >= 620 + 90 && player.ammo == 0);
        Host.waitFor("the boomerang comes back", () -> player.shotState[2] == 1 && player.shotState[0] <= 630);
        Host.waitFor("the spent weapon goes", () -> player.powerUp == -1);

        Host.run(() -> {
            // Unshielded and at full health, the attack's cost shows as health falling from 30 to
            // 20.
            player.shielded = false;
            player.health = 30;
            world.enemies[5][0] = 700;
        });
        Host.press(Canvas.KEY_NUM0);
        Host.waitFor("the screen-wide attack starts", () -> player.state == 100);
        Host.waitFor("the screen-wide attack ends", () -> player.state == 9);
        assertEquals("the attack costs 10 health", 20, player.health);
        assertEquals(0, world.enemies[5][10]);
        assertTrue(player.score > 400);
        // Enemy 11 lies far beyond x 600, so the attack is expected to reach only the enemies in
        // view.
        assertEquals("an enemy out of view is untouched", 1, world.enemies[11][10]);
    }

    @Test
    public void aStruckBoxOpensIntoAPickupThatWalkingOverGrants() {
        Host.newGame();
        // At x 604 the sword reaches box 3; enemy 3 is killed beforehand so the stroke can only
        // open the box.
        standAt(604);
        Host.run(() -> world.enemies[3][10] = 0);
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor("the box opens", () -> world.objects[3][2] != 0);
        int item = world.objects[3][2];
        // After opening, the box's index 1 reads 158 and index 2 holds an item from 1 to 5.
        assertEquals(158, world.objects[3][1]);
        assertTrue(item >= 1 && item <= 5);
        Host.run(() -> {
            // Health below 30 and no shield let items 2 and 3 show their effect.
            player.health = 20;
            player.shielded = false;
        });
        Host.waitFor("the sword stroke ends", () -> player.state == 9);
        hold(GameCanvas.KEY_RIGHT);
        // A taken box's item index turns to -1.
        Host.waitFor("the pickup is taken", () -> world.objects[3][2] == -1);
        release(GameCanvas.KEY_RIGHT);
        switch (item) {
            case 1:
                assertTrue("sword power", player.powered);
                break;
            case 2:
                assertEquals("+5 health", 25, player.health);
                break;
            case 3:
                assertTrue("shield", player.shielded);
                break;
            case 4:
                assertEquals("shuriken", 10, player.ammo);
                break;
            case 5:
                assertEquals("boomerang", 4, player.ammo);
                break;
        }
        // Every item other than health sets powerUp to its own number.
        if (item != 2) {
            assertEquals(item, player.powerUp);
        }
    }

    @Test
    public void enemiesAndSpikesHurtUnlessShieldedAndDeathCostsALife() {
        Host.newGame();
        standAt(1000);
        // With the shield and shieldTimer at 1000, an enemy 10 to the right must leave health at
        // 30 over two event-thread steps; after shieldTimer is cleared, the next contact hurts.
        Host.run(() -> {
            player.shielded = true;
            player.shieldTimer = 1000;
            world.enemies[4][0] = 1010;
            world.enemies[4][8] = 0;
        });
        Host.run(() -> { });
        Host.run(() -> { });
        assertEquals("the shield keeps the enemy off", 30, player.health);
        Host.run(() -> player.shieldTimer = 0);
        Host.waitFor("the enemy hurts", () -> player.health < 30);

        // The enemy stays at 1010, far from x 300, so only the spikes can cost health here.
        standAt(300);
        Host.run(() -> {
            world.enemies[4][0] = 1010;
            player.health = 30;
        });
        Host.waitFor("the spikes hurt", () -> player.health <= 26);

        // Dying, state 7, costs a life and revives the ninja in state 9 with 30 health and a
        // shield.
        Host.run(() -> player.health = 0);
        Host.waitFor("the ninja dies", () -> player.state == 7);
        Host.waitFor("the ninja revives", () -> player.state == 9);
        assertEquals(2, player.lives);
        assertEquals(30, player.health);
        assertTrue(player.shielded);

        // A score set straight to 30000 earns the extra life, taking lives from 2 back to 3.
        Host.run(() -> player.score = 30000);
        Host.waitFor("30000 points give a life", () -> player.lives == 3);
    }

    @Test
    public void stageEndClosesTheCurtainShowsTimeAndKillsAndOpensTheNextStage() {
        Host.newGame();
        // At one count per 100 millisecond tick, a second gives about 10; the range 3 to 11 allows
        // for slow ticks on a busy host.
        Host.run(() -> LevelScreen.startTime = 0);
        long started = System.currentTimeMillis();
        Host.waitFor("a second passes", () -> System.currentTimeMillis() - started >= 1000);
        long tenths = LevelScreen.startTime;
        assertTrue("the frame loop counts tenths of a second: " + tenths, tenths >= 3 && tenths <= 11);
        Host.run(() -> {
            Player.killCount = 4;
            // posX 2600 is beyond stage 0's end, so the curtain closes into the stage-clear
            // screen.
            player.posX = 2600;
        });
        Host.waitState(GameCanvas.STATE_CURTAIN_CLOSE);
        Host.waitState(GameCanvas.STATE_STAGE_CLEAR);
        long shown = LevelScreen.startTime;
        Host.run(() -> { });
        // startTime counts only in the play state, so it stands still on the stage-clear screen.
        assertEquals("the time stops on the stage-clear screen", shown, LevelScreen.startTime);
        assertEquals(4, Player.killCount);
        // 6 also leaves the stage-clear screen; the stage becomes stageOrder[1], and both the kill
        // count and the time start again.
        Host.press(Canvas.KEY_NUM6);
        Host.waitState(GameCanvas.STATE_CURTAIN_OPEN);
        assertEquals(LevelScreen.stageOrder[1], LevelScreen.stage);
        Host.waitState(GameCanvas.STATE_GAME_PLAY);
        assertEquals(0, Player.killCount);
        assertTrue(LevelScreen.startTime < 5);
    }

    @Test
    public void bossStagesEndWhenTheBossDiesAndTheLastLeadsToTheEndingAndTheNameBox() {
        // Stage 3, at position 2, ends only when the boss in enemies row 0 dies; walking to x 500
        // does not end it.
        Host.playStage(2);
        assertEquals(3, LevelScreen.stage);
        Host.run(() -> player.posX = 500);
        Host.run(() -> { });
        Host.run(() -> { });
        assertEquals("the boss still stands", GameCanvas.STATE_GAME_PLAY, GameCanvas.state);
        Host.run(() -> world.enemies[0][10] = 0);
        Host.waitState(GameCanvas.STATE_STAGE_CLEAR);

        // Stage 4, the last in the order, has bosses in rows 0 and 1, and both must die; 5 on its
        // stage-clear screen then leads to the ending story and the name box.
        Host.playStage(5);
        assertEquals(4, LevelScreen.stage);
        Host.run(() -> world.enemies[0][10] = 0);
        Host.run(() -> { });
        assertEquals("one boss still stands", GameCanvas.STATE_GAME_PLAY, GameCanvas.state);
        Host.run(() -> world.enemies[1][10] = 0);
        Host.waitState(GameCanvas.STATE_STAGE_CLEAR);
        Host.press(Canvas.KEY_NUM5);
        Host.waitState(GameCanvas.STATE_STORY_END);
        Host.waitFor("the name box shows after the ending", () -> Host.display().getCurrent() instanceof TextBox);
        assertEquals(GameCanvas.STATE_NAME_ENTRY, GameCanvas.state);
    }

    @Test
    public void noLivesLeftShowsGameOverThenTheNameBox() {
        Host.newGame();
        // With one life left, health 0 uses it up and goes to game over instead of reviving.
        Host.run(() -> {
            player.lives = 1;
            player.health = 0;
        });
        Host.waitState(GameCanvas.STATE_CURTAIN_CLOSE);
        Host.waitState(GameCanvas.STATE_GAME_OVER);
        Host.waitFor("the name box shows", () -> Host.display().getCurrent() instanceof TextBox);
        assertEquals(0, player.lives);
    }

    @Test
    public void rightSoftKeyPausesLosingTheScreenPausesAndTheLeftOpensTheGameMenu() {
        Host.newGame();
        // The right soft key toggles pause, and startTime does not count while paused.
        Host.press(SOFT_RIGHT);
        Host.waitState(GameCanvas.STATE_PAUSED);
        long time = LevelScreen.startTime;
        Host.run(() -> { });
        Host.run(() -> { });
        assertEquals("the time stands still", time, LevelScreen.startTime);
        Host.press(SOFT_RIGHT);
        Host.waitState(GameCanvas.STATE_GAME_PLAY);

        // Showing another screen over the canvas must pause the game; showing the canvas again
        // leaves it paused until the right soft key resumes it.
        Host.run(() -> Host.start().showScreen(new TextBox("", "", 6, 0)));
        Host.waitState(GameCanvas.STATE_PAUSED);
        Host.run(() -> Host.start().showScreen(canvas));
        Host.press(SOFT_RIGHT);
        Host.waitState(GameCanvas.STATE_GAME_PLAY);

        Host.press(SOFT_LEFT);
        Host.waitState(GameCanvas.STATE_OPTIONS_MENU);
        // On the game menu's first item the left soft key goes back to play.
        Host.press(SOFT_LEFT);
        Host.waitState(GameCanvas.STATE_GAME_PLAY);
        // Items 1 and 2 open settings and help; each right soft key then backs out one level, to
        // the game menu and then to play.
        int[] opens = {GameCanvas.STATE_SETTINGS, GameCanvas.STATE_HELP_MENU};
        for (int i = 0; i < opens.length; i++) {
            final int item = i + 1;
            Host.press(SOFT_LEFT);
            Host.waitState(GameCanvas.STATE_OPTIONS_MENU);
            Host.down(item, "item " + item, () -> canvas.optionsIndex == item);
            Host.press(SOFT_LEFT);
            Host.waitState(opens[i]);
            Host.press(SOFT_RIGHT);
            Host.waitState(GameCanvas.STATE_OPTIONS_MENU);
            Host.press(SOFT_RIGHT);
            Host.waitState(GameCanvas.STATE_GAME_PLAY);
        }
        Host.press(SOFT_LEFT);
        Host.waitState(GameCanvas.STATE_OPTIONS_MENU);
        // Item 3 leads to the main menu with returnFlag left false.
        Host.down(3, "the main menu item", () -> canvas.optionsIndex == 3);
        Host.press(SOFT_LEFT);
        Host.waitState(GameCanvas.STATE_MAIN_MENU);
        assertEquals(false, canvas.returnFlag);
    }
}
