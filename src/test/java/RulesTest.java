/*
 * Checks the rules that play rests on, calling a Player and a LevelScreen this test builds for
 * itself, with no keys or frame loop: the stage order and each stage's starting place, what each
 * pickup gives, stage 2's first box, sword reach, shots and contact, and extra lives from score.
 * The host is still started and awaited on its main menu, because updateAndDraw draws on the host
 * canvas's back buffer. Sound is switched off on each new Player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the play jobs rest on, run on a ninja and a stage of their own beside the host's. */
public class RulesTest {

    Player player;
    LevelScreen world;

    @Before
    public void newStage() {
        Host.start();
        Host.waitState(GameCanvas.STATE_MAIN_MENU);
        // stage is static and shared with the host's game, so it is set back to 0 before the new
        // LevelScreen is built.
        LevelScreen.stage = 0;
        world = new LevelScreen();
        player = new Player();
        player.soundOn = false;
    }

    @Test
    public void stagesFollowTheStageOrderAndEachStartsTheNinjaInPlace() {
        // Indexed by stage number, not by position in the order.
        int[] starts = {149, 124, 299, 124, 127, 144};
        // changeLevel(true) starts from the first stage, and each changeLevel(false) moves to the
        // next in stageOrder, giving 0, 1, 3, 5, 2, 4; calling changeLevel(true) again brings back
        // stage 0 at levelIndex 0.
        world.changeLevel(true);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            order.append(LevelScreen.stage);
            player.resetState(LevelScreen.stage);
            assertEquals(starts[LevelScreen.stage], player.posY);
            // Only stage 3 starts at x 40, and only stage 2 begins scrolled down, by 176.
            assertEquals(LevelScreen.stage == 3 ? 40 : 30, player.posX);
            assertEquals(LevelScreen.stage == 2 ? 176 : 0, world.scrollY);
            world.changeLevel(false);
        }
        assertEquals("013524", order.toString());
        world.changeLevel(true);
        assertEquals(0, LevelScreen.stage);
        assertEquals(0, world.levelIndex);
    }

    /** Walks the ninja, facing right, onto box 0 holding this item. */
    void takeItem(int item) {
        // Box 0 at x 100, y 150 lies in reach of a ninja at x 90 facing right; index 2 holds the
        // item.
        world.objects[0] = new int[] {100, 150, item};
        player.posX = 90;
        player.posY = 145;
        player.facing = 1;
        player.applyPickups(world);
    }

    @Test
    public void eachItemGrantsItsPowerOnce() {
        player.health = 20;
        takeItem(2);
        assertEquals("+5 health", 25, player.health);
        takeItem(2);
        takeItem(2);
        assertEquals("health stops at 30", 30, player.health);
        // Item 6 adds 2000 score, and like health it leaves powerUp at -1.
        takeItem(6);
        assertEquals("+2000 score", 2000, player.score);
        assertEquals("health and score keep the weapon", -1, player.powerUp);

        takeItem(4);
        assertEquals(4, player.powerUp);
        assertEquals("shuriken", 10, player.ammo);
        takeItem(5);
        assertEquals(5, player.powerUp);
        assertEquals("boomerang", 4, player.ammo);
        // The sword item clears the ammo, and after one frame hitPower reads 30000.
        takeItem(1);
        assertTrue("sword power", player.powered);
        assertEquals(0, player.ammo);
        player.updateAndDraw(Host.canvas().backBuffer.getGraphics(), world);
        assertEquals("powered strikes", 30000, player.hitPower);
        // Taking the shield ends the sword power.
        takeItem(3);
        assertTrue("shield", player.shielded);
        assertFalse(player.powered);

        // At x 300 the box is out of reach and keeps its item; item 0 is a closed box and -1 a
        // taken one, and neither changes powerUp from 3.
        world.objects[0][2] = 4;
        world.objects[0][0] = 300;
        player.applyPickups(world);
        assertEquals("a box out of reach stays", 4, world.objects[0][2]);
        takeItem(0);
        assertEquals("a closed box grants nothing", 0, world.objects[0][2]);
        takeItem(-1);
        assertEquals(3, player.powerUp);
    }

    @Test
    public void theFirstBoxOfStageTwoGivesALife() {
        // A sword hit on stage 2's first box opens it as item 2, yet taking it adds a life, 3 to
        // 4, and marks the box -1.
        LevelScreen.stage = 2;
        world.loadLevelLayout();
        player.lives = 3;
        player.posX = world.objects[0][0] - 20;
        player.posY = world.objects[0][1] - 10;
        player.checkSwordHits(world);
        assertEquals(2, world.objects[0][2]);
        player.posX = world.objects[0][0] - 10;
        player.applyPickups(world);
        assertEquals(4, player.lives);
        assertEquals(-1, world.objects[0][2]);
    }

    /** Stands the ninja on the ground at x 100 with this one enemy row. */
    void standBeside(int[] enemy) {
        world.enemies = new int[][] {enemy};
        player.posX = 100;
        player.posY = 145;
    }

    @Test
    public void theSwordReachesFurtherWhenPowered() {
        // The enemy at 166 is 66 ahead of the ninja, out of the plain sword's reach but inside the
        // powered reach; index 10 at 1 marks it alive, and the kill adds 200 score and one effect.
        standBeside(new int[] {166, 150, 0, 1, 0, 10000, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0});
        player.facing = 1;
        player.hitPower = 10000;
        player.checkSwordHits(world);
        assertEquals("out of reach", 1, world.enemies[0][10]);
        player.powered = true;
        player.checkSwordHits(world);
        assertEquals("in the powered reach", 0, world.enemies[0][10]);
        assertEquals(200, player.score);
        assertEquals(1, world.effectList.size());

        // Facing left, the sword reaches the enemy 40 to the left; a type-3 kill adds 400, taking
        // the score from 200 to 600.
        world.enemies[0] = new int[] {60, 150, 0, 3, 0, 1000, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0};
        player.facing = 0;
        player.powered = false;
        player.checkSwordHits(world);
        assertEquals("facing left reaches behind", 0, world.enemies[0][10]);
        assertEquals("a type-3 enemy is worth 400", 600, player.score);
    }

    @Test
    public void shotsHurtUnlessCrouchingAndContactNeedsOverlap() {
        // A type-3 enemy's shot at the ninja's head height.
        standBeside(new int[] {400, 150, 0, 3, 0, 1000, 0, 0, 0, 0, 1, 0, 0, 0, 112, 145, 0, 0});
        // Crouching, state 4, lets the shot pass; standing, it costs 5, and a second check costs
        // nothing more, so the shot hits once.
        player.health = 30;
        player.state = 4;
        player.checkEnemyContact(world);
        assertEquals("crouching ducks the shot", 30, player.health);
        player.state = 9;
        player.checkEnemyContact(world);
        assertEquals("the shot hits once", 25, player.health);
        player.checkEnemyContact(world);
        assertEquals(25, player.health);

        // An overlap at 9 within a 10-wide rectangle counts, a start at 11 does not, and the order
        // of the two rectangles makes no difference.
        assertTrue(Player.rectsIntersect(0, 0, 10, 10, 9, 9, 5, 5));
        assertTrue(Player.rectsIntersect(9, 9, 5, 5, 0, 0, 10, 10));
        assertFalse(Player.rectsIntersect(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(Player.rectsIntersect(11, 0, 5, 5, 0, 0, 10, 10));
    }

    @Test
    public void everyThirtyThousandPointsGiveALifeAndANewGameStartsCountingAgain() {
        // resetState(0) starts a game with 3 lives. Lives come at each 30000 mark, 30000 and
        // 60000, and not between them; after a new resetState, 30000 earns one again, so the marks
        // count from the start of each game.
        player.resetState(0);
        player.score = 29999;
        player.updateAndDraw(Host.canvas().backBuffer.getGraphics(), world);
        assertEquals(3, player.lives);
        player.score = 30000;
        player.updateAndDraw(Host.canvas().backBuffer.getGraphics(), world);
        assertEquals(4, player.lives);
        player.score = 59999;
        player.updateAndDraw(Host.canvas().backBuffer.getGraphics(), world);
        assertEquals(4, player.lives);
        player.score = 60000;
        player.updateAndDraw(Host.canvas().backBuffer.getGraphics(), world);
        assertEquals(5, player.lives);

        player.resetState(0);
        player.score = 30000;
        player.updateAndDraw(Host.canvas().backBuffer.getGraphics(), world);
        assertEquals("the next game's first life comes at 30000 again", 4, player.lives);
    }
}
