/*
 * Runs a portrait-only 6x6 board puzzle as a full-screen MIDP canvas, from the splash and language
 * choice through the menus, 75 levels in three pages of 25, and the result dialogs. A background
 * thread started in the constructor runs a frame at most every 25 ms while the canvas is shown.
 * Each frame advances timers, scrolling, projectiles and animations for the current screenState
 * and then calls repaint. paint draws whichever screen that integer selects, and the key callbacks
 * move selections and switch screenState, with all three paths sharing the same fields. Most
 * screen images are loaded when a screen first needs them and dropped (set to null, then
 * System.gc) on leaving, so each screen expects its loader to have run first: the language menu
 * builds levelStrings before any text screen, and loadLevelSelectImages must run before
 * openLevelGrid.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Key and pointer callbacks arrive on the platform's event thread while run executes on
 * gameThread, so handleKey, the frame step in run and paint can interleave. Only paint and
 * pickRandomCell are synchronized, which lets pickRandomCell set and decrement hoverTimer without
 * paint reading the value in between.
 */
final class GameCanvas extends Canvas implements Runnable {

    /**
     * Null until a language is picked on the language screen; every text screen reads it, so those
     * screens can only be reached after that choice.
     */
    private LocaleBundle levelStrings;
    /**
     * Per-canvas sound manager used only for the "B" sound; stopAll and the numbered sounds go
     * through the static MainMidlet.soundManager instead.
     */
    private SoundManager soundManager = new SoundManager();
    /**
     * System font handed to textWrapper before each text screen is wrapped.
     */
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Current screen, read by paint, run and handleKey: 0 splash, 1 sound question, 2 intro, 3
     * main menu, 4 help, 5 level pages, 6 level grid, 7 play, 8 level complete, 9 level failed, 10
     * pause, 11 about, 12 loading, 13 game won, 14 language menu, 15 quit question, 16 and 17
     * lost-progress warnings. Setting a state without its open* helper leaves out the layout
     * fields that helper computes.
     */
    private int screenState = 0;
    /**
     * One wrapper serves every text screen; its font and centring persist between uses, so each
     * caller clears it and sets both before calling wrap.
     */
    private TextWrapper textWrapper = new TextWrapper();

    // Frames of buttons1-icons.png
    private int btnLevelSelect = 1;
    private int btnBack = 2;
    private int btnOptions = 3;
    private int btnSoundOn = 5;
    private int btnSoundOff = 6;
    private int btnSoundMenu = 7;
    private int btnHelp = 8;
    private int btnQuit = 9;
    private int btnAbout = 10;

    // Frames of buttons2.png (soft-key buttons)
    private int btnPrev = 1;
    private int btnHome = 3;
    private int btnMenu = 4;
    private int btnRetry = 6;
    private int btnNext = 7;
    private int btnClose = 8;

    // Stars earned per level (-9999 = locked); 3 pages of 25 levels
    public int levelCount = 75;
    /**
     * Per-level progress indexed page * 25 + row * 5 + col: -9999 locked, 0 unlocked without
     * stars, 1 to 3 the best result. A level unlocks when the one before it is completed, and a
     * page counts as open when its first entry is not -9999, e.g. levelStars[25] for page 1.
     */
    public int[] levelStars = new int[levelCount];

    // Particle / projectile system
    private int particleCount = 120;
    /**
     * Parallel arrays form a pool of 120 projectile slots, and a slot is free while particleX
     * holds -9999. X is measured from the board's left edge (boardLeft is added only when
     * drawing), while Y is a screen coordinate that already includes boardTop, matching the cell
     * centres computed in updateParticles and hitCell.
     */
    private int[] particleX = new int[particleCount];
    private int[] particleY = new int[particleCount];
    /**
     * Per-frame velocity; spawnParticle sets one axis to plus or minus particleSpeed and the other
     * to 0, so projectiles move along rows or columns.
     */
    private int[] particleDX = new int[particleCount];
    private int[] particleDY = new int[particleCount];

    // Board
    private int gridSize = 6;
    /**
     * Must equal gridSize * gridSize: board loops use cellCount while index arithmetic uses
     * gridSize, and every layout in loadLevel holds 36 values.
     */
    private int cellCount = 36;
    /**
     * Board contents in row-major order after flipLevelGrid: 0 empty, 2 to 4 the three bear
     * stages, 5 to 8 arrows firing up, down, left and right, 9 bomb, 10 barrier. Some layouts also
     * hold 1, which hitCell advances to 2.
     */
    private int[] levelGrid;
    /**
     * Explosion animation per cell: -9999 for none, otherwise the frame 0 to 4 that drawBoard
     * shows. hitCell sets 0, and ageMarks counts it up every other frame and clears it on reaching
     * 5.
     */
    private int[] cellMarks;

    // Flag frames for the language menu
    private int flagFr = 1;
    private int flagDe = 3;
    private int flagEs = 4;
    private int flagPt = 5;

    // Main menu button grid
    private int selectedButton = 0;
    /**
     * Main menu as a 3x3 grid in row-major order. -9999 leaves a slot empty, so only indexes 1, 3,
     * 4, 5 and 7 are drawn, forming the cross that menuAction navigates; toggleSound rewrites
     * index 3 to show the sound state.
     */
    private int[] menuIcons = {-9999, btnHelp, -9999, btnSoundMenu, btnSoundOn,
        btnQuit, -9999, btnAbout, -9999};
    /**
     * Flag frames for the language menu, laid out on the same cross as menuIcons so that
     * menuAction, menuX and menuY serve both screens; langCodes gives the language for each index.
     */
    private int[] languageFlags = {-9999, flagDe, -9999, flagFr, 0,
        flagEs, -9999, flagPt, -9999};
    /**
     * Pause menu icons from top to bottom. pauseSelection 0 resumes, 1 restarts, 2 toggles sound
     * and 3 leaves to the menu; toggleSound rewrites index 2.
     */
    private int[] pauseIcons = {btnSoundOn, 0, btnSoundMenu, btnLevelSelect};

    /**
     * Frame count compared against frameCounter. The splash ends at 50 frames and the intro at
     * three times this, 150 frames from start, because frameCounter is not reset between them.
     * paint drops it to 0 when the intro image failed to load, so the intro ends on the next
     * frame.
     */
    private int splashDelay = 50;
    private Image splashImage;
    private Image introImage;

    /**
     * Gap between menu buttons, also used as padding in the result dialogs and the pause column.
     */
    private int buttonGap;
    /**
     * Replaced in the constructor by tileW / 4; e.g. 36 px tiles give 9 px per frame, so a
     * projectile crosses one tile in four frames.
     */
    private int particleSpeed = 3;
    /**
     * textPadding, textOffsetX and levelNumberOffsetX are set per screen size in the constructor.
     * textPadding insets text inside panels, and the two offsets shift the numbers drawn by
     * drawFlask and drawLevelNumber.
     */
    private int textPadding = 3;
    private int textOffsetX = 3;
    private int levelNumberOffsetX = 3;
    /**
     * Prepended to every path in loadImage; while it is empty, resources are read from the jar
     * root.
     */
    private String assetPrefix = "";

    /**
     * Top-left corner of the 3x3 button grid shared by the main menu and the language menu, set in
     * openMenu and when the intro ends.
     */
    private int menuX;
    private int menuY;
    /**
     * Highlighted pause button, 0 to 3, wrapping in handleKey; reset to 0 whenever the pause menu
     * opens.
     */
    private int pauseSelection = 0;
    /**
     * Top-left of the pause menu column, computed once in startLevel on the first level load.
     */
    private int pauseX = 0;
    private int pauseY = 0;
    /**
     * Raised by checkLevelComplete when a level is lost. paint consumes it in state 7, lays out
     * the failure text and switches to state 9.
     */
    private boolean gameOver = false;
    /**
     * Layout of the 5x5 level grid, filled by openLevelGrid and read by drawLevelButtons.
     */
    private int gridLeft;
    private int gridTop;
    private int gridSpacing;
    /**
     * Selected cell of the level grid, each coordinate 0 to 4; the arrow keys wrap at the edges.
     */
    private int selectCol;
    private int selectRow;
    private int levelCellW;
    private int levelCellH;
    /**
     * Board cursor column and row, 0 to gridSize - 1 with wrapping; startLevel resets both to the
     * top-left cell.
     */
    private int gridCursorX = 0;
    private int gridCursorY = 0;
    /**
     * 0-based index of the level in play; drawLevelNumber shows it plus one.
     */
    private int currentLevel = 0;
    /**
     * Scratch array that becomes the new levelGrid in flipLevelGrid; a fresh one is allocated on
     * every load.
     */
    private int[] flipBuffer;
    /**
     * movesUsed counts accepted fire presses on the board against movesAllowed from loadLevel;
     * drawFlask shows the difference and the star award in run is based on it.
     */
    private int movesAllowed = 0;
    private int movesUsed = 0;
    /**
     * Index of the chosen button in the language grid, not an index into langNames; startLevel
     * goes through langCodes to build the caption file names.
     */
    private int langSelect = 0;
    private String[] langNames = {"en", "fr", "it", "de", "es", "pt"};
    /**
     * Maps each language-grid index to a langNames index, -1 for empty slots; e.g. the centre
     * button 4 maps to 0, which gives the "en" folder and "lvlcomplete-en.png".
     */
    private int[] langCodes = {-1, 3, -1, 1, 0, 4, -1, 5, -1};
    /**
     * Frames left before the complete dialog once the board is cleared, 0 when no countdown runs.
     * hitCell sets 12, and run counts it down and at 0 awards stars and switches to state 8.
     */
    private int completeTimer = 0;

    // Level-select page panels
    private int levelPanelY;
    private int starPanelW;
    private int starPanelH;
    private int starRowY;
    private int starRowGap;
    private int starSpriteW;
    private int starSpriteH;
    private int starImgH;
    private int starImgW;
    /**
     * Number of levels with at least one star on each of the three pages, recounted whenever
     * openLevelSelect runs.
     */
    private int[] starCounts;

    // Text/dialog panel
    private int textPanelH = 0;
    private int pageRows;
    /**
     * textTop is the panel's top edge, textHeight the height of all wrapped lines and textVisibleH
     * the viewport; scrolling is enabled only when textHeight exceeds textVisibleH.
     */
    private int textTop = 0;
    private int textHeight = 0;
    private int textVisibleH = 0;
    private Vector textLines = new Vector();
    /**
     * Inset of text panels from the screen sides, set to half the top-bar height by each screen
     * that opens one.
     */
    private int panelPad = 0;

    // Level-select sprites and images
    private Image stripImage;              // lvl-stuha: number panel behind star count
    private Sprite arrowSprite;
    private Sprite marksSprite;
    private Sprite cellBg;
    private Sprite cellBgSel;
    private Sprite starsSprite;
    private Image blockedImg;

    /**
     * Level page being shown, 0 to pageCount - 1; the level grid numbers its 25 cells from it.
     */
    private int pageIndex = 0;
    /**
     * Number of level pages; at 25 levels each, three pages cover all of levelCount.
     */
    private int pageCount = 3;
    private int arrowW;
    private Image listUpImg;
    private Image listDownImg;
    private Sprite cursorSprite;          // selector: 4 corner indicators
    private Image completeImg;
    private Image failedImg;
    private Image flaskPanelImg;
    private Image levelNumberPanelImg;
    private Sprite flaskSprite;           // flasa-spr: flask next to the moves counter
    /**
     * Size of one cursor corner frame; the bounce range is half its width.
     */
    private int cursorW;
    private int cursorH;
    /**
     * Cursor bounce offset in pixels, moving between 0 and cursorW / 2; bounceDir is +1 while it
     * grows and -1 while it shrinks.
     */
    private int bounceX = 0;
    private int bounceDir = 1;

    // In-game object sprites
    private Sprite bear1Sprite;
    private Sprite bear2Sprite;
    private Sprite bear3Sprite;
    private Sprite boardArrowSprite;
    private Sprite bombSprite;
    private Sprite particleSprite;
    private Sprite barrierSprite;
    private Sprite explosionSprite;

    // In-game object sizes and positions
    private int bear1W;
    private int bear1H;
    private int bear2W;
    private int bear2H;
    private int bear3W;
    private int bear3H;
    private int boardArrowW;
    private int boardArrowH;
    private int bombW;
    private int bombH;
    private int barrierW;
    private int barrierH;
    /**
     * Top-left of each object sprite centred in board cell (0,0), boardLeft and boardTop included;
     * drawBoard adds col * tileW and row * tileH for the other cells.
     */
    private int bear1X;
    private int bear1Y;
    private int bear2X;
    private int bear2Y;
    private int bear3X;
    private int bear3Y;
    private int arrowX;
    private int arrowY;
    private int bombX;
    private int bombY;
    private int barrierX;
    private int barrierY;
    private int flaskPanelW;
    private int flaskPanelH;
    private int levelNumberPanelW;
    private int levelNumberPanelH;
    private int completeW;
    private int completeH;
    private int failedH;
    /**
     * Width of the projectile sprite, used as the margin of the off-screen test and in the hit
     * window of updateParticles.
     */
    private int particleSize;

    // Idle animation state
    private int hoveredCell = -9999;
    private int hoverTimer = 0;

    // In-game top bar layout
    private int flaskPanelMargin = 0;
    private int levelNumberPanelMargin = 0;
    private int barStripeCount = 0;
    private int barStripeX = 0;

    // Level result dialogs
    private Image completeText;
    private Image failedText;
    /**
     * Height of the failure caption, one part of the failure dialog height in paint state 9.
     */
    private int failedTextH;

    // Pause button and bottom strip used when the board doesn't fit
    private Image pauseImg;
    /**
     * Width of the pause image, used to place it in low-screen play.
     */
    private int pauseW;
    private Image bottomStripImg;
    private int bottomStripW;
    private boolean lowScreen = false;    // true when the board and both bars don't fit on screen

    private Sprite knotSprite;              // knot.png: 4-frame animation on each bomb
    /**
     * Knot frame size, used to centre the knot over its bomb.
     */
    private int knotW;
    private int knotH;

    /**
     * True until the first level load. The sizes below are cached only then, so images reloaded
     * after releaseLevelImages are expected to keep their dimensions.
     */
    private boolean firstLoad = true;
    private int[] hoverFrames0 = {0, 1, 2, 1, 0};   // Bear1: 5-step wobble on hover
    private int[] hoverFrames1 = {0, 1, 2, 1, 0};   // Bear2: 5-step wobble on hover
    private int[] hoverFrames2 = {0, 1, 2, 1, 0};   // Bear3: 5-step wobble on hover
    private int[] hoverFrames3 = {0};                 // Arrows and barrier: single-frame
    private int[] hoverFrames4 = {0, 1, 2, 1, 0};   // Bomb: 5-step wobble on hover
    /**
     * Prompt texts built when a language is chosen, padded with four spaces on each side;
     * drawTextPanel sizes its panel from the padded width, so the spaces become the panel margin.
     */
    private String startText;
    private String quitText;
    private String loadingText;
    private Image textFontImg;                // main text font (f-txt.png)
    private Image levelFontImg;               // in-game level font (f-ingame-level.png)
    private Image numberFontImg;              // number panel font (f-lvl-stuha.png)
    private Image dropImg;                    // moves counter font (f-ingame-kvapky.png)

    // Fonts
    public TextFont mainFont;
    private TextFont levelFont;              // in-game level number (right panel)
    private TextFont numberFont;             // level-select numbers
    private TextFont dropFont;               // in-game moves counter (left panel)

    private Sprite tileSprite;            // board tiles (checkerboard)
    /**
     * Tiles outside the board; drawTiles checks it for null in the rows above and below the board.
     */
    private Sprite tileSprite2 = null;    // tiles around the board
    private int tileW;
    private int tileH;
    /**
     * Used by drawTiles both as the number of board columns and as the number of board rows drawn
     * with tileSprite; both match gridSize.
     */
    private int tilesPerRow = 6;
    /**
     * Board origin on screen. boardTop is set by loadMenuImages below the top bar, and boardLeft
     * by the constructor to centre six tiles, staying 0 when the screen is no wider than the
     * board.
     */
    private int boardTop = 0;
    private int boardLeft = 0;

    // Top and bottom bars (lista-up.png / lista-down.png)
    private Image listUpImgMenu;
    private Image listDownImgMenu;
    /**
     * Bar heights that frame every layout: menus, panels, level grid and board are all placed
     * between them.
     */
    private int listUpHMenu;
    private int listDownHMenu;

    /**
     * Two backgrounds for menu buttons; buttonW and buttonH are read from the selected one and
     * used for both.
     */
    private Image buttonBgA;    // Selected state
    private Image buttonBgB;    // Normal state
    private int buttonW;
    private int buttonH;
    private Sprite iconSprite;
    private int iconW;
    private int iconH;

    // Soft-key buttons
    private Sprite buttonSprite; // buttons2.png: 8 frames
    private int buttonSpriteW;
    private int buttonSpriteH;
    /**
     * Half the free height of the bottom bar around a soft-key button; drawLeftButton and
     * drawRightButton use it both as the vertical and the horizontal margin.
     */
    private int buttonMarginY;
    private Image noButtonLeft;  // nobutt-left.png: bottom-left corner cover (no button)
    private Image noButtonRight; // nobutt-right.png: bottom-right corner cover (no button)

    // Dialog/panel window (window-spr.png)
    private Sprite windowSprite;
    /**
     * Size of one frame of the 3x3 window sprite; drawWindow tiles panels in these steps and
     * snapToCell rounds heights to them.
     */
    private int windowW;
    private int windowH;

    // Scroll arrows of text panels
    private Sprite arrowSprite1;
    private Sprite arrowSprite1b;
    private int arrowSpriteW;
    /**
     * Frame size of the scroll arrows; the help screen reserves arrowSpriteH below its text, and
     * scrolling moves half of it per frame.
     */
    private int arrowSpriteH;

    // Language flags (flags.png: 6 frames)
    private Sprite flagsSprite;
    private int flagsW;
    private int flagsH;

    // Top bar decorative elements
    private Image upLogo;        // lista-up-logo.png
    private Image stripeImg;     // strieska.png (decorative stripe)
    private int stripeW;
    private int stripeCount;   // how many repetitions on each side
    private int stripeOffsetX; // left margin before first stripe

    // App state flags
    private boolean paintEnabled = true;
    private boolean hiddenFlag = false;
    private boolean resumeFlag = false;
    /**
     * Starts off; the left soft key on the sound question turns it on through toggleSound.
     */
    private boolean soundOn = false;
    /**
     * True while the screen is more than 3 px wider than tall; paint then draws only the rotate
     * warning.
     */
    private boolean landscape = false;

    // Warning sign for landscape orientation
    private Image warningImg = null;
    /**
     * Cleared by enterLoading; the next frame in run then skips the stall check and sets it back
     * to true.
     */
    private boolean repaintFlag = true;

    // Tile ids in levelGrid
    private int tileBear1 = 2;
    private int tileBear2 = 3;
    private int tileBear3 = 4;
    private int tileArrowA = 5;
    private int tileArrowB = 6;
    private int tileArrowC = 7;
    private int tileArrowD = 8;
    private int tileBomb = 9;
    private int tileBarrier = 10;

    /**
     * run keeps looping while this field refers to the thread executing it.
     */
    private Thread gameThread;
    /**
     * Time of the last processed frame; a gap above 3000 ms is treated by run like a hide and
     * show.
     */
    private static long lastFrameTime;
    /**
     * Held state of up and down for the current frame, read from inputFlags in run; the text
     * screens scroll while they stay set.
     */
    private boolean scrollUpHeld;
    private boolean scrollDownHeld;
    /**
     * Shared generator for pickRandomCell.
     */
    private static Random random = new Random();

    /**
     * Vertical shift of scrolling text: 0 at the top, negative when scrolled down, clamped in run
     * to no less than -(textHeight - textVisibleH).
     */
    private int scrollOffset = 0;
    /**
     * Frames left to show the pressed variant of the up or down arrow on the help screen; set to 3
     * while the key is held.
     */
    private int upHoldTimer = 0;
    private int downHoldTimer = 0;
    /**
     * Counts frames from start up to 9998 and then wraps to 0; it drives the splash timing, the
     * knot animation and ageMarks.
     */
    private int frameCounter = 0;
    /**
     * Frames until the music is started again; 15 is set after screen changes, and run chooses the
     * music from the screen when it expires.
     */
    private int pendingTimer = 0;
    /**
     * Sound number passed to play: 0 for menu screens, 1 for play and pause; other screens keep
     * the previous value.
     */
    private int pendingAction = 0;
    private int bounceTick = 0;
    /**
     * dropTimer is set to 6 by each move, and while it counts down the flask shows frame 0.
     */
    private int dropFrame = 0;
    private int dropTimer = 0;
    /**
     * Page scroll: scrollVelocity is the distance still to travel, scrollPixel the current offset
     * of page 0, and scrollDivisor sets the share moved per frame.
     */
    private int scrollVelocity = 0;
    private int scrollPixel = 0;
    private int scrollDivisor = 4;

    // Keyboard input state
    private static int lastGameAction = 9999;
    private static int inputFlags = 0;
    private static int lastKeyCode = 0;

    /**
     * Constructor – starts the game-loop thread and loads the shared image assets.
     */
    public GameCanvas() {
        // Full-screen mode is requested first; paint rereads the size on every call, so later size
        // changes are picked up there.
        super.setFullScreenMode(true);
        // The frame thread starts before any asset is loaded; run advances no frames until this
        // canvas becomes the current Displayable.
        gameThread = new Thread(this);
        gameThread.start();

        System.gc();

        // ScreenSize must hold the display size before the per-size table and every layout
        // computation below.
        updateScreenSize();

        splashImage = loadImage("/l.png");          // full-screen logo
        introImage = loadImage("/s.png");        // full-screen intro

        // Per-screen text padding/offset tuning
        if ((ScreenSize.width==240) ) {
            // The first matching branch wins: a 480 px wide screen takes the third branch only
            // when at least 640 tall and the eighth when at most 360 tall. Widths not listed, a
            // 480 px width between 361 and 639 tall, and 320 wide screens taller than 240 all fall
            // into the last branch.
            textPadding = 10;
            textOffsetX = -14;
            levelNumberOffsetX = 1;

        } else if ((ScreenSize.width==220) ) {
            textPadding = 10;
            textOffsetX = -9;
            levelNumberOffsetX = 1;
            buttonGap = 6;

        } else if ((ScreenSize.width==480 && ScreenSize.height>=640)) {
            textPadding = 20;
            textOffsetX = -28;
            levelNumberOffsetX = 2;
        } else if ((ScreenSize.width==360)) {
            textPadding = 15;
            textOffsetX = -20;
            levelNumberOffsetX = 1;
            buttonGap = 6;

        } else if ((ScreenSize.width==176) ) {
            textPadding = 10;
            textOffsetX = -9;
            levelNumberOffsetX = 1;
            buttonGap = 6;

        } else if ((ScreenSize.width==128) ) {
            textPadding = 5;
            textOffsetX = -8;
            levelNumberOffsetX = 1;
            buttonGap = 3;

        } else if (ScreenSize.width==320 && ScreenSize.height<=240) {
            textPadding = 10;
            textOffsetX = -9;
            levelNumberOffsetX = 1;

        } else if ((ScreenSize.width==480 && ScreenSize.height<=360) ) {
            textPadding = 10;
            textOffsetX = -14;
            levelNumberOffsetX = 1;

        } else {
            buttonGap = 3;
            textPadding = 10;
            textOffsetX = -14;
            levelNumberOffsetX = 1;
        }

        // Six flag frames in one row; languageFlags picks the frame for each language button.
        flagsSprite = loadSprite("/flags.png", 6, 1);
        flagsW = flagsSprite.getWidth();
        flagsH = flagsSprite.getHeight();
        upLogo = loadImage("/lista-up-logo.png");
        stripeImg = loadImage("/strieska.png");
        stripeW = stripeImg.getWidth();

        // Half of the whole stripes that fit beside the logo, so this is the count per side; e.g.
        // a 240 px screen, a 100 px logo and 10 px stripes give 140 / 10 = 14 stripes, 7 per side.
        stripeCount = (ScreenSize.width - upLogo.getWidth()) / stripeW >> 1;
        // A quarter of the width the stripes leave over becomes the outer margin on each side;
        // e.g. 176 px, a 100 px logo and 12 px stripes: 3 per side use 72 of the free 76 px and
        // the margin is (76 - 72) / 4 = 1.
        stripeOffsetX = (ScreenSize.width - upLogo.getWidth() - (stripeW * (stripeCount << 1))) / 4;

        // Character tables of the bitmap fonts, chosen by the width of the font image
        short[] fontChars = null;    // character code table
        byte[] fontWidths = null;    // pixel width per character
        int fontSpacing = 1;
        // Each font image is matched to its character and width tables by its pixel width. A
        // failed load leaves a null image whose getWidth throws; the catch swallows it, so that
        // font and every later one in this block stay null.
        try {
            textFontImg = loadImage("/f-txt.png");           // Main font (used in menus, panels, dialogs)
            // The main font's glyph spacing is 0 when one of these widths matched and stays 1
            // otherwise.
            if (textFontImg.getWidth() == 660) {
                fontChars = CharWidthTables.textCharsSmall;
                fontWidths = CharWidthTables.textWidthsSmall;
                fontSpacing = 0;
            } else if (textFontImg.getWidth() == 1198) {
                fontChars = CharWidthTables.textCharsLarge;
                fontWidths = CharWidthTables.textWidthsLarge;
                fontSpacing = 0;
            } else if (textFontImg.getWidth() == 918) {
                fontChars = CharWidthTables.textCharsMedium;
                fontWidths = CharWidthTables.textWidthsMedium;
                fontSpacing = 0;
            } else if (textFontImg.getWidth() == 499) {
                fontChars = CharWidthTables.textCharsTiny;
                fontWidths = CharWidthTables.textWidthsTiny;
                fontSpacing = 0;
            }
            mainFont = new TextFont(textFontImg, fontChars, fontWidths, fontSpacing);

            // Tables are reset before each font, so an unmatched width hands null tables to
            // TextFont rather than the previous font's.
            fontChars = null;
            fontWidths = null;
            numberFontImg = loadImage("/f-lvl-stuha.png");
            if (numberFontImg.getWidth() == 93) {
                fontChars = CharWidthTables.slashDigitCharsSmall;
                fontWidths = CharWidthTables.slashDigitWidthsSmall;
            } else if (numberFontImg.getWidth() == 175) {
                fontChars = CharWidthTables.slashDigitCharsHuge;
                fontWidths = CharWidthTables.slashDigitWidthsHuge;
            } else if (numberFontImg.getWidth() == 135) {
                fontChars = CharWidthTables.slashDigitCharsLarge;
                fontWidths = CharWidthTables.slashDigitWidthsLarge;
            } else if (numberFontImg.getWidth() == 70) {
                fontChars = CharWidthTables.slashDigitCharsTiny;
                fontWidths = CharWidthTables.slashDigitWidthsTiny;
            } else if (numberFontImg.getWidth() == 51) {
                fontChars = CharWidthTables.slashDigitCharsMicro;
                fontWidths = CharWidthTables.slashDigitWidthsMicro;
            }
            // Font for the level numbers on the grid and the "n/25" page counters; its spacing is
            // fixed at 1.
            numberFont = new TextFont(numberFontImg, fontChars, fontWidths, 1);

            fontChars = null;
            fontWidths = null;
            levelFontImg = loadImage("/f-ingame-level.png");
            if (levelFontImg.getWidth() == 80) {
                fontChars = CharWidthTables.digitCharsSmall;
                fontWidths = CharWidthTables.digitWidthsSmall;
            } else if (levelFontImg.getWidth() == 154) {
                fontChars = CharWidthTables.digitCharsHuge;
                fontWidths = CharWidthTables.digitWidthsHuge;
            } else if (levelFontImg.getWidth() == 118) {
                fontChars = CharWidthTables.digitCharsLarge;
                fontWidths = CharWidthTables.digitWidthsLarge;
            } else if (levelFontImg.getWidth() == 64) {
                fontChars = CharWidthTables.digitCharsTiny;
                fontWidths = CharWidthTables.digitWidthsTiny;
            }
            // Font for the level number in the right top-bar panel, drawn by drawLevelNumber.
            levelFont = new TextFont(levelFontImg, fontChars, fontWidths, 1);

            fontChars = null;
            fontWidths = null;
            dropImg = loadImage("/f-ingame-kvapky.png");
            if (dropImg.getWidth() == 81) {
                fontChars = CharWidthTables.altDigitCharsSmall;
                fontWidths = CharWidthTables.altDigitWidthsSmall;
            } else if (dropImg.getWidth() == 157) {
                fontChars = CharWidthTables.altDigitCharsHuge;
                fontWidths = CharWidthTables.altDigitWidthsHuge;
            } else if (dropImg.getWidth() == 116) {
                fontChars = CharWidthTables.altDigitCharsLarge;
                fontWidths = CharWidthTables.altDigitWidthsLarge;
            } else if (dropImg.getWidth() == 60) {
                fontChars = CharWidthTables.altDigitCharsTiny;
                fontWidths = CharWidthTables.altDigitWidthsTiny;
            }
            // Font for the moves-left counter beside the flask, drawn by drawFlask.
            dropFont = new TextFont(dropImg, fontChars, fontWidths, 1);

        } catch (Exception e) {
        }

        // Two-frame tile strips for the checkerboard: frame (col + row) % 2 alternates the
        // colours, and tile-2 is used outside the board.
        tileSprite = loadSprite("/tile-1.png", 2, 1);
        tileSprite2 = loadSprite("/tile-2.png", 2, 1);

        tileW = tileSprite.getWidth();
        tileH = tileSprite.getHeight();
        // A quarter tile per frame means updateParticles samples each tile about four times while
        // a projectile crosses it.
        particleSpeed = tileW / 4;

        // Centres the six board columns when the screen is wider; e.g. 240 px and 36 px tiles give
        // (240 - 216) >> 1 = 12.
        if (ScreenSize.width > tileSprite.getWidth() * gridSize) {
            boardLeft = ScreenSize.width - (tileSprite.getWidth() * gridSize) >> 1; // center grid horizontally
        }

        buttonBgA = loadImage("/buttons1-2.png"); // Selected state
        buttonBgB = loadImage("/buttons1.png");   // Normal state
        buttonW = buttonBgA.getWidth();
        buttonH = buttonBgA.getHeight();
        // Menu gaps are a sixth of a button; e.g. 60 px buttons give 10 px gaps.
        buttonGap = buttonW / 6;

        // Eleven icon frames in one row; the btn* fields above name the frames in use.
        iconSprite = loadSprite("/buttons1-icons.png", 11, 1);

        iconW = iconSprite.getWidth();
        iconH = iconSprite.getHeight();
        // Eight soft-key frames; drawLeftButton and drawRightButton choose one per screen.
        buttonSprite = loadSprite("/buttons2.png", 8, 1);
        buttonSpriteW = buttonSprite.getWidth();
        buttonSpriteH = buttonSprite.getHeight();

        noButtonLeft = loadImage("/nobutt-left.png");

        noButtonRight = loadImage("/nobutt-right.png");

        // Nine frames in a 3x3 layout, numbered 0 to 8 row by row; drawWindow uses corners 0, 2,
        // 6, 8, edges 1, 3, 5, 7 and fill 4.
        windowSprite = loadSprite("/window-spr.png", 3, 3);
        windowW = windowSprite.getWidth();
        windowH = windowSprite.getHeight();

        // Frame 0 is the up arrow and frame 1 the down arrow; the sipka-2 strip is drawn instead
        // for a few frames after a scroll key was held.
        arrowSprite1 = loadSprite("/sipka-1.png", 2, 1);
        arrowSprite1b = loadSprite("/sipka-2.png", 2, 1);
        arrowSpriteW = arrowSprite1.getWidth();

        arrowSpriteH = arrowSprite1.getHeight();

        // Progress starts with only level 0 open.
        initStars();

        // The "B" sound starts here if SoundManager.isOn reports it enabled.
        if (SoundManager.isOn("B")) {
            soundManager.play("B");
        }
    }

    /** Update cached screen dimensions. */
    private void updateScreenSize() {
        // ScreenSize is shared static state; paint calls this every time, so a rotation or size
        // change is seen on the next paint.
        ScreenSize.width = getWidth();
        ScreenSize.height = getHeight();
    }

    /**
     * Load an image from the given resource path and cut it into a Sprite
     * with the given number of frame columns and rows. Returns null on error.
     *
     * @param path Resource path
     * @return Sprite instance or null if loading failed
     */
    private Sprite loadSprite(String path, int columns, int rows) {
        // Frame size is the image size divided by the column and row counts, e.g. a 330x30 image
        // with 11 columns gives 30x30 frames. When loadImage returns null, getWidth throws and the
        // catch turns it into a null sprite.
        Sprite sprite;
        try {
            Image image = loadImage(path);
            sprite = new Sprite(image, image.getWidth()/columns, image.getHeight()/rows);         
            System.gc(); // Request garbage collection to free previous resources
        } catch (Exception e) {
            sprite = null;
        }
        return sprite;
    }

    /**
     * Load an Image from the given resource path.
     *
     * @param path Resource path
     * @return Image instance or null if loading failed
     */
    private Image loadImage(String path) {
        // Any exception from createImage, such as a missing resource, yields null instead of
        // propagating.
        try {
            return Image.createImage(assetPrefix + path);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Lock all levels (-9999) except level 0, which starts unlocked with zero stars.
     */
    private void initStars() {
        // Locks all 75 entries before opening level 0, so a session starts with one playable level
        // and no stars.
        for (int i = 0; i < levelCount; i++) {
            levelStars[i] = -9999;
        }
        levelStars[0] = 0;
    }

    /**
     * Transition to the main menu screen. Loads menu images if not already loaded, and initializes button positions.
     */
    private void openMenu() {
        // Bars load on first use only; loading them also sets boardTop, which the board, the level
        // pages and the level grid are positioned from.
        if (listUpImgMenu == null) {
            loadMenuImages();
        }
        // Center the menu: two gaps + three buttons
        menuX = ScreenSize.width - (buttonGap << 1) - buttonH * 3 >> 1;
        // Centres the grid between a top and a bottom band, each listUpHMenu tall, then shifts it
        // below the top bar; e.g. 320 px height, 30 px bar, 10 px gaps and 60 px buttons: (320 -
        // 60 - 20 - 180) >> 1 = 30, plus 30 gives 60.
        menuY = (ScreenSize.height - (listUpHMenu << 1) - (buttonGap << 1) - buttonH * 3 >> 1) + listUpHMenu;
        // Index 4 is the middle of the cross, the button that opens the level pages.
        selectedButton = 4; // Center button
        screenState = 3;
    }

    /**
     * Transition to pause menu screen. Resets pause selection to first button.
     */
    private void openPauseMenu() {
        // Play is frozen in this state because run has no case for 10; hideNotify also lands here
        // when the game is in state 7.
        pauseSelection = 0;
        screenState = 10; // Set state to pause menu
    }

    /**
     * Flag the level as lost when all moves are used, cells other than barriers
     * remain and no particle is still flying.
     */
    private void checkLevelComplete() {
        // Detects a loss only: play in progress, every move spent, some non-barrier cell still
        // occupied and no projectile in flight. Winning is handled in hitCell through
        // completeTimer.
        if (screenState == 7 && movesUsed >= movesAllowed) {
            boolean allEmpty = true;
            for (int i = 0; i < cellCount; i++) {
                if (levelGrid[i] != 0 && levelGrid[i] != tileBarrier) {
                    allEmpty = false;
                    break;
                }
            }
            // A cleared board is not a loss even with no moves left; the completion countdown
            // started in hitCell takes over.
            if (!allEmpty) {
                // A projectile still in flight can clear more cells, so the verdict waits until
                // the pool is empty.
                boolean noParticles = true;
                for (int j = 0; j < particleCount; j++) {
                    if (particleX[j] != -9999) {
                        noParticles = false;
                        break;
                    }
                }
                // The next paint in state 7 acts on this flag.
                if (noParticles) {
                    gameOver = true;
                }
                return;
            }
        }
    }

    /**
     * Transition to the level grid selection screen. Initializes the level selector UI positioning.
     *
     * @param levelNum Level number to highlight initially (-9999 = none)
     */
    private void openLevelGrid(int levelNum) {
        // Reads cellBg, so loadLevelSelectImages must have run first; startLevel sets cellBg to
        // null, which is why the failure dialog reloads those images before calling this.
        levelCellW = cellBg.getWidth();
        levelCellH = cellBg.getHeight();
        // -9999 selects the top-left cell.
        if (levelNum == -9999) {
            selectCol = 0;
            selectRow = 0;
        } else {
            // Position within the page; e.g. level 37 gives 37 % 25 = 12, column 2 and row 2.
            // pageIndex itself is not changed here.
            int i = levelNum % 25;
            selectCol = i % 5;
            selectRow = i / 5;
        }
        // Position grid centered on screen and below the top bar
        gridSpacing = (ScreenSize.height - listUpHMenu - listDownHMenu - (levelCellH * 5)) / 6;
        // If five cells and four gaps would reach the width, the gap is taken from the width
        // instead; e.g. 240 px and 40 px cells: 200 + 40 reaches 240, so the gap becomes (240 -
        // 200) / 6 = 6.
        if ((levelCellW * 5) + (gridSpacing << 2) >= ScreenSize.width) {
            gridSpacing = (ScreenSize.width - (levelCellW * 5)) / 6;
        }
        // Centres five cells and four gaps; with the numbers above (240 - 200 - 24) / 2 = 8.
        gridLeft = (ScreenSize.width - (levelCellW * 5) - (gridSpacing << 2)) / 2;
        // The grid hangs from boardTop, so it follows the same vertical centring as the board.
        gridTop = boardTop + gridSpacing;
        screenState = 6;
    }

    /**
     * Start a level: reset state, load the in-game assets on first use and load the level layout.
     *
     * @param levelIndex The level number to start (0-based index)
     */
    private void startLevel(int levelIndex) {
        // A locked level (-9999) is ignored and the screen stays as it is.
        if (levelStars[levelIndex] != -9999) {
            // Shows the loading panel before the slow image work below.
            enterLoading();
            // Level-select images are dropped during play to free memory; loadLevelSelectImages
            // reloads them when it finds marksSprite null.
            marksSprite = null;
            cellBg = null;
            starsSprite = null;
            blockedImg = null;
            System.gc();
            gameOver = false;
            // Per-attempt state is reset before loadLevel; clearBoard also empties the projectile
            // pool and the explosion marks left by the previous attempt.
            currentLevel = levelIndex;
            movesUsed = 0;
            completeTimer = 0;
            clearBoard();
            gridCursorX = 0; // Reset selection to top-left
            gridCursorY = 0;
            // explosionSprite serves as the loaded flag for the whole in-game image set;
            // releaseLevelImages clears it, so the set is loaded again after a return to the menu.
            if (explosionSprite == null) {
                // Result captions in the selected language
                completeText = loadImage("/lvlcomplete-" + langNames[langCodes[langSelect]] + ".png");
                failedText = loadImage("/lvlfailed-" + langNames[langCodes[langSelect]] + ".png");
                explosionSprite = loadSprite("/explosion.png", 5, 1);
                barrierSprite = loadSprite("/zatarasa2.png", 1, 1);
                particleSprite = loadSprite("/g-x.png", 1, 1);
                bear1Sprite = loadSprite("/g-medved1.png", 3, 1);
                bear2Sprite = loadSprite("/g-medved2.png", 3, 1);
                bear3Sprite = loadSprite("/g-medved3.png", 3, 1);
                boardArrowSprite = loadSprite("/g-sipka.png", 3, 1);
                bombSprite = loadSprite("/g-bomba.png", 3, 1);
                knotSprite = loadSprite("/knot.png", 4, 1);
                listUpImg = loadImage("/lista-up.png");
                listDownImg = loadImage("/lista-down.png");
                cursorSprite = loadSprite("/selector.png", 4, 1);
                completeImg = loadImage("/lvlcomplete1.png");
                failedImg = loadImage("/lvlfailed1.png");
                flaskSprite = loadSprite("/flasa-spr.png", 2, 1);
                flaskPanelImg = loadImage("/lista-up-bck1.png");
                levelNumberPanelImg = loadImage("/lista-up-bck2.png");
                // lowScreen is set when six tile rows plus both bars exceed the height; paint then
                // draws a strip under the board and a pause image instead of the bottom bar and
                // the soft keys.
                if ((ScreenSize.height - listUpHMenu - listDownHMenu - (tileH * gridSize)) < 0) {
                    lowScreen = true;
                    bottomStripImg = loadImage("/dol.png");
                    bottomStripW = bottomStripImg.getWidth();
                    bottomStripImg.getHeight();
                    pauseImg = loadImage("/pauza.png");
                    pauseW = pauseImg.getWidth();
                    pauseImg.getHeight();
                }
                // Sizes and positions below are cached once per run; later reloads of the same
                // images reuse them.
                if (firstLoad) {
                    firstLoad = false;

                    // Cache dimensions for positioning UI elements
                    failedText.getWidth();
                    failedTextH = failedText.getHeight();
                    particleSize = particleSprite.getWidth();

                    // Cache game object dimensions
                    bear1W = bear1Sprite.getWidth();
                    bear1H = bear1Sprite.getHeight();
                    bear2W = bear2Sprite.getWidth();
                    bear2H = bear2Sprite.getHeight();
                    bear3W = bear3Sprite.getWidth();
                    bear3H = bear3Sprite.getHeight();
                    boardArrowW = boardArrowSprite.getWidth();
                    boardArrowH = boardArrowSprite.getHeight();
                    bombW = bombSprite.getWidth();
                    bombH = bombSprite.getHeight();
                    barrierW = barrierSprite.getWidth();
                    barrierH = barrierSprite.getHeight();

                    // Draw centered in tile cells: (cell_width - sprite_width) / 2
                    bear1X = (((tileW - bear1W) >> 1) + boardLeft); // center in tile horizontally
                    bear2X = (((tileW - bear2W) >> 1) + boardLeft); // center in tile
                    bear3X = (((tileW - bear3W) >> 1) + boardLeft); // center in tile
                    arrowX = (((tileW - boardArrowW) >> 1) + boardLeft); // center in tile
                    bombX = (((tileW - bombW) >> 1) + boardLeft); // center in tile
                    barrierX = (((tileW - barrierW) >> 1) + boardLeft); // center in tile
                    bear1Y = (((tileH - bear1H) >> 1) + boardTop); // center in tile vertically
                    bear2Y = (((tileH - bear2H) >> 1) + boardTop); // center in tile
                    bear3Y = (((tileH - bear3H) >> 1) + boardTop); // center in tile
                    arrowY = (((tileH - boardArrowH) >> 1) + boardTop); // center in tile
                    bombY = (((tileH - bombH) >> 1) + boardTop); // center in tile
                    barrierY = (((tileH - barrierH) >> 1) + boardTop); // center in tile
                    knotW = knotSprite.getWidth();
                    knotH = knotSprite.getHeight();

                    cursorW = cursorSprite.getWidth();

                    cursorH = cursorSprite.getHeight();
                    flaskSprite.getWidth();
                    flaskSprite.getHeight();

                    flaskPanelW = flaskPanelImg.getWidth();
                    flaskPanelH = flaskPanelImg.getHeight();
                    levelNumberPanelW = levelNumberPanelImg.getWidth();
                    levelNumberPanelH = levelNumberPanelImg.getHeight();
                    completeW = completeImg.getWidth();
                    completeH = completeImg.getHeight();
                    failedImg.getWidth();
                    failedH = failedImg.getHeight();

                    // Calculate top bar margins and stripe positions
                    flaskPanelMargin = (listUpHMenu - flaskPanelH) >> 1; // left panel margin
                    levelNumberPanelMargin = (listUpHMenu - levelNumberPanelH) >> 1; // right panel margin
                    // The number of stripes is the whole count that fits between the flask panel
                    // and the level panel once their margins are removed. barStripeX centres that
                    // run in the leftover width.
                    barStripeCount = ((ScreenSize.width - levelNumberPanelW - flaskPanelW - (flaskPanelMargin << 1)) - (levelNumberPanelMargin << 1)) / stripeW; // stripe count
                    barStripeX = (flaskPanelW + (flaskPanelMargin << 1)) + ((ScreenSize.width - levelNumberPanelW - flaskPanelW - (flaskPanelMargin << 1)) - (levelNumberPanelMargin << 1) - (barStripeCount * stripeW) >> 1);
                    // Centred horizontally from the soft-key sprite width.
                    pauseX = (ScreenSize.width - buttonSpriteW >> 1);
                    // Centres four buttons and three gaps between two bands of top-bar height;
                    // e.g. 400 px, 30 px bar, 10 px gaps and 60 px buttons: (400 - 60 - 30 - 240)
                    // >> 1 = 35, plus 30 gives 65.
                    pauseY = ((ScreenSize.height - (listUpHMenu << 1) - buttonGap * 3 - (buttonH << 2)) >> 1) + listUpHMenu;
                }
            }
            // Builds and flips the layout and sets movesAllowed.
            loadLevel(levelIndex);
            screenState = 7; // Set state to active level
            // The music restarts 15 frames later, and since the state is then 7 run chooses the
            // play music.
            pendingTimer = 15;
        }
    }

    /**
     * Levels are stored rotated by 180 degrees: reverse the grid and swap the
     * arrows that point in opposite directions.
     */
    private void flipLevelGrid() {
        // Index i moves to 35 - i, a half turn of the 6x6 board, and each arrow is swapped for its
        // opposite so it turns with the board; e.g. a tileArrowA at index 31 (row 5, column 1)
        // becomes a tileArrowB at index 4 (row 0, column 4).
        flipBuffer = new int[levelGrid.length];
        for (int i = 0; i < levelGrid.length; i++) {
            if (levelGrid[i] == tileArrowC) {
                levelGrid[i] = tileArrowD;
            } else if (levelGrid[i] == tileArrowD) {
                levelGrid[i] = tileArrowC;
            } else if (levelGrid[i] == tileArrowA) {
                levelGrid[i] = tileArrowB;
            } else if (levelGrid[i] == tileArrowB) {
                levelGrid[i] = tileArrowA;
            }
            // The swap is written into the source array first, then the value is copied to its
            // mirrored index.
            flipBuffer[levelGrid.length - 1 - i] = levelGrid[i];
        }
        levelGrid = flipBuffer;
    }

    /**
     * Load the layout and the number of allowed moves of the given level.
     *
     * @param levelIndex Index of the level to load (0-74)
     */
    private void loadLevel(int levelIndex) {
        // Each case creates a fresh 36-value layout in stored orientation and sets the move limit;
        // flipLevelGrid then turns it into play orientation.
        switch (levelIndex) {
            case 0:
                levelGrid = new int[]{0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 1:
                levelGrid = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 7, 0, 0};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 2:
                levelGrid = new int[]{0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 7};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 3:
                levelGrid = new int[]{4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 3, 0, 4, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 4};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 4:
                levelGrid = new int[]{4, 0, 0, 0, 3, 0, 0, 3, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 2, 8, 7, 4, 3, 0, 0, 8, 4, 0, 0, 4, 2, 4, 0, 4, 5};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 5:
                levelGrid = new int[]{6, 0, 0, 0, 0, 7, 0, 4, 3, 4, 4, 0, 0, 6, 0, 0, 7, 0, 0, 0, 3, 4, 0, 0, 0, 8, 0, 5, 0, 0, 8, 0, 0, 0, 5, 5};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 6:
                levelGrid = new int[]{3, 0, 4, 2, 7, 3, 0, 8, 0, 6, 0, 0, 6, 0, 0, 4, 2, 7, 0, 5, 4, 0, 0, 0, 5, 4, 0, 0, 8, 4, 2, 8, 0, 4, 4, 3};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 7:
                levelGrid = new int[]{6, 0, 4, 3, 4, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 8, 0, 6, 0, 3, 4, 0, 4, 0, 8, 0, 0, 5, 0, 0, 0, 0, 5, 0, 0, 7};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 8:
                levelGrid = new int[]{4, 6, 0, 7, 8, 4, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 4, 0, 0, 8, 0, 0, 0, 4, 3, 4, 0, 8, 7, 0, 3};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 9:
                levelGrid = new int[]{0, 4, 0, 0, 6, 0, 0, 0, 6, 0, 0, 4, 0, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 4, 0, 0, 4, 0, 0, 0, 5};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 10:
                levelGrid = new int[]{3, 0, 8, 4, 0, 4, 2, 0, 4, 0, 0, 0, 2, 0, 0, 4, 8, 2, 0, 0, 2, 0, 0, 2, 4, 0, 0, 0, 0, 5, 5, 0, 5, 4, 0, 4};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 11:
                levelGrid = new int[]{4, 0, 4, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 2, 7, 0, 5, 3, 0, 6, 7, 0, 8, 6, 0, 0, 0, 0, 0, 0, 2, 3, 4, 3, 4, 3};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 12:
                levelGrid = new int[]{4, 0, 4, 0, 4, 0, 0, 0, 0, 6, 0, 4, 0, 2, 7, 0, 5, 3, 0, 6, 7, 4, 8, 6, 0, 0, 0, 0, 0, 0, 2, 3, 4, 3, 4, 3};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 13:
                levelGrid = new int[]{6, 0, 0, 0, 4, 0, 2, 4, 0, 0, 0, 3, 4, 0, 7, 2, 0, 3, 0, 5, 4, 6, 0, 0, 0, 0, 8, 0, 4, 5, 2, 0, 2, 4, 2, 2};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 14:
                levelGrid = new int[]{2, 0, 2, 0, 4, 6, 0, 6, 4, 4, 0, 2, 4, 4, 2, 0, 0, 0, 4, 7, 0, 8, 4, 0, 2, 0, 6, 0, 4, 0, 3, 0, 2, 0, 4, 4};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 15:
                levelGrid = new int[]{2, 4, 0, 0, 0, 4, 3, 0, 8, 8, 6, 0, 5, 0, 5, 6, 7, 0, 4, 0, 5, 2, 0, 4, 0, 0, 0, 0, 0, 0, 5, 4, 0, 4, 0, 7};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 16:
                levelGrid = new int[]{6, 4, 4, 3, 3, 3, 2, 0, 0, 5, 3, 2, 0, 0, 0, 4, 4, 4, 0, 4, 0, 2, 0, 3, 2, 0, 4, 0, 0, 3, 2, 4, 0, 0, 0, 4};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 17:
                levelGrid = new int[]{4, 6, 3, 3, 6, 4, 0, 0, 6, 0, 0, 0, 0, 4, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 5, 0, 3, 0, 0, 5, 4, 8, 3, 3, 7, 4};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 18:
                levelGrid = new int[]{2, 8, 2, 7, 2, 7, 4, 2, 4, 2, 4, 2, 3, 2, 3, 2, 3, 2, 2, 4, 0, 4, 0, 4, 5, 3, 5, 3, 5, 3, 3, 4, 3, 4, 3, 4};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 19:
                levelGrid = new int[]{4, 0, 0, 0, 4, 3, 0, 6, 0, 0, 0, 0, 0, 0, 0, 8, 0, 6, 4, 0, 0, 4, 0, 2, 0, 5, 0, 0, 0, 0, 3, 8, 0, 0, 5, 4};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 20:
                levelGrid = new int[]{2, 0, 0, 2, 4, 6, 2, 0, 2, 4, 5, 0, 0, 2, 4, 5, 0, 4, 3, 4, 5, 0, 0, 0, 2, 5, 0, 0, 0, 7, 4, 5, 4, 4, 5, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 21:
                levelGrid = new int[]{8, 7, 4, 4, 10, 6, 10, 4, 0, 0, 4, 4, 4, 6, 2, 2, 0, 0, 4, 0, 2, 2, 0, 4, 0, 4, 0, 4, 4, 10, 5, 10, 4, 7, 0, 7};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 22:
                levelGrid = new int[]{6, 7, 2, 2, 4, 6, 4, 4, 4, 0, 7, 4, 4, 2, 2, 2, 0, 3, 8, 0, 4, 0, 4, 6, 0, 2, 2, 2, 0, 0, 5, 4, 3, 4, 0, 7};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 23:
                levelGrid = new int[]{2, 7, 8, 4, 4, 6, 4, 5, 0, 0, 0, 0, 4, 7, 5, 2, 2, 6, 2, 5, 2, 0, 0, 4, 8, 5, 0, 6, 7, 0, 5, 0, 4, 2, 4, 4};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 24:
                levelGrid = new int[]{2, 0, 0, 6, 0, 4, 4, 0, 0, 0, 0, 4, 2, 0, 0, 4, 6, 0, 2, 0, 0, 0, 4, 3, 4, 0, 0, 0, 0, 3, 2, 0, 0, 7, 0, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 25:
                levelGrid = new int[]{0, 0, 0, 4, 4, 0, 0, 0, 0, 10, 0, 0, 8, 0, 4, 0, 3, 0, 3, 3, 0, 0, 7, 4, 0, 0, 2, 9, 7, 0, 0, 0, 5, 0, 0, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 26:
                levelGrid = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 4, 10, 0, 0, 0, 0, 3, 10, 0, 0, 3, 0, 4, 10, 0, 4, 3, 0, 2, 0, 0, 0, 5, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 27:
                levelGrid = new int[]{10, 3, 3, 3, 2, 10, 0, 10, 9, 2, 10, 0, 0, 0, 10, 0, 0, 0, 0, 9, 0, 0, 0, 0, 3, 4, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 28:
                levelGrid = new int[]{0, 0, 0, 4, 4, 0, 0, 4, 2, 6, 0, 0, 0, 4, 3, 3, 0, 0, 0, 2, 2, 3, 0, 0, 4, 2, 5, 2, 0, 0, 0, 2, 9, 0, 7, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 29:
                levelGrid = new int[]{6, 0, 0, 0, 0, 7, 0, 0, 0, 0, 10, 0, 0, 0, 6, 3, 10, 4, 0, 2, 4, 2, 0, 4, 0, 3, 2, 5, 0, 0, 9, 3, 0, 5, 0, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 30:
                levelGrid = new int[]{9, 2, 4, 2, 2, 3, 3, 10, 2, 3, 2, 2, 10, 3, 2, 2, 2, 9, 2, 3, 2, 9, 2, 2, 9, 3, 4, 2, 4, 4, 4, 2, 3, 2, 10, 3};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 31:
                levelGrid = new int[]{2, 2, 2, 2, 2, 4, 2, 3, 2, 3, 2, 2, 3, 2, 9, 2, 3, 2, 2, 4, 10, 2, 2, 4, 3, 2, 2, 2, 2, 4, 4, 3, 4, 4, 2, 10};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 32:
                levelGrid = new int[]{4, 4, 3, 3, 3, 4, 3, 3, 3, 3, 1, 3, 4, 3, 3, 3, 2, 3, 3, 3, 3, 3, 1, 3, 4, 4, 3, 3, 3, 4, 0, 0, 0, 0, 0, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 33:
                levelGrid = new int[]{4, 0, 4, 0, 4, 0, 3, 0, 4, 0, 3, 0, 3, 0, 4, 0, 3, 0, 3, 0, 4, 0, 3, 0, 3, 0, 4, 0, 3, 0, 3, 2, 4, 2, 3, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 34:
                levelGrid = new int[]{3, 3, 3, 3, 3, 3, 3, 4, 0, 0, 4, 3, 3, 3, 4, 4, 2, 3, 3, 4, 0, 0, 4, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 35:
                levelGrid = new int[]{4, 3, 1, 4, 4, 0, 2, 4, 1, 1, 4, 2, 3, 0, 2, 4, 2, 2, 3, 3, 4, 4, 3, 0, 1, 0, 1, 1, 4, 4, 4, 0, 4, 4, 0, 0};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 36:
                levelGrid = new int[]{4, 1, 2, 4, 3, 0, 4, 0, 2, 4, 1, 4, 4, 4, 2, 1, 1, 0, 3, 3, 4, 3, 4, 0, 3, 3, 4, 0, 2, 4, 0, 0, 4, 3, 4, 0};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 37:
                levelGrid = new int[]{4, 3, 2, 0, 0, 4, 2, 3, 1, 1, 0, 2, 0, 3, 4, 4, 0, 3, 2, 4, 2, 3, 0, 3, 1, 3, 4, 2, 0, 3, 4, 1, 0, 3, 0, 1};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 38:
                levelGrid = new int[]{1, 2, 4, 3, 1, 0, 4, 4, 1, 3, 2, 0, 2, 0, 4, 4, 3, 4, 3, 4, 4, 0, 0, 0, 0, 3, 0, 1, 3, 4, 3, 0, 4, 2, 0, 0};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 39:
                levelGrid = new int[]{3, 1, 4, 0, 1, 4, 4, 3, 0, 3, 4, 0, 3, 4, 4, 3, 3, 4, 3, 2, 4, 3, 0, 0, 0, 2, 1, 3, 1, 4, 2, 4, 4, 2, 3, 0};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 40:
                levelGrid = new int[]{3, 1, 1, 4, 4, 4, 3, 3, 3, 0, 1, 3, 0, 1, 3, 3, 3, 0, 4, 4, 4, 2, 4, 0, 4, 1, 0, 4, 1, 0, 1, 0, 2, 3, 0, 2};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 41:
                levelGrid = new int[]{3, 2, 0, 4, 4, 0, 1, 3, 2, 3, 3, 1, 3, 0, 4, 3, 3, 2, 3, 3, 4, 3, 3, 3, 0, 0, 2, 3, 4, 3, 0, 0, 0, 0, 0, 0};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 42:
                levelGrid = new int[]{0, 0, 3, 4, 3, 4, 1, 3, 4, 0, 3, 4, 3, 4, 1, 3, 4, 0, 2, 4, 4, 1, 4, 0, 0, 4, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 43:
                levelGrid = new int[]{0, 1, 0, 4, 2, 0, 2, 1, 4, 3, 1, 0, 2, 2, 3, 3, 4, 0, 3, 3, 4, 1, 4, 0, 3, 2, 4, 2, 2, 0, 3, 4, 4, 2, 2, 0};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 44:
                levelGrid = new int[]{1, 1, 0, 4, 2, 2, 4, 1, 3, 2, 4, 1, 1, 4, 0, 4, 4, 2, 1, 4, 2, 0, 3, 0, 4, 3, 4, 4, 1, 3, 0, 0, 0, 0, 0, 0};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 45:
                levelGrid = new int[]{4, 2, 4, 4, 2, 0, 2, 1, 2, 4, 3, 3, 4, 2, 4, 0, 3, 4, 2, 0, 0, 0, 4, 1, 2, 3, 0, 4, 0, 4, 0, 0, 0, 0, 0, 0};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 46:
                levelGrid = new int[]{0, 1, 3, 1, 4, 3, 0, 4, 4, 1, 4, 2, 0, 4, 4, 1, 3, 1, 0, 2, 3, 3, 4, 2, 0, 2, 3, 4, 0, 4, 0, 4, 4, 4, 1, 4};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 47:
                levelGrid = new int[]{3, 1, 2, 4, 4, 0, 0, 3, 1, 3, 3, 0, 4, 1, 0, 4, 3, 0, 4, 4, 3, 4, 0, 0, 2, 2, 4, 2, 0, 0, 3, 3, 1, 0, 2, 0};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 48:
                levelGrid = new int[]{0, 2, 2, 3, 1, 3, 1, 4, 1, 2, 3, 3, 4, 4, 3, 1, 4, 1, 3, 3, 2, 0, 4, 3, 1, 4, 3, 4, 0, 3, 0, 0, 0, 0, 0, 0};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 49:
                levelGrid = new int[]{0, 3, 2, 3, 1, 4, 2, 4, 0, 4, 3, 4, 3, 0, 4, 1, 2, 4, 2, 1, 2, 4, 4, 4, 4, 2, 0, 3, 3, 4, 0, 0, 0, 0, 0, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 50:
                levelGrid = new int[]{0, 0, 0, 0, 0, 0, 3, 0, 4, 4, 1, 4, 0, 0, 4, 4, 2, 4, 2, 1, 2, 0, 2, 4, 3, 4, 1, 3, 1, 1, 0, 0, 2, 4, 0, 3};
                movesAllowed = 6; // Maximum 6 moves allowed
                break;
            case 51:
                levelGrid = new int[]{4, 0, 2, 4, 4, 3, 1, 4, 0, 3, 3, 2, 0, 3, 0, 3, 0, 3, 3, 2, 4, 2, 0, 3, 0, 2, 0, 4, 0, 3, 0, 0, 0, 0, 0, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 52:
                levelGrid = new int[]{0, 1, 0, 4, 1, 1, 0, 1, 4, 4, 3, 2, 0, 2, 1, 0, 2, 2, 0, 0, 4, 4, 4, 2, 0, 2, 3, 4, 2, 4, 0, 3, 0, 2, 4, 4};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 53:
                levelGrid = new int[]{4, 0, 1, 1, 4, 0, 0, 4, 2, 4, 4, 4, 0, 0, 1, 2, 3, 4, 2, 3, 4, 0, 4, 4, 3, 3, 1, 3, 3, 1, 0, 0, 0, 0, 0, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 54:
                levelGrid = new int[]{0, 0, 0, 0, 0, 0, 4, 2, 2, 2, 4, 0, 2, 4, 3, 2, 4, 2, 4, 1, 2, 4, 3, 0, 1, 3, 3, 1, 2, 1, 2, 4, 2, 0, 4, 4};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 55:
                levelGrid = new int[]{10, 6, 4, 3, 4, 3, 6, 2, 3, 4, 0, 3, 0, 2, 0, 4, 3, 1, 8, 1, 1, 4, 3, 2, 10, 0, 4, 3, 3, 1, 10, 1, 0, 1, 1, 3};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 56:
                levelGrid = new int[]{6, 6, 9, 4, 3, 3, 3, 10, 10, 7, 4, 2, 3, 7, 8, 5, 2, 5, 0, 3, 3, 3, 3, 4, 4, 2, 5, 6, 9, 7, 8, 2, 5, 5, 4, 10};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 57:
                levelGrid = new int[]{2, 2, 9, 0, 0, 0, 2, 3, 4, 4, 2, 0, 2, 3, 3, 0, 0, 0, 6, 10, 10, 10, 4, 0, 2, 9, 3, 0, 7, 0, 0, 0, 0, 0, 0, 0};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 58:
                levelGrid = new int[]{1, 2, 1, 2, 0, 1, 1, 1, 2, 3, 4, 0, 4, 3, 4, 4, 0, 3, 0, 2, 0, 4, 3, 0, 4, 1, 0, 3, 4, 1, 0, 0, 5, 0, 0, 5};
                movesAllowed = 6; // Maximum 6 moves allowed
                break;
            case 59:
                levelGrid = new int[]{0, 2, 1, 0, 0, 6, 3, 0, 2, 4, 4, 0, 4, 3, 1, 4, 3, 0, 0, 4, 4, 1, 4, 0, 2, 2, 2, 0, 1, 7, 3, 3, 1, 3, 4, 0};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 60:
                levelGrid = new int[]{4, 0, 3, 2, 1, 4, 1, 2, 4, 3, 4, 0, 0, 3, 0, 3, 0, 0, 1, 4, 4, 1, 4, 1, 1, 4, 2, 0, 2, 2, 0, 0, 0, 5, 0, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 61:
                levelGrid = new int[]{0, 1, 0, 2, 4, 1, 3, 4, 4, 4, 2, 3, 0, 4, 1, 4, 1, 2, 4, 3, 2, 4, 4, 3, 4, 2, 1, 1, 1, 4, 5, 0, 0, 0, 0, 5};
                movesAllowed = 1; // Only 1 move allowed
                break;
            case 62:
                levelGrid = new int[]{0, 0, 3, 0, 4, 0, 2, 4, 1, 1, 2, 0, 1, 3, 1, 0, 4, 0, 1, 4, 4, 1, 3, 0, 3, 4, 3, 1, 1, 0, 3, 4, 3, 3, 4, 0};
                movesAllowed = 5; // Maximum 5 moves allowed
                break;
            case 63:
                levelGrid = new int[]{2, 3, 4, 3, 0, 2, 0, 2, 0, 4, 2, 0, 0, 3, 0, 2, 2, 4, 3, 4, 2, 0, 2, 0, 2, 3, 0, 4, 9, 3, 3, 2, 0, 7, 0, 2};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 64:
                levelGrid = new int[]{3, 2, 0, 0, 0, 4, 2, 0, 3, 3, 3, 0, 3, 0, 4, 3, 4, 4, 10, 0, 10, 0, 3, 0, 4, 9, 4, 10, 3, 3, 4, 10, 4, 10, 4, 5};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 65:
                levelGrid = new int[]{3, 4, 4, 2, 0, 9, 4, 0, 3, 3, 3, 4, 2, 10, 2, 4, 3, 3, 9, 10, 10, 10, 10, 10, 10, 4, 4, 0, 0, 6, 4, 3, 3, 0, 0, 7};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 66:
                levelGrid = new int[]{3, 6, 0, 0, 7, 3, 0, 0, 0, 0, 0, 0, 4, 2, 9, 2, 0, 5, 0, 0, 6, 0, 4, 0, 3, 10, 8, 0, 0, 3, 0, 4, 0, 4, 5, 2};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 67:
                levelGrid = new int[]{4, 2, 7, 2, 0, 3, 2, 2, 2, 4, 3, 0, 3, 0, 3, 3, 4, 3, 10, 2, 5, 0, 2, 2, 4, 4, 2, 2, 3, 0, 9, 4, 2, 3, 0, 3};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 68:
                levelGrid = new int[]{3, 2, 0, 0, 2, 0, 1, 0, 3, 2, 2, 0, 3, 3, 2, 3, 2, 0, 4, 2, 4, 3, 3, 0, 4, 0, 3, 3, 1, 0, 4, 2, 4, 1, 4, 0};
                movesAllowed = 3; // Maximum 3 moves allowed
                break;
            case 69:
                levelGrid = new int[]{2, 1, 4, 2, 2, 0, 4, 4, 1, 0, 4, 3, 2, 4, 3, 3, 4, 4, 1, 1, 4, 2, 3, 3, 4, 2, 2, 4, 1, 1, 0, 0, 0, 0, 0, 0};
                movesAllowed = 2; // Maximum 2 moves allowed
                break;
            case 70:
                levelGrid = new int[]{4, 1, 2, 4, 2, 4, 4, 2, 4, 3, 4, 0, 2, 0, 2, 2, 0, 0, 2, 2, 0, 4, 0, 3, 3, 4, 4, 2, 0, 3, 0, 0, 0, 0, 0, 0};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 71:
                levelGrid = new int[]{4, 1, 2, 4, 2, 4, 4, 2, 4, 3, 4, 0, 2, 0, 2, 2, 0, 0, 2, 2, 0, 4, 0, 3, 3, 4, 4, 2, 0, 3, 0, 0, 0, 0, 0, 0};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 72:
                levelGrid = new int[]{3, 2, 3, 3, 2, 0, 0, 3, 2, 0, 1, 0, 3, 1, 4, 0, 3, 0, 0, 1, 3, 3, 3, 0, 4, 1, 3, 1, 4, 0, 0, 4, 3, 2, 3, 0};
                movesAllowed = 5; // Maximum 5 moves allowed
                break;
            case 73:
                levelGrid = new int[]{1, 4, 1, 2, 4, 2, 0, 4, 0, 3, 0, 2, 0, 3, 2, 3, 1, 0, 4, 0, 2, 4, 2, 4, 0, 2, 4, 0, 2, 4, 0, 0, 0, 0, 0, 0};
                movesAllowed = 4; // Maximum 4 moves allowed
                break;
            case 74:
                levelGrid = new int[]{2, 3, 3, 3, 1, 0, 1, 0, 0, 4, 1, 0, 1, 0, 3, 3, 4, 0, 3, 3, 0, 4, 4, 0, 1, 3, 0, 4, 2, 0, 1, 3, 3, 1, 0, 0};
                movesAllowed = 5; // Maximum 5 moves allowed
                break;
            default:
                break;
        }
        flipLevelGrid();
    }

    /**
     * Handle navigation and selection in the main menu and the language menu.
     *
     * @param direction 0=up, 1=left, 2=right, 3=down, 4=select
     */
    private void menuAction(int direction) {
        // Up, left, right and down move around the cross of indexes 1 (top), 3 (left), 4 (centre),
        // 5 (right) and 7 (bottom), wrapping at the ends; select runs the button's action. The
        // language screen uses the same moves but handles selection in handleKey.
        switch (direction) {
            case 0: // Navigate up
                // Up: left, centre and right jump straight to the top, the top wraps to the
                // bottom, and the bottom goes to the centre.
                switch (selectedButton) {
                    case 1:
                        selectedButton = 7;
                        return;
                    case 3:
                        selectedButton = 1;
                        return;
                    case 4:
                        selectedButton = 1;
                        return;
                    case 5:
                        selectedButton = 1;
                        return;
                    case 7:
                        selectedButton = 4;
                        return;
                    default:
                        return;
                }
            case 1: // Navigate left
                // Left: centre to left, right to centre, left wraps to right; top and bottom jump
                // to the left cell.
                switch (selectedButton) {
                    case 1:
                        selectedButton = 3;
                        return;
                    case 3:
                        selectedButton = 5;
                        return;
                    case 4:
                        selectedButton = 3;
                        return;
                    case 5:
                        selectedButton = 4;
                        return;
                    case 7:
                        selectedButton = 3;
                        return;
                    default:
                        return;
                }
            case 2: // Navigate right
                // Right mirrors left: left to centre, centre to right, right wraps to left; top
                // and bottom jump to the right cell.
                switch (selectedButton) {
                    case 1:
                        selectedButton = 5;
                        return;
                    case 3:
                        selectedButton = 4;
                        return;
                    case 4:
                        selectedButton = 5;
                        return;
                    case 5:
                        selectedButton = 3;
                        return;
                    case 7:
                        selectedButton = 5;
                        return;
                    default:
                        return;
                }
            case 3: // Navigate down
                // Down: left, centre and right go to the bottom, the bottom wraps to the top, and
                // the top goes to the centre.
                switch (selectedButton) {
                    case 1:
                        selectedButton = 4;
                        return;
                    case 3:
                        selectedButton = 7;
                        return;
                    case 4:
                        selectedButton = 7;
                        return;
                    case 5:
                        selectedButton = 7;
                        return;
                    case 7:
                        selectedButton = 1;
                        return;
                    default:
                        return;
                }
            case 4: // Select current button
                switch (selectedButton) {
                    case 1: // Help button
                        // Help starts at the top of its text; panelPad is half the bar height, and
                        // textPanelH is rounded down to whole window tiles.
                        scrollOffset = 0; // Reset scroll position
                        panelPad = listUpHMenu >> 1;
                        textTop = listUpHMenu + panelPad; // Panel top Y
                        textPanelH = snapToCell(ScreenSize.height - listUpHMenu - listDownHMenu - (panelPad << 1)); // Panel height
                        // The viewport also leaves room for the row of scroll arrows drawn under
                        // the text.
                        textVisibleH = textPanelH - (textPadding << 1) - arrowSpriteH; // Visible text area height
                        String helpText = levelStrings.get("INST_TXT") + " \n \n " + levelStrings.get("ABOUT_TXT");
                        textWrapper.clear();
                        textWrapper.font = smallFont;
                        textWrapper.centered = false;
                        // Wrap width is the screen minus the panel inset and the text padding on
                        // both sides; e.g. 240 px, a 15 px inset and 10 px padding give 190 px.
                        textLines = textWrapper.wrap(helpText, ScreenSize.width - (textPadding << 1) - (panelPad << 1));
                        // Scroll height is the wrapped line count less two, times mainFont's line
                        // height; paint state 4 draws arrows and run scrolls only when it exceeds
                        // textVisibleH.
                        textHeight = (textLines.size() - 2) * mainFont.lineHeight(); // Total scrollable text height
                        screenState = 4; // Show help screen
                        return;
                    case 3: // Toggle sound on/off
                        toggleSound();
                        return;
                    case 4: // Play: open level select
                        // The loading panel is shown first, then openLevelSelect loads its images.
                        enterLoading();
                        openLevelSelect();
                        return;
                    case 5: // About info
                        // About is built like help but centred and without an arrow row.
                        scrollOffset = 0;
                        panelPad = listUpHMenu >> 1;
                        textTop = listUpHMenu + panelPad; // Panel top Y
                        textPanelH = snapToCell(ScreenSize.height - listUpHMenu - listDownHMenu - (panelPad << 1)); // Panel height
                        textVisibleH = textPanelH - (textPadding << 1); // Visible text area height
                        // Name, version and description come from the MIDlet instance.
                        String aboutText = MainMidlet.instance.name + ", V" + MainMidlet.instance.version + "\n \n " + MainMidlet.instance.description;
                        textWrapper.clear();
                        textWrapper.font = smallFont;
                        textWrapper.centered = true;
                        textLines = textWrapper.wrap(aboutText, ScreenSize.width - (textPadding << 1) - (panelPad << 1));
                        textHeight = (textLines.size() - 2) * mainFont.lineHeight(); // Total scrollable text height
                        // Short text shrinks the panel to its content plus padding and centres it
                        // vertically; e.g. 60 px of text with 10 px padding gives an 80 px panel
                        // at (320 - 80) >> 1 = 120 on a 320 px screen.
                        if (textHeight < textPanelH) {
                            textPanelH = textHeight + (textPadding << 1);
                            textTop = ScreenSize.height - textPanelH >> 1;
                        }
                        screenState = 11; // Show about screen
                        return;

                    case 7: // Exit confirmation
                        // Quitting asks first; the left soft key in state 15 ends the MIDlet.
                        screenState = 15;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Spawn a particle at the given position with the given direction.
     *
     * @param x Pixel X position to spawn from
     * @param y Pixel Y position to spawn from
     * @param direction 0=up, 1=down, 2=left, 3=right
     */
    private void spawnParticle(int x, int y, int direction) {
        // Takes the first free slot in index order; the loop ends by moving idx past the end.
        int slot = -9999;
        for (int idx = 0; idx < particleCount; idx++) { // Find empty slot in particle pool
            if (particleX[idx] == -9999) {
                slot = idx;
                idx = particleCount; // Exit loop once a slot is found
            }
        }
        // With all 120 slots in flight the request is dropped without notice.
        if (slot != -9999) {
            particleX[slot] = x;
            particleY[slot] = y;
            // Directions 0 to 3 are up, down, left and right; screen Y grows downward, so up is a
            // negative DY.
            switch (direction) {
                case 0:
                    particleDX[slot] = 0;
                    particleDY[slot] = -particleSpeed;
                    return;
                case 1:
                    particleDX[slot] = 0;
                    particleDY[slot] = particleSpeed;
                    return;
                case 2:
                    particleDX[slot] = -particleSpeed;
                    particleDY[slot] = 0;
                    return;
                case 3:
                    particleDX[slot] = particleSpeed;
                    particleDY[slot] = 0;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Update particle positions, check collision with board cells, and hit the cells they reach.
     */
    private void updateParticles() {
        // Moves each live projectile one step, finds the first occupied cell whose hit window
        // contains it, hits that cell unless it is a barrier and frees the projectile; projectiles
        // that leave the screen are freed too.
        for (int i = 0; i < particleCount; i++) {
            if (particleX[i] != -9999) { // Active particle slot
                particleX[i] += particleDX[i]; // Update position based on velocity
                particleY[i] += particleDY[i];
                int hitIndex = -9999;
                for (int j = 0; j < cellCount; j++) { // Check collision with all occupied cells
                    if (levelGrid[j] > 0) { // Skip empty cells
                        // Cell centre in the same coordinates as projectiles: X without boardLeft,
                        // Y with boardTop.
                        int cellX = j % gridSize * tileSprite.getWidth() + (tileSprite.getWidth() >> 1);
                        int cellY = j / gridSize * tileSprite.getHeight() + (tileSprite.getHeight() >> 1) + boardTop;
                        int dx = Math.abs(cellX - particleX[i]);
                        int dy = Math.abs(cellY - particleY[i]);
                        // Shifts bind after addition, so the windows are ((tileW >> 2) +
                        // particleSize) >> 1 across and (tileH + particleSize) >> 1 down; e.g. 36
                        // px tiles and an 8 px projectile give under 8 px horizontally and under
                        // 22 px vertically from the centre.
                        if (dx < (tileSprite.getWidth() >> 2) + particleSize >> 1 && dy < tileSprite.getHeight() + particleSize >> 1) {
                            hitIndex = j;
                            j = cellCount; // Exit inner loop once a hit is found
                        }
                    }
                }
                // Cells are scanned in index order and the scan stops at the first hit, so where
                // two windows overlap the lower index wins.
                if (hitIndex != -9999) { // Collision occurred with cell
                    // A barrier absorbs the projectile: the projectile is freed and the barrier
                    // stays.
                    if (levelGrid[hitIndex] != tileBarrier) { // Barriers can't be hit
                        hitCell(hitIndex);
                    }
                    // Freed after hitCell, so the checkLevelComplete inside removeParticle sees
                    // the board already updated.
                    removeParticle(i); // Destroy particle on collision
                }
            }
            // Free slots hold -9999, which is below -particleSize, so this branch also runs for
            // every free slot on each call and calls checkLevelComplete each time.
            if (particleX[i] < -particleSize || particleX[i] > ScreenSize.width + particleSize) {
                removeParticle(i); // Remove particles that exit horizontal bounds
            }
            if (particleY[i] < -particleSize || particleY[i] > ScreenSize.height + particleSize) {
                removeParticle(i); // Remove particles that exit vertical bounds
            }
        }
    }

    /**
     * Mark a particle slot as inactive and check whether the level is lost.
     *
     * @param slot The particle slot index to remove
     */
    private void removeParticle(int slot) {
        // All four arrays are reset, but particleX = -9999 is what marks the slot free; the loss
        // check follows because removing the last projectile can decide the level.
        particleX[slot] = -9999;
        particleY[slot] = -9999;
        particleDX[slot] = -9999;
        particleDY[slot] = -9999;
        checkLevelComplete();
    }

    /**
     * Resets per-attempt effects: a fresh mark array with no explosions, and every projectile slot
     * free. Used when a level starts and when the board is left.
     */
    private void clearBoard() {
        cellMarks = new int[cellCount]; // Reset explosion-mark array
        for (int i = 0; i < cellCount; i++) {
            cellMarks[i] = -9999; // -9999 = no active explosion mark at this cell
        }
        for (int i = 0; i < particleCount; i++) {
            particleX[i] = -9999;
        }
    }

    /**
     * Hit a specific cell on the board — advances the tile or triggers it.
     *
     * @param cellIndex The cell to hit
     */
    private void hitCell(int cellIndex) {
        // Empty cells ignore hits. A trigger (bear stage 4, arrow, bomb) fires and is cleared,
        // bear stages and value 1 step up by one, and barriers stay unchanged; an explosion mark
        // starts on the hit cell unless it is a barrier.
        if (levelGrid[cellIndex] != 0) {
            // A hit cell stops its idle wobble, since its tile is about to change.
            if (hoveredCell == cellIndex) {
                hoveredCell = -9999; // Reset animation before clearing
            }
            boolean isObject = levelGrid[cellIndex] == tileArrowB || levelGrid[cellIndex] == tileArrowC || levelGrid[cellIndex] == tileArrowD || levelGrid[cellIndex] == tileBomb || levelGrid[cellIndex] == tileBear3 || levelGrid[cellIndex] == tileArrowA;
            if (isObject) { // Triggering tile — it fires and disappears
                // Cell centre in projectile coordinates, so projectiles start on the firing tile;
                // that tile is cleared in this same call, before the next updateParticles, so they
                // do not hit it.
                int pixelX = cellIndex % gridSize * tileSprite.getWidth() + (tileSprite.getWidth() >> 1);
                int pixelY = cellIndex / gridSize * tileSprite.getHeight() + (tileSprite.getHeight() >> 1) + boardTop;
                // A stage 4 bear fires one projectile in each of the four directions.
                if (levelGrid[cellIndex] == tileBear3) { // 4-way spawn
                    spawnParticle(pixelX, pixelY, 0); // Up
                    spawnParticle(pixelX, pixelY, 1); // Down
                    spawnParticle(pixelX, pixelY, 2); // Left
                    spawnParticle(pixelX, pixelY, 3); // Right
                } else if (levelGrid[cellIndex] == tileArrowA) {
                    spawnParticle(pixelX, pixelY, 0);
                } else if (levelGrid[cellIndex] == tileArrowB) {
                    spawnParticle(pixelX, pixelY, 1);
                } else if (levelGrid[cellIndex] == tileArrowC) {
                    spawnParticle(pixelX, pixelY, 2);
                } else if (levelGrid[cellIndex] == tileArrowD) {
                    spawnParticle(pixelX, pixelY, 3);
                } else if (levelGrid[cellIndex] == tileBomb) { // Hit all 8 neighbours
                    // Each of up to eight neighbours gets a full hitCell, so bears advance, other
                    // triggers fire in turn and empty cells just show an explosion; the bomb cell
                    // itself is cleared only after all of them.
                    int col = cellIndex % gridSize;
                    int row = cellIndex / gridSize;
                    // Edge checks skip neighbours off the board; e.g. index 5 (row 0, column 5)
                    // hits only 4, 11 and 10.
                    if (col > 0) {
                        hitCell(cellIndex - 1);
                        // The mark is set after the hit, so the neighbour's explosion restarts at
                        // frame 0 even when hitCell already marked it.
                        cellMarks[cellIndex - 1] = 0; // Mark explosion
                    }
                    if (row > 0) {
                        hitCell(cellIndex - gridSize);
                        cellMarks[cellIndex - gridSize] = 0;
                    }
                    if (col < gridSize - 1) {
                        hitCell(cellIndex + 1);
                        cellMarks[cellIndex + 1] = 0;
                    }
                    if (row < gridSize - 1) {
                        hitCell(cellIndex + gridSize);
                        cellMarks[cellIndex + gridSize] = 0;
                    }
                    if (col > 0 && row > 0) {
                        hitCell(cellIndex - gridSize - 1);
                        cellMarks[cellIndex - gridSize - 1] = 0;
                    }
                    if (col > 0 && row < gridSize - 1) {
                        hitCell(cellIndex + gridSize - 1);
                        cellMarks[cellIndex + gridSize - 1] = 0;
                    }
                    if (col < gridSize - 1 && row > 0) {
                        hitCell(cellIndex - gridSize + 1);
                        cellMarks[cellIndex - gridSize + 1] = 0;
                    }
                    if (col < gridSize - 1 && row < gridSize - 1) {
                        hitCell(cellIndex + gridSize + 1);
                        cellMarks[cellIndex + gridSize + 1] = 0;
                    }
                }
                levelGrid[cellIndex] = 0; // Clear the object
                // The board counts as cleared when only empty cells and barriers remain.
                boolean boardCleared = true;
                for (int i = 0; i < cellCount; i++) {
                    if (levelGrid[i] != 0 && levelGrid[i] != tileBarrier) {
                        boardCleared = false;
                        i = cellCount;
                    }
                }
                if (boardCleared) {
                    // Projectiles and explosions get 12 frames before run awards stars and shows
                    // the complete dialog.
                    completeTimer = 12; // Start level-complete countdown
                }
                cellMarks[cellIndex] = 0;
            } else if (levelGrid[cellIndex] != tileBarrier) {
                // Non-triggering tiles step up by one: 1 to 2, 2 to 3, 3 to 4; a stage 4 bear then
                // fires on its next hit.
                levelGrid[cellIndex]++; // Advance object through the chain
                cellMarks[cellIndex] = 0;
            }
            // Runs for every non-empty hit, so a final move that only advances a bear is judged at
            // once.
            checkLevelComplete();
        }
    }

    /**
     * Transition to the level select (paged) screen.
     */
    private void openLevelSelect() {
        // Starts the "B" sound when it is enabled, then sets up page 0 of the level pages.
        if (SoundManager.isOn("B")) {
            soundManager.play("B");
        }
        // Counts are refreshed on each opening, so stars won since the last visit show up.
        starCounts = new int[3];       // Star counts per page
        starCounts[0] = countStars(0);
        starCounts[1] = countStars(1);
        starCounts[2] = countStars(2);
        // The view snaps back to page 0 with no scroll in progress.
        scrollPixel = 0;
        scrollVelocity = 0;
        pageIndex = 0;
        // Must run before the sizes below are read from marksSprite and stripImage.
        loadLevelSelectImages();
        // Panels start half a tile below boardTop and are four tiles wide and five tall.
        levelPanelY = boardTop + (tileH >> 1);
        starPanelW = tileW << 2;
        starPanelH = tileH * 5;
        starSpriteW = marksSprite.getWidth();
        starSpriteH = marksSprite.getHeight();
        starImgW = stripImage.getWidth();
        starImgH = stripImage.getHeight();
        // Free panel height after the mark and the strip, split in five; e.g. a 180 px panel with
        // an 80 px mark and a 30 px strip gives 14 px, and the mark row starts two gaps below the
        // panel top.
        starRowGap = (starPanelH - starSpriteH - starImgH) / 5;
        starRowY = levelPanelY + (starRowGap << 1);
        screenState = 5;
    }

    /**
     * Count the number of levels on a page that have stars.
     *
     * @param pageNum The page number (0-2)
     * @return Number of levels with stars on that page
     */
    private int countStars(int pageNum) {
        // Counts levels on the page with a positive entry; locked (-9999) and unlocked zero-star
        // levels are not counted.
        int count = 0;
        for (int i = 0; i < 25; i++) {
            if (levelStars[pageNum * 25 + i] != -9999 && levelStars[pageNum * 25 + i] > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Prepare the lost-progress warning text.
     */
    private void showLostProgress() {
        // Sets up the warning text only; callers choose state 16 (restart) or 17 (leave to the
        // menu) right after.
        scrollOffset = 0; // Reset scroll position
        panelPad = listUpHMenu >> 1;
        textTop = listUpHMenu + panelPad; // Scroll area top Y
        textPanelH = snapToCell(ScreenSize.height - listUpHMenu - listDownHMenu - (panelPad << 1)); // Panel height
        textVisibleH = textPanelH - (textPadding << 1); // Viewport height for text
        String text = levelStrings.get("LOST_PROGRESS");

        // Create and store wrapped text lines for scrolling display
        textWrapper.clear();
        textWrapper.font = smallFont;
        textWrapper.centered = true;
        textLines = textWrapper.wrap(text, ScreenSize.width - (textPadding << 1) - (panelPad << 1));
        textHeight = (textLines.size() - 2) * mainFont.lineHeight();
        // A short warning shrinks the panel to the text and centres it, as on the about screen.
        if (textHeight < textPanelH) {
            textPanelH = textHeight + (textPadding << 1);
            textTop = (ScreenSize.height - textPanelH) >> 1;
        }
    }

    /**
     * Load the level-select images if not already loaded.
     */
    private void loadLevelSelectImages() {
        // marksSprite serves as the loaded flag for the whole set; startLevel clears it, so a
        // return to the level screens reloads them.
        if (marksSprite == null) {
            marksSprite = loadSprite("/lvl-znacky-spr.png", 4, 1);
            cellBg = loadSprite("/lvl-back.png", 1, 1);
            cellBgSel = loadSprite("/lvl-back2.png", 1, 1);
            starsSprite = loadSprite("/smallmenustars.png", 2, 1);
            arrowSprite = loadSprite("/button-sipky.png", 1, 1);
            arrowW = arrowSprite.getWidth();
            blockedImg = loadImage("/kladkasmall.png");
            stripImage = loadImage("/lvl-stuha.png");
        }
    }

    /**
     * Clears the in-game image set to free memory while away from the board; because
     * explosionSprite becomes null, the next startLevel loads the set again.
     */
    private void releaseLevelImages() {
        explosionSprite = null;
        barrierSprite = null;
        particleSprite = null;
        bear1Sprite = null;
        bear2Sprite = null;
        bear3Sprite = null;
        boardArrowSprite = null;
        bombSprite = null;
        levelNumberPanelImg = null;
        flaskPanelImg = null;
        flaskSprite = null;
        listUpImg = null;
        listDownImg = null;
        cursorSprite = null;
        completeImg = null;
        knotSprite = null;
        completeText = null;
        failedText = null;
        System.gc();
    }

    /**
     * Load the top and bottom bars and compute the board position.
     */
    private void loadMenuImages() {
        // Loads both bars and fixes boardTop, which the later board, level page and level grid
        // layouts build on.
        listUpImgMenu = loadImage("/lista-up.png");
        listDownImgMenu = loadImage("/lista-down.png");
        listUpHMenu = listUpImgMenu.getHeight();
        listDownHMenu = listDownImgMenu.getHeight();
        boardTop = listUpHMenu; // Board starts below the top bar
        // The board moves down by whole tiles only when at least two spare tile rows fit; e.g.
        // with 30 px bars and 36 px tiles, 400 px leaves 124 px, 124 / 36 = 3 rows, so boardTop
        // grows by 36 to 66, while 320 px leaves 44 px and no shift.
        if (((ScreenSize.height - listUpHMenu - listDownHMenu - (gridSize * tileH)) / tileH) > 1) { // Center the board vertically when there's room
            boardTop += ((ScreenSize.height - listUpHMenu - listDownHMenu - (gridSize * tileH)) / tileH / 2) * tileH;
        }
        // Margin that centres soft keys vertically in the bottom bar; e.g. a 40 px bar and a 30 px
        // button give 5.
        buttonMarginY = listDownHMenu - buttonSpriteH >> 1; // Center soft-key buttons in the bottom bar
    }

    /**
     * Draw a single menu button at (x, y) with the given icon frame.
     *
     * @param x X screen position
     * @param y Y screen position
     * @param frame Icon frame index
     * @param selected Whether this button is currently selected
     * @param g Graphics context for drawing
     */
    private void drawMenuButton(int x, int y, int frame, boolean selected, Graphics g) {
        // The background image marks selection, and the icon frame is centred on top of it.
        if (selected) {
            g.drawImage(buttonBgA, x, y, 0);
        } else {
            g.drawImage(buttonBgB, x, y, 0);
        }
        iconSprite.setFrame(frame);
        iconSprite.setPosition(x + (buttonW - iconW >> 1), y + (buttonH - iconH >> 1));
        iconSprite.paint(g);
    }

    /**
     * Draw a bordered panel built from the 3x3 frames of windowSprite,
     * grown to whole tiles and centered on the requested rectangle.
     *
     * @param x Left edge
     * @param y Top edge
     * @param width Panel width in pixels
     * @param height Panel height in pixels
     * @param g Graphics context
     */
    private void drawWindow(int x, int y, int width, int height, Graphics g) {
        // One tile more than fits is always used, and the result is centred on the requested box;
        // e.g. width 100 with 16 px tiles gives 7 columns, 112 px wide, starting 6 px left of x.
        int cols = (width / windowW) + 1;
        int rows = (height / windowH) + 1;
        int offsetX = ((cols * windowW) - width) >> 1;
        int offsetY = ((rows * windowH) - height) >> 1;
        int totalW = cols * windowW;
        int totalH = rows * windowH;
        int originX = x - offsetX;
        int originY = y - offsetY;

        // Corners first, then edges and fill. With fewer than three tiles on an axis the corners
        // cover the panel and no edge or fill tiles are drawn along that axis.
        windowSprite.setFrame(0); // Top-left corner
        windowSprite.setPosition(originX, originY);
        windowSprite.paint(g);

        windowSprite.setFrame(2); // Top-right corner
        windowSprite.setPosition(originX + totalW - windowW, originY);
        windowSprite.paint(g);

        windowSprite.setFrame(6); // Bottom-left corner
        windowSprite.setPosition(originX, originY + totalH - windowH);
        windowSprite.paint(g);

        windowSprite.setFrame(8); // Bottom-right corner
        windowSprite.setPosition(originX + totalW - windowW, originY + totalH - windowH);
        windowSprite.paint(g);

        for (int col = 1; col < cols - 1; col++) { // Top and bottom edges
            windowSprite.setFrame(1);
            windowSprite.setPosition(originX + col * windowW, originY);
            windowSprite.paint(g);
            windowSprite.setFrame(7);
            windowSprite.setPosition(originX + col * windowW, originY + totalH - windowH);
            windowSprite.paint(g);
        }

        for (int row = 1; row < rows - 1; row++) { // Left and right edges
            windowSprite.setFrame(3);
            windowSprite.setPosition(originX, originY + row * windowH);
            windowSprite.paint(g);
            windowSprite.setFrame(5);
            windowSprite.setPosition(originX + totalW - windowW, originY + row * windowH);
            windowSprite.paint(g);

            for (int col = 1; col < cols - 1; col++) { // Center fill
                windowSprite.setFrame(4);
                windowSprite.setPosition(originX + col * windowW, originY + row * windowH);
                windowSprite.paint(g);
            }
        }
    }

    /**
     * Draw a bordered panel centered horizontally on the screen.
     *
     * @param y Y position of top edge
     * @param width Panel width in pixels
     * @param height Panel height in pixels
     * @param g Graphics context
     */
    private void drawPanel(int y, int width, int height, Graphics g) {
        // Centres horizontally only; y is used as given.
        drawWindow(ScreenSize.width - width >> 1, y, width, height, g);
    }

    /**
     * Draw a panel centered on the screen with an optional centered text line.
     *
     * @param panelW Panel width in pixels
     * @param panelH Panel height in pixels
     * @param text Text to draw (or null to just draw the panel)
     * @param g Graphics context
     */
    private void drawTextPanel(int panelW, int panelH, String text, Graphics g) {
        // Centres the panel on the screen; the text, if given, is centred on both axes inside it.
        drawWindow(ScreenSize.width - panelW >> 1, ScreenSize.height - panelH >> 1, panelW, panelH, g);
        if (text != null) {
            int textY = (ScreenSize.height - panelH >> 1) + (panelH - mainFont.lineHeight() >> 1);
            mainFont.drawText(g, ScreenSize.width - mainFont.textWidth(text) >> 1, textY, text);
        }
    }

    /**
     * Round a pixel value down to a multiple of the window tile height.
     *
     * @param value Pixel value to snap
     * @return Largest multiple of windowH not above value
     */
    private int snapToCell(int value) {
        // E.g. 250 with 16 px tiles gives 240; values under one tile give 0.
        return value / windowH * windowH;
    }

    /**
     * Acts only after hideNotify. It sets resumeFlag so the next key or pointer press schedules
     * the music, which hideNotify stopped.
     */
    protected final void showNotify() {
        if (!paintEnabled) {
            resumeFlag = true;
            hiddenFlag = false;
            paintEnabled = true;
        }
    }

    /**
     * hiddenFlag keeps repeated calls (from the platform, from paint on rotation and from the
     * stall check in run) from acting twice. During play the game moves to the pause menu.
     */
    protected final void hideNotify() {
        if (!hiddenFlag) {
            MainMidlet.soundManager.stopAll();
            if (screenState == 7) {
                openPauseMenu();
            }
            hiddenFlag = true;
            paintEnabled = false;
        }
    }

    /**
     * Toggle sound on/off and update the sound button icons.
     */
    private void toggleSound() {
        // Changes the icon in the main menu grid (index 3) and in the pause column (index 2)
        // together. Turning off stops all sounds at once; turning on schedules the music 15 frames
        // later instead of starting it here.
        if (soundOn) { // Sound currently on — turn off
            soundOn = false;
            menuIcons[3] = btnSoundMenu;
            pauseIcons[2] = btnSoundMenu;
            MainMidlet.soundManager.stopAll(); // Stop all sounds immediately
            return;
        }
        // Sound currently off — turn on
        soundOn = true;
        // The run loop starts the music when this reaches 0.
        pendingTimer = 15; // Start the music after a short delay
        menuIcons[3] = btnSoundOff;
        pauseIcons[2] = btnSoundOff;
    }

    /**
     * Draw the top bar with logo and stripes, then the bottom bar.
     */
    private void drawBackground(Graphics g) {
        // Nothing is drawn before loadMenuImages has run; the logo is centred in the top bar.
        if (listUpImgMenu != null) {
            g.drawImage(listUpImgMenu, 0, 0, 0);
            g.drawImage(upLogo, ScreenSize.width >> 1, listUpHMenu >> 1, Graphics.HCENTER | Graphics.VCENTER);
            // Stripes are laid from each outer margin toward the logo, mirrored left and right.
            for (int i = 0; i < stripeCount; i++) { // Stripes on both sides of the logo
                g.drawImage(stripeImg, stripeOffsetX + i * stripeW, 0, 0);
                g.drawImage(stripeImg, ScreenSize.width - stripeOffsetX - ((i + 1) * stripeW), 0, 0);
            }
            drawBottomBar(g); // Draw bottom bar
        }
    }

    /**
     * Draw the bottom bar (lista-down.png) at the bottom of the screen.
     */
    private void drawBottomBar(Graphics g) {
        // Anchored to the bottom edge using the image's own height.
        if (listDownImgMenu != null) {
            g.drawImage(listDownImgMenu, 0, ScreenSize.height - listDownImgMenu.getHeight(), 0);
        }
    }

    /**
     * Draw the checkerboard tile background for the current board.
     */
    private void drawTiles(Graphics g) {
        // The whole screen is filled first so that areas outside the tile rows have a solid
        // colour.
        g.setColor(2523690);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        // Rows from boardTop to the bottom, counted with tileW plus one extra, and row -1 above
        // the board; e.g. 320 px, boardTop 30 and 36 px tiles give 290 / 36 + 1 = 9 rows, 0 to 8.
        int rows = ((ScreenSize.height - boardTop) / tileW) + 1;
        for (int row = -1; row < rows; row++) {
            // Side columns are drawn outward from the board on each row, and their frame formulas
            // keep the checkerboard continuous; e.g. at row 0 the column just left of the board
            // gets frame 1 while board column 0 gets frame 0.
            if (boardLeft > 0) { // Fill the space left and right of the board
                int cols = (boardLeft / tileW) + 1;
                for (int col = 0; col < cols; col++) {
                    tileSprite2.setFrame((Math.abs(row) + col + 1) % 2);
                    tileSprite2.setPosition(boardLeft - ((col + 1) * tileW), boardTop + row * tileH);
                    tileSprite2.paint(g);
                    tileSprite2.setFrame((Math.abs(row) + col) % 2);
                    tileSprite2.setPosition(boardLeft + (gridSize * tileW) + (col * tileW), boardTop + row * tileH);
                    tileSprite2.paint(g);
                }
            }
            for (int col = 0; col < tilesPerRow; col++) {
                // Row -1 uses tileSprite2; Math.abs turns the negative remainder into a valid
                // frame, e.g. (0 - 1) % 2 = -1 becomes 1.
                if (row < 0) { // Row above the board
                    if (tileSprite2 != null) {
                        tileSprite2.setFrame(Math.abs((col + row) % 2));
                        tileSprite2.setPosition((col * tileW) + boardLeft, boardTop + (row * tileH));
                        tileSprite2.paint(g);
                    }
                } else if (row < tilesPerRow) { // Rows 0-5 use the board tile set
                    tileSprite.setFrame((col + row) % 2);
                    tileSprite.setPosition((col * tileW) + boardLeft, boardTop + (row * tileH));
                    tileSprite.paint(g);
                } else if (tileSprite2 != null) {
                    // Rows below the board continue with the outer tiles.
                    tileSprite2.setFrame((col + row) % 2);
                    tileSprite2.setPosition((col * tileW) + boardLeft, boardTop + (row * tileH));
                    tileSprite2.paint(g);
                }
            }
        }
    }

    /**
     * Draw the left soft-key button.
     *
     * @param frame Sprite frame to draw
     * @param g Graphics context
     */
    private void drawLeftButton(int frame, Graphics g) {
        // Placed buttonMarginY in from the left and bottom edges.
        if (frame != btnClose) {
            buttonSprite.setFrame(frame);
            buttonSprite.setPosition(buttonMarginY, ScreenSize.height - buttonSpriteH - buttonMarginY);
            buttonSprite.paint(g);
        } else {
            // btnClose stands for no button here, and the corner cover is drawn instead.
            g.drawImage(noButtonLeft, 0, ScreenSize.height, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Draw the right soft-key button.
     *
     * @param frame Sprite frame to draw
     * @param g Graphics context
     */
    private void drawRightButton(int frame, Graphics g) {
        // Mirror of drawLeftButton, placed buttonMarginY in from the right and bottom edges.
        if (frame != btnClose) {
            buttonSprite.setFrame(frame);
            buttonSprite.setPosition(ScreenSize.width - buttonSpriteW - buttonMarginY, ScreenSize.height - buttonSpriteH - buttonMarginY);
            buttonSprite.paint(g);
        } else {
            g.drawImage(noButtonRight, ScreenSize.width, ScreenSize.height, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /** Main paint dispatcher: renders the appropriate screen based on screenState. */
    public final synchronized void paint(Graphics g) {
        // The size is re-read on each paint, so orientation changes are caught before anything is
        // drawn.
        updateScreenSize();
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height); // Full-screen paint region
        // More than 3 px wider than tall counts as landscape; e.g. 320x240 is landscape while
        // 240x240 is not. Entering landscape runs hideNotify, which pauses play, and returning
        // runs showNotify.
        if (ScreenSize.width - 3 > ScreenSize.height) {
            if (!landscape) {
                hideNotify();
            }
            landscape = true;
        } else {
            if (landscape) {
                showNotify();
            }
            landscape = false;
        }
        // Each case draws one screen from the state set by run or handleKey; text and layout
        // values were prepared by the code that switched the state.
        if (!landscape) {
            switch (screenState) {
                case 0: // Splash logo screen
                    g.setColor(0);
                    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                    // The logo is centred on black.
                    g.drawImage(splashImage, ScreenSize.width - splashImage.getWidth() >> 1, ScreenSize.height - splashImage.getHeight() >> 1, 0);
                    break;
                case 1: // Enable sounds question
                    drawTiles(g);
                    drawBackground(g);
                    drawLeftButton(btnRetry, g);
                    drawRightButton(btnNext, g);
                    // The panel is as wide as the padded prompt and four lines tall.
                    drawTextPanel(mainFont.textWidth(startText), mainFont.lineHeight() << 2, startText, g);
                    break;
                case 2: // Intro screen
                    // A missing intro image zeroes splashDelay so run leaves the intro on its next
                    // frame.
                    if (introImage != null) {
                        g.drawImage(introImage, 0, 0, 0);
                    } else {
                        splashDelay = 0;
                    }
                    break;
                case 3: // Main menu screen
                    drawTiles(g);
                    drawBackground(g);
                    // Slots holding -9999 are skipped, and the selected index gets the highlighted
                    // background.
                    for (int row = 0; row < 3; row++) { // Draw 3x3 grid of menu buttons
                        for (int col = 0; col < 3; col++) {
                            int idx = (row * 3) + col;
                            if (menuIcons[idx] != -9999) {
                                drawMenuButton(menuX + (col * (buttonW + buttonGap)), menuY + (row * (buttonH + buttonGap)), menuIcons[idx], selectedButton == idx, g);
                            }
                        }
                    }
                    // The main menu has no soft keys; both corners show their covers.
                    drawLeftButton(btnClose, g);
                    drawRightButton(btnClose, g);
                    break;
                case 4: // Help screen
                    drawTiles(g);
                    drawBackground(g);
                    drawBottomBar(g);
                    drawTextPanel(ScreenSize.width - (panelPad << 1), textPanelH, null, g);
                    // Arrows appear only when there is something to scroll: the up arrow when
                    // scrolled away from the top, the down arrow when text remains below.
                    if (textHeight > textVisibleH) { // Draw scroll arrows if content overflows
                        Sprite upArrow;
                        // sipka-2 shows for 3 frames after a held scroll step, as set in run.
                        if (upHoldTimer == 0) {
                            upArrow = arrowSprite1;
                        } else {
                            upArrow = arrowSprite1b;
                        }
                        if (scrollOffset != 0) {
                            upArrow.setFrame(0);
                            upArrow.setPosition(ScreenSize.width - panelPad - textPadding - arrowSpriteW, textTop + textVisibleH + textPadding + (textPadding >> 1));
                            upArrow.paint(g);
                        }
                        if (Math.abs(scrollOffset) + textVisibleH < textHeight) {
                            Sprite downArrow;
                            if (downHoldTimer == 0) {
                                downArrow = arrowSprite1;
                            } else {
                                downArrow = arrowSprite1b;
                            }
                            downArrow.setFrame(1);
                            // The down arrow sits left of the up arrow, half a padding apart.
                            downArrow.setPosition(ScreenSize.width - panelPad - textPadding - (textPadding >> 1) - (arrowSpriteW << 1), textTop + textVisibleH + textPadding + (textPadding >> 1));
                            downArrow.paint(g);
                        }
                    }
                    // The clip limits text to the viewport and is reset afterwards, since later
                    // drawing shares this Graphics.
                    g.setClip(0, textTop + textPadding, ScreenSize.width, textVisibleH); // Set clipping for scrollable text
                    textWrapper.drawLines(textLines, 0, panelPad + textPadding, textTop + scrollOffset + textPadding, ScreenSize.width - (textPadding << 1) - (panelPad << 1), textHeight, g);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height); // Reset clip when finished
                    drawRightButton(btnBack, g);
                    break;
                case 5: // Level-select paged screen
                    drawTiles(g);
                    drawBackground(g);
                    drawBottomBar(g);
                    for (int i = 0; i < 3; i++) { // Draw each page
                        // Pages sit one screen width apart, offset by scrollPixel; page i is
                        // centred when scrollPixel equals -i * width.
                        int pageCX = (ScreenSize.width >> 1) + (i * ScreenSize.width) + scrollPixel;
                        drawWindow(pageCX - (starPanelW >> 1), levelPanelY, starPanelW, starPanelH, g);
                        int pageShown = i;
                        // A page whose first level is locked shows mark frame 3 and no counter.
                        if (levelStars[i * 25] == -9999) {
                            pageShown = 3; // Locked page
                        }
                        marksSprite.setFrame(pageShown);
                        marksSprite.setPosition(pageCX - (starSpriteW >> 1), starRowY);
                        marksSprite.paint(g);
                        marksSprite.setFrame(0);
                        // The same arrow image is mirrored for the left edge and restored for the
                        // right, straddling the panel borders.
                        arrowSprite.setTransform(Sprite.TRANS_MIRROR);
                        arrowSprite.setPosition(pageCX - (starPanelW >> 1) - (arrowW >> 1), starRowY + starSpriteH + (starRowGap << 1));
                        arrowSprite.paint(g);
                        arrowSprite.setTransform(Sprite.TRANS_NONE);
                        arrowSprite.setPosition(pageCX + (starPanelW >> 1) - (arrowW >> 1), starRowY + starSpriteH + (starRowGap << 1));
                        arrowSprite.paint(g);
                        if (pageShown != 3) {
                            g.drawImage(stripImage, pageCX - (starImgW >> 1), starRowY + starSpriteH + (starRowGap << 1), Graphics.TOP | Graphics.LEFT);
                            // The counter shows the levels with stars out of 25.
                            String starText = starCounts[pageShown] + "/25";
                            numberFont.drawText(g, pageCX - (numberFont.textWidth(starText) >> 1), starRowY + starSpriteH + (starRowGap << 1) + (stripImage.getHeight() >> 1) - numberFont.lineHeight(), starText);
                        }
                    }
                    drawLeftButton(btnOptions, g);
                    drawRightButton(btnBack, g);
                    break;
                case 6: // Level grid selection screen
                    drawTiles(g);
                    drawBackground(g);
                    drawBottomBar(g);
                    drawLevelButtons(g); // Draw grid of level buttons
                    drawRightButton(btnBack, g);
                    drawLeftButton(btnOptions, g);
                    break;
                case 7: // Gameplay screen
                    drawBoard(g);
                    // With lowScreen the bottom bar is replaced by strips along the board's bottom
                    // edge, measured from listUpHMenu.
                    if (!lowScreen) {
                        if (listDownImg != null) {
                            g.drawImage(listDownImg, 0, ScreenSize.height - listDownImg.getHeight(), 0);
                        }
                    } else { // Strip below the board
                        // One more strip than fits wholly, so the row reaches the right edge.
                        for (int i = 0; i < (ScreenSize.width / bottomStripW) + 1; i++) {
                            g.drawImage(bottomStripImg, bottomStripW * i, listUpHMenu + (tileH * gridSize), 0);
                        }
                    }
                    if (!lowScreen) {
                        drawLeftButton(btnClose, g);
                        drawRightButton(btnPrev, g);
                    } else {
                        // The pause image is shifted by half its width so part of it runs off the
                        // bottom-right corner.
                        g.drawImage(pauseImg, ScreenSize.width - (pauseW >> 1), ScreenSize.height - (pauseW >> 1), Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    // The failure dialog is prepared on the first paint after checkLevelComplete
                    // raised gameOver, and the state switches to 9 for the following frames.
                    if (gameOver) {
                        gameOver = false;
                        scrollOffset = 0; // Reset scroll
                        // Window rows that fit above the soft keys and two gaps; the panel height
                        // is snapped to them.
                        pageRows = (ScreenSize.height - buttonSpriteH - (buttonGap << 1)) / windowSprite.getHeight();
                        textPanelH = windowSprite.getHeight() * pageRows; // Height snapped to window tiles
                        textVisibleH = textPanelH - (buttonGap << 1); // Viewport text height
                        textTop = (ScreenSize.height - (buttonGap << 1) - buttonSpriteH - textPanelH) >> 1;

                        // Wrap game-over text into scrollable lines
                        String gameOverText = levelStrings.get("GAME_OVER");
                        textWrapper.clear();
                        textWrapper.font = smallFont;
                        textWrapper.centered = true;
                        // Wrapped to the five-tile dialog width minus two gaps on each side.
                        textLines = textWrapper.wrap(gameOverText, tileW * 5 - (buttonGap << 2));
                        textHeight = (textLines.size() - 2) * mainFont.lineHeight(); // Total scroll height
                        screenState = 9; // Transition to game-over dialog
                        // With sound on, the music stops and sound 3 plays.
                        if (soundOn) {
                            MainMidlet.soundManager.stopAll();
                            MainMidlet.soundManager.play(3, 1);
                        }
                        return;
                    }
                    break;
                case 8: // Level complete dialog screen
                    drawBoard(g);
                    if (listDownImg != null) {
                        g.drawImage(listDownImg, 0, ScreenSize.height - listDownImg.getHeight(), 0);
                    }
                    // The complete image is centred on screen, and the panel behind it reaches two
                    // gaps past it on each side.
                    int completeX = ScreenSize.width - completeImg.getWidth() >> 1;
                    int completeY = ScreenSize.height - completeImg.getHeight() >> 1;
                    drawPanel(completeY - (buttonGap << 1), completeW + (buttonGap << 2), completeH + (buttonGap << 2), g);
                    g.drawImage(completeImg, completeX, completeY, 0);
                    // The caption sits just above the bottom edge of the complete image.
                    g.drawImage(completeText, ScreenSize.width >> 1, completeY + completeH, Graphics.BOTTOM | Graphics.HCENTER);
                    drawLeftButton(btnHome, g);
                    drawRightButton(btnClose, g);
                    break;
                case 9: // Game over dialog screen
                    drawBoard(g);
                    if (listDownImg != null) {
                        g.drawImage(listDownImg, 0, ScreenSize.height - listDownImg.getHeight(), 0);
                    }
                    // Failure dialog five tiles wide; its height stacks the caption, the image,
                    // the text and four gaps.
                    int dialogW = tileW * 5;
                    int dialogH = failedTextH + failedH + textHeight + (buttonGap << 2);
                    int startX = ScreenSize.width - dialogW >> 1;
                    int startY = ScreenSize.height - dialogH >> 1;
                    drawPanel(startY, dialogW, dialogH, g);
                    g.drawImage(failedText, ScreenSize.width >> 1, startY + buttonGap, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(failedImg, ScreenSize.width >> 1, startY + failedTextH + (buttonGap << 1), Graphics.TOP | Graphics.HCENTER);
                    // Text is drawn at full textHeight without a clip; run scrolls it when it
                    // exceeds textVisibleH.
                    textWrapper.drawLines(textLines, 0, startX + (buttonGap << 1), startY + failedTextH + failedH + (buttonGap * 3), dialogW - (buttonGap << 1), textHeight, g);
                    drawLeftButton(btnHome, g);
                    drawRightButton(btnMenu, g);
                    break;
                case 10: // Pause menu screen
                    drawBoard(g);
                    // Four buttons in one column, the selected one highlighted.
                    for (int idx = 0; idx < 4; idx++) {
                        drawMenuButton(pauseX, pauseY + ((buttonH + buttonGap) * idx), pauseIcons[idx], pauseSelection == idx, g);
                    }
                    break;
                case 11: // About screen
                    drawTiles(g);
                    drawBackground(g);
                    drawBottomBar(g);
                    drawTextPanel(ScreenSize.width - (panelPad << 1), textPanelH, null, g);
                    // The clip is the panel interior, textPadding in from top and bottom.
                    g.setClip(0, textTop + textPadding, ScreenSize.width, textPanelH - (textPadding << 1)); // Set scroll clip region
                    textWrapper.drawLines(textLines, 0, panelPad + textPadding, textTop + scrollOffset + textPadding, ScreenSize.width - (textPadding << 1) - (panelPad << 1), textHeight, g);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    drawRightButton(btnBack, g);
                    break;
                case 12: // Loading screen
                    System.out.println("loading");
                    drawTextPanel(mainFont.textWidth(loadingText), mainFont.lineHeight() << 2, loadingText, g);
                    break;
                case 13: // Game won screen
                    drawBoard(g);
                    // Game-won text over the final board, laid out by the left soft key in state
                    // 8.
                    drawTextPanel(ScreenSize.width - (panelPad << 1), textPanelH, null, g);
                    g.setClip(0, textTop + textPadding, ScreenSize.width, textPanelH - (textPadding << 1));
                    textWrapper.drawLines(textLines, 0, panelPad + textPadding, textTop + scrollOffset + textPadding, ScreenSize.width - (textPadding << 1) - (panelPad << 1), textHeight, g);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    drawBottomBar(g);
                    drawLeftButton(btnHome, g);
                    drawRightButton(btnClose, g);
                    break;
                case 14: // Language selection screen
                    drawTiles(g);
                    drawBackground(g);
                    // Same 3x3 geometry as the main menu, with flags instead of icons.
                    for (int row = 0; row < 3; row++) { // Draw 3x3 grid of flag buttons
                        for (int col = 0; col < 3; col++) {
                            int idx = (row * 3) + col;
                            if (languageFlags[idx] != -9999) {
                                int x = menuX + (col * (buttonW + buttonGap));
                                int y = menuY + (row * (buttonH + buttonGap));
                                if (selectedButton == idx) {
                                    g.drawImage(buttonBgA, x, y, 0);
                                } else {
                                    g.drawImage(buttonBgB, x, y, 0);
                                }
                                flagsSprite.setFrame(languageFlags[idx]);
                                flagsSprite.setPosition(x + (buttonW - flagsW >> 1), y + (buttonH - flagsH >> 1));
                                flagsSprite.paint(g);
                            }
                        }
                    }
                    break;
                case 15: // Exit confirmation dialog screen
                    drawTiles(g);
                    drawBackground(g);
                    drawLeftButton(btnHome, g);
                    drawRightButton(btnMenu, g);
                    // Quit question: the left key quits and the right returns to the menu.
                    drawTextPanel(mainFont.textWidth(quitText), mainFont.lineHeight() << 2, quitText, g);
                    break;
                case 16: // Lost-progress warning before restarting
                case 17: // Lost-progress warning before leaving to the menu
                    // Both warnings share this drawing; only their soft-key handlers differ.
                    drawBoard(g);
                    drawTextPanel(ScreenSize.width - (panelPad << 1), textPanelH, null, g);
                    g.setClip(0, textTop + textPadding, ScreenSize.width, textPanelH - (textPadding << 1));
                    textWrapper.drawLines(textLines, 0, panelPad + textPadding, textTop + scrollOffset + textPadding, ScreenSize.width - (textPadding << 1) - (panelPad << 1), textHeight, g);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    drawBottomBar(g);
                    drawLeftButton(btnHome, g);
                    drawRightButton(btnMenu, g);
                    break;
                default:
                    break;
            }
        } else {
            // Landscape warning — show "please rotate phone" image
            if (warningImg == null) {
                // Loaded on the first landscape paint and kept afterwards.
                warningImg = loadImage("/warning_landscape.png");
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (warningImg != null) {
                g.drawImage(warningImg, getWidth() - warningImg.getWidth() >> 1, getHeight() - warningImg.getHeight() >> 1, 0);
            }
        }
    }

    /**
     * serviceRepaints waits until the pending paint has run, so the loading panel is on screen
     * before the caller starts loading; repaintFlag is cleared for the stall check in run.
     */
    private void enterLoading() {
        screenState = 12;
        serviceRepaints(); // Force immediate screen repaint
        repaintFlag = false;
    }

    /** Render the game board: tiles, cursor, objects, particles, explosions and the top bar. */
    private void drawBoard(Graphics g) {
        // Layers in order: tiles, cursor, objects, projectiles, explosions, then the top bar and
        // its panels on top.
        drawTiles(g); // Draw board background
        cursorSprite.setFrame(0); // Top-left corner
        // Four corner pieces around the cursor cell, each pulled inward by bounceX on both axes.
        cursorSprite.setPosition((gridCursorX * tileW) + boardLeft + bounceX, (gridCursorY * tileH) + boardTop + bounceX);
        cursorSprite.paint(g);
        cursorSprite.setFrame(1); // Top-right corner
        cursorSprite.setPosition((gridCursorX * tileW) + boardLeft + tileW - cursorW - bounceX, (gridCursorY * tileH) + boardTop + bounceX);
        cursorSprite.paint(g);
        cursorSprite.setFrame(2); // Bottom-left corner
        cursorSprite.setPosition((gridCursorX * tileW) + boardLeft + bounceX, (gridCursorY * tileH) + boardTop + tileH - cursorH - bounceX);
        cursorSprite.paint(g);
        cursorSprite.setFrame(3); // Bottom-right corner
        cursorSprite.setPosition((gridCursorX * tileW) + boardLeft + tileW - cursorW - bounceX, (gridCursorY * tileH) + boardTop + tileH - cursorH - bounceX);
        cursorSprite.paint(g);
        for (int row = 0; row < gridSize; row++) { // Draw grid of objects
            for (int col = 0; col < gridSize; col++) {
                int oi = (row * gridSize) + col; // index into levelGrid
                int tile = levelGrid[oi];
                // Only the hovered cell uses its wobble frame; the others draw frame 0.
                if (tile == tileBear1) {
                    bear1Sprite.setFrame(hoveredCell == oi ? hoverFrames0[hoverTimer] : 0);
                    bear1Sprite.setPosition(col * tileW + bear1X, row * tileH + bear1Y);
                    bear1Sprite.paint(g);
                } else if (tile == tileBear2) {
                    bear2Sprite.setFrame(hoveredCell == oi ? hoverFrames1[hoverTimer] : 0);
                    bear2Sprite.setPosition(col * tileW + bear2X, row * tileH + bear2Y);
                    bear2Sprite.paint(g);
                } else if (tile == tileBear3) {
                    bear3Sprite.setFrame(hoveredCell == oi ? hoverFrames2[hoverTimer] : 0);
                    bear3Sprite.setPosition(col * tileW + bear3X, row * tileH + bear3Y);
                    bear3Sprite.paint(g);
                } else if (tile == tileArrowA || tile == tileArrowB || tile == tileArrowC || tile == tileArrowD) {
                    // One arrow image is turned or mirrored per direction. Tile ids 5, 6, 7 and 8
                    // fire up, down, left and right to match.
                    boardArrowSprite.setTransform(tile == tileArrowA ? Sprite.TRANS_ROT90 : (tile == tileArrowB ? Sprite.TRANS_ROT270 : (tile == tileArrowC ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR)));
                    boardArrowSprite.setFrame(hoveredCell == oi ? hoverFrames3[hoverTimer] : 0);
                    boardArrowSprite.setPosition(col * tileW + arrowX, row * tileH + arrowY);
                    boardArrowSprite.paint(g);
                } else if (tile == tileBarrier) {
                    barrierSprite.setFrame(hoveredCell == oi ? hoverFrames3[hoverTimer] : 0);
                    barrierSprite.setPosition(col * tileW + barrierX, row * tileH + barrierY);
                    barrierSprite.paint(g);
                } else if (tile == tileBomb) {
                    int bx = col * tileW + bombX;
                    int by = row * tileH + bombY;
                    bombSprite.setFrame(hoveredCell == oi ? hoverFrames4[hoverTimer] : 0);
                    bombSprite.setPosition(bx, by);
                    bombSprite.paint(g);
                    // The knot advances one frame every 3 frames through 4 frames and sits centred
                    // over the bomb, half above its top.
                    knotSprite.setFrame((frameCounter / 3) % 4); // Animate over 4 frames
                    knotSprite.setPosition(bx + ((bombW - knotW) >> 1), by - (knotH >> 1));
                    knotSprite.paint(g);
                }
            }
        }
        // Projectile X is board-relative, so boardLeft is added here; both coordinates are sprite
        // centres.
        for (int i = 0; i < particleCount; i++) {
            if (particleX[i] != -9999) {
                particleSprite.setFrame(0);
                particleSprite.setPosition((particleX[i] - (particleSize >> 1)) + boardLeft, particleY[i] - (particleSize >> 1));
                particleSprite.paint(g);
            }
        }

        // cellMarks holds the explosion frame, drawn centred in the cell.
        for (int cell = 0; cell < cellCount; cell++) { // Draw explosion effects
            if (cellMarks[cell] != -9999) {
                int col = cell % gridSize;
                int row = cell / gridSize;
                int x = (col * tileSprite.getWidth() + ((tileSprite.getWidth() - explosionSprite.getWidth()) >> 1)) + boardLeft;
                int y = (row * tileSprite.getHeight() + ((tileSprite.getHeight() - explosionSprite.getHeight()) >> 1)) + boardTop;
                explosionSprite.setFrame(cellMarks[cell]);
                explosionSprite.setPosition(x, y);
                explosionSprite.paint(g);
            }
        }
        // The top bar is drawn after the board content, so it covers projectiles and explosions
        // passing above the board.
        if (listUpImg != null) {
            g.drawImage(listUpImg, 0, 0, 0);
        }
        // The flask panel uses flaskPanelMargin on both axes, and the level panel uses
        // levelNumberPanelMargin.
        g.drawImage(flaskPanelImg, flaskPanelMargin, flaskPanelMargin, Graphics.TOP | Graphics.LEFT);
        drawFlask(flaskPanelMargin, flaskPanelMargin, g);
        g.drawImage(levelNumberPanelImg, ScreenSize.width - levelNumberPanelMargin, levelNumberPanelMargin, Graphics.TOP | Graphics.RIGHT);
        drawLevelNumber(ScreenSize.width - levelNumberPanelMargin, levelNumberPanelMargin, g);
        // Stripes fill the gap between the two panels from barStripeX.
        for (int j = 0; j < barStripeCount; j++) { // Draw divider stripes
            g.drawImage(stripeImg, barStripeX + (j * stripeW), 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draw the flask and the remaining-moves counter.
     *
     * @param x X position for flask display
     * @param y Y position for flask display
     * @param graphics Graphics context
     */
    private void drawFlask(int x, int y, Graphics graphics) {
        // The flask frame follows dropFrame, 0 for a few frames after a move.
        flaskSprite.setFrame(dropFrame);
        flaskSprite.setPosition(x, y);
        flaskSprite.paint(graphics);
        // Moves left is movesAllowed - movesUsed.
        String moves = (movesAllowed - movesUsed) + "";
        // The text is centred on the panel's right edge and shifted by the per-size textOffsetX;
        // e.g. x = 5, a 60 px panel, 8 px text and offset -14 give 5 + 60 - 4 - 14 = 47.
        dropFont.drawText(graphics, (x + flaskPanelW - (dropFont.textWidth(moves) >> 1)) + textOffsetX, y + ((flaskPanelH - dropFont.lineHeight()) >> 1), moves);
    }

    /**
     * Draw the current level number right-aligned at x.
     *
     * @param x Right edge of the level panel
     * @param y Y position for the level panel
     * @param g Graphics context
     */
    private void drawLevelNumber(int x, int y, Graphics g) {
        // Levels are shown 1-based.
        String episode = (currentLevel + 1) + "";
        // Centres the number in the panel whose right edge is x, plus levelNumberOffsetX; e.g. x =
        // 236, a 50 px panel and a 14 px number give 186 + 18 + 1 = 205.
        levelFont.drawText(g, (x - levelNumberPanelW) + ((levelNumberPanelW - levelFont.textWidth(episode)) >> 1) + levelNumberOffsetX, y + ((levelNumberPanelH - levelFont.lineHeight()) >> 1), episode);
    }

    /**
     * Draw all level buttons of the current page.
     *
     * @param g Graphics context
     */
    private void drawLevelButtons(Graphics g) {
        // Draws all 25 cells of pageIndex; the selected cell uses the second background.
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                boolean isSelected;
                if (selectCol == col && selectRow == row) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }
                int x = gridLeft + (col * (cellBg.getWidth() + gridSpacing));
                int y = gridTop + (row * (cellBg.getHeight() + gridSpacing));
                // Level index from page and cell; e.g. page 1, row 2, column 3 is 25 + 10 + 3 =
                // 38, shown as 39.
                int levelIdx = (pageIndex * 25) + (row * 5) + col;
                if (isSelected) {
                    cellBgSel.setFrame(0); // Selected level background
                    cellBgSel.setPosition(x, y);
                    cellBgSel.paint(g);
                } else {
                    cellBg.setFrame(0); // Normal level background
                    cellBg.setPosition(x, y);
                    cellBg.paint(g);
                }

                // Unlocked cells show the level number, locked ones the blocked image, both
                // centred.
                if (levelStars[levelIdx] != -9999) { // Level is unlocked
                    String numStr = "" + (levelIdx + 1);
                    numberFont.drawText(g, x + (cellBg.getWidth() - numberFont.textWidth(numStr) >> 1), y + (cellBg.getHeight() - numberFont.lineHeight() >> 1), numStr);
                    cellBg.getWidth();
                    starsSprite.getWidth();
                } else { // Level is locked
                    g.drawImage(blockedImg, x + (cellBg.getWidth() - blockedImg.getWidth() >> 1), y + (cellBg.getHeight() - blockedImg.getHeight() >> 1), 0);
                }
            }
        }
    }

    /** Game thread run loop: updates state and requests repaints. */
    public final void run() {
        // A frame is processed only while this canvas is on screen and at least 25 ms have passed.
        // Each frame runs the stall check, the delayed music start, the frame counter, the
        // held-key poll and the per-state update, then asks for a repaint.
        while (gameThread == Thread.currentThread()) {
            long time = System.currentTimeMillis();
            if (Display.getDisplay(MainMidlet.instance).getCurrent() == this && time - lastFrameTime >= 25L) { // 25 ms between frames
                // A gap over 3 s is handled as a hide and show: play moves to the pause menu and
                // the music waits for the next key. A cleared repaintFlag skips this once.
                if (System.currentTimeMillis() - lastFrameTime > 3000 && repaintFlag) { // Long stall: treat as hide/show
                    hideNotify();
                    showNotify();
                } else {
                    repaintFlag = true;
                }

                // When the timer expires, the music is chosen from the screen: 1 in play or pause,
                // 0 on menu-type screens. If play reports failure the timer restarts for another
                // try in 15 frames; with sound off nothing is played.
                if (pendingTimer > 0) { // Delayed music start
                    pendingTimer--;
                    if (pendingTimer == 0) {
                        if (screenState != 7 && screenState != 10) {
                            if (screenState == 3 || screenState == 4 || screenState == 6 || screenState == 5 || screenState == 1) {
                                pendingAction = 0;
                            }
                        } else {
                            pendingAction = 1;
                        }
                        if (soundOn && !MainMidlet.soundManager.play(pendingAction, -1)) { // Retry later if it didn't start
                            pendingTimer = 15;
                        }
                    }
                }
                // Wraps at 9999; the splash and intro compare against it only during the first 150
                // frames.
                frameCounter++; // Increment global frame counter
                if (frameCounter == 9999) {
                    frameCounter = 0;
                }
                // Held directions come from bits set in handleKey and cleared in keyReleased, so
                // holding a key keeps scrolling.
                scrollUpHeld = (inputFlags & 2) != 0; // Poll held keys via input flags
                scrollDownHeld = (inputFlags & 0x40) != 0;
                switch (screenState) {
                    case 0: // Splash logo screen
                        // The splash lasts splashDelay frames, then its image is freed.
                        if (frameCounter >= splashDelay) {
                            splashImage = null;
                            System.gc();
                            screenState = 2; // Move to intro screen
                        }
                        break;
                    case 2: // Intro screen
                        // The intro runs until frame 150 (three times splashDelay, counted from
                        // start); then the bars load, the 3x3 grid is placed as in openMenu and
                        // the language menu opens with the centre button selected.
                        if (frameCounter >= splashDelay * 3) {
                            enterLoading();
                            introImage = null;
                            System.gc();
                            loadMenuImages();
                            if (listUpImgMenu == null) {
                                loadMenuImages();
                            }
                            menuX = ScreenSize.width - (buttonGap << 1) - buttonH * 3 >> 1;
                            menuY = (ScreenSize.height - (listUpHMenu << 1) - (buttonGap << 1) - buttonH * 3 >> 1) + listUpHMenu;
                            selectedButton = 4;
                            screenState = 14; // Language selection
                        }
                        break;
                    case 4: // Help screen
                    case 11: // About screen
                    case 13: // Game won screen
                        // Hold timers decay each frame, so the arrows return to normal 3 frames
                        // after release.
                        if (upHoldTimer > 0) {
                            upHoldTimer--;
                        }
                        if (downHoldTimer > 0) {
                            downHoldTimer--;
                        }
                        // While a key is held, the text moves half an arrow height per frame,
                        // clamped between 0 and -(textHeight - textVisibleH); e.g. 300 px of text
                        // in a 200 px view scrolls from 0 to -100.
                        if (textHeight > textVisibleH) { // Content taller than viewport
                            if (scrollUpHeld) {
                                upHoldTimer = 3;
                                scrollOffset += arrowSpriteH >> 1;
                            }
                            if (scrollDownHeld) {
                                downHoldTimer = 3;
                                scrollOffset -= arrowSpriteH >> 1;
                            }
                            if (scrollOffset > 0) {
                                scrollOffset = 0;
                            }
                            if (Math.abs(scrollOffset) + textVisibleH > textHeight) {
                                scrollOffset = -textHeight + textVisibleH;
                            }
                        }
                        break;
                    case 5: // Level-select page scrolling
                        // Eases the page slide: each frame moves a quarter of the remaining
                        // distance, at least 1 px; e.g. -240 moves -60, then -45, then -33, and
                        // the last pixels go one at a time.
                        if (scrollVelocity != 0) {
                            int i = scrollVelocity / scrollDivisor;
                            if (i != 0) {
                                scrollPixel += i;
                                scrollVelocity -= i;
                            } else if (scrollVelocity > 0) {
                                scrollPixel++;
                                scrollVelocity--;
                            } else {
                                scrollPixel--;
                                scrollVelocity++;
                            }
                        }
                        break;
                    case 7: // Gameplay screen
                        // Frame update during play: flask frame, cursor bounce, projectiles, idle
                        // wobble and explosion aging, then the win countdown.
                        updateDropFrame();
                        updateBounce();
                        updateParticles();
                        pickRandomCell();
                        ageMarks();
                        if (completeTimer > 0) {
                            completeTimer--;
                            if (completeTimer == 0) {
                                // When the countdown ends, the next level is unlocked if still
                                // locked; the last level has no next.
                                if (currentLevel < levelCount - 1 && levelStars[currentLevel + 1] == -9999) {
                                    levelStars[currentLevel + 1] = 0; // Unlock next level
                                }
                                // Stars are moves left plus one, capped at 3, and kept only if
                                // better than before; e.g. 3 allowed and 1 used gives 3 stars, all
                                // 3 used gives 1. An unplayed 0 is always beaten.
                                if (levelStars[currentLevel] < (movesAllowed - movesUsed) + 1) {
                                    int stars = (movesAllowed - movesUsed) + 1;
                                    if (stars > 3) {
                                        stars = 3;
                                    }
                                    levelStars[currentLevel] = stars;
                                }
                                // Switches to the complete dialog and, with sound on, plays sound
                                // 2.
                                screenState = 8;
                                if (soundOn) {
                                    MainMidlet.soundManager.stopAll();
                                    MainMidlet.soundManager.play(2, 1);
                                }
                            }
                        }
                        break;
                    case 8: // Level complete dialog screen
                        // On the complete dialog projectiles still move, but nothing else
                        // animates.
                        updateParticles();
                        break;
                    case 9: // Game over dialog screen
                        // The failure dialog keeps the board animating behind it and scrolls its
                        // text like the text screens, without the arrow hold timers.
                        updateDropFrame();
                        updateBounce();
                        updateParticles();
                        pickRandomCell();
                        ageMarks();
                        if (textHeight > textVisibleH) {
                            if (scrollUpHeld) {
                                scrollOffset += arrowSpriteH >> 1;
                            }
                            if (scrollDownHeld) {
                                scrollOffset -= arrowSpriteH >> 1;
                            }
                            if (scrollOffset > 0) {
                                scrollOffset = 0;
                            }
                            if (Math.abs(scrollOffset) + textVisibleH > textHeight) {
                                scrollOffset = -textHeight + textVisibleH;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // repaint only queues a paint; the platform calls paint separately.
                repaint();
                // The timestamp is taken after the update, so the 25 ms gap counts from the end of
                // this frame's work.
                lastFrameTime = System.currentTimeMillis();
            }
        }
    }

    /** Update the cursor bounce animation. */
    private void updateBounce() {
        // Moves one pixel every third frame from 0 to cursorW / 2 and back; e.g. 12 px corners
        // swing 0 to 6 px in 14 steps, 42 frames per cycle.
        bounceTick++;
        if (bounceTick > 2) { // Wait a few frames between bounce steps
            bounceTick = 0;
            if (bounceDir == 1) {
                if (bounceX < (cursorW >> 1)) { // Move cursor inward
                    bounceX++;
                } else {
                    bounceDir = -1;
                }
            } else if (bounceX > 0) { // Move cursor outward
                bounceX--;
            } else {
                bounceDir = 1;
            }
        }
    }

    /** Update the flask frame: frame 0 shortly after a move, frame 1 otherwise. */
    private void updateDropFrame() {
        // Set to 6 on each move, so frame 0 shows for 6 frames.
        if (dropTimer > 0) {
            dropTimer--;
            dropFrame = 0;
        } else {
            dropFrame = 1;
        }
    }

    /** Advance explosion frames every other frame; remove them after the last frame. */
    private void ageMarks() {
        // Every other frame each mark advances, so frames 0 to 4 last 2 frames each, and reaching
        // 5 removes the mark after 10 frames in all.
        if (frameCounter % 2 == 0) { // Only update every other frame
            for (int idx = 0; idx < cellCount; idx++) {
                if (cellMarks[idx] != -9999) {
                    cellMarks[idx]++;
                    if (cellMarks[idx] == 5) { // Animation finished — clear the mark
                        cellMarks[idx] = -9999;
                    }
                }
            }
        }
    }

    /** Randomly select a cell to start a hover/wiggle animation. */
    private synchronized void pickRandomCell() {
        // A new cell is picked only when none is animating and the previous timer has run out.
        if (hoveredCell == -9999 && hoverTimer == 0) {
            // Math.abs turns negative remainders positive, giving 0 to 35.
            int selected = Math.abs(random.nextInt() % cellCount);
            if (levelGrid[selected] != 0) { // Don't animate empty tiles
                hoveredCell = selected;
                if (levelGrid[selected] == tileBear1) { // Pick the correct hover frame set based on tile
                    // hoverTimer starts at the frame-array length but is decremented at the end of
                    // this same call, and paint waits for the call to end. drawBoard therefore
                    // never reads hoverFrames[length]; it sees indexes length-1 down to 0.
                    hoverTimer = hoverFrames0.length;
                } else if (levelGrid[selected] == tileBear2) {
                    hoverTimer = hoverFrames1.length;
                } else if (levelGrid[selected] == tileBear3) {
                    hoverTimer = hoverFrames2.length;
                } else if (levelGrid[selected] == tileArrowA || levelGrid[selected] == tileArrowB || levelGrid[selected] == tileArrowC || levelGrid[selected] == tileArrowD) {
                    hoverTimer = hoverFrames3.length;
                } else if (levelGrid[selected] == tileBomb) {
                    hoverTimer = hoverFrames4.length;
                }
            } else {
                // An empty pick waits 5 frames before the next try.
                hoverTimer = 5; // Empty cell — short pause without animation
            }
        }
        // For tiles with no frame set above (barrier, value 1) the timer stays 0, so this same
        // call clears hoveredCell again.
        if (hoverTimer > 0) {
            hoverTimer--;
        } else {
            hoveredCell = -9999;
        }
    }

    /**
     * Pointer release and drag are ignored.
     */
    protected final void pointerReleased(int x, int y) {
    }


    protected final void pointerDragged(int x, int y) {
    }

    /**
     * Pointer press handler; restarts the music after the canvas was shown again.
     *
     * @param x Pointer X coordinate
     * @param y Pointer Y coordinate
     */
    protected final void pointerPressed(int x, int y) {
        // Touch input only restarts the music after a resume; the game itself is played with keys.
        if (resumeFlag) {
            pendingTimer = 15;
            resumeFlag = false;
        }
    }

    /**
     * Records the key, resolves its game action except for the soft keys, then dispatches; the
     * first key after showNotify schedules the music.
     */
    protected final void keyPressed(int i) {
        if (resumeFlag) {
            pendingTimer = 15;
            resumeFlag = false;
        }
        lastKeyCode = i;
        lastGameAction = 9999;
        // The soft keys (-6 and -7) are not passed to getGameAction.
        if (lastKeyCode != -6 && lastKeyCode != -7 && lastKeyCode != -9999) {
            lastGameAction = getGameAction(lastKeyCode);
        }
        handleKey(i);
    }

    /**
     * Dispatches by direction, fire or soft key, then by screenState. Number keys and game actions
     * count alike, so KEY_NUM8 and a DOWN key do the same; direction presses also set held bits in
     * inputFlags for run.
     */
    private void handleKey(int i) {
        // Diagonal number keys do nothing when pressed.
        if (i == KEY_NUM9 || i == KEY_NUM3 || i == KEY_NUM7 || i == KEY_NUM1) { // Diagonal keys are ignored
            return;
        }
        if (i == KEY_NUM8 || lastGameAction == DOWN) { // Down
            // Held-down bit, polled by run for scrolling.
            inputFlags |= 0x40;
            switch (screenState) {
                case 3:
                case 14:
                    menuAction(3);
                    return;
                case 4:
                    // Help scrolls through the held bit in run, so nothing more happens here.
                    return;
                case 6:
                    // Rows wrap from 4 back to 0.
                    if (selectRow == 4) {
                        selectRow = 0;
                        return;
                    } else {
                        selectRow++;
                        return;
                    }
                case 7:
                    // The cursor wraps from the bottom row to the top.
                    if (gridCursorY == gridSize - 1) {
                        gridCursorY = 0;
                        return;
                    } else {
                        gridCursorY++;
                        return;
                    }
                case 10:
                    // Pause selection wraps from 3 to 0.
                    if (pauseSelection < 3) {
                        pauseSelection++;
                        return;
                    }
                    pauseSelection = 0;
                    return;
                default:
                    return;
            }
        } else if (i == KEY_NUM2 || lastGameAction == UP) { // Up
            inputFlags |= 2;
            switch (screenState) {
                case 3:
                case 14:
                    menuAction(0);
                    return;
                case 4:
                    return;
                case 6:
                    if (selectRow == 0) {
                        selectRow = 4;
                        return;
                    } else {
                        selectRow--;
                        return;
                    }
                case 7:
                    if (gridCursorY == 0) {
                        gridCursorY = gridSize - 1;
                        return;
                    } else {
                        gridCursorY--;
                        return;
                    }
                case 10:
                    if (pauseSelection > 0) {
                        pauseSelection--;
                        return;
                    }
                    pauseSelection = 3;
                    return;
                default:
                    return;
            }
        } else if (i == KEY_NUM4 || lastGameAction == LEFT) { // Left
            // Pressing left clears the held-right bit (-33 is ~32) and sets the left bit; pressing
            // right does the reverse with -5 (~4).
            inputFlags &= -33;
            inputFlags |= 4;
            switch (screenState) {
                case 3:
                case 14:
                    menuAction(1);
                    return;
                case 5:
                    // Pages wrap: from page 0 the view goes to page 2.
                    pageIndex = pageIndex == 0 ? pageCount - 1 : pageIndex - 1;

                    // A normal step slides the pages right by one width; wrapping to the last page
                    // slides them left by two widths instead, e.g. -480 on a 240 px screen.
                    if (pageIndex != pageCount - 1) {
                        scrollVelocity += ScreenSize.width;
                        return;
                    } else {
                        scrollVelocity -= ScreenSize.width << 1;
                        return;
                    }
                case 6:
                    if (selectCol == 0) {
                        selectCol = 4;
                        return;
                    } else {
                        selectCol--;
                        return;
                    }
                case 7:
                    if (gridCursorX == 0) {
                        gridCursorX = gridSize - 1;
                        return;
                    } else {
                        gridCursorX--;
                        return;
                    }
                default:
                    return;
            }
        } else if (i == KEY_NUM6 || lastGameAction == RIGHT) { // Right
            inputFlags &= -5;
            inputFlags |= 32;
            switch (screenState) {
                case 3:
                case 14:
                    menuAction(2);
                    return;
                case 5:
                    // Right mirrors left: the pages slide left by one width, or right by two
                    // widths when wrapping to page 0.
                    pageIndex = pageIndex == pageCount - 1 ? 0 : pageIndex + 1;

                    if (pageIndex != 0) {
                        scrollVelocity -= ScreenSize.width;
                        return;
                    } else {
                        scrollVelocity += ScreenSize.width << 1;
                        return;
                    }
                case 6:
                    if (selectCol == 4) {
                        selectCol = 0;
                        return;
                    } else {
                        selectCol++;
                        return;
                    }
                case 7:
                    if (gridCursorX == gridSize - 1) {
                        gridCursorX = 0;
                        return;
                    } else {
                        gridCursorX++;
                        return;
                    }
                default:
                    return;
            }
        } else if (i == KEY_NUM5 || lastGameAction == FIRE) { // Fire
            inputFlags += 256;
            switch (screenState) {
                case 3:
                    menuAction(4);
                    return;
                case 5:
                    // Only an open page, one whose first level is unlocked, leads to the grid,
                    // starting at the top-left cell.
                    if (levelStars[pageIndex * 25] != -9999) {
                        openLevelGrid(0);
                        return;
                    }
                    return;
                case 6:
                    // startLevel ignores locked cells, so selecting one does nothing.
                    startLevel((pageIndex * 25) + (selectRow * 5) + selectCol);
                    return;
                case 7:
                    // A move needs a non-empty, non-barrier cell and moves left; pressing on empty
                    // cells or barriers costs nothing.
                    if (levelGrid[gridCursorX + (gridCursorY * gridSize)] != 0 && levelGrid[gridCursorX + (gridCursorY * gridSize)] != tileBarrier && movesUsed < movesAllowed) {
                        dropTimer = 6;
                        // movesUsed is counted before hitCell so that the loss check inside it
                        // sees the last move as spent.
                        movesUsed++;
                        hitCell(gridCursorX + (gridCursorY * gridSize));
                    }
                    return;
                case 10:
                    // 0 resumes play, 1 and 3 show the lost-progress warning before restarting or
                    // leaving, and 2 toggles sound and stays in the pause menu.
                    switch (pauseSelection) {
                        case 0:
                            screenState = 7;
                            return;
                        case 1:
                            showLostProgress();
                            screenState = 16;
                            return;
                        case 2:
                            toggleSound();
                            return;
                        case 3:
                            showLostProgress();
                            screenState = 17;
                            return;
                        default:
                            return;
                    }
                case 14:
                    // Empty slots (-1) are ignored.
                    if (langCodes[selectedButton] != -1) {
                        // The bundle path is built from the chosen langNames entry, e.g.
                        // "lang/en/g.txt" for the centre button.
                        LocaleBundle.path = "lang/" + langNames[langCodes[selectedButton]] + "/g.txt";
                        levelStrings = new LocaleBundle();
                        // Padded prompt texts for the sound question, the quit question and the
                        // loading panel.
                        startText = "    " + levelStrings.get("ENABLE_SOUNDS") + "    ";
                        quitText = "    " + levelStrings.get("QUIT") + "?    ";
                        loadingText = "    " + levelStrings.get("LOADING") + "    ";
                        levelStrings.get("MENU");
                        levelStrings.get("BACK");
                        langSelect = selectedButton;
                        // The sound question comes next; its left soft key turns sound on.
                        screenState = 1;
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (i == -6) { // Left soft key
            // Left soft key: confirm, next or retry, depending on the screen.
            inputFlags |= 512;
            switch (screenState) {
                case 1:
                    // soundOn starts false, so this turns the music on before the menu opens; the
                    // right key opens the menu without sound.
                    toggleSound();
                    openMenu();
                    return;
                case 5:
                    // This runs the fire handling for the current screen.
                    handleKey(KEY_NUM5);
                    return;
                case 6:
                    handleKey(KEY_NUM5);
                    return;
                case 7:
                default:
                    return;
                case 8:
                    // Stops "B" before moving on.
                    soundManager.stop("B");
                    // After the last level, the win text is laid out like the about text and state
                    // 13 is shown instead of a next level.
                    if (currentLevel == levelCount - 1) { // Last level won
                        scrollOffset = 0;
                        panelPad = listUpHMenu >> 1;
                        textTop = listUpHMenu + panelPad;
                        textPanelH = snapToCell(ScreenSize.height - listUpHMenu - listDownHMenu - (panelPad << 1));
                        textVisibleH = textPanelH - (textPadding << 1);
                        String s = levelStrings.get("WIN_TXT");
                        textWrapper.clear();
                        textWrapper.font = smallFont;
                        textWrapper.centered = true;
                        textLines = textWrapper.wrap(s, ScreenSize.width - (textPadding << 1) - (panelPad << 1));
                        textHeight = (textLines.size() - 2) * mainFont.lineHeight();
                        if (textHeight < textPanelH) {
                            textPanelH = textHeight + (textPadding << 1);
                            textTop = ScreenSize.height - textPanelH >> 1;
                        }
                        screenState = 13;
                        return;
                    }
                    // The next level was unlocked when the countdown ended, so startLevel accepts
                    // it.
                    startLevel(currentLevel + 1);
                    pendingTimer = 15;
                    return;
                case 9:
                    // Retries the failed level.
                    gameOver = false;
                    startLevel(currentLevel);
                    return;
                case 13:
                    // From the win screen back to the menu: in-game images are freed and the board
                    // is reset.
                    enterLoading();
                    releaseLevelImages();
                    openMenu();
                    clearBoard();
                    pendingTimer = 15;
                    return;
                case 15:
                    // Quit confirmed.
                    MainMidlet.quit();
                    return;
                case 16:
                    // Restart after the warning; the current attempt is discarded.
                    startLevel(currentLevel);
                    return;
                case 17:
                    // Leaves for the menu after the warning.
                    enterLoading();
                    releaseLevelImages();
                    openMenu();
                    pendingTimer = 15;
                    return;
            }
        } else if (i == -7) { // Right soft key
            // Right soft key: back, or pause during play.
            inputFlags |= 1024;
            switch (screenState) {
                case 1:
                    openMenu();
                    return;
                case 4:
                case 11:
                    openMenu();
                    return;
                case 5:
                    openMenu();
                    return;
                case 6:
                    openLevelSelect();
                    return;
                case 7:
                    openPauseMenu();
                    return;
                case 9:
                    // Back from the failure dialog to the level grid: in-game images are freed,
                    // the level-select images reloaded since startLevel dropped them, and the grid
                    // opens with the failed level's cell selected.
                    enterLoading();
                    releaseLevelImages();
                    loadLevelSelectImages();
                    openLevelGrid(currentLevel);
                    clearBoard();
                    pendingTimer = 15;
                    return;
                case 10:
                default:
                    return;
                case 15:
                    openMenu();
                    return;
                case 16:
                case 17:
                    // Warning declined: back to the pause menu.
                    openPauseMenu();
                    return;
            }
        }
    }

    /**
     * Clears the held bits for the released key. Each diagonal key clears the two directions
     * around it; e.g. -97 is ~96, removing right (32) and down (0x40) for KEY_NUM9.
     */
    protected final void keyReleased(int i) {
        try {
            // The game action is looked up again for the released key, except for soft keys; the
            // try block swallows any exception from the lookup.
            lastGameAction = 9999;

            if (-6 != i && -7 != i) {
                lastGameAction = getGameAction(i);
            }
            if (i == KEY_NUM9) {
                inputFlags &= -97;
            } else if (i == KEY_NUM3) {
                inputFlags &= -35;
            } else if (i == KEY_NUM7) {
                inputFlags &= -69;
            } else if (i == KEY_NUM1) {
                inputFlags &= -7;
            } else if (i == KEY_NUM8 || lastGameAction == DOWN) {
                // -65 is ~0x40 and clears down; the next branches clear up with -3 (~2), left with
                // -5 (~4) and right with -33 (~32).
                inputFlags &= -65;
            } else if (i == KEY_NUM2 || lastGameAction == UP) {
                inputFlags &= -3;
            } else if (i == KEY_NUM4 || lastGameAction == LEFT) {
                inputFlags &= -5;
            } else if (i == KEY_NUM6 || lastGameAction == RIGHT) {
                inputFlags &= -33;
            } else if (i == KEY_NUM0) {
            } else if (i == KEY_NUM5 || lastGameAction == FIRE) {
                // -257 is ~256, clearing the fire bit.
                inputFlags &= -257;
            } else if (i == KEY_POUND || i == KEY_STAR || i == -6 || i == -7) {
            }
        } catch (Exception e) {
        }
    }
}
