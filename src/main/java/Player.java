/*
 * Runs the player character of a side-scrolling level: position, health, score, lives, weapon
 * power-ups and an integer state that picks both the animation and the movement. handleKey only
 * changes state and scroll on a key press, and updateAndDraw, called once per frame, does the
 * actual work. It checks level end, shots, enemy contact and death, draws the shield halo, applies
 * gravity and walking, then runs the per-state animation and movement. The collision helpers
 * isFree, canAdvance, tryClimb and isPassable also change posY, blocked, missed or state as side
 * effects, so calling them changes the player. Everything reads the static LevelScreen.stage and
 * writes LevelScreen fields such as scrollX, scrollY, enemies, objects and effectList.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player {
	public boolean active = true;

	/**
	 * 1 means facing and moving right, 0 left; it picks the sprite row and the side that attacks
	 * and shots come from.
	 */
	public int facing = 1;
	public boolean soundOn = true;

	/**
	 * resetState and a respawn set it to 30, and pickup 2 caps it at 30; once it is below 1 while
	 * standing, updateAndDraw switches to the death state.
	 */
	public int health = 0;
	public int score = 0;
	public int posX;
	public int posY;
	/**
	 * Amount taken from an enemy's life slot [5] per hit; updateAndDraw sets it every frame to
	 * 30000 when powered and 10000 otherwise.
	 */
	public int hitPower = 0;
	/**
	 * While true, the halo is drawn, enemy contact is skipped and hazard floors deal no damage; it
	 * ends when shieldTimer drops below zero.
	 */
	public boolean shielded = false;
	public int lives = 0;
	public int ammo = 0;
	/**
	 * -1 means no weapon; pickups set 1, 3, 4 or 5. Value 4 fires straight shots kept in bullets,
	 * and value 5 fires one returning shot kept in shotState.
	 */
	public int powerUp = -1;
	/**
	 * Frames of shield left, counted down once per frame while shielded and reset to 50 on every
	 * unshielded frame.
	 */
	public int shieldTimer = 50;
	/**
	 * Number of score bonus lives already given; awardExtraLife uses it to compute the next score
	 * target.
	 */
	public int extraLives = 0;
	/**
	 * canAdvance sets it when a stage 2 block or stage 4 platform stops a move, and tryClimb's
	 * failure path clears it; while set, the direction and up keys work in any state.
	 */
	public boolean blocked = false;
	/**
	 * tryClimb sets it when no climbable spot is found; in stage 2, isFree snaps the player onto a
	 * wall top only while it is set and collided is false.
	 */
	public boolean missed = false;

	/**
	 * Pixels per walking step; straight shots move STEP per frame, the returning shot moves STEP +
	 * 2 and the big jump moves STEP * 2.
	 */
	static final int STEP = 8;
	/**
	 * haloImage and explodeImage are loaded only when needed and set back to null afterwards, so
	 * memory is freed between uses.
	 */
	Image playerImage, rayImage, haloImage, explodeImage;
	/**
	 * hitTick spaces out hazard damage: health drops by 2 only when it is 0, and each hit advances
	 * it through 0..5, giving 2 damage every sixth hit.
	 */
	int hitTick = 0, walkToggle, throwStep;
	/**
	 * True while climbing up, so the down key starts climbing down instead of crouching;
	 * canAdvance clears it on any free move.
	 */
	boolean climbing = false;
	/**
	 * Static and set by the direction keys; walking keeps moving only while it is true, and when
	 * it is false the walking states fall back to idle.
	 */
	public static boolean keyHeld = false;
	/**
	 * Raised by one for each enemy killed with a shot or the sword.
	 */
	public static int killCount = 0;

	/**
	 * Each pair is passed to drawSprite as a source x and a width; entries below 23 are used with
	 * source y 0, and index + 23 gives the matching entry drawn with source y 51.
	 */
	public static final int[][] frameRects = { 
		{ 0,  36 }, { 36,  29 }, { 65,  16 }, { 81,  17 },{ 98,  31 }, 
		{129, 31 }, { 160, 23 }, { 183, 31 }, { 214, 28 },{ 242, 36 }, 
		{278, 24 }, { 302, 61 }, { 363, 51 }, { 414, 30 },{ 444, 26 }, 
		{470, 48 }, { 518, 35 }, { 553, 39 }, { 592, 51 },{ 643, 24 }, 
		{667, 23 }, { 690, 52 }, { 742, 43 }, { 748, 36 },{ 719, 29 }, 
		{703, 16 }, { 686, 17 }, { 655, 31 }, { 624, 31 },{ 601, 23 }, 
		{570, 31 }, { 542, 28 }, { 506, 36 }, { 482, 24 },{ 421, 61 }, 
		{370, 51 }, { 340, 30 }, { 314, 26 }, { 226, 48 },{ 231, 35 }, 
		{192, 39 }, { 141, 51 }, { 117, 24 }, { 94,  23 },{ 42,  52 },
		{0, 42}
	};
	/**
	 * Ray source pairs indexed by swordFrames plus an offset: +0 normal right, +2 powered right,
	 * +4 normal left, +6 powered left; the left entries are drawn from source y 17.
	 */
	public int[][] rayFrameRects = { 
		{ 0, 26 }, {26, 16 }, { 42, 33 }, { 75, 27 }, { 76, 26 }
		, { 60, 16 }, { 27, 33 }, { 0, 27}
	};
	int climbToggle;
	/**
	 * Frame index sequences for each animation; walkToggle, throwStep, swingStep and similar
	 * counters index into them.
	 */
	int[] walkFrames = { 4, 5 }, throwFrames = { 12, 12 }, swingFrames = { 13, 13, 13, 13, 14, 14 };
	int[] climbFrames = { 2, 3 };
	int attackToggle;
	int[] attackFrames = { 11, 12 }, swordFrames = { 0, 1}, hurtFrames = { 21, 22 }, jumpFrames = { 13, 14 };
	int jumpStep;
	int[] runFrames = { 6, 7, 8, 9, 10 };
	int swingStep;
	/**
	 * Ten entries, so the bomb attack runs for ten frames, and the explosion image appears from
	 * step 4 on.
	 */
	int explodeStep = 0, explodeFrames[] = { 19, 19, 19, 19, 20, 20, 20, 20, 20, 20 };
	/**
	 * Eight entries, matching the ++deathStep == 8 check that ends the death animation.
	 */
	int deathStep = 0, deathFrames[] = { 17, 17, 18, 18, 18, 18, 18, 18 };
	/**
	 * The state starts at 9 (idle); fallSpeed is both the fall per frame and the look-ahead isFree
	 * uses to find the ground.
	 */
	int state = 9, fallSpeed = 14;
	/**
	 * Cycles 0, 1, 2 to index haloRects.
	 */
	int haloFrame = 0;
	/**
	 * Set when the up key starts a climb, and cleared by handleKey on other paths and by
	 * tryClimb's failure; stage 2 wall snapping in isFree is skipped while it is true.
	 */
	boolean collided = false;
	int haloRects[][] = { { 0, 32 }, { 32, 27 }, {59, 28} };

	/**
	 * shotState holds the returning shot: [0] x, [1] y, [2] 1 once the flight is over, [3] set to
	 * 1 at launch, [4] current direction (1 right, 0 left), [5] frames in the current leg, [6] 1
	 * after it has turned back.
	 */
	int shotFrame = 0, shotState[] = { 0, 0, 1, 0, 0, 0, 0 };
	/**
	 * Holds int[5] records for power-up 4 shots; handleKey keeps at most five in flight.
	 */
	Vector bullets = new Vector();

	/**
	 * Places the player at a stage's start point with full health, a 30-frame shield and no
	 * weapon. Only stage 0 resets lives to 3 and clears the score, so later stages keep progress.
	 * A stage outside 0..5 leaves posY unchanged.
	 */
	public void resetState(int stage) {
		posX = 30;
		switch (stage) {
		case 0:
			posY = 149;
			break;
		case 1:
			posY = 124;
			break;
		case 2:
			posY = 299;
			break;
		case 3:
			posX = 40;
			posY = 124;
			break;
		case 4:
			posY = 127;
			break;
		case 5:
			posY = 144;
			break;
		}

		// updateAndDraw recomputes this from powered on every frame, so this value lasts only
		// until the next frame.
		hitPower = 10000;
		health = 30;
		if (stage == 0) {
			lives = 3;
			score = 0;
			extraLives = 0;
		}
		shieldTimer = 30;
		powerUp = -1;
		facing = 1;
		shielded = true;
		ammo = 0;
		state = 9;
		facing = 1;
		explodeStep = 0;
		powered = false;
	}

	/**
	 * Reads the static LevelScreen.stage for the start point, so the stage must be set before a
	 * Player is built.
	 */
	public Player() {
		resetState(LevelScreen.stage);

		playerImage = GameCanvas.loadImage("/images/playR.png");
		rayImage = GameCanvas.loadImage("/images/swordRay.png");
		System.gc();

	}

	/**
	 * Key presses only change state, facing and scroll here; the movement itself happens in the
	 * next updateAndDraw. Paths that return early skip the final collided = false.
	 */
	public void handleKey(int key, LevelScreen ls) {
		switch (key) {
		case GameCanvas.KEY_RIGHT:
		case Canvas.KEY_NUM6:
			keyHeld = true;
			// Turning or walking starts only from idle, walking or crouching, or while blocked;
			// attacks, jumps and climbs cannot be turned out of.
			if (state == 9 || state == 0 || state == 1 || state == 4 || blocked) {
				if (facing != 1) {
					// Turning right puts the player 50 pixels from the left edge of the 176-pixel
					// view: posX 300 gives scrollX 250. It is then clamped to 0..(level width -
					// 176), where the width is 528 in stage 3 and 2640 otherwise, so stage 3 tops
					// out at 352.
					ls.scrollX = posX - 50;
				}
				if (ls.scrollX < 0)
					ls.scrollX = 0;
				if (ls.scrollX > (LevelScreen.stage == 3 ? 528 : 2640) - 176)
					ls.scrollX = (LevelScreen.stage == 3 ? 528 : 2640) - 176;
				state = 1;
				facing = 1;
			}
			break;
		case GameCanvas.KEY_LEFT:
		case Canvas.KEY_NUM4: {
			keyHeld = true;
			if (state == 9 || state == 0 || state == 1 || state == 4 || blocked) {
				if (facing != 0) {
					// Turning left puts the player's right edge (posX + 36) 50 pixels from the
					// right edge of the view: posX 300 gives 300 + 86 - 176 = 210.
					ls.scrollX = posX + 36 + 50 - 176;
				}
				if (ls.scrollX < 0)
					ls.scrollX = 0;
				if (ls.scrollX > (LevelScreen.stage == 3 ? 528 : 2640) - 176)
					ls.scrollX = (LevelScreen.stage == 3 ? 528 : 2640) - 176;
				state = 0;
				facing = 0;
			}

		}
			break;
		case GameCanvas.KEY_DOWN:
		case Canvas.KEY_NUM8: {
			keyHeld = true;

			// Down acts only when standing or blocked: it climbs down while climbing, and crouches
			// (state 4) from idle. In the air it returns and does nothing.
			if (blocked || !isFree(LevelScreen.stage, ls)) {
				if (climbing) {
					state = 3;
				} else {
					if (state == 9)
						state = 4;
				}
				break;
			}
			return;
		}
		case GameCanvas.KEY_UP:
		case Canvas.KEY_NUM2:
			keyHeld = true;
			// Up from a crouch stands up. When blocked it tries to start a climb without shifting
			// the player; on success it returns so that collided stays true. When the climb fails,
			// state 5 (a hop) overrides the idle state that tryClimb just set.
			if (blocked || !isFree(LevelScreen.stage, ls)) {
				if (state == 4) {
					state = 9;
					break;
				} else if (blocked) {
					if (tryClimb(LevelScreen.stage, ls, facing, true)) {
						state = 2;
						collided = true;
						return;
					} else {
						state = 5;
						break;
					}
				}
				if (state == 9)
					state = 5;
				break;
			}
			return;
		// The bomb attack needs more than 11 health because it costs 10 at the end. It also needs
		// the player unshielded and idle, and more than 14500 free bytes because it loads the
		// explosion image.
		case Canvas.KEY_NUM0: // attack
			if (health - 10 > 1 && !shielded && state == 9 && hasFreeMemory(14500))
				state = 100;
			break;
		case Canvas.KEY_NUM1: // shot
			// Shots are fired only while standing. The returning shot (powerUp 5) needs bullets to
			// be empty, and straight shots (powerUp 4) allow up to five at once; each shot costs
			// one ammo and plays the throw animation.
			if (!isFree(LevelScreen.stage, ls)) {
				if (powerUp == 5 && bullets.size() == 0 && ammo > 0) {
					shotState[4] = facing;
					shotState[3] = 1;
					shotState[2] = 0;
					// The shot starts at the front of the sprite: 20 pixels in when facing right,
					// at posX when facing left.
					shotState[0] = (facing == 1) ? posX + 20 : posX;
					shotState[1] = posY + 5;
					shotState[6] = 0;
					shotState[5] = 0;
					--ammo;
					state = 23;
				}

				if (powerUp == 4 && bullets.size() < 5 && ammo > 0) {

					// bullet[0] = x
					// bullet[1] = y
					// bullet[2] = facing
					// bullet[3] = frames travelled
					// bullet[4] = 1 when the shot is drawn
					int[] bullet = { (facing == 1) ? posX + 20 : posX, posY + 5, facing, 0, 1 };

					bullets.addElement(bullet);

					--ammo;
					state = 23;
				}

			}
			break;
		// The big jump needs the player standing and idle, with no overhead limit in the way
		// (isPassable).
		case Canvas.KEY_NUM3: // jump
			if (!isFree(LevelScreen.stage, ls)) {
				if (isPassable(LevelScreen.stage, ls)) {
					if (state == 9) {
						state = 6;
					}
				}
			}
			break;
		// Sword attack: from a crouch it becomes the crouched attack (22), which returns to
		// crouching; from idle it becomes the standing attack (21).
		case Canvas.KEY_NUM5:
			if (!isFree(LevelScreen.stage, ls)) {
				if (state == 4) {
					state = 22;
					break;
				} else if (state == 9) {
					state = 21;
					break;
				}
				break;
			}
		}
		collided = false;
	}

	/**
	 * Compares the runtime's current free heap strictly against the given byte count; callers use
	 * it to decide whether optional images can be loaded.
	 */
	public static boolean hasFreeMemory(int free) {
		return Runtime.getRuntime().freeMemory() > free;
	}

	/**
	 * Checks hits against the shot positions from the previous frame, then moves and draws the
	 * shots. For power-up 4, each shot moves STEP per frame and is removed once it has travelled
	 * 60 frames, which is 480 pixels.
	 */
	public void drawShots(Graphics g, LevelScreen ls) {

		checkBulletHits(ls);
		switch (powerUp) {
		case 4:

			for (int i = 0; i < bullets.size(); i++) {

				// shot[0] = x
				// shot[1] = y
				// shot[2] = facing
				// shot[3] = frames travelled
				// shot[4] = 1 when the shot is drawn
				int shot[] = (int[]) bullets.elementAt(i);
				if (shot[2] == 1) {
					if (shot[3] >= 60) {
						bullets.removeElementAt(i);
						continue;
					}

					shot[0] += STEP;
				} else {
					if (shot[3] >= 60) {
						bullets.removeElementAt(i);
						continue;
					}
					shot[0] -= STEP;
				}

				// Straight shots always use icon region 3; checkBulletHits reads the same
				// shotFrame for the hit-box size.
				shotFrame = 3;
				shot[3]++;

				if (shot[4] == 1) {
					GameCanvas.drawSprite(g, ls.toolsImage, shot[0], shot[1] + STEP, LevelScreen.iconRegions[shotFrame][0],
							0, LevelScreen.iconRegions[shotFrame][1], 14, 0);
				}
			}
			break;
		case 5:
			// A returning shot flies 10 frames outward at 10 pixels per frame (100 px). On the
			// frame [5] reaches 10 it flips direction without moving and restarts [5] at 0, which
			// the ++ below raises to 1. It then flies back for 9 frames (90 px), and the next time
			// [5] hits 10 with [6] set, [2] becomes 1 and it is no longer drawn or tested.
			if (shotState[2] == 0) {
				if (shotState[5] >= 10 && shotState[6] == 1)
					shotState[2] = 1;

				if (shotState[4] == 1) {
					if (shotState[5] < 10)
						shotState[0] += STEP + 2;
					else if (shotState[6] == 0) {
						shotState[6] = 1;
						shotState[5] = 0;
						shotState[4] = 0;
					}
				} else {
					if (shotState[5] < 10)
						shotState[0] -= STEP + 2;
					else if (shotState[6] == 0) {
						shotState[6] = 1;
						shotState[5] = 0;
						shotState[4] = 1;
					}
				}

				// The icon frame cycles 0, 1, 2; when the shot moves left, 2 - shotFrame plays the
				// same spin in reverse.
				if (++shotFrame == 3) {
					shotFrame = 0;
				}

				shotState[5]++;

				if (shotState[4] == 1)
					GameCanvas.drawSprite(g, ls.toolsImage, shotState[0],
											 shotState[1],
											LevelScreen.iconRegions[shotFrame][0], 0,
											 LevelScreen.iconRegions[shotFrame][1], 19, 0);
				else
					GameCanvas.drawSprite(g, ls.toolsImage, shotState[0],
											 shotState[1], 
											LevelScreen.iconRegions[2 - shotFrame][0],
											 0, LevelScreen.iconRegions[2 - shotFrame][1],
											 19, 0);

			}
			break;
		}

	}

	/**
	 * Stages 0, 1, 2 and 5 end when the player reaches x 2600. Stage 3 ends once enemy slot 0 is
	 * inactive and no effects remain, and stage 4 once slots 0 and 1 are both inactive and no
	 * effects remain, or enemies is null.
	 */
	public boolean shouldEndLevel(LevelScreen ls) {
		int curX = posX;

		switch (LevelScreen.stage) {
		case 0:
		case 1:
		case 2:
			if (curX >= 2600)
				return true;
			break;
		case 3:
			if (ls.effectList.size() == 0 && ls.enemies[0][10]==0)
				return true;
			break;
		case 4:
			if (ls.enemies == null)
				return true;
			if (ls.effectList.size() == 0 && ls.enemies[0][10]==0 && ls.enemies[1][10]==0)
				return true;

			break;
		case 5:
			if (curX >= 2600)
				return true;
			break;
		}

		return false;
	}

	/**
	 * Runs every frame and grants at most one life per call, so a large score catches up over
	 * several frames: at 65000 points with none given, the targets are 30000, then 60000, and then
	 * 90000 stops it.
	 */
	private void awardExtraLife() {
		// Each extra life needs 30000 more points: 30000 for the first, 60000 for the second, and
		// so on.
		int nextTarget = 30000 * (extraLives + 1);
		if (score >= nextTarget) {
			extraLives++;
			lives++;
		}
	}

	/**
	 * Per-frame order: set hitPower, award lives, drop a spent weapon, check level end, handle
	 * shots, enemy contact, death, shield, then gravity or walking, then the state switch, and
	 * finally the big-jump motion.
	 */
	public void updateAndDraw(Graphics g, LevelScreen ls) {

		if (powered)
			hitPower = 30000;
		else
			hitPower = 10000;

		
		awardExtraLife();

		// When ammo is spent and no type-4 shots are still flying, the weapon power-up drops back
		// to none (-1); in-flight shots keep powerUp at 4, and the last boomerang keeps it at 5,
		// until they leave.
		if (ammo <= 0 && bullets.size() == 0 && (powerUp != 5 || shotState[2] == 1))
			powerUp = -1;

		// When the level ends, the method returns before drawing anything, leaving the curtain
		// transition to GameCanvas.
		if (shouldEndLevel(ls)) {
			GameCanvas.state = GameCanvas.STATE_CURTAIN_CLOSE;
			return;
		}

		drawShots(g, ls);

		// Enemy contact is skipped while shielded and during the bomb attack.
		if (!shielded && state != 100)
			checkEnemyContact(ls);

		// Death starts only once the player is standing, so a player who runs out of health in
		// mid-air lands first.
		if (health < 1 && !isFree(LevelScreen.stage, ls)) {
			state = 7;
			if (soundOn)
				NinjaMIDlet.playSound(3);
		}

		// The halo image is loaded only while shielded and with more than 10000 free bytes, and it
		// is drawn only if the load succeeded. A 30-frame shield from resetState ends after 31
		// frames, when the timer reaches -1.
		if (shielded) {

			if (haloImage == null && hasFreeMemory(10000))
				haloImage = GameCanvas.loadImage("/images/halo.png");

			if (haloImage != null)
				GameCanvas.drawSprite(g, haloImage, posX - 4, posY + 4, haloRects[haloFrame][0],
						0, haloRects[haloFrame][1], 30, 0);

			if (++haloFrame == 3)
				haloFrame = 0;

			if (--shieldTimer < 0)
				shielded = false;
		} else {
			// Every unshielded frame resets the timer to 50, drops the halo image and asks for
			// garbage collection.
			shieldTimer = 50;
			haloImage = null;
			System.gc();
		}

		// gravity
		if (isFree(LevelScreen.stage, ls) && (state == 0 || state == 1 || state == 9)) {
			switch (LevelScreen.stage) {
			case 0:
				posY += fallSpeed;
				break;
			case 1:
				posY += fallSpeed;
				break;
			case 2:
				posY += fallSpeed;
				// Stage 2 scrolls the view down with the fall while scrollY is below 114, so
				// scrollY ends up at most 127.
				if (ls.scrollY < 128 - fallSpeed)
					ls.scrollY += fallSpeed;
				break;
			case 3:
				posY += fallSpeed;
				break;
			case 4:
				posY += fallSpeed;
				break;
			case 5:
				posY += fallSpeed;
				break;
			}
			if (facing == 1)
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[0][0], 0, frameRects[0][1],
						49, 0);
			else
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[23][0], 51, frameRects[23][1],
						49, 0);
			return;
		} else {
			// walking
			if (keyHeld && (state == 0 || state == 1)) {
				switch (facing) {
				case 0:
					walkToggle = walkToggle == 0 ? 1 : 0;
					// The toggle alternates between the two walk frames in walkFrames; frame
					// indices 23 and up are the left-facing copies, drawn from source y 51.
					if (canAdvance(LevelScreen.stage, ls, 0) && posX > 0) {
						posX -= STEP;
						if (LevelScreen.stage == 3) {
							// Moving left, the view follows only once the player is back within
							// 450 (stage 3) or 2562, so near the right end the view holds still
							// while the player walks back.
							if (ls.scrollX > 0 && posX <= 450)
								ls.scrollX -= STEP;
						} else {
							if (ls.scrollX > 0 && posX <= 2562)
								ls.scrollX -= STEP;
						}

					}
					break;
				case 1:
					walkToggle = walkToggle == 0 ? 1 : 0;
					// Moving right is allowed up to 508 in stage 3 or 2640 otherwise; the view
					// scrolls once posX is at least 40 and stops at level width - 176.
					if (canAdvance(LevelScreen.stage, ls, 1) && posX < (LevelScreen.stage == 3 ? 508 : 2640)) {
						posX += STEP;
						if (posX >= 40 && ls.scrollX < (LevelScreen.stage == 3 ? 528 : 2640) - 176)
							ls.scrollX += STEP;
					}
					break;

				}
				// Pickups are collected only during a walking step, not while standing, falling or
				// jumping.
				applyPickups(ls);
			} else if (!keyHeld && (state == 0 || state == 1)) {
				state = 9;
			}
		}
		switch (state) {
		case 0:
			GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[walkFrames[walkToggle] + 23][0], 51,
					frameRects[walkFrames[walkToggle] + 23][1], 49, 0);
			break;
		case 1:
			GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[walkFrames[walkToggle]][0], 0,
					frameRects[walkFrames[walkToggle]][1], 49, 0);
			break;
		case 2:
			// Each climb frame needs the key held and a climbable spot; if tryClimb fails it shifts
			// the player off the post and drops back to idle.
			if (keyHeld && tryClimb(LevelScreen.stage, ls, facing, false)) {
				climbing = true;
				climbToggle = climbToggle == 0 ? 1 : 0;
				switch (LevelScreen.stage) {
				case 2:
					if (ls.scrollY - STEP > 0)
						ls.scrollY -= STEP;
					else
						ls.scrollY = 0;
				}
				posY -= STEP;

			}
			if (facing == 1)
				GameCanvas.drawSprite(g, playerImage, posX + STEP - 3, posY, frameRects[climbFrames[climbToggle]][0],
						0, frameRects[climbFrames[climbToggle]][1], 49, 0);
			else
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[climbFrames[climbToggle] + 23][0],
						51, frameRects[climbFrames[climbToggle] + 23][1], 49, 0);

			break;
		case 3:
			// Climbing down moves 5 pixels per frame while nothing is underfoot; once isFree finds
			// support, climbing ends and the player goes idle.
			if (keyHeld) {
				if (isFree(LevelScreen.stage, ls)) {

					climbToggle = climbToggle == 0 ? 1 : 0;
					posY += STEP - 3;
					switch (LevelScreen.stage) {
					case 2:
						if (ls.scrollY < 128)
							ls.scrollY += STEP - 3;
						break;
					}

				} else {
					climbing = false;
					state = 9;
				}
			}
			if (facing == 1)
				GameCanvas.drawSprite(g, playerImage, posX + STEP - 3, posY, frameRects[climbFrames[climbToggle]][0],
						0, frameRects[climbFrames[climbToggle]][1], 49, 0);
			else
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[climbFrames[climbToggle] + 23][0],
						51, frameRects[climbFrames[climbToggle] + 23][1], 49, 0);

			break;
		// Crouching shows a single still frame, 1 on the right or 24 on the left.
		case 4:
			if (facing == 1)
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[1][0], 0, frameRects[1][1], 49,
						0);
			else
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[24][0], 51, frameRects[24][1],
						49, 0);
			break;
		case 5:
			if (facing == 1)
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[swingFrames[swingStep]][0],
						0, frameRects[swingFrames[swingStep]][1], 49, 0);
			else
				GameCanvas.drawSprite(g, playerImage, posX, posY,
						frameRects[swingFrames[swingStep] + 23][0], 51,
						frameRects[swingFrames[swingStep] + 23][1], 49, 0);
			// The hop rises 15 pixels on each of swingStep 0..2 (45 px) and drops 15 on steps 3
			// and 4. When swingStep reaches 5 it drops another 15, so it lands back at the same
			// height. Under a stage 2 overhead limit the hop is cancelled at once.
			if (isPassable(LevelScreen.stage, ls)) {

				if (swingStep < 3) {
					switch (LevelScreen.stage) {
					case 2:
						if (ls.scrollY - 5 > 0)
							ls.scrollY -= 5;
						else
							ls.scrollY = 0;
						break;
					}
					posY -= 15;
				} else {
					switch (LevelScreen.stage) {
					case 2:
						ls.scrollY += 5;
						break;
					}
					posY += 15;
				}

				if (++attackToggle == 2)
					attackToggle = 0;
				if (++swingStep == 5) {
					switch (LevelScreen.stage) {
					case 2:
						ls.scrollY += 5;
						break;
					}
					posY += 15;
					swingStep = 0;
					state = 9;
				}
			} else {
				swingStep = 0;
				state = 9;
			}
			break;
		case 6: // big jump
			if (facing == 1)
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[runFrames[jumpStep]][0], 0,
						frameRects[runFrames[jumpStep]][1], 49, 0);
			else
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[runFrames[jumpStep] + 23][0],
						51, frameRects[runFrames[jumpStep] + 23][1], 49, 0);
			break;
		case 7: // dead
			if (facing == 1)
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[deathFrames[deathStep]][0], 0,
						frameRects[deathFrames[deathStep]][1], 49, 0);
			else
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[deathFrames[deathStep] + 23][0],
						51, frameRects[deathFrames[deathStep] + 23][1], 49, 0);
			// After eight death frames one life is lost. If any lives remain, the player respawns
			// where they fell with a shield and 30 health; otherwise the level images are released
			// and the curtain closes.
			if (++deathStep == 8) {
				deathStep = 0;
				if (--lives > 0) {
					powerUp = -1;
					shielded = true;
					health = 30;
					powered = false;
					state = 9;
				} else {

					powered = false;
					powerUp = -1;

					ls.releaseImages();
					System.gc();
					GameCanvas.state = GameCanvas.STATE_CURTAIN_CLOSE;
				}
			}
			break;
		case 9:
			if (facing == 1)
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[0][0], 0, frameRects[0][1],
						49, 0);
			else
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[23][0], 51, frameRects[23][1],
						49, 0);
			break;
		case 21:
			// Hits are checked on both of the two attack frames, so an enemy in reach can lose
			// hitPower twice per press. The left-facing body is drawn 12 pixels left and the ray
			// 35 pixels left of posX.
			if (!isFree(LevelScreen.stage, ls)) {
				if (facing == 1) {
					GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[attackFrames[attackToggle]][0],
							0, frameRects[attackFrames[attackToggle]][1], 49, 0);
					if (powered)
						GameCanvas.drawSprite(g, rayImage, posX + 50, posY + 20,
								rayFrameRects[swordFrames[attackToggle] + 2][0], 0,
								rayFrameRects[swordFrames[attackToggle] + 2][1], 16, 0);
					else
						GameCanvas.drawSprite(g, rayImage, posX + 50, posY + 20, rayFrameRects[swordFrames[attackToggle]][0],
								0,
								rayFrameRects[swordFrames[attackToggle]][1], 16, 0);

				} else {
					GameCanvas.drawSprite(g, playerImage, posX - 12, posY,
							frameRects[attackFrames[attackToggle] + 23][0], 51,
							frameRects[attackFrames[attackToggle] + 23][1], 49, 0);
					if (powered)
						GameCanvas.drawSprite(g, rayImage, posX - 35, posY + 20,
								rayFrameRects[swordFrames[attackToggle] + 6][0], 17,
								rayFrameRects[swordFrames[attackToggle] + 6][1], 16, 0);
					else
						GameCanvas.drawSprite(g, rayImage, posX - 35, posY + 20,
								rayFrameRects[swordFrames[attackToggle] + 4][0], 17,
								rayFrameRects[swordFrames[attackToggle] + 4][1], 16, 0);
				}
				checkSwordHits(ls);

				if (++attackToggle == 2) {
					attackToggle = 0;
					state = 9;
				}

			}

			break;
		case 22:
			// Same two-frame sword attack as state 21, but it ends back in the crouch (state 4).
			if (!isFree(LevelScreen.stage, ls)) {
				if (facing == 1) {
					GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[attackFrames[attackToggle]][0],
							0, frameRects[attackFrames[attackToggle]][1], 49, 0);
					if (powered)
						GameCanvas.drawSprite(g, rayImage, posX + 50, posY + 20, rayFrameRects[swordFrames[attackToggle] + 2][0],
								0,
								rayFrameRects[swordFrames[attackToggle] + 2][1], 16, 0);
					else
						GameCanvas.drawSprite(g, rayImage, posX + 50, posY + 20, rayFrameRects[swordFrames[attackToggle]][0],
								0,
								rayFrameRects[swordFrames[attackToggle]][1], 16, 0);

				} else {
					GameCanvas.drawSprite(g, playerImage, posX - 12, posY,
							frameRects[attackFrames[attackToggle] + 23][0], 51,
							frameRects[attackFrames[attackToggle] + 23][1], 49, 0);
					if (powered)
						GameCanvas.drawSprite(g, rayImage, posX - 35, posY + 20,
								rayFrameRects[swordFrames[attackToggle] + 6][0], 17,
								rayFrameRects[swordFrames[attackToggle] + 6][1], 16, 0);
					else
						GameCanvas.drawSprite(g, rayImage, posX - 35, posY + 20,
								rayFrameRects[swordFrames[attackToggle] + 4][0], 17,
								rayFrameRects[swordFrames[attackToggle] + 4][1], 16, 0);
				}
				checkSwordHits(ls);

				if (++attackToggle == 2) {
					attackToggle = 0;
					state = 4;
				}
			}
			break;
		// Two throw frames, then idle; the shot itself was already created in handleKey.
		case 23:
			if (facing == 1)
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[throwFrames[throwStep]][0], 0,
						frameRects[throwFrames[throwStep]][1], 49, 0);
			else
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[throwFrames[throwStep] + 23][0],
						51, frameRects[throwFrames[throwStep] + 23][1], 49, 0);
			if (++throwStep == 2) {
				throwStep = 0;
				state = 9;
			}
			break;
		case 100:
			// The bomb attack runs only while standing. The explosion image is drawn from step 4
			// on, at x 88 (half the 176-pixel view width) plus scrollX.
			if (!isFree(LevelScreen.stage, ls)) {
				GameCanvas.drawSprite(g, playerImage, posX, posY, frameRects[explodeFrames[explodeStep]][0],
						0, frameRects[explodeFrames[explodeStep]][1], 49, 0);
				if (explodeStep > 3) {
					if (explodeImage == null)
						explodeImage = GameCanvas.loadImage("/images/explode.png");
					if (explodeImage != null)
						g.drawImage(explodeImage, 88 + ls.scrollX, 102 + ls.scrollY,
								Graphics.VCENTER | Graphics.HCENTER);
				}

				// On the tenth frame, each active enemy whose x is within -30..176 of scrollX
				// loses 3 × hitPower. Kills add an effect and the enemy's own score slot [7],
				// without counting in killCount. The attack then costs 10 health and frees the
				// image.
				if (++explodeStep == 10) {
					for (int i = 0; i < ls.enemies.length; i++) {
						// ls.enemies[i][0] = x
						// ls.enemies[i][1] = y
						// ls.enemies[i][3] = type
						// ls.enemies[i][5] = life
						// ls.enemies[i][7] = score

						if (ls.enemies[i][10] != 0) {
							if ((ls.enemies[i][0] - ls.scrollX > -30)
									&& (ls.enemies[i][0] - ls.scrollX < 176)) {
								ls.enemies[i][5] -= hitPower * 3;
								if (ls.enemies[i][5] <= 0) {
									int[] effect = { ls.enemies[i][0], ls.enemies[i][1], ls.enemies[i][3], 0 };
									ls.effectList.addElement(effect);
									ls.enemies[i][10] = 0;
									score += ls.enemies[i][7];
								}
							}
						}
					}

					health -= 10;

					explodeImage = null;
					System.gc();
					explodeStep = 0;
					state = 9;
				}
			}
			break;

		}

		// The big jump moves 16 pixels sideways per frame when canAdvance allows it, with the view
		// following. It rises 16 per frame on jumpStep 0..2 (48 px) and then falls 16 per frame
		// while free, including once more at jumpStep 5 before returning to idle.
		if (state == 6) {
			if (facing == 1) {
				// The right-scroll test uses 2464, which is 2640 - 176, in every stage, but the
				// clamp below uses 352 in stage 3.
				if (posX >= 40 && ls.scrollX < 2464 && canAdvance(LevelScreen.stage, ls, 1)) {
					if (ls.scrollX + STEP * 2 > (LevelScreen.stage == 3 ? 528 : 2640) - 176)
						ls.scrollX = (LevelScreen.stage == 3 ? 528 : 2640) - 176;
					else
						ls.scrollX += STEP * 2;
				}

				if (posX < (LevelScreen.stage == 3 ? 528 : 2640)
						&& canAdvance(LevelScreen.stage, ls, 1)) {
					posX += STEP * 2;
				}
			} else {
				// Moving left, the view follows only when posX is at most level width - 78.
				if (ls.scrollX > 0
						&& posX <= (LevelScreen.stage == 3 ? 528 : 2640) - 78
						&& canAdvance(LevelScreen.stage, ls, 0)) {
					if (ls.scrollX - STEP * 2 < 0)
						ls.scrollX = 0;
					else
						ls.scrollX -= STEP * 2;
				}
				if (posX > 0 && canAdvance(LevelScreen.stage, ls, 0)) {
					posX -= STEP * 2;
				}
			}
			if (isPassable(LevelScreen.stage, ls)) {
				if (jumpStep < 3) {
					posY -= STEP * 2;

					switch (LevelScreen.stage) {
					case 2:
						if (ls.scrollY - STEP * 2 > 0)
							ls.scrollY -= STEP * 2;
						else
							ls.scrollY = 0;
						break;
					}

				} else if (isFree(LevelScreen.stage, ls)) {
					posY += STEP * 2;
					switch (LevelScreen.stage) {
					case 2:
						ls.scrollY += STEP * 2;
						break;
					}
				}
			}
			if (++jumpStep == 5) {
				if (isFree(LevelScreen.stage, ls)) {
					posY += STEP * 2;
					switch (LevelScreen.stage) {
					case 2:
						ls.scrollY += STEP * 2;
						break;
					}
				}
				jumpStep = 0;
				state = 9;
			}
		}

	}

	/**
	 * Set by pickup 1, and cleared by pickups 3, 4 and 5 and on death. It raises hitPower to
	 * 30000, widens the sword reach to 33 and its height to 20, and selects the powered ray
	 * frames.
	 */
	boolean powered = false;

	/**
	 * Only stage 2 has overhead limits: over x 682..1122 with the head (posY - 12) above 246, or
	 * over x 1232..1540 above 84, hops and jumps are refused. Every other stage returns true.
	 */
	public boolean isPassable(int stage, LevelScreen ls) {
		int curX = posX, curY = posY;
		switch (stage) {
		case 2:
			if (curX + 18 > 682 && curX < 1122 && curY - 12 < 246)
				return false;
			if (curX + 18 > 1232 && curX < 1540 && curY - 12 < 84)
				return false;
		}
		return true;

	}

	/**
	 * Looks for a 44 × 44 block (stage 2) or platform (stage 4) that contains the player's foot
	 * height (posY + 44) and front edge (posX + 36 facing right, posX facing left). For example, a
	 * block at (100, 200) with the player at (70, 160) matches, since 204 is in 200..244 and 106
	 * is in 100..144. Other stages always fail.
	 */
	public boolean tryClimb(int stage, LevelScreen ls, int facing, boolean starting) {

		int curX = posX, curY = posY;

		switch (stage) {
		case 2:
			for (int i = 0; i < ls.blockPositions.length; i++) {
				if (facing == 1) {
					if (curY + 44 > ls.blockPositions[i][1] && curY + 44 < ls.blockPositions[i][1] + 44 && curX + 36 > ls.blockPositions[i][0]
							&& curX + 36 < ls.blockPositions[i][0] + 44) {
						return true;
					}
				} else {
					if (curY + 44 > ls.blockPositions[i][1] && curY + 44 < ls.blockPositions[i][1] + 44 && curX > ls.blockPositions[i][0]
							&& curX < ls.blockPositions[i][0] + 44)
						return true;
				}
			}
			break;
		case 4:
			for (int i = 0; i < ls.platformPositions.length; i++) {
				if (facing == 1) {
					if (curY + 44 > ls.platformPositions[i][1] && curY + 44 < ls.platformPositions[i][1] + 44
							&& curX + 36 > ls.platformPositions[i][0] && curX + 36 < ls.platformPositions[i][0] + 44) {
						// On stage 4 facing right, a successful match snaps the player to 18
						// pixels left of the platform.
						curX = ls.platformPositions[i][0] - 18;
						posX = curX;
						return true;
					}
				} else {
					if (curY + 44 - 2 >= ls.platformPositions[i][1] && curY + 44 <= ls.platformPositions[i][1] + 44
							&& curX > ls.platformPositions[i][0] && curX < ls.platformPositions[i][0] + 44)
						return true;
				}
			}
			break;
		}

		// A failure in mid-climb pushes the player off the post: right by 5, or left by 10 and up
		// by 4, with scrollX moved too. A first attempt (starting) does not move the player.
		// Either way the climb flags reset and the state becomes idle.
		if (!starting) {
			if (facing == 1) {
				ls.scrollX += 5;
				posX += 5;
			} else {
				ls.scrollX -= 5 * 2;
				posY -= STEP / 2;
				posX -= 5 * 2;
			}
		}
		missed = true;
		state = 9;
		blocked = false;
		collided = false;
		return false;
	}

	/**
	 * Returns false when a move in direction dir (1 right, 0 left) would hit something: pillars in
	 * stages 0 and 1, blocks in stage 2, the arena bounds and bonus boxes in stage 3, platforms in
	 * stage 4. Stages 2 and 4 set blocked on a hit but never clear it here. Any other stage always
	 * allows the move.
	 */
	public boolean canAdvance(int stage, LevelScreen ls, int dir) {

		int curX = posX, curY = posY;
		switch (stage) {
		case 0:
			for (int i = 0; i < LevelScreen.pillarXs.length; i++) {
				if (overlaps(LevelScreen.pillarXs[i], ls.pillarY, LevelScreen.spriteRegions[8][2], LevelScreen.spriteRegions[8][3], dir, 0)) {
					return false;
				}
			}
			break;
		case 1:
			for (int i = 0; i < LevelScreen.rowPillarXs.length; i++) {
				if (overlaps(LevelScreen.rowPillarXs[i], ls.rowY, LevelScreen.spriteRegions[8][2], LevelScreen.spriteRegions[8][3], dir, 0))
					return false;
			}
			break;
		case 2:
			for (int i = 0; i < ls.blockPositions.length; i++) {
				if (dir == 1) {

					if (curX + 22 >= ls.blockPositions[i][0]
							&& curX + 22 <= ls.blockPositions[i][0] + 18
							&& curY + 30 > ls.blockPositions[i][1]
							&& curY < ls.blockPositions[i][1] + 32) {

						blocked = true;
						return false;
					}
				} else {

					if (curX <= ls.blockPositions[i][0] + 18
							&& curX + 20 > ls.blockPositions[i][0] + 18
							&& curY + 30 > ls.blockPositions[i][1]
							&& curY < ls.blockPositions[i][1] + 32) {

						blocked = true;
						return false;
					}
				}
			}
			break;
		case 3:
			if (dir == 1) {
				// In stage 3, moving right needs the front edge (posX + 35) within 32..508, and
				// moving left needs posX within 32..528.
				if (curX + 35 < 32 || curX + 35 > 508)
					return false;
			} else {
				if (curX < 32 || curX > 528)
					return false;
			}
			for( int i = 0; i < ls.bonusXs.length; i++ ) {
				if (overlaps(ls.bonusXs[i], ls.bonusY, LevelScreen.spriteRegions[8][2], LevelScreen.spriteRegions[8][3], dir, 0) ) {
					return false;
				}
			}
			break;
		case 4:
			for (int i = 0; i < ls.platformPositions.length; i++) {
				if (dir == 1) {

					if (curX + 22 >= ls.platformPositions[i][0]
							&& curX + 22 <= ls.platformPositions[i][0] + 20
							&& curY + 30 > ls.platformPositions[i][1]
							&& curY < ls.platformPositions[i][1] + 32) {

						blocked = true;
						return false;
					}
				} else {
					if (curX <= ls.platformPositions[i][0] + 44
							&& curX + 22 > ls.platformPositions[i][0] + 44
							&& curY + 30 > ls.platformPositions[i][1]
							&& curY < ls.platformPositions[i][1] + 32) {

						blocked = true;
						return false;
					}
				}

			}
			break;
		}
		// Any unblocked move ends climbing, so down crouches again instead of climbing down.
		climbing = false;

		return true;
	}

	/**
	 * Returns true when nothing supports the player, so callers treat false as standing. When it
	 * finds ground, it snaps posY onto that surface, and hazard zones cost health. The floor
	 * checks skip states 2, 5 and 6, so climbs, hops and jumps pass through. hitTick advances on
	 * every call, so the damage rate depends on how often isFree runs per frame.
	 */
	public boolean isFree(int stage, LevelScreen ls) {

		int curX = posX, curY = posY, x = 0, y = 0;

		switch (stage) {
		case 0:
			// The floor test looks one fall step ahead: at posY 140, 140 + 14 = 154 ≥ 145, so the
			// player snaps to 145 instead of sinking below it. Three x ranges of this floor hurt
			// the player.
			if (curY + fallSpeed >= 145 && state != 2 && state != 5 && state != 6) {
				if ((curX + 36 > 220 && curX < 484) || (curX + 36 > 1403 && curX < 1447)
						|| (curX + 36 > 1548 && curX < 1592)) {
					if (!shielded && state != 100) {
						if (hitTick == 0)
							health -= 2;

						hitTick = hitTick >= 5 ? 0 : hitTick + 1;
					}
				}
				posY = 145;
				return false;
			}

			for (int i = 0; i < LevelScreen.pillarXs.length; i++) {
				// Pillar tops snap the player to y 97 and ledges to y 65; both use the feet
				// position, posY + 49.
				if (overlaps(LevelScreen.pillarXs[i] + 2, ls.pillarY, LevelScreen.spriteRegions[8][2] - 6, LevelScreen.spriteRegions[8][3], -1, 1)) {
					if (posY != 97)
						posY = 97;
					return false;
				}
			}

			for (int i = 0; i < LevelScreen.ledgeStartXs.length; i++) {
				if (curX + 26 > LevelScreen.ledgeStartXs[i] && curX + 24 < LevelScreen.ledgeEndXs[i] + LevelScreen.spriteRegions[10][2]) {
					if (curY + 49 >= ls.ledgeY + 3 && curY + 49 <= ls.ledgeY + 7 + 3) {
						if (posY != 65)
							posY = 65;
						return false;
					}
				}
			}

			break;
		case 1:
			// Because of the else-if chain, the upper floor at y 38 is tested only when the bottom
			// floor at 124 did not catch the player.
			if (curY + fallSpeed >= 124 && state != 2 && state != 5 && state != 6) {
				posY = 124;
				return false;
			} else if (curX + 22 > 0 && curX + 22 < 2352) {
				if (curY + 49 >= 87 && curY + 49 <= 109) {

					if (posY != 38)
						posY = 38;
					return false;
				}
			} else if (curX + 22 > 2473 && curX + 22 < 2517) {
				if (curY + 49 >= 87 && curY + 49 <= 109) {

					if (posY != 38)
						posY = 38;
					return false;

				}
			}

			for (int i = 0; i < LevelScreen.rowPillarXs.length; i++) {
				if (overlaps(LevelScreen.rowPillarXs[i] + 2, ls.rowY, LevelScreen.spriteRegions[8][2] - 6, LevelScreen.spriteRegions[8][3], -1, 1)) {
					return false;
				}
			}
			break;
		case 2:
			// Two stage 2 zones, x 379..627 and x 1934..1994, hurt the player while the feet are
			// within 15 pixels below their top line.
			if (curX + 30 >= 379 && curX <= 627 && curY + 49 >= 290 && curY + 49 <= 290 + 15) {
				if (!shielded && state != 100) {
					if (hitTick == 0)
						health -= 2;
					hitTick = hitTick >= 5 ? 0 : hitTick + 1;
				}
			}

			if (curX + 36 >= 1934 && curX + 15 <= 1934 + 60 && curY + 49 >= 338 && curY + 49 <= 338 + 15) {
				if (!shielded && state != 100) {
					if (hitTick == 0)
						health -= 2;
					hitTick = hitTick >= 5 ? 0 : hitTick + 1;
				}
			}

			// Landing on the stage 2 bottom floor also sets the vertical scroll to 176.
			if (curY + fallSpeed >= 299 && state != 2 && state != 5 && state != 6) {
				posY = 299;
				ls.scrollY = 176;
				return false;
			}

			for (int i = 0; i < ls.wallPositions.length; i++) {
				x = ls.wallPositions[i][0];
				y = ls.wallPositions[i][1];
				if (overlaps(x, y, LevelScreen.tileRegions[7][2], LevelScreen.tileRegions[7][3], -1, 1)) {
					// Walls at y 234 are skipped. On other walls, the player is stood on top (posY
					// = wall y - 49) only after a missed climb and outside a fresh climb start,
					// and scrollY is set to posY - 96 when that exceeds 28, otherwise to 0.
					if (ls.wallPositions[i][1] != 234) {
						if (!collided && missed) {
							posY = ls.wallPositions[i][1] - 49;

							if (posY - 96 > 28) {
								ls.scrollY = posY - 96;
							} else {
								ls.scrollY = 0;
							}
						}
						return false;
					}
				}
			}
			break;
		case 3:
			if (curY + fallSpeed >= 124 && state != 2 && state != 5 && state != 6) {
				posY = 124;
				return false;
			}

			for (int i = 0; i < ls.bonusXs.length; i++) {
				int bbX = ls.bonusXs[i];
				if (overlaps(bbX + 2, ls.bonusY, LevelScreen.spriteRegions[8][2] - 6, LevelScreen.spriteRegions[8][3], -1, 1)) {
					return false;
				}
			}

			if (curX + 15 > 88 && curX + 15 < 88 + 352
					&& curY + 49 >= 90 && curY + 49 <= 90 + 15) {
				if (posY != 41)
					posY = 41;
				return false;
			}
			
			break;
		case 4:
			// Stage 4 flyers hurt the player when they overlap horizontally and the point 35
			// pixels below posY is within 127..142.
			for( int i = 0; i < ls.flyerXs.length; i++ ) {
				if (curX + 36 >= ls.flyerXs[i]
						&& curX + 15 <= ls.flyerXs[i] + 44
						&& curY + 49 - 14 >= 127
						&& curY + 49 - 14 <= 142) {
					if (!shielded && state != 100) {
						if (hitTick == 0)
							health -= 2;
						hitTick = hitTick >= 5 ? 0 : hitTick + 1;
					}
				}
			}
			if (curY + fallSpeed >= 127 && state != 2 && state != 5 && state != 6) {
				posY = 127;
				return false;
			}
			
			// Stage 4 raised floors snap the player to y 94 over x 1060..1854 and to y 27 over x
			// 930..1106.
			if (curY + 49 >= 138 && curY + 49 <= 138 + 13
					&& curX + 15 >= 1060 && curX + 18 <= 1854) {
				if (posY != 94)
					posY = 94;
				return false;
			}
			
			if (curY + 49 >= 67 && curY + 49 <= 67 + 20
					&& curX + 15 >= 930 && curX <= 1106) {
				if (posY != 27)
					posY = 27;
				return false;
			}
			
			break;
		case 5:
			if (curY + fallSpeed >= 144 && state != 2 && state != 5 && state != 6) {
				posY = 144;
				return false;
			}
		}

		return true;
	}

	/**
	 * Subtracts health for every overlapping hazard on this frame, so damage repeats each frame of
	 * contact. The hit boxes are shifted by facing. The returned value is always false.
	 */
	public boolean checkEnemyContact(LevelScreen ls) {

		int curX = posX, curY = posY, hitX = 0, hitY = 0;
		if( LevelScreen.stage == 5 ) {
			// In stage 5, while the bonus animation slot is not -1, each bonus item touching the
			// player costs 4 health per frame.
			if( ls.bonusAnimOrder[ ls.bonusIndex ] != -1) {
				for( int i = 0; i < ls.bonusXsList.length; i++ ) {
					
					if( facing == 1 ) {
						if( rectsIntersect( ls.bonusXsList[ i ], 154, 10, 30, curX - 8, curY, 25, 24 ) ) {
							health -= 4;
						}
					} else {
						if( rectsIntersect( ls.bonusXsList[ i ], 152, 10, 30, curX - 10, curY, 25, 24 ) ) {
							health -= 4;
						}
					}
				}
			}
		}
		for (int i = 0; i < ls.enemies.length; i++) {
			if (ls.enemies[i][10] != 0) {
				hitX = ls.enemies[i][14];
				hitY = ls.enemies[i][15];

				if (facing == 1) {
					// Type 3 enemies have a separate hit point in [14], [15]. It costs 5 health
					// once, marked in [16], and crouching avoids it. Body contact costs 1 per
					// frame, type 4 costs 2, and types 0 and 1 cost 1.
					if (ls.enemies[i][3] == 3) {
						if (state != 4 && state != 22) {
							if (ls.enemies[i][16] == 0) {
								if (rectsIntersect(hitX, hitY - 11, 6, 3, curX + 10, curY - 12, 22, 24)) {
									health -= 5;
									ls.enemies[i][16] = 1;
								}
							}
						}

						int curEnX = ls.enemies[i][0];
						int curEnY = ls.enemies[i][1];

						if (rectsIntersect(curX - 10, curY, 22, 24, curEnX, curEnY, 25, 32))
							health--;
					} else if (ls.enemies[i][3] == 0) {
						int curEnX = ls.enemies[i][0];
						int curEnY = ls.enemies[i][1];
						if (rectsIntersect(curX, curY, 35, 49, curEnX, curEnY, 26, 20)) {
							health--;
						}
					} else if (ls.enemies[i][3] == 1) {
						int curEnX = ls.enemies[i][0];
						int curEnY = ls.enemies[i][1];

						if (rectsIntersect(curX + 10, curY, 20, 24, curEnX, curEnY, 20, 33))
							health--;
					}
					else if (ls.enemies[i][3] == 4) {
						int curEnX = ls.enemies[i][0];
						int curEnY = ls.enemies[i][1];

						if (rectsIntersect(curX + 15, curY, 20, 24, curEnX, curEnY, 40, 47) )
							health -= 2;
					}
				} else {
					if (ls.enemies[i][3] == 3) {
						if (state != 4 && state != 22) {
							if (ls.enemies[i][16] == 0) {
								if (rectsIntersect(hitX, hitY - 11, 6, 3, curX + 10, curY - 12, 22, 24)) {
									health -= 5;
									ls.enemies[i][16] = 1;
								}
							}
						}

						int curEnX = ls.enemies[i][0];
						int curEnY = ls.enemies[i][1];
						if (rectsIntersect(curX - 25, curY, 22, 24, curEnX, curEnY, 25, 32))
							health--;
					} else if (ls.enemies[i][3] == 0) {
						int curEnX = ls.enemies[i][0];
						int curEnY = ls.enemies[i][1];
						if (rectsIntersect(curX - 5, curY, 22, 36, curEnX, curEnY, 26, 12))
							health--;
					} else if (ls.enemies[i][3] == 1) {
						int curEnX = ls.enemies[i][0];
						int curEnY = ls.enemies[i][1];
						if (rectsIntersect(curX - 5, curY, 22, 24, curEnX, curEnY, 20, 33))
							health--;
					}
					else if (ls.enemies[i][3] == 4) {
						int curEnX = ls.enemies[i][0];
						int curEnY = ls.enemies[i][1];

						if (rectsIntersect(curX - 5, curY, 20, 24, curEnX, curEnY, 40, 47) )
							health -= 2;
					}
				}
			}
		}

		return false;
	}

	// true when the top-left corner of either rectangle lies inside the other
	public static boolean rectsIntersect(int rectOneX, int rectOneY, int rectOneWidth, int rectOneHeight,
			int rectTwoX, int rectTwoY, int rectTwoWidth, int rectTwoHeight) {
		if (rectOneX >= rectTwoX && rectOneX <= rectTwoX + rectTwoWidth - 1
				&& rectOneY >= rectTwoY && rectOneY <= rectTwoY + rectTwoHeight - 1) {
			return true;
		}
		if (rectTwoX >= rectOneX && rectTwoX <= rectOneX + rectOneWidth
				&& rectTwoY >= rectOneY && rectTwoY <= rectOneY + rectOneHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Tests shots against each active enemy, using a box size by enemy type. A kill adds an
	 * effect, deactivates the enemy ([10] = 0) and adds 100, 200, 300, 400 or 10000 points for
	 * types 0 to 4. It then tests unopened objects ([2] == 0).
	 */
	public boolean checkBulletHits(LevelScreen ls) {
		int w = 0;
		int h = 0;
		for (int i = 0; i < ls.enemies.length; i++) {
			if (ls.enemies[i][10] != 0) {
				int curEnX = ls.enemies[i][0];
				int curEnY = ls.enemies[i][1];
				switch (ls.enemies[i][3]) {
				case 0:
					w = 26;
					h = 20;
					break;
				case 1:
					w = 25;
					h = 45;
					break;
				case 3:
					w = 37;
					h = 45;
					break;
				case 4:
					w = 54;
					h = 63;
					break;

				}

				// A straight shot is removed only when it kills; a shot that only damages keeps
				// flying and can hit again on later frames.
				if (powerUp == 4) {
					for (int j = 0; j < bullets.size(); j++) {
						int shot[] = (int[]) bullets.elementAt(j);
						if (rectsIntersect(shot[0], shot[1], LevelScreen.iconRegions[shotFrame][0],
								LevelScreen.iconRegions[shotFrame][1], curEnX, curEnY, w, h)) {
						
							ls.enemies[i][5] -= hitPower;// bullet power
							if (ls.enemies[i][5] <= 0) {
								int[] effect = { ls.enemies[i][0], ls.enemies[i][1], ls.enemies[i][3], 0 };
								ls.effectList.addElement(effect);
								ls.enemies[i][10] = 0;
								int scoreGain = 0;
								switch (ls.enemies[i][3]) {
								case 0:
									scoreGain = 100;
									break;
								case 1:
									scoreGain = 200;
									break;
								case 2:
									scoreGain = 300;
									break;
								case 3:
									scoreGain = 400;
									break;
								case 4:
									scoreGain = 10000;
									break;
								}
								killCount++;
								score += scoreGain;

								bullets.removeElementAt(j);
								if (soundOn) {
									NinjaMIDlet.playSound(2);
								}
							}
						}
					}
				} else if (powerUp == 5) {
					// A returning shot that hits an enemy makes the method return true
					// immediately, but the shot keeps flying and can hit again on its next frames.
					if (shotState[2] == 0) {
						if (rectsIntersect(shotState[0], shotState[1], LevelScreen.iconRegions[shotFrame][0],
								LevelScreen.iconRegions[shotFrame][1], curEnX, curEnY, w, h)) {
							ls.enemies[i][5] -= hitPower;// bullet power
							if (ls.enemies[i][5] <= 0) {
								int[] effect = { ls.enemies[i][0], ls.enemies[i][1], ls.enemies[i][3], 0 };
								ls.effectList.addElement(effect);
								ls.enemies[i][10] = 0;
								int scoreGain = 0;
								switch (ls.enemies[i][3]) {
								case 0:
									scoreGain = 100;
									break;
								case 1:
									scoreGain = 200;
									break;
								case 2:
									scoreGain = 300;
									break;
								case 3:
									scoreGain = 400;
									break;
								case 4:
									scoreGain = 10000;
									break;
								}
								killCount++;
								score += scoreGain;
								if (soundOn)
									NinjaMIDlet.playSound(2);
							}
							return true;
						}
					}
				}
			}
		}

		for (int i = 0; i < ls.objects.length; i++) {
			int px = 0, py = 0;
			px = ls.objects[i][0];
			py = ls.objects[i][1];

			if (ls.objects[i][2] == 0) {

				if (powerUp == 4) {
					for (int j = 0; j < bullets.size(); j++) {
						int shot[] = (int[]) bullets.elementAt(j);
						if (rectsIntersect(shot[0], shot[1], LevelScreen.iconRegions[shotFrame][0],
								LevelScreen.iconRegions[shotFrame][1], px, py - 20, 27, 48)) {

							ls.objects[i][1] += 10;
							// Math.abs(nextInt() % 6) falls in 0..5, so a shot gives the object a
							// content of 1..6; the sword uses % 5 and gives only 1..5.
							ls.objects[i][2] = Math.abs(GameCanvas.random.nextInt() % 6) + 1;
							bullets.removeElementAt(j);
						}
					}
				} else if (powerUp == 5) {
					if (shotState[2] == 0) {
						if (rectsIntersect(shotState[0], shotState[1], LevelScreen.iconRegions[shotFrame][0],
								LevelScreen.iconRegions[shotFrame][1], px, py - 20, 27, 48)) {
							if (powerUp == 4) {
								shotState[2] = 1;
							}

							ls.objects[i][1] += 10;
							ls.objects[i][2] = Math.abs(GameCanvas.random.nextInt() % 6) + 1;
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * The reach box starts at the front (posX + 35) and extends 25 pixels (33 when powered),
	 * spanning 15 (or 20) pixels down from posY + 10; type 0 enemies get 20 more pixels of height.
	 * For example, facing right at posX 100 and unpowered, an enemy is in reach when its x is at
	 * most 160 and x + w is greater than 100.
	 */
	public boolean checkSwordHits(LevelScreen ls) {

		int curEnX = 0, curEnY = 0, w = 0, h = 0;
		int reach = powered ? 33 : 25;
		int reachH = powered ? 20 : 15;
		for (int i = 0; i < ls.enemies.length; i++) {

			// reachH is reset for each enemy so the type 0 bonus does not carry over to the next
			// one.
			reachH = powered ? 20 : 15;

			curEnX = ls.enemies[i][0];
			curEnY = ls.enemies[i][1];

			switch (ls.enemies[i][3]) {
			case 0:
				w = 26;
				h = 45;
				reachH += 20;
				break;
			case 1:
				w = 25;
				h = 45;
				break;
			case 3:
				w = 37;
				h = 45;
				break;
			case 4:
				w = 54;
				h = 63;
				break;

			}

			if (ls.enemies[i][10] != 0) {

				if (facing == 1) {
					if (curEnX <= posX + 35 + reach && curEnX + w > posX) {
						if (curEnY + h >= posY + 10 && curEnY <= posY + 10 + reachH) {
							ls.enemies[i][5] -= hitPower;
							if (ls.enemies[i][5] <= 0) {
								int[] effect = { ls.enemies[i][0], ls.enemies[i][1], ls.enemies[i][3], 0 };
								ls.effectList.addElement(effect);
								ls.enemies[i][10] = 0;

								int scoreGain = 0;
								switch (ls.enemies[i][3]) {
								case 0:
									scoreGain = 100;
									break;
								case 1:
									scoreGain = 200;
									break;
								case 2:
									scoreGain = 300;
									break;
								case 3:
									scoreGain = 400;
									break;
								case 4:
									scoreGain = 10000;
									break;
								}
								killCount++;
								score += scoreGain;
								if (soundOn) {
									NinjaMIDlet.playSound(2);
								}
							}
						}
					}
				} else {
					if (posX - reach <= curEnX + w && posX + 35 > curEnX) {
						if (curEnY + h >= posY + 10 && curEnY <= posY + 10 + reachH) {
							ls.enemies[i][5] -= hitPower;
							if (ls.enemies[i][5] <= 0) {
								int[] effect = { ls.enemies[i][0], ls.enemies[i][1], ls.enemies[i][3], 0 };
								ls.effectList.addElement(effect);
								ls.enemies[i][10] = 0;

								int scoreGain = 0;
								switch (ls.enemies[i][3]) {
								case 0:
									scoreGain = 100;
									break;
								case 1:
									scoreGain = 200;
									break;
								case 2:
									scoreGain = 300;
									break;
								case 3:
									scoreGain = 400;
									break;
								case 4:
									scoreGain = 10000;
									break;
								}
								killCount++;
								score += scoreGain;
								if (soundOn)
									NinjaMIDlet.playSound(2);
							}

						}
					}
				}
			}
		}

		int px = 0, py = 0;

		// Unopened objects ([2] == 0) in a 20 × 35 box within reach are knocked down 10 pixels and
		// given a random content; in stage 2, object 0 always becomes content 2.
		for (int i = 0; i < ls.objects.length; i++) {
			px = ls.objects[i][0];
			py = ls.objects[i][1];

			if (facing == 1) {
				if (px <= posX + 35 + reach
						&& px + 20 > posX) {
					if (py + 35 >= posY
							&& py <= posY + reachH) {
						if (ls.objects[i][2] == 0) {
							ls.objects[i][1] += 10;
							if (LevelScreen.stage == 2 && i == 0) 
								ls.objects[i][2] = 2;
							else 
								ls.objects[i][2] = Math.abs(GameCanvas.random.nextInt() % 5) + 1;
						}
					}
				}
			} else {
				if (posX - reach <= px
						&& posX + 35 > px) {
					if (py + 35 >= posY
							&& py <= posY + reachH) {
						if (ls.objects[i][2] == 0) {
							ls.objects[i][1] += 10;
							if (LevelScreen.stage == 2 && i == 0) 
								ls.objects[i][2] = 2;
							else 
								ls.objects[i][2] = Math.abs(GameCanvas.random.nextInt() % 5) + 1;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Mode 0 tests a horizontal move: moving right it checks the front point posX + 25 against
	 * x..x + w; moving left it checks whether posX reaches the right edge. Both also need the feet
	 * (posY + 43) below the top. Mode 1 tests standing on top: horizontal overlap plus the feet at
	 * or below y with posY at most 3 below it.
	 */
	private boolean overlaps(int x, int y, int w, int h, int dir, int mode) {

		switch (mode) {
		case 0:
			if (dir == 1) {
				if (posX + 25 >= x
						&& posX + 25 <= x + w) {
					if (posY + 43 > y)
						return true;
				}
			} else {
				if (posX <= x + w && posX + 25 > x + w) {
					if (posY + 43 > y)
						return true;
				}
			}
			break;
		case 1:
			if (posX + 25 > x
					&& posX <= x + w - 5) {
				if (posY + 49 >= y && posY <= y + 3)
					return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Collects objects touching the player's front; any touch clears straight shots in flight.
	 * Content 1 gives the powered sword, 2 gives health + 5 capped at 30 (27 becomes 30), 3 gives
	 * a 50-frame shield, 4 gives ten shots, 5 gives four returning shots and 6 gives 2000 points.
	 * Collected objects are marked -1, and the returning shot is moved off screen to -100.
	 */
	public void applyPickups(LevelScreen ls) {

		int curX = posX, curY = posY, py = 0, px = 0;

		for (int i = 0; i < ls.objects.length; i++) {
			px = ls.objects[i][0];
			py = ls.objects[i][1];

			if (facing == 1) {
				if (curX + 15 >= px
						&& curX + 15 < px + 10) {
					if ((curY <= py + 15 && curY + 36 >= py)
							|| ((curY + 25 + 16 >= py && curY + 25 + 16 <= py + 35))) {
						bullets.removeAllElements();
						// In stage 2, object 0 gives an extra life instead of its content, once it
						// has been opened.
						if (LevelScreen.stage == 2 && i == 0 && ls.objects[i][2] != 0 && ls.objects[i][2] != -1) {
							lives ++;
							ls.objects[i][2] = -1;
						}
						else if (ls.objects[i][2] != 0 && ls.objects[i][2] != -1) {
							// Contents 2 and 6 leave the current weapon unchanged; the others
							// replace powerUp, and contents 1, 4 and 5 also end an active shield.
							if (ls.objects[i][2] != 6 && ls.objects[i][2] != 2)
								powerUp = ls.objects[i][2];
							switch (ls.objects[i][2]) {
							case 1:
								ammo = 0;
								powered = true;
								shielded = false;
								break;
							case 2:
								health = Math.min(30, health + 5);
								break;
							case 3:
								ammo = 0;
								shieldTimer = 50;
								powered = false;
								shielded = true;
								break;
							case 4:
								powered = false;
								shielded = false;
								ammo = 10;
								break;
							case 5:
								powered = false;
								shielded = false;
								ammo = 4;
								break;
							case 6:
								score += 2000;
								break;
							}
							ls.objects[i][2] = -1;
							shotFrame = 0;
							shotState[0] = -100;
							shotState[1] = -100;
						}
					}
				}
			} else {
				if (curX - 15 <= px + 20
						&& curX > px) {
					if ((curY <= py + 15 && curY + 36 >= py)
							|| ((curY + 25 + 16 >= py && curY + 25 + 16 <= py + 35))) {
						
						bullets.removeAllElements();
						if (LevelScreen.stage == 2 && i == 0 && ls.objects[i][2] != 0 && ls.objects[i][2] != -1) {
							lives ++;
							ls.objects[i][2] = -1;
						}
						else if (ls.objects[i][2] != 0 && ls.objects[i][2] != -1) {
							if (ls.objects[i][2] != 6 && ls.objects[i][2] != 2)
								powerUp = ls.objects[i][2];
							switch (ls.objects[i][2]) {
							case 1:
								ammo = 0;
								powered = true;
								shielded = false;
								break;
							case 2:
								health = Math.min(30, health + 5);
								break;
							case 3:
								ammo = 0;
								shieldTimer = 50;
								powered = false;
								shielded = true;
								break;
							case 4:
								powered = false;
								shielded = false;
								ammo = 10;
								break;
							case 5:
								powered = false;
								shielded = false;
								ammo = 4;
								break;
							case 6:
								score += 2000;
								break;
							}
							shotFrame = 0;
							ls.objects[i][2] = -1;
							shotState[0] = -100;
							shotState[1] = -100;
						}
					}
				}
			}

		}
	}
}
