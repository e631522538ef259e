/*
 * Runs the whole game screen as one state machine. The static state field selects what drawState
 * paints on each paint call and how keyPressed reacts, and most draw methods step their own frame
 * counter and switch state when their animation ends. Play moves from three splash screens to the
 * main menu, then through story text, a boss introduction, curtain opening, play, curtain closing,
 * stage clear or game over, and finally a name prompt whose entry is kept in a three-row
 * high-score record store. Images load lazily on the first frame that needs them and are set to
 * null, followed by System.gc, when a screen finishes. LevelScreen and Player hold the level and
 * the hero, and this class reads and resets their fields.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Implements CommandListener so that the name TextBox built in askName reports its OK and Cancel
 * commands back to commandAction on this canvas.
 */
public class GameCanvas extends FullCanvas implements CommandListener {

    //*********** 字体 ***********
    protected  final static Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL );
    protected  final static Font normalFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
    protected  final static Font largeFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_LARGE );

    //************** 双缓冲 **************
    Image backBuffer = Image.createImage( 176, 208 );

    //************* 按键 *****************
    static final int KEY_UP = -1;
    static final int KEY_DOWN = -2;
    static final int KEY_LEFT = -3;
    static final int KEY_RIGHT = -4;
    static final  int KEY_SOFT_LEFT = -6;
    static final  int KEY_SOFT_RIGHT = -7;
    static final  int KEY_FIRE_LEFT = -6;
    static final  int KEY_FIRE_RIGHT = -7;

    //************* 游戏状态 ****************
    protected static final int NO_STATE = -1;
    /**
     * State codes are not contiguous. STATE_HELP_TEXT_1 to STATE_HELP_TEXT_4 must stay
     * consecutive, because keyPressed enters them as STATE_HELP_TEXT_1 + helpIndex and both
     * keyPressed and drawHelpText turn them back into a page index with state - STATE_HELP_TEXT_1.
     */
    protected static final int STATE_LOGO = 0;
    protected static final int STATE_STUDIO_LOGO = 99;
    protected static final int STATE_OPENING = 9;
    protected static final int STATE_UNUSED = 1;
    protected static final int STATE_MAIN_MENU = 2;
    protected static final int STATE_OPTIONS_MENU = 3;
    protected static final int STATE_SETTINGS = 4;
    protected static final int STATE_HELP_MENU = 5;
    protected static final int STATE_HELP_TEXT_1 = 51;
    protected static final int STATE_HELP_TEXT_2 = 52;
    protected static final int STATE_HELP_TEXT_3 = 53;
    protected static final int STATE_HELP_TEXT_4 = 54;
    protected static final int STATE_CONTACT = 6;
    protected static final int STATE_GAME_PLAY = 7;
    protected static final int STATE_GAME_OVER = 8;
    protected static final int STATE_CURTAIN_CLOSE = 15;
    protected static final int STATE_CURTAIN_OPEN = 16;
    protected static final int STATE_STAGE_CLEAR = 17;
    protected static final int STATE_BOSS_INTRO = 10;
    protected static final int STATE_STORY_START = 11;
    protected static final int STATE_STORY_END = 12;
    protected static final int STATE_PAUSED = 13;
    protected static final int STATE_RANKING = 14;
    protected static final int STATE_NAME_ENTRY = 18;

    //************* 箭头标志 ****************
    public static final int ARROW_LEFT = 1;
    public static final int ARROW_RIGHT = 2;
    public static final int ARROW_PAUSE = 4;
    public static final int ARROW_RESUME = 8;
    //-------------------------------------------------
    Image arrowImage = null;   //箭头图片
    /**
     * Replaced with a new generator each time a GameCanvas is built, in initResources.
     */
    public static Random random;
    //-------------------------------------------------
    public boolean needsRepaint = false;//是否需要重画
    //-------------------------------------------------
    public static int state = STATE_LOGO;//游戏状态
    //-------------------------------------------------
    Image logoImage;//启动logo图片
    Image selectedItemImage;//选中菜单项图片
    Image cachedImage;//缓存图片
    //-------------------------------------------------
    LevelScreen world;//游戏场景
    Player player;//主人公
    /**
     * Main menu cursor, from 0 to 5. The confirm key dispatches on it, and drawMenu draws the list
     * starting at this item.
     */
    int menuIndex = 0;//主菜单选中项索引
    Image panelImage = null, //状态板图片
            menuImage = null,
            groundImage = null,
            scrollImage = null, // 选中框图片
            penImage = null; //笔图片
//----------主菜单中的每个项目所在的矩形区域-----------------
    int[][] frameRects =
            {{76, 0, 79, 18}, {76, 20, 79, 18}, {76, 39, 79, 22},
        {76, 60, 79, 22}, {76, 82, 79, 19}, {77, 100, 78, 19},
        {77, 120, 78, 22}, {77, 141, 78, 18}, {77, 161, 78, 21},
        {77, 181, 78, 21}, {77, 203, 76, 18}, {77, 221, 78, 21},
        {0, 0, 77, 18}, {0, 18, 77, 20}, {0, 39, 77, 21},
        {0, 59, 77, 21}, {0, 79, 77, 19}, {0, 99, 77, 22},
        {0, 122, 77, 18}, {0, 140, 77, 20}, {0, 161, 77, 20},
        {0, 181, 77, 20}, {0, 202, 77, 20}, {0, 221, 77, 21}};
//----------菜单中的每个项目引用的坐标索引--------------------

    int[] menuOrder = {12, 1, 2, 13, 5, 18, 7, 8, 19, 11};

    //-----------帮助菜单的引用坐标索引--------------------------
    int[] helpOrder = {15, 16, 14, 17};

    //-----------用于选择菜单的按钮所在坐标----------------------
    int[][] buttonRects =
            {{0, 0, 132, 32}, {0, 33, 132, 32}, {0, 66, 132, 32}};

    //-----------用于设置帮助信息的索引---------------------------
    int helpIndex = 0;//帮助信息索引
    /**
     * Shared by all three menus and always wrapped into the range 0..2 after a cursor move.
     */
    int selectionIndex = 0;//指针位置索引
    /**
     * Filled by loadScores when the ranking opens and set to null when it closes, so each visit
     * reads the record store again.
     */
    ScoreEntry[] rankingRecords = null;//用于保存排行榜
    /**
     * A new box is built on each askName call, and commandAction reads its text.
     */
    TextBox nameBox = null;
    /**
     * Index of the first help line shown. It stays between 0 and page length minus visibleLines,
     * and it is reset to 0 when a text screen is left.
     */
    int textScroll = 0; // 滚动条位置

    int visibleLines = 8; // 可显示的行数

    //游戏介绍的标题
    String[] titles = {"游戏介绍", "游戏玩法", "按键信息", "客服信息"};
    //在帮助中显示的内容
    String[][] texts = {
            {"   大阪城主的女儿雪姬，天",
                    "生丽质，娇美可人，有很多",
                    "的追求者。一日，不幸的事",
                    "发生了，记忆之城的城主看",
                    "上了雪姬，乘着大阪城主不",
                    "备把雪姬掳回了自己的城里",
                    "。大阪城主大怒，派出家臣",
                    "中第一高手影丸去营救雪姬",
                    "。在营救的路上，影丸遇到",
                    "了很多不可想想的困难，但",
                    "他做为忍者必须完成主人交",
                    "代的任务。",
                    "终于影丸不负所托，历经千",
                    "辛，冲进记忆之城，打败所",
                    "有敌人，救出了雪姬。日后",
                    "，影丸受到大阪城主重用，",
                    "帮助大阪城主收复失地，平",
                    "定乱党，终成一代名将。"},
            {" 　 游戏一共分为６关，合理",
                    "的使用４５度斜跳是游戏的",
                    "关键不仅可以越过陷阱，也",
                    "可以躲开敌人的攻击，地上",
                    "的竹刺踩上去就会损血，不",
                    "可长时间停留，击毁停留在",
                    "半空的红色道具会掉出[回",
                    "旋镖]和[手里剑]这些远程攻",
                    "击武器，威力强大但数量有",
                    "限；也会有[无敌状态]和[",
                    "刀气强化]这类辅助道具；",
                    "红色的心就是特效的补血道",
                    "具了。按下数字键０，放出",
                    "的必杀技可以消灭整个屏幕",
                    "里的所有怪物（BOSS会掉很",
                    "多血但不会死），主角本身",
                    "要损失三分之一的血，当本",
                    "身血量低于三分之一之时或",
                    "者处在新生有光环的无敌状",
                    "态时，不可使用必杀。"},
            {"导航键上/数字键２：", "向上跳/向上攀爬", "",
                    "导航键下/数字键８：", "下蹲/向下攀爬", "",
                    "导航键左/数字键４：", "向左移动", "",
                    "导航键右/数字键６：", "向右移动", "",
                    "数字键１：", "特殊武器使用", "",
                    "数字键３：", "４５度斜跳", "",
                    "数字键５：", "确认/攻击", "",
                    "数字键０：", "必杀技（损耗生命）"},
            {"云帆无线代理发行", "发行商网站：",
                    "http://games.publisher.example", "客服电话：",
                    "010-55501234", "客服Email：",
                    "support@publisher.example", "Corvo 制作",
                    "www.corvo.example"}
        };

    /**
     * Counts game over frames. The image shows while the count is below 20, and the twentieth call
     * moves on to name entry.
     */
    int gameOverFrames = 0;//游戏结束(game over)的画面帧
    //-----------------------------------------------------
    int scrollX = 0;//过关画面中主角的x位置
    /**
     * Curtain close step. Steps 0 to 16 draw bars, and at 17 the state changes. It is set to -1
     * there so that the increment in the same call leaves it at 0.
     */
    int wipeStep = 0; // 关门动画的帧
    int openWipeStep = 0; // 开门动画
    //-----------------BOSS说的话 --------------------------------
    String[] questionLines = {"你是谁？", "把雪姬交出来", " ... ...", "等等 ... ..."};
    String[] answerLines = {"哈哈哈...", "你太天真了", "来记忆之城找", "我吧！哈哈哈..."};
    //------------------boss 和boss说话的框----------------------------
    Image enemyImage;//敌人的图片
    /**
     * Hero x during the boss introduction. It starts off screen at -30 and moves 5 px per drawn
     * walking frame.
     */
    int introPlayerX = -30;//主角在boss画面中的x位置
    /**
     * Becomes true once the five dialog pages are done. From then on the hero walks out, and play
     * begins once x passes 140.
     */
    boolean bossDone = false;//对话是否结束
    /**
     * Flips on every walking frame to alternate between rows 4 and 5 of Player.frameRects.
     */
    boolean toggleFlag = false;//切换敌人和玩家动画帧
    int unusedCounter = 0;//闲置计数器
    boolean showDialog = false;//显示对话框
    /**
     * dialogIndex is the dialog page from 0 to 4, and 5 ends the dialog. dialogFrame counts frames
     * inside a page and wraps after 11.
     */
    int dialogIndex = 0;
    int dialogFrame = 0;
    //---------------------------------------------------------------
    Image tempImage;//临时图片

    //------------------------------------------------------------
    //闪屏logo图片切换帧
    int logoFrame = 0;
    Image openingImage;
    int openingFrame = 0;
    //-------------------------------------------------------------
    //公司logo图片
    Image studioLogoImage; // 公司 logo
    int studioLogoFrame = 0;

    //------------------------------------------------------------
    int storyFrame = 0;
    /**
     * Built on the first drawStory call of a pass and cleared at the end, so gameStart only picks
     * the text on that first call.
     */
    String[] storyLines = null;
    Image heartImage;//血图片
    Image healthIcon;//血图标
    Image tIconImage;
    /**
     * Source rectangles in tIcon.png for the two power-up icons. drawHud uses row 1 for power-up 4
     * and row 0 for power-up 5.
     */
    int[][] tIconRects = {{0, 1, 14, 15}, {15, 1, 16, 15}};

    //------------------帮助------------------------------------

    int unusedIndex;
    //----------------排行榜--------------------------------------------
    int unusedCount = 0;
    /**
     * True when settings or help was opened from the in-game options menu, so soft right goes back
     * there instead of to the main menu. Flows into name entry clear it.
     */
    boolean returnFlag = false;// 返回标志
    Image gameOverImage; // game over 图片
    /**
     * Options menu cursor, from 0 to 4. Opening the menu from play resets it to 0.
     */
    int optionsIndex = 0; // 菜单项索引

    /**
     * One high-score row. Its record layout is writeUTF of the name (a two-byte length, then
     * modified UTF-8) followed by a four-byte big-endian int score.
     */
    class ScoreEntry {

        public String playerName;
        public int score;

        /**
         * Returns the serialised row. If writing throws, the error is printed and null is
         * returned.
         */
        public byte[] toBytes() {
            byte[] bytes = null;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            try {
                dos.writeUTF(playerName);
                dos.writeInt(score);

                bytes = baos.toByteArray();
                dos.close();
                baos.close();
            } catch (Exception e) {
                System.out.println(e);
                System.out.println("tobytes fail!");
            }
            return bytes;
        }

        /**
         * Fills the fields from a record. If the data ends early, fields read before the failure
         * keep their new values and the rest keep their old ones.
         */
        public void fromBytes(byte[] bytes) {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bais);

            try {
                playerName = dis.readUTF();
                score = dis.readInt();
                dis.close();
                bais.close();
            } catch (Exception e) {
                System.out.println(e);
                System.out.println("frombytes fail!");
            }
        }
    }

    /**
     * initResources must run first because it creates LevelScreen and Player. If it throws, the
     * menu image loads below are skipped, and drawMenu loads them on its first call because it
     * retries any null image.
     */
    public GameCanvas() {
        try {
            initResources(); // 初始化资源
            // ------------------------- 如果没有进入菜单就装载图片资源------------------------

            if (menuImage == null) {
                menuImage = loadImage("/images/menu.png");
            }
            if (groundImage == null) {
                groundImage = loadImage("/images/ground.png");
            }
            if (scrollImage == null) {
                scrollImage = loadImage("/images/scroll.png");
            }
            if (penImage == null) {
                penImage = loadImage("/images/pen.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the level and hero objects, loads the two health icons drawn by drawHud, and seeds
     * the shared random generator.
     */
    private void initResources() throws Exception {

        world = new LevelScreen();
        player = new Player();
        // 载入其它资源
        heartImage = loadImage("/images/ph.png");
        healthIcon = loadImage("/images/eh.png");
        // 初始化随机数生成器
        random = new Random();
    }

    // --------------------------------------------------------------
    // 绘制背景
    // --------------------------------------------------------------

    void drawBackground(Graphics g) {
        g.setColor(85, 97, 116);
        g.fillRect(0, 0, 176, 204);
        g.setColor(53, 66, 88);
        for (int i = 2; i < 204; i = i + 4) {
            g.drawLine(0, i, 204, i);
        }
    }

    // --------------------------------------------------------------
    // 游戏结束显示画面(Game Over)
    // --------------------------------------------------------------

    public void drawGameOver(Graphics g) {
        if (gameOverImage == null) {
            if (Player.hasFreeMemory(50000)) {
                gameOverImage = loadImage("/images/gameOver.png");
            }
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 204);
        //根据画面帧的时间不同，显示不同的画面
        if (++gameOverFrames < 20) {
            if (gameOverImage != null) {
                g.drawImage(gameOverImage, 88, 88, Graphics.VCENTER | Graphics.HCENTER);
            }
        } else {
            gameOverFrames = 0;
            gameOverImage = null;
            System.gc();
            returnFlag = false;
            state = STATE_NAME_ENTRY;
            askName();
        }
    }

    // --------------------------------------------------------------
    // 画完成一关(STAGE CLEAR!)画面
    // --------------------------------------------------------------
    public void drawStageClear(Graphics g) {
        fillBackground(g, 0);
        drawText(g, "过关", 88, 30);
        drawText(g, "使用时间: " + (LevelScreen.startTime / 10) + "." + (LevelScreen.startTime % 10), 88, 60);
        drawText(g, "消灭敌人: " + Player.killCount, 88, 90);
        if (toggleFlag) {
            // Column 0 of a Player.frameRects row is used as the source x and column 1 as the
            // width. The source y is always 0 and the height is always 49.
            drawSprite(g, player.playerImage, scrollX += 5, 88,
                    Player.frameRects[4][0], 0,
                    Player.frameRects[4][1], 49, 0);
        } else {
            drawSprite(g, player.playerImage, scrollX += 5, 88,
                    Player.frameRects[5][0], 0,
                    Player.frameRects[5][1], 49, 0);
        }
        toggleFlag = !toggleFlag;
    }

    // --------------------------------------------------------------
    // 绘制关门动画
    // --------------------------------------------------------------

    public void drawCurtainClose(Graphics g) {
        g.setColor(0);
        if (wipeStep < 17) {
            g.fillRect(0, 0, wipeStep * 6, 256);
            g.fillRect(176 - wipeStep * 6, 0, wipeStep * 10, 256);
        } else {
            wipeStep = -1;
            scrollX = 0;
            if (player.lives > 0) {
                state = STATE_STAGE_CLEAR;
            } else {
                returnFlag = false;
                state = STATE_GAME_OVER;
            }
        }
        wipeStep++;
    }

    // --------------------------------------------------------------
    // 绘制开门动画
    // --------------------------------------------------------------

    public void drawCurtainOpen(Graphics g) {
        world.paint(g);
        drawHud(g);
        g.setColor(0);
        if (openWipeStep < 17) {
            g.fillRect(0, 0, 88 - openWipeStep * 6, 416);
            g.fillRect(88 + openWipeStep * 6, 0, 88 - openWipeStep * 6, 416);
        }
        openWipeStep++;
        if (openWipeStep == 17) {
            LevelScreen.startTime = 0;
            Player.killCount = 0;
            state = STATE_GAME_PLAY;
            openWipeStep = 0;
        }
    }

    // --------------------------------------------------------------
    // 绘制主菜单
    // --------------------------------------------------------------

    public void drawMenu(Graphics g) {
        if (menuImage == null) {
            menuImage = loadImage("/images/menu.png");
        }
        if (groundImage == null) {
            groundImage = loadImage("/images/ground.png");
        }
        if (scrollImage == null) {
            scrollImage = loadImage("/images/scroll.png");
        }
        if (penImage == null) {
            penImage = loadImage("/images/pen.png");
        }

        switch (state) {
            case STATE_MAIN_MENU:
                fillScreen(g, 0x3E3C3C);

                // The ground strip's source y moves 22 px per item while its height shrinks by the
                // same amount. Index 5 draws from y 110 with a height of 86.
                drawSprite(g, groundImage, 25, 5 + 32, 0, menuIndex * 22, 126, 196 - menuIndex * 22, 0);

                drawSprite(g, scrollImage, 22, 5, buttonRects[selectionIndex][0], buttonRects[selectionIndex][1], buttonRects[selectionIndex][2], buttonRects[selectionIndex][3], 0);
                g.drawImage(penImage, 135, 35, 0);

                for (int i = menuIndex; i < 6; i++) {

                    drawSprite(g, menuImage, 50, 40 + ((i - menuIndex) * 22), frameRects[i][0], frameRects[i][1], frameRects[i][2], frameRects[i][3], 0);
                }
                drawSprite(g, menuImage, 50, 40, frameRects[menuIndex + 6][0], frameRects[menuIndex + 6][1], frameRects[menuIndex + 6][2], frameRects[menuIndex + 6][3], 0);
                drawArrows(g, ARROW_LEFT);
                break;
            case STATE_OPTIONS_MENU:
                fillScreen(g, 0x3E3C3C);
                // The options menu steps 28 px per item. optionsIndex runs from 0 to 4.
                drawSprite(g, groundImage, 25, 5 + 32, 0, optionsIndex * 28, 126, 196 - optionsIndex * 28, 0);
                drawSprite(g, scrollImage, 22, 5, buttonRects[selectionIndex][0], buttonRects[selectionIndex][1], buttonRects[selectionIndex][2], buttonRects[selectionIndex][3], 0);
                g.drawImage(penImage, 135, 35, 0);
                for (int i = optionsIndex; i < 5; i++) {
                    drawSprite(g, menuImage, 50, 40 + ((i - optionsIndex) * 28), frameRects[menuOrder[i]][0], frameRects[menuOrder[i]][1], frameRects[menuOrder[i]][2], frameRects[menuOrder[i]][3], 0);
                }
                // optionsIndex + 5 picks the highlighted frame. For example, optionsIndex 3 uses
                // menuOrder[8], which is frame 19.
                drawSprite(g, menuImage, 50, 40, frameRects[menuOrder[optionsIndex + 5]][0], frameRects[menuOrder[optionsIndex + 5]][1], frameRects[menuOrder[optionsIndex + 5]][2], frameRects[menuOrder[optionsIndex + 5]][3], 0);
                drawArrows(g, ARROW_LEFT | ARROW_RIGHT);
                break;
            case STATE_HELP_MENU:
                fillScreen(g, 0x3E3C3C);
                // The help menu uses the same layout with a 35 px step per item over four items.
                drawSprite(g, groundImage, 25, 5 + 32, 0, helpIndex * 35, 126, 196 - helpIndex * 35, 0);
                drawSprite(g, scrollImage, 22, 5, buttonRects[selectionIndex][0], buttonRects[selectionIndex][1], buttonRects[selectionIndex][2], buttonRects[selectionIndex][3], 0);
                g.drawImage(penImage, 135, 35, 0);
                for (int i = helpIndex; i < 4; i++) {
                    drawSprite(g, menuImage, 50, 40 + ((i - helpIndex) * 35), frameRects[helpOrder[i]][0], frameRects[helpOrder[i]][1], frameRects[helpOrder[i]][2], frameRects[helpOrder[i]][3], 0);
                }

                drawSprite(g, menuImage, 50, 40, frameRects[helpOrder[helpIndex] + 6][0], frameRects[helpOrder[helpIndex] + 6][1], frameRects[helpOrder[helpIndex] + 6][2], frameRects[helpOrder[helpIndex] + 6][3], 0);
                drawArrows(g, ARROW_LEFT | ARROW_RIGHT);
                break;
        }
    }

    // --------------------------------------------------------------
    // 绘制 boss 出现的画面
    // --------------------------------------------------------------
    public void drawBossIntro(Graphics g) {
        fillBackground(g, 0);
        // 检查是否加载了boss的图片
        if (enemyImage == null) {
            // The boss image is also stored in world.enemyImages[4] so the level reuses it.
            // resetGame clears both references.
            enemyImage = loadImage("/images/enemy4.png");
            world.enemyImages[4] = enemyImage;
        }
        // Draws the level's effect list, which includes the entry queued when the dialog ends.
        world.drawEffects(g);
        //-------------------------------------------------------------
        if (introPlayerX < 20 && !bossDone) {
            drawSprite(g, enemyImage, 103, 107,
                    0, 64,
                    55, 64, 0);
            if (toggleFlag) {
                drawSprite(g, player.playerImage, introPlayerX += 5, 121, Player.frameRects[4][0], 0, Player.frameRects[4][1], 49, 0);
            } else {
                drawSprite(g, player.playerImage, introPlayerX += 5, 121, Player.frameRects[5][0], 0, Player.frameRects[5][1], 49, 0);
            }
            toggleFlag = !toggleFlag;
        } else {
            showDialog = true;
        }
//---------------------------------------------------------------
        if (showDialog) {
            g.setFont(smallFont);
            g.setColor(0xFFFFFF);
            // Even pages draw the speech box with its tail at x 25 to 40, under the hero's side.
            // Odd pages put the tail at x 135 to 150, under the enemy drawn at x 103.
            if (dialogIndex < 5) {
                drawSprite(g, enemyImage, 103, 107,
                        7 * 28, 0,
                        54, 62, 0);
                drawSprite(g, player.playerImage, introPlayerX, 121, Player.frameRects[0][0], 0, Player.frameRects[0][1], 49, 0);
                if (dialogIndex % 2 == 0) {
                    g.drawLine(5, 30, 170, 30);//上横
                    g.drawLine(5, 30, 5, 85);//左竖
                    g.drawLine(170, 30, 170, 85);//右竖
                    g.drawLine(5, 85, 25, 85);//下横1
                    g.drawLine(40, 85, 170, 85);//下横2
                    g.drawLine(25, 85, 25, 95);//左斜
                    g.drawLine(40, 85, 25, 95);//右斜
                    // Page 0 shows questionLines 0 and 1, page 2 shows questionLines[2 / 2 + 1] =
                    // questionLines[2], and page 4 shows questionLines[3]. Page 1 shows
                    // answerLines 0 and 1, and page 3 shows answerLines 2 and 3.
                    if (dialogIndex == 0) {
                        g.drawString(questionLines[dialogIndex / 2], 40, 40, 0);
                        g.drawString(questionLines[dialogIndex / 2 + 1], 40, 60, 0);
                    } else {
                        g.drawString(questionLines[dialogIndex / 2 + 1], 40, 50, 0);
                    }
                } else {
                    g.drawLine(5, 30, 170, 30);
                    g.drawLine(5, 30, 5, 85);
                    g.drawLine(170, 30, 170, 85);
                    g.drawLine(5, 85, 135, 85);
                    g.drawLine(150, 85, 170, 85);
                    g.drawLine(150, 85, 150, 95);
                    g.drawLine(135, 85, 150, 95);
                    if (dialogIndex == 1) {
                        g.drawString(answerLines[0], 40, 40, 0);
                        g.drawString(answerLines[1], 40, 60, 0);
                    } else {
                        g.drawString(answerLines[2], 40, 40, 0);
                        g.drawString(answerLines[3], 40, 60, 0);
                    }
                }
                // dialogFrame reaches 11 on the eleventh frame of a page, so each page lasts 11
                // frames before dialogIndex moves on.
                if (++dialogFrame > 10) {
                    dialogFrame = 0;
                    dialogIndex++;
                }
            } else {
                // bossDone guards this block so the effect entry is queued only once. The walk-out
                // block below runs in the same frame.
                if (!bossDone) {
                    int[] effect = {123, 195, 4, 0};
                    world.effectList.addElement(effect);
                }
                showDialog = false;
                bossDone = true;
            }
        }
        //---------------------------------------------------------------------------------
        if (bossDone) {
            // The walk-out starts from x 20 at 5 px per frame, so x first exceeds 140 after 25
            // frames, at 145.
            if (toggleFlag) {
                drawSprite(g, player.playerImage, introPlayerX += 5, 107, Player.frameRects[4][0],
                        0, Player.frameRects[4][1], 49, 0);
            } else {
                drawSprite(g, player.playerImage, introPlayerX += 5, 107, Player.frameRects[5][0],
                        0, Player.frameRects[5][1], 49, 0);
            }
            toggleFlag = !toggleFlag;
            // Once the player walks off past x=140, the game starts fresh. These resets mirror the
            // skip path in keyPressed for STATE_BOSS_INTRO, so both paths enter play in the same
            // state.
            if (introPlayerX > 140) {
                resetGame(true);
                player.lives = 3;
                player.score = 0;
                introPlayerX = -30;
                bossDone = false;
                toggleFlag = false;
                unusedCounter = 0;
                showDialog = false;
                dialogIndex = 0;
                dialogFrame = 0;
                state = STATE_GAME_PLAY;
            }
        }

    }

    /**
     * Draws the text in white with its horizontal centre at x and its top at y.
     */
    void drawText(Graphics g, String s, int x, int y) {
        g.setColor(255, 255, 255);
        g.drawString(s, x, y,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Fills the canvas's reported size, unlike fillScreen, which always fills 176x208.
     */
    public void fillBackground(Graphics g, int colour) {
        g.setColor(colour);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    // --------------------------------------------------------------
    // 绘制logo图片
    // --------------------------------------------------------------
    public void drawLogoFade(Graphics g) {
        if (logoImage == null) {

            logoImage = loadImage("/images/mm.png");
        }
        if (++logoFrame < 20) {
            g.drawImage(logoImage, 88, 102, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            logoFrame = 0;
            logoImage = null;
            System.gc();
            state = STATE_STUDIO_LOGO;
        }
    }

    // --------------------------------------------------------------
    // 绘制背景图片(Opening)
    // --------------------------------------------------------------
    public void drawOpening(Graphics g) {
        if (openingImage == null) {
            openingImage = loadImage("/images/open.png");
        }
        if (++openingFrame < 20) {
            g.drawImage(openingImage, 0, 0, 0);
        } else {
            state = STATE_MAIN_MENU;
            openingFrame = 0;
            openingImage = null;
            System.gc();
        }
    }

    // --------------------------------------------------------------
    // 绘制公司logo图片
    // --------------------------------------------------------------
    public void drawStudioLogo(Graphics g) {
        if (studioLogoImage == null) {
            studioLogoImage = loadImage("/images/bbmf.png");
        }
        if (++studioLogoFrame < 20) {
            g.drawImage(studioLogoImage, 88, 102, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            studioLogoFrame = 0;
            studioLogoImage = null;
            System.gc();
            state = STATE_OPENING;
        }
    }

    // --------------------------------------------------------------
    // 绘制背景故事
    // --------------------------------------------------------------

    public void drawStory(Graphics g, boolean gameStart) {
        fillBackground(g, 0);
        g.setColor(255, 255, 255);
        g.setFont(smallFont);
        if (storyLines == null) {
            if (gameStart) {
                storyLines = new String[]{
                            "主角是大板城主的家臣影丸",
                            "，奉命救出被抓走的城主的",
                            "女儿雪姬，在路上，他遇到",
                            "了不少不可想想的困难。他",
                            "做为忍者必须完成主人交代",
                            "的任务。"};
            } else {
                storyLines = new String[]{
                            "影丸不负众望，救出了雪姬",
                            "。日后，受到城主重用，帮",
                            "助城主收复失地，平定乱党，",
                            "终成一代名将。"};
            }
        }

        if (storyFrame < 180) {
            for (int i = 0; i < storyLines.length; i++) {
                g.drawString(storyLines[i], 10, 105 - storyFrame + i * 15,
                        Graphics.LEFT | Graphics.TOP);
            }
            storyFrame += 2;
        } else {
            storyFrame = 0;
            storyLines = null;
            System.gc();
            if (gameStart) {
                state = STATE_BOSS_INTRO;
            } else {
                returnFlag = false;
                menuIndex = 0;
                state = STATE_NAME_ENTRY;
                askName();
            }
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 30);
        g.fillRect(0, 180, 176, 30);
        drawText(g, gameStart ? "游戏开始" : "结束", 88, 10);
    }

    // --------------------------------------------------------------
    // 根据游戏画面状态
    // --------------------------------------------------------------

    protected void paint(Graphics g) {

        drawState(g);

    }

    /**
     * States without a case, such as STATE_NAME_ENTRY, draw nothing. STATE_PAUSED draws only its
     * text and arrow without clearing first.
     */
    protected void drawState(Graphics g) {

        switch (state) {
            // logo ----------
            case STATE_LOGO:

                fillScreen(g, 0xFFFFFF);
                drawLogoFade(g);
                break;

            case STATE_STUDIO_LOGO:

                fillScreen(g, 0xFFFFFF);
                drawStudioLogo(g);
                break;
            case STATE_OPENING:

                fillScreen(g, 0xFFFFFF);
                drawOpening(g);
                break;
            case STATE_MAIN_MENU:
            case STATE_OPTIONS_MENU:
            case STATE_HELP_MENU:
                fillBackground(g, 0x777874);
                drawMenu(g);
                break;
            case STATE_SETTINGS:
                fillBackground(g, 0x777874);
                drawSettings(g);
                drawArrows(g, ARROW_RIGHT);
                break;
            case STATE_CONTACT:
                fillBackground(g, 0x777874);
                drawHelpText(g);
                drawArrows(g, ARROW_RIGHT);
                break;
            case STATE_GAME_PLAY: // 游戏开始

                // In play, the level, enemies, player and HUD are drawn in that order, so each
                // later call paints over the earlier ones.
                fillBackground(g, 0x777874);
                world.paint(g);
                world.updateEnemies(g);
                player.updateAndDraw(g, world);
                drawHud(g);

                // Two separate calls are needed because drawArrows only draws the pause icon when
                // ARROW_PAUSE is passed alone.
                drawArrows(g, ARROW_LEFT);
                drawArrows(g, ARROW_PAUSE);

                needsRepaint = true;
                break;
            case STATE_GAME_OVER: // 游戏结束

                drawGameOver(g);
                drawArrows(g, ARROW_LEFT);
                break;
            case STATE_STAGE_CLEAR: // 过关

                drawStageClear(g);
                break;
            case STATE_CURTAIN_CLOSE:    // 关闭

                drawCurtainClose(g);
                break;
            case STATE_CURTAIN_OPEN: // 开门

                drawCurtainOpen(g);
                drawArrows(g, ARROW_LEFT);
                break;

            case STATE_HELP_TEXT_1:
            case STATE_HELP_TEXT_2:
            case STATE_HELP_TEXT_3:
            case STATE_HELP_TEXT_4:
                drawHelpText(g);
                break;

            case STATE_STORY_START:

                drawStory(g, true);
                drawArrows(g, ARROW_LEFT);
                break;
            case STATE_BOSS_INTRO:
                drawBossIntro(g);
                drawArrows(g, ARROW_LEFT);
                break;

            case STATE_STORY_END:
                drawStory(g, false);

                break;
            case STATE_PAUSED:

                drawText(g, "暂停", 88, 100);
                drawArrows(g, ARROW_RESUME);
                break;
            case STATE_RANKING:
                drawRanking(g);
                break;
        }
        needsRepaint = true;
    }

    // --------------------------------------------------------------
    // 绘制仪表板
    // --------------------------------------------------------------

    public void drawHud(Graphics g) {

        int trX = g.getTranslateX();
        int trY = g.getTranslateY();
        g.translate(-trX, -trY);

        // 绘制状态背景
        if (panelImage == null) {
            panelImage = loadImage("/images/panel.png");
        }
        g.drawImage(panelImage, 0, 0, 0);

        // 绘制分数和生命
        g.setColor(255, 255, 255);
        g.setFont(smallFont);
        g.drawString((player.lives - 1) + "", 30, 8, Graphics.RIGHT | Graphics.TOP);
        g.drawString(player.score + "", 65, 4, Graphics.RIGHT | Graphics.TOP);

        g.drawImage(heartImage, 8, 5,
                0);
        g.setColor(149, 114, 45);
        g.fillRoundRect(32, 18, 32, 6, 6, 10);
        g.setColor(248, 21, 37);
        g.fillRect(33, 19, 30, 4);
        g.setColor(250, 244, 146);
        g.fillRect(33, 19, player.health, 4);

        // 绘制道具图标
        if (tIconImage == null) {
            tIconImage = loadImage("/images/tIcon.png");
        }
        int pu = player.powerUp;
        // Only power-up values 4 and 5 have an icon: 4 uses tIconRects[1] and 5 uses
        // tIconRects[0].
        if (pu == 4 || pu == 5) {
            int id = pu == 4 ? 1 : 0;
            drawSprite(g, tIconImage, 66, 8,
                    tIconRects[id][0],
                    tIconRects[id][1],
                    tIconRects[id][2],
                    tIconRects[id][3], 0);
        }
        // 绘制boss的血值
        if (LevelScreen.stage == 3) {
            g.drawImage(healthIcon, 170, 5,
                    Graphics.RIGHT | Graphics.TOP);
            // Boss health is scaled down by 10000 to a pixel width. A value of 250000 fills 25 of
            // 30 px.
            int health = world.enemies[0][5] / 10000;
            g.setColor(149, 114, 45);
            g.fillRoundRect(125, 18, 32, 6, 6, 10);
            g.setColor(248, 21, 37);
            g.fillRect(126, 19, 30, 4);
            g.setColor(250, 244, 146);
            g.fillRect(126, 19, health, 4);
        } else if (LevelScreen.stage == 4) {
            g.drawImage(healthIcon, 170, 5,
                    Graphics.RIGHT | Graphics.TOP);
            // The two enemies' health values are added. Above 30 px, the track is drawn fully
            // yellow with the excess in green, so 450000 gives a 15 px green bar. At 30 or below,
            // the track is red with a yellow bar, so 200000 gives 20 px.
            int health = (world.enemies[0][5] +
                    world.enemies[1][5]) / 10000;
            g.setColor(149, 114, 45);
            g.fillRoundRect(125, 18, 32, 6, 6, 10);
            if (health > 30) {
                g.setColor(250, 244, 146);
            } else {
                g.setColor(248, 21, 37);
            }
            g.fillRect(126, 19, 30, 4);
            if (health > 30) {
                g.setColor(0, 255, 0);
                health -= 30;
            } else {
                g.setColor(250, 244, 146);
            }
            g.fillRect(126, 19, health, 4);
        }
        g.translate(trX, trY);
    }

    // --------------------------------------------------------------
    // 游戏声音设置画面
    // --------------------------------------------------------------

    public void drawSettings(Graphics g) {
        drawBackground(g);
        g.setFont(normalFont);
        drawText(g, "设置", 88, 30);
        drawText(g, "声音:    " + (player.soundOn ? "开" : "关"), 88, 100);
        drawText(g, "按5键改变", 88, 180);
    }

    // --------------------------------------------------------------
    // 重置游戏
    // --------------------------------------------------------------

    public void resetGame(boolean reset) {
        LevelScreen.startTime = 0;
        Player.killCount = 0;
        dialogFrame = 0;

        // 重置动画----------------------------------------------------
        showDialog = false;
        introPlayerX = -30;
        bossDone = false;
        unusedCounter = 0;
        tempImage = null;
        // 回收大部分资源-------------------------------
        enemyImage = null;
        world.enemyImages[4] = null;
        player.haloImage = null;
        player.explodeImage = null;
        tIconImage = null;
        gameOverImage = null;
        System.gc();

        // 设置新关卡
        world.changeLevel(reset);
        player.resetState(LevelScreen.stage);

    }

    // --------------------------------------------------------------
    //  按键
    // --------------------------------------------------------------

    public void keyPressed(int keyCode) {
        switch (state) {
            case STATE_LOGO:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                        setState(STATE_STUDIO_LOGO);
                        logoFrame = 0;
                        logoImage = null;
                        System.gc();
                        break;
                }
                break;
            case STATE_STUDIO_LOGO:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                        setState(STATE_OPENING);
                        studioLogoFrame = 0;
                        studioLogoImage = null;
                        System.gc();
                        break;
                }
                break;
            case STATE_OPENING:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                        setState(STATE_MAIN_MENU);
                        openingImage = null;
                        System.gc();
                        break;
                }
                break;
            case STATE_HELP_TEXT_1:
            case STATE_HELP_TEXT_2:
            case STATE_HELP_TEXT_3:
            case STATE_HELP_TEXT_4:

                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        textScroll = 0;
                        state = STATE_HELP_MENU;
                        break;
                    case KEY_DOWN:    // 向下的导航键
                        // The scroll limit is the page length minus visibleLines. The key page has
                        // 23 lines, so it scrolls at most 15 steps. A page shorter than 8 lines
                        // gives a negative limit, and Down does nothing.
                        if (textScroll < (texts[state - STATE_HELP_TEXT_1].length
                                - visibleLines)) {
                            textScroll++;
                        }
                        break;
                    case KEY_UP:
                        if (textScroll > 0) {
                            textScroll--;
                        }
                        break;
                }
                break;
            case STATE_MAIN_MENU:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case Canvas.KEY_NUM5:
                        // Exit calls setState(-1000), which no state handles, and returns early so
                        // that no confirm sound plays.
                        switch (menuIndex) {
                            case 0: // 开始游戏

                                setState(STATE_STORY_START);
                                selectedItemImage = null;
                                // Starting a game releases the level images before the story
                                // screen shows.
                                world.releaseImages();

                                break;
                            case 1: // 声音设置

                                state = STATE_SETTINGS;
                                break;
                            case 2: // 帮助

                                state = STATE_HELP_MENU;
                                break;
                            case 3: // 排行榜

                                // Loads scores only when none are cached. The ranking exit clears
                                // the cache again.
                                if (rankingRecords == null) {
                                    rankingRecords = loadScores();
                                }
                                state = STATE_RANKING;
                                break;
                            case 4: // 客服信息

                                state = STATE_CONTACT;
                                break;
                            case 5: // 退出游戏

                                setState(-1000);
                                NinjaMIDlet.exitGame();
                                return;
                        }
                        // Sound 4 plays after a confirmed choice. Sound 5 plays on a cursor move
                        // only when the index actually changed.
                        if (player.soundOn) {
                            NinjaMIDlet.playSound(4);
                        }
                        break;
                    case KEY_DOWN:    // 向下的导航键

                        // At most 5. selectionIndex steps forward and wraps from 2 back to 0.
                        if (menuIndex < 5) {
                            menuIndex += 1;
                            selectionIndex += 1;
                            if (selectionIndex > 2) {
                                selectionIndex = 0;
                            }
                            if (player.soundOn) {
                                NinjaMIDlet.playSound(5);
                            }
                        }
                        break;
                    case KEY_UP:    // 向上的导航键

                        if (menuIndex > 0) {
                            menuIndex -= 1;
                            selectionIndex -= 1;
                            if (selectionIndex < 0) {
                                selectionIndex = 2;
                            }
                            if (player.soundOn) {
                                NinjaMIDlet.playSound(5);
                            }
                        }
                        break;
                }
                break;
            case STATE_OPTIONS_MENU:
                // Reached from play with soft left. Soft right resumes play. Items 1 and 2 set
                // returnFlag so settings and help return here. Item 3 drops the player's effect
                // images and goes back to the main menu. Item 4 exits.
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: // 向右的软键：返回游戏
                        state = STATE_GAME_PLAY;
                        break;
                    case KEY_SOFT_LEFT:
                        switch (optionsIndex) {
                            case 0:
                                state = STATE_GAME_PLAY;
                                break;
                            case 1:
                                returnFlag = true;
                                state = STATE_SETTINGS;
                                break;
                            case 2:
                                returnFlag = true;
                                state = STATE_HELP_MENU;
                                break;
                            case 3:
                                returnFlag = false;
                                player.haloImage = null;
                                player.explodeImage = null;
                                tIconImage = null;
                                gameOverImage = null;
                                System.gc();
                                menuIndex = 0;
                                setState(STATE_MAIN_MENU);
                                break;
                            case 4:
                                setState(-1000);
                                NinjaMIDlet.exitGame();
                                return;
                        }
                        if (player.soundOn) {
                            NinjaMIDlet.playSound(4);
                        }
                        break;
                    case KEY_DOWN:    // 向下的导航键

                        if (optionsIndex < 4) {
                            optionsIndex += 1;
                            selectionIndex -= 1;
                            if (selectionIndex < 0) {
                                selectionIndex = 2;
                            }
                            if (player.soundOn) {
                                NinjaMIDlet.playSound(5);
                            }
                        }
                        break;
                    case KEY_UP: // 向上的导航键

                        if (optionsIndex > 0) {
                            optionsIndex -= 1;
                            selectionIndex -= 1;
                            if (selectionIndex < 0) {
                                selectionIndex = 2;
                            }
                            if (player.soundOn) {
                                NinjaMIDlet.playSound(5);
                            }
                        }
                        break;
                }
                break;
            case STATE_SETTINGS:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        // Goes back to the in-game options menu or to the main menu, depending on
                        // where settings was opened from.
                        state = returnFlag ? STATE_OPTIONS_MENU : STATE_MAIN_MENU;
                        break;
                    case Canvas.KEY_NUM5: // 设置游戏声音

                        // Every sound call in this class checks this flag first.
                        player.soundOn = !player.soundOn;
                        break;
                }
                break;
            case STATE_CONTACT:
                switch (keyCode) {
                    case KEY_DOWN:    // 向下的导航键

                        // The contact page has 9 lines, so it scrolls at most one step.
                        if (textScroll < (texts[3].length - visibleLines)) {
                            textScroll++;
                        }
                        break;
                    case KEY_UP:
                        if (textScroll > 0) {
                            textScroll--;
                        }
                        break;
                    case KEY_SOFT_RIGHT:
                        textScroll = 0;
                        state = STATE_MAIN_MENU;
                        break;

                }
                break;
            case STATE_HELP_MENU:
                switch (keyCode) {
                    case KEY_DOWN:
                        if (helpIndex < 3) {
                            helpIndex += 1;
                            selectionIndex += 1;
                            if (selectionIndex > 2) {
                                selectionIndex = 0;
                            }
                            if (player.soundOn) {
                                NinjaMIDlet.playSound(5);
                            }
                        }
                        break;
                    case KEY_UP:
                        if (helpIndex > 0) {
                            helpIndex -= 1;
                            selectionIndex -= 1;
                            if (selectionIndex < 0) {
                                selectionIndex = 2;
                            }
                            if (player.soundOn) {
                                NinjaMIDlet.playSound(5);
                            }
                        }
                        break;
                    case KEY_SOFT_RIGHT:
                        if (returnFlag) {
                            state = STATE_OPTIONS_MENU;
                        } else {
                            state = STATE_MAIN_MENU;
                        }
                        break;
                    case Canvas.KEY_NUM5:
                    case KEY_SOFT_LEFT:
                        // helpIndex 0 to 3 maps to STATE_HELP_TEXT_1 to STATE_HELP_TEXT_4 (51 to
                        // 54).
                        state = STATE_HELP_TEXT_1 + helpIndex;
                        if (player.soundOn) {
                            NinjaMIDlet.playSound(4);
                        }
                        break;
                }
                break;
            case STATE_GAME_PLAY: // 游戏过程
                // Every key, including the soft keys, goes to the player first. Soft right then
                // pauses, and soft left opens the options menu at its first item.
                player.handleKey(keyCode, world);
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: // 向右的软键

                        state = STATE_PAUSED;
                        break;
                    case KEY_SOFT_LEFT: // 向左的软键

                        returnFlag = true;
                        optionsIndex = 0;
                        state = STATE_OPTIONS_MENU;
                        break;
                }
                break;
            case STATE_PAUSED:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:

                        state = STATE_GAME_PLAY;
                        break;
                }
                break;
            case STATE_RANKING:
                switch (keyCode) {

                    case KEY_SOFT_RIGHT: // 向右的软键
                        state = STATE_MAIN_MENU;
                        rankingRecords = null;
                        break;
                }
                break;
            case STATE_GAME_OVER: // 游戏结束

                switch (keyCode) {

                    // Soft left goes to name entry without waiting for the game over frames to
                    // finish.
                    case KEY_SOFT_LEFT: // 向左的软键

                        returnFlag = false;
                        setState(STATE_NAME_ENTRY);
                        askName();

                        break;
                }
                break;
            case STATE_STAGE_CLEAR: // 过关

                // Any key continues from stage clear. Stages other than 4 load the next level and
                // open the curtain, and stage 4 releases the level images and shows the ending
                // story.
                if (LevelScreen.stage != 4) {
                    resetGame(false);
                    setState(STATE_CURTAIN_OPEN);
                } else {
                    setState(STATE_STORY_END);
                    world.releaseImages();
                }
                scrollX = 0;

                break;
            case STATE_STORY_START:
                switch (keyCode) {

                    case KEY_SOFT_LEFT:

                        setState(STATE_BOSS_INTRO);
                        storyLines = null;
                        System.gc();
                        storyFrame = 0;
                        break;
                }
                break;
            case STATE_BOSS_INTRO:

                switch (keyCode) {

                    // Skips the boss introduction. It does the same resets as the walk-out in
                    // drawBossIntro, but goes through the curtain opening instead of straight into
                    // play.
                    case KEY_SOFT_LEFT:

                        resetGame(true);
                        player.lives = 3;
                        player.score = 0;
                        introPlayerX = -30;
                        bossDone = false;
                        toggleFlag = false;
                        unusedCounter = 0;
                        showDialog = false;
                        dialogIndex = 0;
                        dialogFrame = 0;
                        setState(STATE_CURTAIN_OPEN);

                        break;
                }
                break;
        }
    }

    // 按键释放
    public void keyReleased(int keyCode) {
        // Any key release clears the shared held flag, whichever key it was.
        Player.keyHeld = false;
    }

    // 加载图片
    public static Image loadImage(String name) {

        Image img = null;

        try {
            img = Image.createImage(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    // 显示图片，使用裁剪区

    public static void drawSprite(Graphics g, Image img, int destX, int destY, int srcX, int srcY, int w, int h, int anchor) {

        g.setClip(destX, destY, w, h);
        if (g.getClipX() < destX) {
            return;
        }
        if (g.getClipY() < destY) {
            return;
        }
        g.drawImage(img, destX - srcX, destY - srcY, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 88 * 30, 416);
    }

    // 绘制图片
    public static void drawClippedImage(Graphics g, Image img,
            int destX, int destY, int srcX,
            int srcY, int w, int h, int anchor) {
        g.setClip(destX, destY, w, h);
        g.drawImage(img, destX - srcX, destY - srcY, anchor);
        g.setClip(0, 0, 88 * 30, 408);
    }

    // 画面被隐藏时暂停游戏
    public void hideNotify() {
        if (state == STATE_GAME_PLAY) {
            state = STATE_PAUSED;
            repaint();
        }
    }

    // 绘制仪表板
    public void drawPanel(Graphics g) {
        if (panelImage == null) {
            panelImage = loadImage("/images/panel.png");
        }
        g.drawImage(panelImage, 0, 0, 0);
    }

    // 填充屏幕
    public void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 176, 208);
    }

    //----------------绘制箭头，指示画面-------------------------------------------------
    private void drawArrows(Graphics g, int arrow) {
        int trX = g.getTranslateX();
        int trY = g.getTranslateY();
        g.translate(-trX, -trY);
        if (arrowImage == null) {
            arrowImage = loadImage("/images/arrow.png");
        }
        // The left and right arrows can be combined. Pause and resume are checked by equality, so
        // they only draw when passed alone, and they sit in the same corner as the right arrow.
        if ((arrow & ARROW_LEFT) != 0) { // 绘制左箭头
            drawSprite(g, arrowImage, 2, 198,
                    0, 0, 8, 9, 0);
        }
        if ((arrow & ARROW_RIGHT) != 0) { // 绘制右箭头
            drawSprite(g, arrowImage, 166, 198,
                    8, 0, 11, 9, 0);
        }
        if (arrow == ARROW_PAUSE) {
            drawSprite(g, arrowImage, 166, 198,
                    19, 1, 7, 8, 0);
        }
        if (arrow == ARROW_RESUME) {
            drawSprite(g, arrowImage, 166, 198,
                    26, 1, 6, 9, 0);
        }
        g.translate(trX, trY);

    }

    // 写排行数据到记录存储
    private void saveScore(String name, int score) {
        RecordStore recordStore = null;//操作排行的句柄
        try {
            /*-----------------检查分数--------------------------*/
            ScoreEntry[] entry = loadScores();
            if (score <= entry[2].score) {
                return;
            }
            entry[2].playerName = name;
            entry[2].score = score;
            for (int i = 2; i > 0; i--) {
                if (entry[i].score > entry[i - 1].score) {
                    String name2 = entry[i - 1].playerName;
                    int score2 = entry[i - 1].score;
                    entry[i - 1].playerName = entry[i].playerName;
                    entry[i - 1].score = entry[i].score;
                    entry[i].playerName = name2;
                    entry[i].score = score2;
                }
            }
            /*------------------------保存分数--------------------*/
            recordStore = RecordStore.openRecordStore("BBMF", true);
            if (recordStore.getNumRecords() == 0) {
                for (int i = 0; i < 3; i++) {
                    // toBytes is called twice, once for the data and once for its length.
                    recordStore.addRecord(entry[i].toBytes(), 0, entry[i].toBytes().length);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    recordStore.setRecord(i + 1, entry[i].toBytes(), 0, entry[i].toBytes().length);
                }
            }
        } catch (Exception e) {
            System.out.println(e);
            System.out.println("save scroe fail!");
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

//---------------------------------------------------------------------------
    private ScoreEntry[] loadScores() {
        ScoreEntry[] rms = new ScoreEntry[3];
        //---------------------初始化默认排行榜--------------------------------------
        for (int i = 0; i < 3; i++) {
            rms[i] = new ScoreEntry();
            rms[i].playerName = "a" + (i + 1);
            rms[i].score = 0;

        }

        try {
            /*----------------从RMS中提取数据--------------------*/
            RecordStore recordStore = RecordStore.openRecordStore("BBMF", false);
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                rms[i - 1].fromBytes(recordStore.getRecord(i));
            }
            recordStore.closeRecordStore();
            return rms;
        } catch (Exception e) {
            System.out.println(e);
            System.out.println("read scroe fail!");
        }
        return rms;
    }
//--------------------------------------------------------------------------

    private void drawRanking(Graphics g) { // 绘制排行榜
        fillScreen(g, 0);
        g.setFont(normalFont);
        drawText(g, "排行榜", 88, 30);
        for (int i = 0; i < 3; i++) {
            drawText(g, (i + 1) + ".    " + rankingRecords[i].playerName
                    + "  :  " + rankingRecords[i].score,
                    88, 70 + i * 35);
        }
        drawArrows(g, ARROW_RIGHT);
    }

    // 处理输入姓名事件
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {

            if (nameBox.getString().equals("")) {
                return;
            }
            saveScore(nameBox.getString(), player.score);
        }
        state = STATE_MAIN_MENU;
        NinjaMIDlet.instance.showScreen(this);
    }

    // 输入姓名文字画面显示与输入
    public void askName() {
        nameBox = new TextBox("请输入你的姓名：", "", 6, TextField.ANY); // 用于输入姓名
        nameBox.addCommand(new Command("确定", Command.OK, 1));
        nameBox.addCommand(new Command("取消", Command.CANCEL, 2));
        nameBox.setCommandListener(this);
        NinjaMIDlet.instance.showScreen(nameBox);
    }

// 绘制帮助文字
    public void drawHelpText(Graphics g) {
        int index = state - STATE_HELP_TEXT_1;
        if (state == STATE_CONTACT) {
            index = 3;
        }
        fillScreen(g, 0);
        g.setFont(normalFont);
        drawText(g, titles[index], getWidth() / 2, 5);

        g.setFont(smallFont);
        for (int i = textScroll; i < textScroll + visibleLines   // 逐行绘制文字
                && i < texts[index].length;
                i++) {
            g.drawString(texts[index][i], 12, 30 + (i - textScroll) * 20,
                    Graphics.LEFT | Graphics.TOP);
        }
        drawArrows(g, ARROW_RIGHT);
    }

    /**
     * Also sets needsRepaint, which direct assignments to state skip, although drawState sets it
     * on every paint anyway.
     */
    public void setState(int newState) {
        needsRepaint = true;
        state = newState;
    }
}
