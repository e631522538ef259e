/*
 * Draws the scrolling scenery of a six-stage side-scroller, and moves, animates and draws its
 * enemies, objects and short effects. paint translates the Graphics by the scroll offset and
 * lazily loads and pre-composes the current stage's images. It then draws that stage's tiles from
 * fixed coordinate tables, with effects and objects last. updateEnemies steps and draws the enemy
 * table once per call. The static stage picks the layout, the enemy table and images, the art and
 * the culling margins. changeLevel walks stageOrder, resets the scroll and reloads layout and
 * enemies; loadEnemies first calls releaseImages, so the next paint reloads the new stage's art.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelScreen {
    public static long startTime = 0;
    /**
     * Scroll offset in level pixels. paint subtracts it through translate, and isOnScreen compares
     * positions against it. changeLevel sets it to 0, 0, or to 0, 176 for stage 2.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Play order of stages, indexed by levelIndex: changeLevel runs them 0, 1, 3, 5, 2, 4. Once
     * levelIndex passes the last entry the stage stays at 4.
     */
    public static int[] stageOrder = {0, 1, 3, 5, 2, 4};
    /**
     * Current stage, static and so shared by all instances. Every switch in this class keys on it,
     * and a value outside 0..5 matches no case in any of them. The constructor builds with
     * whatever value it holds at that moment.
     */
    public static int stage = 1;
    /**
     * Scene sheets are loaded lazily by paint for each stage and nulled together by releaseImages.
     * Each paint case tests one of them for null to decide whether it must load.
     */
    Image spriteSheet;
    Image backgroundImage;
    Image bonusSheet;
    Image m2Sheet;
    Image trackSheet;
    Image m5Sheet;
    Image doorImage;
    /**
     * tileBuffer and floorStrip are mutable images that paint composes once from sheet regions. A
     * repeated strip then costs one drawImage per tile instead of several drawSprite calls.
     */
    Image tileBuffer;
    Image floorStrip;
    /**
     * Each row is {source x, width} in the tools image. Callers supply source y and height
     * themselves: objects use 0 and 19, type 3 projectiles 0 and 14.
     */
    public static final int[][] iconRegions = {
        {0, 16}, {17, 16}, {33, 21}, {54, 6}, {60, 9},
        {69, 9}, {78, 9}, {89, 5}, {94, 5}, {99, 5}, {95, 16}, {112, 16}, {131, 16}
    };
    /**
     * Rows are {source x, source y, width, height} in m2.png, used by stages 2 and 4. For example,
     * row 3 is a 44 by 33 column tile and row 7 a 43 by 16 wall piece.
     */
    public static final int[][] tileRegions = {
        {72, 36, 63, 7}, {0, 8, 64, 24}, {0, 38, 44, 24}, {0, 65, 44, 33},
        {44, 44, 44, 11}, {51, 55, 22, 44}, {0, 0, 90, 36}, {90, 45, 43, 16},
        {83, 62, 51, 11}, {78, 74, 56, 11}, {82, 88, 53, 11}
    };
    /**
     * Rows are {source x, source y, width, height} in m5.png. Stages 1 and 3 stack them into
     * tileBuffer, and stage 3 also draws row 2 alone along its floor.
     */
    public static final int[][] blockRegions = {{0, 0, 44, 10}, {0, 11, 44, 28}, {0, 40, 44, 7}};
    /**
     * Level x positions of stage 0 scenery. slotXsC and slotXsD are walked by one loop with one
     * index, so they must keep equal lengths (4 each).
     */
    public static final int[] slotXsA = {695, 763, 830, 870, 937, 1238, 1276, 1314, 1353, 1391, 1453, 1493, 1531, 1626, 1666, 1706, 1746};
    public static final int[] slotXsB = {704, 731, 771, 798, 838, 878, 906, 1247, 1284, 1322, 1359, 1461, 1501, 1595, 1634, 1674, 1714};
    public static final int[] slotXsC = {688, 1232, 1446, 1589};
    public static final int[] slotXsD = {944, 1398, 1540, 1754};
    /**
     * pillarY, rowY, spikeY and ledgeY are the fixed y rows used with the matching x tables below.
     */
    int pillarY = 140;
    int rowY = 119;
    /**
     * rowPillarXs is drawn in stage 1 at rowY and pillarXs in stage 0 at pillarY, both with
     * spriteRegions row 8.
     */
    public static final int[] rowPillarXs = {286, 554, 826, 1122, 1412, 1700, 2024, 2281};
    public static final int[] pillarXs = {143, 530, 715, 893, 1065, 1834, 1991, 2151, 2513};
    int spikeY = 184;
    public static final int[] spikeXs = {220, 264, 308, 352, 396, 440, 1403, 1548};
    int ledgeY = 111;
    /**
     * ledgeStartXs and ledgeEndXs share one index in stage 0 and have two entries each. ledgeMidXs
     * fills the 44-px steps between them.
     */
    public static final int[] ledgeStartXs = {220, 2224};
    public static final int[] ledgeEndXs = {440, 2444};
    public static final int[] ledgeMidXs = {264, 308, 352, 396, 2268, 2312, 2356, 2400};
    /**
     * Stage 0 adds 8 to each xsGroupG entry, both for the visibility test and for drawing.
     */
    public static final int[] xsGroupG = {225, 258, 291, 324, 357, 390, 423, 2249, 2282, 2315, 2348, 2381, 2414};
    public static final int[] xsGroupH = {242, 301, 368, 440};
    /**
     * Rows are {x, y, kind}. loadLevelLayout fills them per stage with kind 0, and a kind of -1
     * makes drawObjects skip the row.
     */
    int[][] objects;
    /**
     * Maps an object kind to an iconRegions row. Kind 0 gives row 7, which is {89, 5}.
     */
    int[] objectSprites = {7, 6, 4, 5, 3, 0, 4};
    /**
     * x positions of the stage 5 targets, which drawTargets draws at y 132.
     */
    public int[] targetXs = {196, 492, 786, 1100, 1400, 1700, 2000, 2300};
    /**
     * Rows are {source x, source y, width, height} in m1.png. Row 6 (88 by 135) is the backdrop
     * tile repeated every 88 px, and rows 10, 11 and 12 are the start, end and middle of a ledge.
     */
    public static final int[][] spriteRegions = {
        {33, 116, 15, 19}, {51, 118, 9, 5}, {51, 125, 8, 5}, {0, 73, 33, 62},
        {37, 27, 6, 27}, {37, 83, 10, 31}, {88, 0, 88, 135}, {51, 85, 32, 26},
        {6, 3, 31, 58}, {44, 66, 44, 12}, {44, 23, 44, 21}, {44, 0, 44, 22},
        {44, 47, 44, 19}, {37, 57, 6, 24}
    };
    /**
     * Rows in m1Add.png, drawn only near the end of stage 0. Row 1 is 33 wide, which sets where
     * the run of row 2 pieces begins.
     */
    public static final int[][] bonusRegions = {{0, 36, 14, 69}, {0, 0, 33, 35}, {26, 36, 9, 35}};
    /**
     * bonusY and bonusXs place the two stage 3 pillars, drawn with spriteRegions row 8.
     */
    public int bonusY = 119;
    public int[] bonusXs = {159, 307};
    /**
     * Three 44 by 58 door frames in door.png, selected through animFrames.
     */
    int[][] doorRegions = {{2, 0, 44, 58}, {51, 0, 44, 58}, {99, 0, 44, 58}};
    /**
     * A 15-step door cycle: 8 steps of frame 0, 2 of frame 1 and 5 of frame 2. drawDoors advances
     * animIndex once per call.
     */
    int[] animFrames = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 2, 2, 2};
    int animIndex = 0;
    /**
     * x positions drawn by drawDoors in stage 4 with tileRegions row 4 at y 128.
     */
    int[] flyerXs = {1302, 1479, 1655};
    /**
     * {x, y} of each stage 4 door. drawDoors culls them on x only.
     */
    int[][] doorPositions = {{158, 118}, {330, 118}, {482, 118}, {661, 118}, {1439, 80}, {1617, 80}, {1545, 80}, {1721, 80}};
    /**
     * {x, y} lists of m2 tiles. Platforms belong to stage 4 and are drawn with tileRegions row 5;
     * blocks and walls belong to stage 2 and use rows 5 and 7.
     */
    int[][] platformPositions = {{834, 28}, {834, 66}, {928, 70}, {928, 114}, {928, 158}, {1083, 70}, {1083, 114}, {1083, 158}, {1180, 28}, {1830, 28}, {1830, 147}};
    int[][] blockPositions = {{133, 188}, {133, 232}, {133, 276}, {133, 320}, {242, 188}, {242, 232}, {242, 276}, {242, 320}, {350, 264}, {350, 308}, {679, 28}, {679, 72}, {679, 116}, {679, 160}, {679, 204}, {679, 318}, {1144, 28}, {1144, 72}, {1144, 116}, {1144, 160}, {1144, 204}, {1232, 28}, {1232, 161}, {1232, 205}, {1232, 249}, {1232, 293}, {1232, 321}, {1560, 28}, {1560, 161}, {1560, 205}, {1560, 249}, {1560, 293}, {1560, 321}, {1912, 204}, {1912, 248}, {1912, 292}, {1912, 320}, {2000, 248}, {2000, 292}, {2000, 320}, {2176, 248}, {2176, 292}, {2176, 320}, {2373, 318}};
    int[][] wallPositions = {{0, 230}, {44, 230}, {133, 172}, {177, 172}, {221, 172}, {264, 246}, {308, 246}, {336, 246}, {405, 187}, {449, 187}, {493, 187}, {537, 187}, {581, 187}, {372, 300}, {416, 300}, {460, 300}, {504, 300}, {548, 300}, {592, 300}, {636, 300}, {664, 300}, {682, 234}, {726, 234}, {770, 234}, {814, 234}, {858, 234}, {902, 234}, {946, 234}, {990, 234}, {1034, 234}, {1078, 234}, {1122, 234}, {1232, 72}, {1276, 72}, {1320, 72}, {1364, 72}, {1408, 72}, {1452, 72}, {1496, 72}, {1540, 72}, {1232, 144}, {1276, 144}, {1320, 144}, {1364, 144}, {1408, 144}, {1452, 144}, {1496, 144}, {1540, 144}, {1582, 198}, {1626, 198}, {1670, 198}, {1714, 198}, {1758, 198}, {1802, 198}, {1846, 198}, {1890, 198}, {2002, 230}, {2046, 230}, {2090, 230}, {2134, 230}, {2162, 230}, {2198, 301}, {2242, 301}, {2286, 301}, {2330, 301}, {2358, 301}, {2436, 264}, {2464, 264}, {2552, 264}, {2580, 264}};
    int[][] bannerPositions = {{7, 160}, {312, 151}, {368, 151}, {420, 151}, {1760, 184}, {1844, 184}};
    /**
     * Enemy animation tables, each row {source x, width}; updateEnemies takes source y from the
     * facing and height from sh. walkFrames and walkFramesAlt serve type 0 by facing. runFrames
     * serves type 1, slideFrames type 3 and bossFrames type 4, and for facing 1 each of these
     * moves to its second half of rows.
     */
    int[][] walkFrames = {{0, 20}, {20, 25}, {45, 24}};
    int[][] walkFramesAlt = {{0, 24}, {24, 25}, {49, 20}};
    int[][] runFrames = {{0, 23}, {23, 32}, {55, 29}, {84, 54}, {115, 23}, {83, 32}, {51, 32}, {0, 51}};
    int[][] jumpFrames = {{0, 38}, {38, 21}, {59, 23}, {82, 17}};
    int[][] extraRegions = {{0, 16}, {16, 16}, {32, 18}};
    int[][] hitFrames = {{0, 18}, {18, 16}, {34, 16}};
    int[][] slideFrames = {{0, 37}, {37, 31}, {31, 37}, {0, 31}};
    int[][] climbFrames = {{0, 23}, {23, 27}};
    int[][] bossFrames = {{0, 55}, {55, 57}, {112, 72}, {184, 166}, {196, 54}, {140, 56}, {67, 73}, {0, 68}};
    int[][] idleFrames = {{0, 49}, {49, 54}, {103, 42}, {145, 41}};
    Image toolsImage;
    Image effectImage;
    /**
     * Indexed by enemy type, which is column 3 of an enemy row. loadEnemies fills only the slots
     * its stage uses, and updateEnemies and drawEffects read them.
     */
    Image[] enemyImages = new Image[5];
    public int levelIndex = 0;
    /**
     * One row of 18 ints per enemy. [0] and [1] are position, [2] facing (0 moves toward smaller
     * x), [3] type, [4] distance left on this leg and [8] pixels per frame. [9] is the animation
     * counter and [10] is 1 while the enemy is drawn. [11] reloads [4] and [13] reloads [5]. [6]
     * and [7] are counters, and [14] to [17] hold the type 3 projectile's position and flags.
     */
    int[][] enemies;
    /**
     * Maps the type 1 frame counter (0..15) to runFrames rows 0..3, four counts per row. Index 16
     * is never read because the counter wraps at 16.
     */
    int[] enemyFrameMap = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3};
    int[] enemyAnimMap = {0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Indexed by the type-4 frame counter, which wraps at length-1 (12). The result 0..3 picks a
     * bossFrames row, and 4 is added for the other direction.
     */
    int[] bossFrameMap = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3};
    /**
     * Rows are {source x, width} in fire.png. drawEffects uses source y 0 and height 30 and steps
     * through all four rows, one per call.
     */
    int[][] effectFrames = {{0, 16}, {16, 12}, {28, 11}, {39, 8}};
    int[][] effectRegions = {{0, 0, 11, 12}, {20, 0, 11, 12}, {0, 12, 32, 6}};
    /**
     * Holds int[4] effects {x, y, enemy type, frame}. drawEffects removes each one after its
     * fourth frame, and releaseImages empties the list.
     */
    Vector effectList = new Vector();
    /**
     * Rows are {source x, source y, width, height} in m3.png, read by stage 5. Row 0 is the tall
     * column, 1 the target, 2 the floor piece, 3 the piece under each bonus, and 5 the back tile.
     */
    public int[][] bonusSprites = {{0, 0, 63, 79}, {0, 80, 47, 63}, {0, 145, 44, 11}, {3, 163, 13, 14}, {68, 0, 17, 38}, {53, 111, 44, 33}};
    public int[][] flyerSprites = {{78, 159, 16, 14}, {23, 157, 21, 21}, {45, 159, 12, 12}, {61, 159, 12, 12}};
    /**
     * x positions of stage 5 bonuses and flyers. drawBonuses draws every entry without culling,
     * while drawFlyers culls on x.
     */
    public int[] bonusXsList = {59, 153, 280, 374, 468, 562, 658, 752, 878, 973, 1067, 1163, 1257, 1354, 1478, 1572, 1666, 1794, 1888, 1983, 2077, 2173, 2267, 2391, 2488, 2582};
    public int[] flyerXsList = {55, 150, 276, 370, 466, 560, 655, 750, 874, 968, 1062, 1158, 1251, 1377, 1473, 1565, 1634, 1760, 1851, 1945, 2039, 2135, 2227, 2390, 2445, 2540};
    /**
     * Rows in m3.png laid over each bonus. bonusAnimOrder picks one per call, and -1 means none is
     * drawn.
     */
    public int[][] bonusFrames = {{79, 93, 9, 13}, {52, 89, 20, 21}, {68, 65, 20, 24}, {62, 41, 23, 20}};
    /**
     * A 25-step cycle: 13 steps without an overlay, then frames 0, 0, 1, 1, 2, 2, 1, 1, 2, 2, 3,
     * 3. All bonuses share bonusIndex, so they animate in step.
     */
    public int[] bonusAnimOrder = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 2, 2, 3, 3};
    public int bonusIndex = 0;
    /**
     * A six-step flyer cycle: flyerSprites row 2 for three calls, then row 3 for three calls.
     */
    int[] flyerAnimOrder = {2, 2, 2, 3, 3, 3};
    int flyerIndex = 0;

    public LevelScreen() {
        // loadEnemies runs releaseImages first, which nulls every scene sheet, so paint's lazy
        // loads start fresh. toolsImage and effectImage are loaded after this and are never
        // released by releaseImages.
        loadEnemies();
        // loadLevelLayout and loadEnemies touch separate fields, so their order here, opposite to
        // changeLevel, has no effect.
        loadLevelLayout();
        // Both images serve every stage. toolsImage supplies objects and type 3 projectiles, and
        // effectImage supplies drawEffects.
        toolsImage = GameCanvas.loadImage("/images/tools.png");
        effectImage = GameCanvas.loadImage("/images/fire.png");
    }

    // Sets up the collectible objects of the current stage.
    public void loadLevelLayout() {
        // Each case builds a fresh array with kind 0 in every row, so calling this again restores
        // every object. A stage outside 0..5 leaves objects as it was.
        switch (stage) {
            case 0:
                objects = new int[][]{{275, 72, 0}, {372, 72, 0}, {506, 148, 0}, {640, 148, 0}, {996, 148, 0}, {1482, 148, 0}, {1894, 148, 0}, {1955, 148, 0}, {2076, 148, 0}, {2213, 148, 0}, {2406, 148, 0}};
                break;
            case 1:
                objects = new int[][]{{297, 48, 0}, {838, 48, 0}, {1427, 48, 0}, {2039, 48, 0}, {2296, 48, 0}, {151, 123, 0}, {434, 123, 0}, {702, 123, 0}, {963, 123, 0}, {1293, 123, 0}, {1573, 123, 0}, {1890, 123, 0}, {2168, 123, 0}, {2378, 123, 0}, {2488, 123, 0}};
                break;
            case 2:
                objects = new int[][]{{20, 189, 0}, {198, 129, 0}, {323, 202, 0}, {467, 132, 0}, {550, 132, 0}, {669, 259, 0}, {731, 309, 0}, {891, 309, 0}, {1018, 309, 0}, {1186, 309, 0}, {1310, 103, 0}, {1502, 103, 0}, {1663, 145, 0}, {1782, 145, 0}, {2156, 185, 0}, {2288, 258, 0}, {2459, 224, 0}, {2578, 224, 0}, {2520, 309, 0}};
                break;
            case 3:
                objects = new int[][]{{181, 49, 0}, {258, 49, 0}, {369, 49, 0}, {261, 127, 0}, {88, 127, 0}, {433, 127, 0}};
                break;
            case 4:
                objects = new int[][]{{261, 133, 0}, {594, 133, 0}, {1020, 34, 0}, {1306, 99, 0}, {1650, 99, 0}, {2030, 132, 0}, {2264, 132, 0}, {2457, 132, 0}, {2552, 132, 0}};
                break;
            case 5:
                objects = new int[][]{{125, 147, 0}, {341, 147, 0}, {620, 147, 0}, {928, 147, 0}, {1207, 147, 0}, {1515, 147, 0}, {1824, 147, 0}, {2105, 147, 0}, {2414, 147, 0}};
                break;
        }
    }

    /**
     * Draws each row whose kind is not -1 from toolsImage, 10 px below its stored y, with source y
     * 0 and height 19. The kind picks an objectSprites entry, which picks an iconRegions row for
     * source x and width: kind 0 → 7 → {89, 5}. There is no culling, and objects must already be
     * set by loadLevelLayout.
     */
    public void drawObjects(Graphics g) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][2] != -1) {
                GameCanvas.drawSprite(g, toolsImage, objects[i][0], objects[i][1] + 10, iconRegions[objectSprites[objects[i][2]]][0], 0, iconRegions[objectSprites[objects[i][2]]][1], 19, 0);
            }
        }
    }

    /**
     * Draws bonusSprites row 1 from trackSheet at each targetXs x, culled on x only. It needs
     * trackSheet, which only paint's stage 5 case loads.
     */
    private void drawTargets(Graphics g) {
        for (int i = 0; i < targetXs.length; i++) {
            if (isOnScreen(targetXs[i], 0, 0)) {
                GameCanvas.drawSprite(g, trackSheet, targetXs[i], 132, bonusSprites[1][0], bonusSprites[1][1], bonusSprites[1][2], bonusSprites[1][3], 0);
            }
        }
    }

    // Draws the scenery of the current stage, loading its images on first use.
    public void paint(Graphics g) {
        // Every later coordinate is in level pixels. paint never translates back, so g stays
        // offset by the scroll when it returns.
        g.translate(-scrollX, -scrollY);
        // Both fills start at the translated origin, which is level (0, 0), not the current view.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        switch (stage) {
            case 0:
                // spriteSheet is null on the first paint after releaseImages, so the three stage 0
                // images load once per stage entry.
                if (spriteSheet == null) {
                    backgroundImage = GameCanvas.loadImage("/images/bg1.png");
                    spriteSheet = GameCanvas.loadImage("/images/m1.png");
                    bonusSheet = GameCanvas.loadImage("/images/m1Add.png");
                }
                // The loop runs i to 60 because 30 backdrop tiles 88 px apart and 60 ground images
                // 44 px apart both span 2640 px. spriteSize 58 widens the left margin for the wide
                // backdrop tile.
                for (int i = 0; i < 60; i++) {
                    if (i < 30 && isOnScreen(i * 88, 0, 58)) {
                        GameCanvas.drawSprite(g, spriteSheet, i * 88, 28, spriteRegions[6][0], spriteRegions[6][1], spriteRegions[6][2], spriteRegions[6][3], 0);
                    }
                    if (isOnScreen(i * 44, 0, 14)) {
                        g.drawImage(backgroundImage, i * 44, 163, 0);
                    }
                }
                // Stage 0 layers are drawn back to front in loop order, so later loops cover
                // earlier ones where they overlap.
                for (int i = 0; i < slotXsC.length; i++) {
                    if (isOnScreen(slotXsC[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, slotXsC[i], 164, spriteRegions[4][0], spriteRegions[4][1], spriteRegions[4][2], spriteRegions[4][3], 0);
                    }
                    if (isOnScreen(slotXsD[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, slotXsD[i], 164, spriteRegions[13][0], spriteRegions[13][1], spriteRegions[13][2], spriteRegions[13][3], 0);
                    }
                }
                for (int i = 0; i < slotXsB.length; i++) {
                    if (isOnScreen(slotXsB[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, slotXsB[i], 164, spriteRegions[7][0], spriteRegions[7][1], spriteRegions[7][2], spriteRegions[7][3], 0);
                    }
                }
                for (int i = 0; i < slotXsA.length; i++) {
                    if (isOnScreen(slotXsA[i], 0, 0)) {
                        // The slotXsA pieces are culled at their table x but drawn 2 px to the
                        // left of it.
                        GameCanvas.drawSprite(g, spriteSheet, slotXsA[i] - 2, 158, spriteRegions[5][0], spriteRegions[5][1], spriteRegions[5][2], spriteRegions[5][3], 0);
                    }
                }
                for (int i = 0; i < pillarXs.length; i++) {
                    if (isOnScreen(pillarXs[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, pillarXs[i], pillarY, spriteRegions[8][0], spriteRegions[8][1], spriteRegions[8][2], spriteRegions[8][3], 0);
                    }
                }
                for (int i = 0; i < ledgeMidXs.length; i++) {
                    if (isOnScreen(ledgeMidXs[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, ledgeMidXs[i], ledgeY + 2, spriteRegions[12][0], spriteRegions[12][1], spriteRegions[12][2], spriteRegions[12][3], 0);
                    }
                }
                // ledgeEndXs and ledgeStartXs both have 2 entries and share this loop.
                for (int i = 0; i < ledgeEndXs.length; i++) {
                    if (isOnScreen(ledgeEndXs[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, ledgeEndXs[i], ledgeY - 1, spriteRegions[11][0], spriteRegions[11][1], spriteRegions[11][2], spriteRegions[11][3], 0);
                    }
                    if (isOnScreen(ledgeStartXs[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, ledgeStartXs[i], ledgeY, spriteRegions[10][0], spriteRegions[10][1], spriteRegions[10][2], spriteRegions[10][3], 0);
                    }
                }
                for (int i = 0; i < xsGroupG.length; i++) {
                    if (isOnScreen(xsGroupG[i] + 8, 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, xsGroupG[i] + 8, 131, spriteRegions[3][0], spriteRegions[3][1], spriteRegions[3][2], spriteRegions[3][3], 0);
                    }
                }
                for (int i = 0; i < xsGroupH.length; i++) {
                    if (isOnScreen(xsGroupH[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, xsGroupH[i], 145, spriteRegions[0][0], spriteRegions[0][1], spriteRegions[0][2], spriteRegions[0][3], 0);
                    }
                }
                for (int i = 0; i < spikeXs.length; i++) {
                    if (isOnScreen(spikeXs[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, spikeXs[i], spikeY, spriteRegions[9][0], spriteRegions[9][1], spriteRegions[9][2], spriteRegions[9][3], 0);
                    }
                }
                // Single end-of-stage pieces from bonusSheet at fixed x 2571 and 2543.
                if (isOnScreen(2571, 0, 0)) {
                    GameCanvas.drawSprite(g, bonusSheet, 2571, 99, bonusRegions[0][0], bonusRegions[0][1], bonusRegions[0][2], bonusRegions[0][3], 0);
                }
                if (isOnScreen(2543, 0, 0)) {
                    GameCanvas.drawSprite(g, bonusSheet, 2543, 74, bonusRegions[1][0], bonusRegions[1][1], bonusRegions[1][2], bonusRegions[1][3], 0);
                }
                // A run of 8 row 2 pieces, 8 px apart, starts right after the 33-px-wide row 1
                // piece. The first is at 2542 + 33 = 2575 and the last at 2575 + 56 = 2631.
                for (int i = 0; i < 8; i++) {
                    if (isOnScreen(2543 + bonusRegions[1][2] + i * 8, 0, 0)) {
                        GameCanvas.drawSprite(g, bonusSheet, 2542 + bonusRegions[1][2] + i * 8, 77, bonusRegions[2][0], bonusRegions[2][1], bonusRegions[2][2], bonusRegions[2][3], 0);
                    }
                }
                // 48 pieces 8 px apart from x 1354. The last one (i == 47, x 1730) uses the 9-px
                // row 1 instead of the 8-px row 2.
                for (int i = 0; i < 48; i++) {
                    if (isOnScreen(1354 + 8 * i, 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, 1354 + 8 * i, 193, spriteRegions[i == 47 ? 1 : 2][0], spriteRegions[i == 47 ? 1 : 2][1], spriteRegions[i == 47 ? 1 : 2][2], spriteRegions[i == 47 ? 1 : 2][3], 0);
                    }
                }
                break;
            case 1:
                // tileBuffer here is 88 by 38: two 44-px columns, each with the 10-px row 0 on top
                // and the 28-px row 1 below it (10 + 28 = 38). The 7-px row 2 is drawn last at y
                // 6, so it lies over the join.
                if (spriteSheet == null) {
                    m5Sheet = GameCanvas.loadImage("/images/m5.png");
                    spriteSheet = GameCanvas.loadImage("/images/m1.png");
                    tileBuffer = Image.createImage(88, 38);
                    Graphics g2 = tileBuffer.getGraphics();
                    for (int i = 0; i < 2; i++) {
                        GameCanvas.drawSprite(g2, m5Sheet, 44 * i, 0, blockRegions[0][0], blockRegions[0][1], blockRegions[0][2], blockRegions[0][3], 0);
                        GameCanvas.drawSprite(g2, m5Sheet, 44 * i, 10, blockRegions[1][0], blockRegions[1][1], blockRegions[1][2], blockRegions[1][3], 0);
                        GameCanvas.drawSprite(g2, m5Sheet, 44 * i, 6, blockRegions[2][0], blockRegions[2][1], blockRegions[2][2], blockRegions[2][3], 0);
                    }
                }
                // Only i < 30 draws anything. Each backdrop tile gets its tileBuffer strip at y
                // 169 under the same visibility test.
                for (int i = 0; i < 60; i++) {
                    if (i < 30) {
                        if (isOnScreen(i * 88, 0, 58)) {
                            GameCanvas.drawSprite(g, spriteSheet, i * 88, 29, spriteRegions[6][0], spriteRegions[6][1], spriteRegions[6][2], spriteRegions[6][3], 0);
                            g.drawImage(tileBuffer, i * 88, 169, 0);
                        }
                    }
                }
                // Middle ledge pieces are drawn every 44 px outside 2308..2517, so i = 53..57 (x
                // 2332..2508) are skipped. In their place, i = 53 puts an end piece 13 px left at
                // 2319, and i = 57 a start piece 13 px right at 2521.
                for (int i = 0; i < 60; i++) {
                    if ((i * 44 < 2308 || i * 44 > 2517) && isOnScreen(i * 44, 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, i * 44, 87, spriteRegions[12][0], spriteRegions[12][1], spriteRegions[12][2], spriteRegions[12][3], 0);
                    }
                    if (i * 44 > 2308 && i * 44 < 2352) {
                        if (isOnScreen(i * 44 - 13, 0, 0)) {
                            GameCanvas.drawSprite(g, spriteSheet, i * 44 - 13, 85, spriteRegions[11][0], spriteRegions[11][1], spriteRegions[11][2], spriteRegions[11][3], 0);
                        }
                    }
                    if (i * 44 > 2473 && i * 44 < 2517) {
                        if (isOnScreen(i * 44 + 13, 0, 0)) {
                            GameCanvas.drawSprite(g, spriteSheet, i * 44 + 13, 85, spriteRegions[10][0], spriteRegions[10][1], spriteRegions[10][2], spriteRegions[10][3], 0);
                        }
                    }
                }
                // Row 3 pieces every 33 px leave the same gap. i = 71..76 (x 2343..2508) are
                // skipped, while i = 70 at 2310 and i = 77 at 2541 are drawn.
                for (int i = 0; i < 80; i++) {
                    if ((i * 33 < 2321 || i * 33 > 2516) && isOnScreen(i * 33, 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, i * 33, 105, spriteRegions[3][0], spriteRegions[3][1], spriteRegions[3][2], spriteRegions[3][3], 0);
                    }
                }
                // Every third piece (i % 3 == 0) is shifted 8 px right and also gets a row 5 post
                // 1 px left of its unshifted x. For example, i = 3 gives a piece at 104 and a post
                // at 95.
                for (int i = 0; i < 88; i++) {
                    int offset = i % 3 == 0 ? 8 : 0;
                    if (isOnScreen(i * 32 + offset, 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, i * 32 + offset, 149, spriteRegions[7][0], spriteRegions[7][1], spriteRegions[7][2], spriteRegions[7][3], 0);
                    }
                    if (i % 3 == 0 && isOnScreen(i * 32 - 1, 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, i * 32 - 1, 142, spriteRegions[5][0], spriteRegions[5][1], spriteRegions[5][2], spriteRegions[5][3], 0);
                    }
                }
                for (int i = 0; i < rowPillarXs.length; i++) {
                    if (isOnScreen(rowPillarXs[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, rowPillarXs[i], rowY, spriteRegions[8][0], spriteRegions[8][1], spriteRegions[8][2], spriteRegions[8][3], 0);
                    }
                }
                break;
            case 2:
                // Stage 2 drops spriteSheet and asks for a collection before loading m2.png, so
                // that two large sheets are not held at once. The test is on m2Sheet alone.
                if (m2Sheet == null) {
                    spriteSheet = null;
                    System.gc();
                    m2Sheet = GameCanvas.loadImage("/images/m2.png");
                    // tileBuffer is 176 by 72: four 44-px columns of the sheet's top-left 44 by 36
                    // tile, stacked twice. floorStrip holds four 44 by 24 floor pieces.
                    tileBuffer = Image.createImage(176, 72);
                    floorStrip = Image.createImage(176, 24);
                    Graphics g2 = tileBuffer.getGraphics();
                    for (int i = 0; i < 4; i++) {
                        GameCanvas.drawSprite(g2, m2Sheet, 44 * i, 0, 0, 0, 44, 36, 0);
                        GameCanvas.drawSprite(g2, m2Sheet, 44 * i, 36, 0, 0, 44, 36, 0);
                    }
                    Graphics g3 = floorStrip.getGraphics();
                    for (int i = 0; i < 4; i++) {
                        GameCanvas.drawSprite(g3, m2Sheet, 44 * i, 0, tileRegions[2][0], tileRegions[2][1], tileRegions[2][2], tileRegions[2][3], 0);
                    }
                }
                // This grid culls inline instead of through isOnScreen. A 176-px block is drawn
                // when its right edge is past -30 and its left edge before 176 in view x, and j *
                // 72 lies within -480..176 of scrollY. The 15 by 5 grid covers 2640 by 360 px from
                // y 28.
                for (int i = 0; i < 15; i++) {
                    for (int j = 0; j < 5; j++) {
                        if (i * 176 - scrollX + 176 > -30 && i * 176 - scrollX < 176 && j * 72 - scrollY > -480 && j * 72 - scrollY < 176) {
                            g.drawImage(tileBuffer, i * 176, 28 + j * 72, 0);
                        }
                    }
                }
                // drawStage2Columns draws stage 2's back tile columns. It must run before the
                // blocks and walls drawn next so they overlap it.
                drawStage2Columns(g);
                for (int i = 0; i < blockPositions.length; i++) {
                    if (isOnScreen(blockPositions[i][0], blockPositions[i][1], 0)) {
                        GameCanvas.drawSprite(g, m2Sheet, blockPositions[i][0], blockPositions[i][1], tileRegions[5][0], tileRegions[5][1], tileRegions[5][2], tileRegions[5][3], 0);
                    }
                }
                for (int i = 0; i < wallPositions.length; i++) {
                    if (isOnScreen(wallPositions[i][0], wallPositions[i][1], 0)) {
                        GameCanvas.drawSprite(g, m2Sheet, wallPositions[i][0], wallPositions[i][1], tileRegions[7][0], tileRegions[7][1], tileRegions[7][2], tileRegions[7][3], 0);
                    }
                }
                // 60 floor strips 176 px apart. Passing y 347 makes isOnScreen test the vertical
                // range as well.
                for (int i = 0; i < 60; i++) {
                    if (isOnScreen(i * 176, 347, 100)) {
                        g.drawImage(floorStrip, i * 176, 347, 0);
                    }
                }
                // Six row 4 pieces from x 372, 44 px apart, at y 296.
                for (int i = 0; i < 6; i++) {
                    if (isOnScreen(372 + 44 * i, 296, 0)) {
                        GameCanvas.drawSprite(g, m2Sheet, 372 + 44 * i, 296, tileRegions[4][0], tileRegions[4][1], tileRegions[4][2], tileRegions[4][3], 0);
                    }
                }
                // The second of the two row 4 pieces is culled at 1978 but drawn 16 px further
                // left, at 1962.
                for (int i = 0; i < 2; i++) {
                    if (isOnScreen(1934 + 44 * i, 338, 0)) {
                        GameCanvas.drawSprite(g, m2Sheet, 1934 + 44 * i - (i == 1 ? 16 : 0), 338, tileRegions[4][0], tileRegions[4][1], tileRegions[4][2], tileRegions[4][3], 0);
                    }
                }
                break;
            case 3:
                // tileBuffer here is 88 by 44: row 0 at y 0 and again at y 6, then row 1 at y 16,
                // whose 28 px reach the bottom (16 + 28 = 44).
                if (spriteSheet == null) {
                    m5Sheet = GameCanvas.loadImage("/images/m5.png");
                    spriteSheet = GameCanvas.loadImage("/images/m1.png");
                    tileBuffer = Image.createImage(88, 44);
                    Graphics g2 = tileBuffer.getGraphics();
                    for (int i = 0; i < 2; i++) {
                        GameCanvas.drawSprite(g2, m5Sheet, 44 * i, 0, blockRegions[0][0], blockRegions[0][1], blockRegions[0][2], blockRegions[0][3], 0);
                        GameCanvas.drawSprite(g2, m5Sheet, 44 * i, 6, blockRegions[0][0], blockRegions[0][1], blockRegions[0][2], blockRegions[0][3], 0);
                        GameCanvas.drawSprite(g2, m5Sheet, 44 * i, 16, blockRegions[1][0], blockRegions[1][1], blockRegions[0][2], blockRegions[1][3], 0);
                    }
                }
                // Stage 3 spans 6 backdrop tiles (528 px), each with tileBuffer beneath it at y
                // 164. Block row 2 floor pieces go at y 173 for i = 1..11.
                for (int i = 0; i < 12; i++) {
                    if (i < 6) {
                        if (isOnScreen(i * 88, 0, 44)) {
                            GameCanvas.drawSprite(g, spriteSheet, i * 88, 29, spriteRegions[6][0], spriteRegions[6][1], spriteRegions[6][2], spriteRegions[6][3], 0);
                            g.drawImage(tileBuffer, i * 88, 164, 0);
                        }
                    }
                    if (isOnScreen(i * 44, 0, 0) && i > 0 && i < 12) {
                        GameCanvas.drawSprite(g, m5Sheet, i * 44, 173, blockRegions[2][0], blockRegions[2][1], blockRegions[2][2], blockRegions[2][3], 0);
                    }
                }
                // The ledge puts a start piece at i = 2 (x 88), middle pieces for i = 3..8 and an
                // end piece at i = 9 (x 396). The end pieces sit at y 88, two px above the middle
                // ones at 90.
                for (int i = 0; i < 12; i++) {
                    if (isOnScreen(i * 44, 0, 0)) {
                        if (i > 2 && i < 9) {
                            GameCanvas.drawSprite(g, spriteSheet, i * 44, 90, spriteRegions[12][0], spriteRegions[12][1], spriteRegions[12][2], spriteRegions[12][3], 0);
                        }
                        if (i == 9) {
                            GameCanvas.drawSprite(g, spriteSheet, i * 44, 88, spriteRegions[11][0], spriteRegions[11][1], spriteRegions[11][2], spriteRegions[11][3], 0);
                        }
                        if (i == 2) {
                            GameCanvas.drawSprite(g, spriteSheet, i * 44, 88, spriteRegions[10][0], spriteRegions[10][1], spriteRegions[10][2], spriteRegions[10][3], 0);
                        }
                    }
                }
                // Row 3 pieces for i = 3..12, at x 99..396, 33 px apart.
                for (int i = 0; i < 16; i++) {
                    if (i > 2 && i < 13) {
                        if (isOnScreen(i * 33, 0, 0)) {
                            GameCanvas.drawSprite(g, spriteSheet, i * 33, 108, spriteRegions[3][0], spriteRegions[3][1], spriteRegions[3][2], spriteRegions[3][3], 0);
                        }
                    }
                }
                // The same pattern as stage 1's row, but for 14 pieces drawn 49 px to the right. i
                // = 0 places a piece at 57 and a post at 48.
                for (int i = 0; i < 14; i++) {
                    int offset = i % 3 == 0 ? 8 : 0;
                    if (isOnScreen(i * 32 + offset, 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, 49 + i * 32 + offset, 149, spriteRegions[7][0], spriteRegions[7][1], spriteRegions[7][2], spriteRegions[7][3], 0);
                    }
                    if (i % 3 == 0 && isOnScreen(i * 32 - 1, 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, 49 + i * 32 - 1, 142, spriteRegions[5][0], spriteRegions[5][1], spriteRegions[5][2], spriteRegions[5][3], 0);
                    }
                }
                // One more post at x 496, outside the loop.
                if (isOnScreen(496, 0, 0)) {
                    GameCanvas.drawSprite(g, spriteSheet, 496, 142, spriteRegions[5][0], spriteRegions[5][1], spriteRegions[5][2], spriteRegions[5][3], 0);
                }
                for (int i = 0; i < bonusXs.length; i++) {
                    if (isOnScreen(bonusXs[i], 0, 0)) {
                        GameCanvas.drawSprite(g, spriteSheet, bonusXs[i], bonusY, spriteRegions[8][0], spriteRegions[8][1], spriteRegions[8][2], spriteRegions[8][3], 0);
                    }
                }
                break;
            case 4:
                // Stage 4 drops m5Sheet and spriteSheet and asks for a collection before loading
                // m2.png and door.png. Its floorStrip is two 44 by 24 floor pieces, 88 px wide.
                if (m2Sheet == null) {
                    m5Sheet = null;
                    spriteSheet = null;
                    System.gc();
                    m2Sheet = GameCanvas.loadImage("/images/m2.png");
                    doorImage = GameCanvas.loadImage("/images/door.png");
                    floorStrip = Image.createImage(88, 24);
                    Graphics g2 = floorStrip.getGraphics();
                    for (int i = 0; i < 2; i++) {
                        GameCanvas.drawSprite(g2, m2Sheet, 44 * i, 0, tileRegions[2][0], tileRegions[2][1], tileRegions[2][2], tileRegions[2][3], 0);
                    }
                }
                // The backdrop is 30 columns of five 90 by 36 tiles. Columns step 88 px, so
                // neighbours overlap by 2 px, and the per-column visibility test repeats for each
                // of the five rows.
                for (int i = 0; i < 30; i++) {
                    for (int j = 0; j < 5; j++) {
                        if (isOnScreen(i * 88, 0, 44)) {
                            GameCanvas.drawSprite(g, m2Sheet, i * 88, 28 + 36 * j, tileRegions[6][0], tileRegions[6][1], tileRegions[6][2], tileRegions[6][3], 0);
                        }
                    }
                }
                // drawStage4Columns is called after the backdrop and before platforms and walls, so
                // those overlap it.
                drawStage4Columns(g);
                for (int i = 0; i < platformPositions.length; i++) {
                    if (isOnScreen(platformPositions[i][0], 0, 0)) {
                        GameCanvas.drawSprite(g, m2Sheet, platformPositions[i][0], platformPositions[i][1], tileRegions[5][0], tileRegions[5][1], tileRegions[5][2], tileRegions[5][3], 0);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (isOnScreen(930 + i * 44, 0, 0)) {
                        GameCanvas.drawSprite(g, m2Sheet, 930 + i * 44, 72, tileRegions[7][0], tileRegions[7][1], tileRegions[7][2], tileRegions[7][3], 0);
                    }
                }
                // 20 wall pieces from x 0 at y 96. The last one, i = 19, is moved 16 px left, to
                // 820.
                for (int i = 0; i < 20; i++) {
                    if (isOnScreen(i * 44, 0, 0)) {
                        GameCanvas.drawSprite(g, m2Sheet, i * 44 - (i == 19 ? 16 : 0), 96, tileRegions[7][0], tileRegions[7][1], tileRegions[7][2], tileRegions[7][3], 0);
                    }
                }
                // Wall pieces at y 141 from x 1106 for all 17 values of i. For i > 1 each also
                // gets a wall piece at y 58 and a tileRegions row 0 piece at x i * 45.
                for (int i = 0; i < 17; i++) {
                    if (isOnScreen(1106 + i * 44, 0, 0)) {
                        GameCanvas.drawSprite(g, m2Sheet, 1106 + i * 44, 141, tileRegions[7][0], tileRegions[7][1], tileRegions[7][2], tileRegions[7][3], 0);
                        if (i > 1) {
                            GameCanvas.drawSprite(g, m2Sheet, 1106 + i * 44, 58, tileRegions[7][0], tileRegions[7][1], tileRegions[7][2], tileRegions[7][3], 0);
                            GameCanvas.drawSprite(g, m2Sheet, i * 45, 58, tileRegions[0][0], tileRegions[0][1], tileRegions[0][2], tileRegions[0][3], 0);
                        }
                    }
                }
                // 14 row 0 pieces, each 63 wide, edge to edge from x -7. The visibility test uses
                // x -22 with spriteSize 30.
                for (int i = 0; i < 14; i++) {
                    if (isOnScreen(-22 + i * 63, 0, 30)) {
                        GameCanvas.drawSprite(g, m2Sheet, -7 + i * 63, 110, tileRegions[0][0], tileRegions[0][1], tileRegions[0][2], tileRegions[0][3], 0);
                    }
                }
                // Doors are drawn after the walls and before the floor strips, which lie over them
                // at y 173.
                drawDoors(g);
                for (int i = 0; i < 30; i++) {
                    if (isOnScreen(i * 88, 0, 44)) {
                        g.drawImage(floorStrip, i * 88, 173, 0);
                    }
                }
                break;
            case 5:
                // tileBuffer is 176 by 88, filled with 4 by 3 back tiles of 44 by 33 at 33-px
                // steps. The third row starts at y 66, so its bottom 11 px fall outside the
                // buffer. floorStrip is 176 by 11, built from four floor pieces.
                if (trackSheet == null) {
                    trackSheet = GameCanvas.loadImage("/images/m3.png");
                    tileBuffer = Image.createImage(176, 88);
                    Graphics g2 = tileBuffer.getGraphics();
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 3; j++) {
                            GameCanvas.drawSprite(g2, trackSheet, i * 44, 33 * j, bonusSprites[5][0], bonusSprites[5][1], bonusSprites[5][2], bonusSprites[5][3], 0);
                        }
                    }
                    floorStrip = Image.createImage(176, 11);
                    Graphics g3 = floorStrip.getGraphics();
                    for (int i = 0; i < 4; i++) {
                        GameCanvas.drawSprite(g3, trackSheet, i * 44, 0, bonusSprites[2][0], bonusSprites[2][1], bonusSprites[2][2], bonusSprites[2][3], 0);
                    }
                }
                // Two rows of tileBuffer at y 28 and 116, and 15 blocks across cover 2640 px.
                for (int i = 0; i < 15; i++) {
                    for (int j = 0; j < 2; j++) {
                        if (isOnScreen(i * 176, 0, 100)) {
                            g.drawImage(tileBuffer, i * 176, 28 + 88 * j, 0);
                        }
                    }
                }
                // 43 columns 63 px apart (x 0..2646). Each is two copies of the 79-px row 0,
                // stacked at y 36 and 115.
                for (int i = 0; i < 43; i++) {
                    if (isOnScreen(i * 63, 8, 15)) {
                        GameCanvas.drawSprite(g, trackSheet, i * 63, 36, bonusSprites[0][0], bonusSprites[0][1], bonusSprites[0][2], bonusSprites[0][3], 0);
                        GameCanvas.drawSprite(g, trackSheet, i * 63, 36 + bonusSprites[0][3], bonusSprites[0][0], bonusSprites[0][1], bonusSprites[0][2], bonusSprites[0][3], 0);
                    }
                }
                // Draw order is back tiles, columns, targets, floor, then bonuses and flyers on
                // top.
                drawTargets(g);
                for (int i = 0; i < 15; i++) {
                    if (isOnScreen(i * 176, 0, 100)) {
                        g.drawImage(floorStrip, i * 176, 194, 0);
                    }
                }
                drawBonuses(g);
                drawFlyers(g);
                break;
        }
        // Effects and then objects come after every stage's scenery so they appear in front of it.
        // Both still draw in the scrolled coordinates.
        drawEffects(g);
        drawObjects(g);
    }

    /**
     * Draws stage 4's back column tiles, all tileRegions row 3 (44 by 33), in four fixed groups.
     * The groups are 19 by 3 from x 0 with rows 27 px apart (overlapping by 6 px), 4 by 3 from x
     * 929 at 35-px steps (2-px gaps), 15 by 2 from x 1193, and a row of 17 from x 1101 at y 157.
     * Every tile is culled on x only.
     */
    private void drawStage4Columns(Graphics g) {
        int y;
        int x;
        for (x = 0; x < 19; x++) {
            for (y = 0; y < 3; y++) {
                if (isOnScreen(x * 44, 0, 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, x * 44, 28 + y * 27, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 4; x++) {
            for (y = 0; y < 3; y++) {
                if (isOnScreen(929 + x * 44, 0, 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, 929 + x * 44, 68 + y * 35, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 15; x++) {
            for (y = 0; y < 2; y++) {
                if (isOnScreen(1193 + x * 44, 0, 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, 1193 + x * 44, 8 + y * 33, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 17; x++) {
            if (isOnScreen(1101 + x * 44, 0, 0)) {
                GameCanvas.drawSprite(g, m2Sheet, 1101 + x * 44, 157, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
            }
        }
    }

    /**
     * Draws stage 2's back column tiles, tileRegions row 3 (44 by 33), in groups stacked 33 px
     * apart. Each visibility test passes a y 24 to 107 px above the drawn y, for example 160 + 33
     * * y against 184 + 33 * y in the first group. Where the test y works out to 0 (first row of
     * the groups at 704 and 1254), isOnScreen checks x alone. The 7th row at 704 is lifted 11 px,
     * and the last column at 1584 and at 2025 moves 16 px left.
     */
    private void drawStage2Columns(Graphics g) {
        int y;
        int x;
        for (x = 0; x < 2; x++) {
            for (y = 0; y < 5; y++) {
                if (isOnScreen(156 + 44 * x, 160 + 33 * y, 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, 156 + 44 * x, 184 + 33 * y, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 2; x++) {
            for (y = 0; y < 3; y++) {
                if (isOnScreen(264 + 44 * x, 236 + 33 * y, 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, 264 + 44 * x, 264 + 33 * y, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 7; x++) {
            if (isOnScreen(372 + 44 * x, 290, 0)) {
                GameCanvas.drawSprite(g, m2Sheet, 372 + 44 * x, 318, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
            }
        }
        for (x = 0; x < 10; x++) {
            for (y = 0; y < 7; y++) {
                if (isOnScreen(704 + 44 * x, 33 * y - (y == 6 ? 11 : 0), 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, 704 + 44 * x, 28 + 33 * y - (y == 6 ? 11 : 0), tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 7; x++) {
            for (y = 0; y < 2; y++) {
                if (isOnScreen(1254 + 44 * x, 33 * y, 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, 1254 + 44 * x, 28 + 33 * y, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 7; x++) {
            for (y = 0; y < 6; y++) {
                if (isOnScreen(1254 + 44 * x, 133 + 33 * y, 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, 912 + 44 * x, 161 + 33 * y, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 8; x++) {
            for (y = 0; y < 5; y++) {
                if (isOnScreen(1584 + 44 * x - (x == 7 ? 16 : 0), 128 + 33 * y, 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, 1584 + 44 * x - (x == 7 ? 16 : 0), 204 + 33 * y, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 4; x++) {
            for (y = 0; y < 4; y++) {
                if (isOnScreen(2025 + 44 * x, 220 + 33 * y, 0)) {
                    GameCanvas.drawSprite(g, m2Sheet, 2025 + 44 * x - (x == 3 ? 16 : 0), 248 + 33 * y, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
                }
            }
        }
        for (x = 0; x < 4; x++) {
            if (isOnScreen(2200 + 44 * x, 211, 0)) {
                GameCanvas.drawSprite(g, m2Sheet, 2200 + 44 * x, 318, tileRegions[3][0], tileRegions[3][1], tileRegions[3][2], tileRegions[3][3], 0);
            }
        }
    }

    /**
     * Draws every stage 4 door with the same frame: animFrames[animIndex] selects the doorRegions
     * row. It then draws the flyerXs pieces and advances animIndex by one, wrapping at 15. All
     * doors animate in step, one step per call, so a second call in the same frame would advance
     * the cycle twice.
     */
    private void drawDoors(Graphics g) {
        for (int i = 0; i < doorPositions.length; i++) {
            if (isOnScreen(doorPositions[i][0], 0, 0)) {
                GameCanvas.drawSprite(g, doorImage, doorPositions[i][0], doorPositions[i][1], doorRegions[animFrames[animIndex]][0], doorRegions[animFrames[animIndex]][1], doorRegions[animFrames[animIndex]][2], doorRegions[animFrames[animIndex]][3], 0);
            }
        }
        for (int i = 0; i < flyerXs.length; i++) {
            if (isOnScreen(flyerXs[i], 0, 0)) {
                GameCanvas.drawSprite(g, m2Sheet, flyerXs[i], 128, tileRegions[4][0], tileRegions[4][1], tileRegions[4][2], tileRegions[4][3], 0);
            }
        }
        animIndex++;
        if (animIndex == animFrames.length) {
            animIndex = 0;
        }
    }

    // Checks whether a position lies in the visible area around the current scroll offset;
    // y == 0 checks only the horizontal range.
    public boolean isOnScreen(int x, int y, int spriteSize) {
        // minX and minY are how far left of and above the view a position may be and still count.
        // Stage 2 alone has a vertical margin, and the right and lower limits are fixed at 208 and
        // 220 px past the scroll. spriteSize is added to x only, widening the left margin: in
        // stage 0 with scrollX 100, x 50 gives -50 and passes only with spriteSize above 10.
        int minX = 0;
        int minY = 0;
        switch (stage) {
            case 0:
                minX = -40;
                break;
            case 1:
                minX = -40;
                break;
            case 2:
                minX = -80;
                minY = -80;
                break;
            case 3:
                minX = -50;
                break;
            case 4:
                minX = -50;
                break;
            case 5:
                minX = -50;
                break;
        }
        // A caller whose real y happens to be 0 also gets the x-only test.
        if (y == 0) {
            if (x - scrollX + spriteSize > minX && x - scrollX < 208) {
                return true;
            }
        } else if (x - scrollX + spriteSize > minX && x - scrollX < 208 && y - scrollY > minY && y - scrollY < 220) {
            return true;
        }
        return false;
    }

    // When `reset` is true, return to stage 0 and level order index 0.
    // Otherwise advance to the next index in stageOrder if available.
    public void changeLevel(boolean reset) {
        if (reset) {
            stage = 0;
            levelIndex = 0;
        } else {
            levelIndex++;
            // When levelIndex runs past the last entry (6), stage keeps its value while levelIndex
            // keeps counting.
            if (levelIndex < stageOrder.length) stage = stageOrder[levelIndex];
        }
        scrollX = 0;
        // Stage 2 starts 176 px down, matching its taller layout, whose floor strips sit at y 347.
        scrollY = stage == 2 ? 176 : 0;
        // loadEnemies runs last and releases the previous stage's images, so paint reloads the art
        // for the new stage on its next call.
        loadLevelLayout();
        loadEnemies();
    }

    // Releases the scene images so the GC can reclaim them.
    public void releaseImages() {
        bonusSheet = null;
        backgroundImage = null;
        spriteSheet = null;
        m2Sheet = null;
        trackSheet = null;
        m5Sheet = null;
        doorImage = null;
        tileBuffer = null;
        floorStrip = null;
        for (int i = 0; i < enemyImages.length; i++) enemyImages[i] = null;
        // Effects are drawn from enemyImages, so they go with them.
        effectList.removeAllElements();
        // System.gc() is only a request. The images are reclaimed once no other reference to them
        // remains.
        System.gc();
    }

    /**
     * Releases every scene and enemy image, then loads the current stage's enemy sheets into the
     * slots matching their types and builds a fresh enemy table. Every enemy therefore restarts
     * from its initial values whenever this runs. Stage 0, for example, loads slots 1 and 3 for
     * its one type 3 row and eleven type 1 rows. A stage outside 0..5 loads no images and leaves
     * enemies unchanged.
     */
    public void loadEnemies() {
        releaseImages();
        switch (stage) {
            case 0:
                enemyImages[1] = GameCanvas.loadImage("/images/enemy1.png");
                enemyImages[3] = GameCanvas.loadImage("/images/enemy3.png");
                enemies = new int[][] {
                    {429, 67, 0, 3, 150, 100, 4, 200, 0, 0, 1, 150, 1, 300, 390, 69, 0, 0},
                    {261, 67, 1, 1, 70, 300, 4, 100, 4, 0, 1, 70, 1, 1000, 222, 123, 0, 0},
                    {426, 67, 0, 1, 70, 300, 4, 100, 4, 0, 1, 70, 1, 1000, 222, 123, 0, 0},
                    {660, 147, 0, 1, 70, 300, 4, 100, 4, 0, 1, 70, 1, 1000, 222, 123, 0, 0},
                    {1024, 147, 0, 1, 70, 300, 4, 100, 4, 0, 1, 70, 1, 1000, 222, 123, 0, 0},
                    {1333, 147, 0, 1, 60, 300, 4, 100, 4, 0, 1, 60, 1, 1000, 222, 123, 0, 0},
                    {1498, 147, 0, 1, 30, 300, 4, 100, 4, 0, 1, 30, 1, 1000, 222, 123, 0, 0},
                    {1684, 147, 0, 1, 60, 300, 4, 100, 4, 0, 1, 60, 1, 1000, 222, 123, 0, 0},
                    {1938, 147, 0, 1, 40, 300, 4, 100, 4, 0, 1, 40, 1, 1000, 222, 123, 0, 0},
                    {2103, 147, 0, 1, 55, 300, 4, 100, 4, 0, 1, 55, 1, 1000, 222, 123, 0, 0},
                    {2268, 147, 0, 1, 50, 300, 4, 100, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0},
                    {2461, 147, 0, 1, 50, 300, 4, 100, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0}
                };
                break;
            case 1:
                enemyImages[0] = GameCanvas.loadImage("/images/enemy0.png");
                enemyImages[1] = GameCanvas.loadImage("/images/enemy1.png");
                enemyImages[3] = GameCanvas.loadImage("/images/enemy3.png");
                enemies = new int[][] {
                    {165, 74, 0, 0, 90, 200, 4, 200, 8, 0, 1, 90, 1, 200, 300, 116, 0, 0},
                    {602, 74, 0, 0, 250, 200, 4, 200, 8, 0, 1, 250, 1, 200, 300, 116, 0, 0},
                    {1045, 74, 0, 0, 250, 200, 4, 200, 8, 0, 1, 250, 1, 200, 300, 116, 0, 0},
                    {1925, 74, 0, 0, 250, 200, 4, 200, 8, 0, 1, 250, 1, 200, 300, 116, 0, 0},
                    {13, 45, 1, 3, 200, 300, 4, 200, 0, 0, 1, 200, 1, 300, 475, 47, 0, 0},
                    {1100, 45, 0, 3, 200, 300, 4, 200, 0, 0, 1, 200, 1, 300, 465, 47, 0, 0},
                    {2200, 45, 0, 3, 200, 300, 4, 200, 0, 0, 1, 200, 1, 300, 465, 47, 0, 0},
                    {2586, 45, 0, 3, 50, 300, 4, 200, 0, 0, 1, 50, 1, 300, 465, 47, 0, 0},
                    {220, 127, 0, 1, 100, 1000, 4, 200, 4, 0, 1, 100, 1, 1000, 222, 123, 0, 0},
                    {467, 124, 0, 1, 80, 1000, 4, 200, 4, 0, 1, 80, 1, 1000, 222, 123, 0, 0},
                    {742, 124, 0, 1, 90, 1000, 4, 200, 4, 0, 1, 90, 1, 1000, 222, 123, 0, 0},
                    {1045, 124, 0, 1, 110, 1000, 4, 200, 4, 0, 1, 110, 1, 1000, 222, 123, 0, 0},
                    {1333, 124, 0, 1, 110, 1000, 4, 200, 4, 0, 1, 110, 1, 1000, 222, 123, 0, 0},
                    {1629, 124, 0, 1, 110, 1000, 4, 200, 4, 0, 1, 110, 1, 1000, 222, 123, 0, 0},
                    {1938, 124, 0, 1, 120, 1000, 4, 200, 4, 0, 1, 120, 1, 1000, 222, 123, 0, 0},
                    {2227, 124, 0, 1, 107, 1000, 4, 200, 4, 0, 1, 107, 1, 1000, 222, 123, 0, 0},
                    {2337, 124, 1, 1, 110, 1000, 4, 200, 4, 0, 1, 110, 1, 1000, 222, 123, 0, 0},
                    {2499, 124, 0, 1, 110, 1000, 4, 200, 4, 0, 1, 110, 1, 1000, 222, 123, 0, 0},
                    {412, 45, 0, 1, 200, 1000, 4, 200, 4, 0, 1, 200, 1, 1000, 222, 123, 0, 0},
                    {962, 45, 0, 1, 200, 1000, 4, 200, 4, 0, 1, 200, 1, 1000, 222, 123, 0, 0},
                    {1375, 45, 0, 1, 160, 1000, 4, 200, 4, 0, 1, 160, 1, 1000, 222, 123, 0, 0},
                    {1691, 45, 0, 1, 170, 1000, 4, 200, 4, 0, 1, 170, 1, 1000, 222, 123, 0, 0},
                    {2117, 45, 0, 1, 200, 1000, 4, 200, 4, 0, 1, 200, 1, 1000, 222, 123, 0, 0},
                    {2310, 45, 0, 1, 40, 1000, 4, 200, 4, 0, 1, 40, 1, 1000, 222, 123, 0, 0}
                };
                break;
            case 2:
                enemyImages[0] = GameCanvas.loadImage("/images/enemy0.png");
                enemyImages[1] = GameCanvas.loadImage("/images/enemy1.png");
                enemyImages[3] = GameCanvas.loadImage("/images/enemy3.png");
                enemies = new int[][] {
                    {581, 141, 0, 3, 135, 200, 4, 50, 0, 0, 1, 135, 1, 300, 591, 142, 0, 0},
                    {1133, 304, 0, 3, 300, 200, 4, 100, 0, 0, 1, 300, 1, 300, 445, 302, 0, 0},
                    {1589, 153, 1, 3, 200, 215, 4, 100, 0, 0, 1, 215, 1, 300, 445, 152, 0, 0},
                    {1196, 336, 0, 0, 342, 200, 4, 50, 8, 0, 1, 342, 1, 200, 300, 116, 0, 0},
                    {1232, 134, 1, 0, 210, 200, 4, 50, 8, 0, 1, 210, 1, 200, 300, 116, 0, 0},
                    {1878, 186, 0, 0, 200, 201, 4, 50, 8, 0, 1, 200, 1, 200, 300, 116, 0, 0},
                    {38, 183, 0, 1, 21, 1000, 4, 100, 4, 0, 1, 21, 1, 1000, 222, 123, 0, 0},
                    {209, 126, 0, 1, 42, 1000, 4, 100, 4, 0, 1, 42, 1, 1000, 222, 123, 0, 0},
                    {323, 200, 0, 1, 35, 1000, 4, 100, 4, 0, 1, 35, 1, 1000, 222, 123, 0, 0},
                    {426, 143, 1, 1, 80, 1000, 4, 100, 4, 0, 1, 80, 1, 1000, 222, 123, 0, 0},
                    {522, 143, 0, 1, 80, 1000, 4, 100, 4, 0, 1, 80, 1, 1000, 222, 123, 0, 0},
                    {669, 259, 0, 1, 20, 1000, 4, 100, 4, 0, 1, 20, 1, 1000, 222, 123, 0, 0},
                    {838, 305, 1, 1, 150, 1000, 4, 100, 4, 0, 1, 150, 1, 1000, 222, 123, 0, 0},
                    {921, 305, 0, 1, 160, 1000, 4, 100, 4, 0, 1, 160, 1, 1000, 222, 123, 0, 0},
                    {1237, 102, 1, 1, 200, 1000, 4, 100, 4, 0, 1, 200, 1, 1000, 222, 123, 0, 0},
                    {1512, 102, 0, 1, 200, 1000, 4, 100, 4, 0, 1, 200, 1, 1000, 222, 123, 0, 0},
                    {1718, 151, 1, 1, 130, 1000, 4, 100, 4, 0, 1, 130, 1, 1000, 222, 123, 0, 0},
                    {1787, 151, 0, 1, 110, 1000, 4, 100, 4, 0, 1, 110, 1, 1000, 222, 123, 0, 0},
                    {2145, 188, 0, 1, 100, 1000, 4, 100, 4, 0, 1, 100, 1, 1000, 222, 123, 0, 0},
                    {2241, 261, 1, 1, 70, 1000, 4, 100, 4, 0, 1, 70, 1, 1000, 222, 123, 0, 0},
                    {2337, 261, 0, 1, 90, 1000, 4, 100, 4, 0, 1, 90, 1, 1000, 222, 123, 0, 0},
                    {2399, 305, 1, 1, 110, 1000, 4, 100, 4, 0, 1, 110, 1, 1000, 222, 123, 0, 0},
                    {2455, 221, 1, 1, 20, 1000, 4, 100, 4, 0, 1, 20, 1, 1000, 222, 123, 0, 0},
                    {2586, 221, 0, 1, 20, 1000, 4, 100, 4, 0, 1, 20, 1, 1000, 222, 123, 0, 0},
                    {2543, 305, 0, 1, 110, 1000, 4, 100, 4, 0, 1, 110, 1, 1000, 222, 123, 0, 0}
                };
                break;
            case 3:
                enemyImages[0] = GameCanvas.loadImage("/images/enemy0.png");
                enemyImages[4] = GameCanvas.loadImage("/images/enemy4.png");
                // Stage 3 has one type 4 row with [4] 350 and [11] 256, so its first leg is 350 px
                // and later legs 256. Its [6] is 0, so a countdown that reaches 0 leaves [6] at -1
                // and does not set [10] back to 1.
                enemies = new int[][] {
                    {386, 111, 0, 4, 350, 300000, 0, 80, 3, 0, 1, 256, 1, 1000, 123, 434, 0, 0},
                    {88, 78, 1, 0, 230, 1000, 99, 80, 4, 0, 1, 230, 1, 1000, 222, 123, 0, 0},
                    {407, 78, 0, 0, 230, 1000, 99, 80, 4, 0, 1, 230, 1, 1000, 222, 123, 0, 0},
                    {88, 161, 1, 0, 270, 1000, 99, 80, 4, 0, 1, 270, 1, 1000, 222, 123, 0, 0},
                    {407, 161, 0, 0, 270, 1000, 99, 80, 4, 0, 1, 270, 1, 1000, 222, 123, 0, 0}
                };
                break;
            case 4:
                enemyImages[1] = GameCanvas.loadImage("/images/enemy1.png");
                enemyImages[4] = GameCanvas.loadImage("/images/enemy4.png");
                enemies = new int[][] {
                    {2580, 111, 0, 4, 380, 300000, 0, 100, 3, 0, 1, 256, 1, 1000, 123, 434, 0, 0},
                    {2334, 111, 0, 4, 380, 300000, 0, 100, 3, 0, 1, 256, 1, 1000, 123, 434, 0, 0},
                    {170, 131, 0, 1, 60, 1000, 4, 100, 4, 0, 1, 60, 1, 1000, 222, 123, 0, 0},
                    {343, 131, 0, 1, 60, 1000, 4, 100, 4, 0, 1, 60, 1, 1000, 222, 123, 0, 0},
                    {495, 131, 0, 1, 60, 1000, 4, 100, 4, 0, 1, 60, 1, 1000, 222, 123, 0, 0},
                    {677, 131, 0, 1, 60, 1000, 4, 100, 4, 0, 1, 60, 1, 1000, 222, 123, 0, 0},
                    {1027, 32, 0, 1, 70, 1000, 4, 100, 4, 0, 1, 70, 1, 1000, 222, 123, 0, 0},
                    {1759, 98, 1, 1, 50, 1000, 4, 100, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0}
                };
                break;
            case 5:
                enemyImages[1] = GameCanvas.loadImage("/images/enemy1.png");
                enemies = new int[][] {
                    {206, 149, 0, 1, 50, 1000, 9, 70, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0},
                    {500, 149, 0, 1, 50, 1000, 9, 70, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0},
                    {798, 149, 0, 1, 50, 1000, 9, 70, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0},
                    {1095, 149, 0, 1, 50, 1000, 9, 70, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0},
                    {1392, 149, 0, 1, 50, 1000, 9, 70, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0},
                    {1688, 149, 0, 1, 50, 1000, 9, 70, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0},
                    {1985, 149, 0, 1, 50, 1000, 9, 70, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0},
                    {2285, 149, 0, 1, 50, 1000, 9, 70, 4, 0, 1, 50, 1, 1000, 222, 123, 0, 0}
                };
                break;
        }
    }

    /**
     * Moves, animates and draws every enemy once per call. It draws in level coordinates, so g
     * must already carry the scroll translation, as it does after paint, and it needs the stage's
     * enemy images and toolsImage. Enemies keep moving and animating while off screen, and only
     * their drawing is culled.
     */
    public void updateEnemies(Graphics g) {
        int sx = 0;
        int sy = 0;
        int sh = 0;
        int loop = 0;
        for (int i = 0; i < enemies.length; i++) {
            int type = enemies[i][3];
            int movePixels = enemies[i][8];
            // Type 3 runs its [7] countdown at 2 per frame even while [10] is 0. Other types count
            // down only when their distance runs out. When [7] reaches 0, [6] drops by
            // one, and while [6] stays above 0 the enemy is reset with [10] set to 1.
            if (enemies[i][10] == 0 && enemies[i][3] == 3) {
                enemies[i][7] = enemies[i][7] - 2;
                if (enemies[i][7] <= 0) {
                    enemies[i][6] = enemies[i][6] - 1;
                    if (enemies[i][6] > 0) {
                        enemies[i][7] = 100;
                        enemies[i][10] = 1;
                    }
                }
            }
            // A leg ends when [4] reaches 0 or below, and type 3 always takes this branch, so it
            // never moves along x. Example: a type 1 row facing 1 with [4] 70 and [8] 4 moves
            // right 4 px for 18 frames (70 - 72 = -2). On the 19th frame it turns instead of
            // moving, 72 px from its start.
            if (enemies[i][4] <= 0 || enemies[i][3] == 3) {
                if (enemies[i][10] == 0 && enemies[i][3] != 3) {
                    enemies[i][7] = enemies[i][7] - 20;
                    if (enemies[i][7] <= 0) {
                        enemies[i][6] = enemies[i][6] - 1;
                        if (enemies[i][6] > 0) {
                            enemies[i][7] = 80;
                            enemies[i][10] = 1;
                        }
                    }
                }
                // Types 3 and 2 keep their facing, while the others flip between 0 and 1.
                if (enemies[i][3] != 3 && enemies[i][3] != 2) {
                    if (enemies[i][2] == 0) {
                        enemies[i][2] = 1;
                    } else {
                        enemies[i][2] = 0;
                    }
                }
                // Type 3 keeps [4] as its projectile range, and type 4 never reloads [5].
                if (type != 3) {
                    enemies[i][4] = enemies[i][11];
                }
                if (type != 4) {
                    enemies[i][5] = enemies[i][13];
                }
            } else {
                if (enemies[i][2] == 0) {
                    enemies[i][0] -= movePixels;
                } else {
                    enemies[i][0] += movePixels;
                }
                enemies[i][4] -= movePixels;
            }
            // Position is read after the move, so the drawing shows this frame's position.
            int drawX = enemies[i][0];
            int drawY = enemies[i][1];
            int frameIndex = enemies[i][9];
            // sx and sy receive the frame's source x and width (sy is passed in the width slot),
            // sh its height, and loop the count at which [9] wraps.
            switch (type) {
                case 0:
                    loop = 3;
                    if (enemies[i][2] == 0) {
                        sx = walkFrames[frameIndex][0];
                        sy = walkFrames[frameIndex][1];
                    } else {
                        sx = walkFramesAlt[frameIndex][0];
                        sy = walkFramesAlt[frameIndex][1];
                    }
                    sh = 12;
                    break;
                // Example: counter 9 maps to row 2, giving {55, 29} facing 0, or to row 6, {51,
                // 32}, facing 1.
                case 1:
                    loop = enemyFrameMap.length - 1;
                    int idx1 = enemyFrameMap[enemies[i][9]];
                    if (enemies[i][2] == 0) {
                        sx = runFrames[idx1][0];
                        sy = runFrames[idx1][1];
                    } else {
                        sx = runFrames[idx1 + 4][0];
                        sy = runFrames[idx1 + 4][1];
                    }
                    sh = 45;
                    break;
                case 3:
                    // Type 3 cycles 50 counts. Counts 0..46 show slide frame 0, while 47..49 show
                    // frame 1 and set the projectile start (x, or x + 20 facing 1) with [17] 1 and
                    // [16] 0. That start is rewritten on each of those three counts, so the
                    // projectile gets past its first 6-px step only after the counter wraps.
                    loop = 50;
                    int idx3;
                    if (enemies[i][9] < 47) {
                        idx3 = 0;
                    } else {
                        if (enemies[i][2] == 0) {
                            enemies[i][14] = enemies[i][0];
                        } else {
                            enemies[i][14] = enemies[i][0] + 20;
                        }
                        enemies[i][17] = 1;
                        enemies[i][16] = 0;
                        idx3 = 1;
                    }
                    if (enemies[i][2] == 0) {
                        sx = slideFrames[idx3][0];
                        sy = slideFrames[idx3][1];
                    } else {
                        sx = slideFrames[idx3 + 2][0];
                        sy = slideFrames[idx3 + 2][1];
                    }
                    sh = 45;
                    // While [17] is 1 the projectile moves 6 px per frame in the facing direction,
                    // with [4] as its remaining range. When [4] runs out it is reloaded from [11],
                    // [16] set to 1 hides the projectile and [17] set to 0 stops it. Example: [11]
                    // 150 gives 25 steps, 150 px.
                    if (enemies[i][10] == 1) {
                        if (enemies[i][17] == 1) {
                            if (enemies[i][2] == 0) {
                                if (enemies[i][4] > 0) {
                                    enemies[i][4] -= 6;
                                    enemies[i][14] -= 6;
                                } else {
                                    enemies[i][4] = enemies[i][11];
                                    enemies[i][14] = enemies[i][0];
                                    enemies[i][16] = 1;
                                    enemies[i][17] = 0;
                                }
                            } else {
                                if (enemies[i][4] > 0) {
                                    enemies[i][4] -= 6;
                                    enemies[i][14] += 6;
                                } else {
                                    enemies[i][4] = enemies[i][11];
                                    enemies[i][14] = enemies[i][0];
                                    enemies[i][16] = 1;
                                    enemies[i][17] = 0;
                                }
                            }
                        } else {
                            // Without an active projectile its start is held at x + 20, and it is
                            // still drawn there while [16] is 0, as it is right after loading.
                            enemies[i][4] = enemies[i][11];
                            enemies[i][14] = enemies[i][0] + 20;
                            enemies[i][17] = 0;
                        }
                        // The projectile uses iconRegions row 11 facing 0 and row 12 otherwise,
                        // with source y 0 and height 14. It is drawn only while the enemy's [10]
                        // is 1.
                        if (enemies[i][16] != 1) {
                            if (enemies[i][2] == 0) {
                                GameCanvas.drawSprite(g, toolsImage, enemies[i][14], enemies[i][15], iconRegions[11][0], 0, iconRegions[11][1], 14, 0);
                            } else {
                                GameCanvas.drawSprite(g, toolsImage, enemies[i][14], enemies[i][15], iconRegions[12][0], 0, iconRegions[12][1], 14, 0);
                            }
                        }
                    }
                    break;
                case 4:
                    loop = bossFrameMap.length - 1;
                    int idx4 = bossFrameMap[enemies[i][9]];
                    if (enemies[i][2] == 0) {
                        sx = bossFrames[idx4][0];
                        sy = bossFrames[idx4][1];
                    } else {
                        sx = bossFrames[idx4 + 4][0];
                        sy = bossFrames[idx4 + 4][1];
                    }
                    sh = 63;
                    break;
            }
            // Only enemies with [10] at 1 are drawn. Stage 2 passes drawY so vertical culling
            // applies there, while other stages pass 0 for an x-only test.
            if (enemies[i][10] == 1) {
                if (type != 4) {
                    if (isOnScreen(drawX, stage == 2 ? drawY : 0, 0)) {
                        if (enemies[i][2] == 0) {
                            GameCanvas.drawSprite(g, enemyImages[type], drawX, drawY, sx, 0, sy, sh, 0);
                        } else {
                            GameCanvas.drawSprite(g, enemyImages[type], drawX, drawY, sx, 47, sy, sh, 0);
                        }
                    }
                } else if (isOnScreen(drawX, stage == 2 ? drawY : 0, 0)) {
                    if (enemies[i][2] == 0) {
                        GameCanvas.drawSprite(g, enemyImages[type], drawX, drawY, sx, 65, sy, sh, 0);
                    } else {
                        GameCanvas.drawSprite(g, enemyImages[type], drawX, drawY, sx, 0, sy, sh, 0);
                    }
                }
            }
            // [9] advances after drawing. With loop 3 for type 0, counts run 0, 1, 2, 0.
            enemies[i][9] = enemies[i][9] + 1;
            if (enemies[i][9] == loop) {
                enemies[i][9] = 0;
            }
        }
    }

    /**
     * Draws each queued effect from fire.png and advances its frame. An effect lives 4 calls
     * (frames 0..3) and is removed after drawing frame 3. Its y is shifted by half the height of
     * its type's enemy image minus 30, so a 100-px-tall image gives 50 - 30 = 20 px down. That
     * enemy image must be non-null, and releaseImages keeps this true by clearing the list with
     * the images.
     */
    public void drawEffects(Graphics g) {
        for (int i = 0; i < effectList.size(); i++) {
            int[] effect = (int[]) effectList.elementAt(i);
            int eX = effect[0];
            int eY = effect[1];
            int eType = effect[2];
            int eFrame = effect[3];
            GameCanvas.drawSprite(g, effectImage, eX, eY + (enemyImages[eType].getHeight() / 2 - 30), effectFrames[eFrame][0], 0, effectFrames[eFrame][1], 30, 0);
            effect[3] = effect[3] + 1;
            if (effect[3] == 4) {
                // i-- makes the loop revisit this index, which now holds the next effect, so no
                // entry is skipped.
                effectList.removeElementAt(i--);
            }
        }
    }

    /**
     * Draws bonusSprites row 3 at y 154 for every bonus, with no culling. On steps where
     * bonusAnimOrder gives a frame, it adds an overlay 8 px right at y 165. bonusIndex advances
     * once per call and wraps at 25, so one cycle takes 25 paints.
     */
    private void drawBonuses(Graphics g) {
        for (int i = 0; i < bonusXsList.length; i++) {
            GameCanvas.drawSprite(g, trackSheet, bonusXsList[i], 154, bonusSprites[3][0], bonusSprites[3][1], bonusSprites[3][2], bonusSprites[3][3], 0);
            if (bonusAnimOrder[bonusIndex] != -1) {
                GameCanvas.drawSprite(g, trackSheet, bonusXsList[i] + 8, 165, bonusFrames[bonusAnimOrder[bonusIndex]][0], bonusFrames[bonusAnimOrder[bonusIndex]][1], bonusFrames[bonusAnimOrder[bonusIndex]][2], bonusFrames[bonusAnimOrder[bonusIndex]][3], 0);
            }
        }
        bonusIndex++;
        if (bonusIndex == bonusAnimOrder.length) {
            bonusIndex = 0;
        }
    }

    /**
     * Draws each visible flyer as three parts at y 68, 83 and 92: an animated top picked by
     * flyerAnimOrder, then flyerSprites rows 0 and 1. flyerIndex advances once per call, wraps at
     * 6 and is shared by all flyers.
     */
    private void drawFlyers(Graphics g) {
        for (int i = 0; i < flyerXsList.length; i++) {
            if (isOnScreen(flyerXsList[i], 0, 0)) {
                GameCanvas.drawSprite(g, trackSheet, flyerXsList[i] + 2, 68, flyerSprites[flyerAnimOrder[flyerIndex]][0], flyerSprites[flyerAnimOrder[flyerIndex]][1], flyerSprites[flyerAnimOrder[flyerIndex]][2], flyerSprites[flyerAnimOrder[flyerIndex]][3], 0);
                GameCanvas.drawSprite(g, trackSheet, flyerXsList[i], 83, flyerSprites[0][0], flyerSprites[0][1], flyerSprites[0][2], flyerSprites[0][3], 0);
                GameCanvas.drawSprite(g, trackSheet, flyerXsList[i] - 1, 92, flyerSprites[1][0], flyerSprites[1][1], flyerSprites[1][2], flyerSprites[1][3], 0);
            }
        }
        flyerIndex++;
        if (flyerIndex == flyerAnimOrder.length) {
            flyerIndex = 0;
        }
    }
}
