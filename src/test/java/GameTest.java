/*
 * Plays the whole game in the emulator, from the language menu to quitting, by pressing keys
 * through Game and reading the canvas's private fields by reflection. NAME_ASCENDING makes s01 to
 * s16 run in that order, and each test starts from the screen, selection, level and sound setting
 * the previous one left, so inserting, reordering or skipping a test changes what every later one
 * sees. Helpers turn cell indexes on the 6 by 6 play board into cursor presses, write test boards
 * straight into levelGrid, and wait for thrown particles to settle.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game's jobs, played in one run as a player would, each test going on from where the one
 * before it left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
    }

    private static int state() throws Exception
    {
        return Game.getInt("screenState");
    }

    private static int[] grid() throws Exception
    {
        return (int[]) Game.get("levelGrid");
    }

    private static String text() throws Exception
    {
        return Game.get("textLines").toString();
    }

    // Moves the play cursor to the cell with the arrow keys.
    private static void moveTo(final int col, final int row) throws Exception
    {
        // Counts right presses modulo 6, relying on the cursor wrapping across the row: from
        // column 5 to column 1 it is (1 - 5 + 6) % 6 = 2 presses, 5 to 0 to 1. Both columns must
        // lie in 0 to 5 for the sum to stay non-negative.
        for (int i = (col - Game.getInt("gridCursorX") + 6) % 6; i > 0; i--) {
            Game.press(Game.RIGHT);
        }
        for (int i = (row - Game.getInt("gridCursorY") + 6) % 6; i > 0; i--) {
            Game.press(Game.DOWN);
        }
    }

    // Hits the cell and waits until no particle flies any more.
    private static void hit(final int cell) throws Exception
    {
        // Cells are numbered row by row, so cell 14 is column 2, row 2.
        moveTo(cell % 6, cell / 6);
        Game.press(Game.FIRE);
        // The array is read once and then polled, so this only sees particles the canvas updates
        // in that same array; -9999 marks a slot with no particle, and the wait gives up after
        // about 4 s.
        final int[] particleX = (int[]) Game.get("particleX");
        for (int i = 0; i < 200; i++) {
            boolean flying = false;
            for (int j = 0; j < particleX.length; j++) {
                flying |= particleX[j] != -9999;
            }
            if (!flying) {
                return;
            }
            Thread.sleep(20);
        }
    }

    // A board of the given tiles, written as cell, tile pairs.
    private static int[] board(final int... cellTiles) throws Exception
    {
        final int[] board = new int[36];
        for (int i = 0; i < cellTiles.length; i += 2) {
            board[cellTiles[i]] = cellTiles[i + 1];
        }
        // The returned array is the one the game now plays on, so callers read hit results
        // straight from it without fetching levelGrid again.
        Game.set("levelGrid", board);
        return board;
    }

    // From the level grid or play: pause, leave, and confirm; the main menu follows.
    private static void leaveToMenu() throws Exception
    {
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.press(Game.LEFT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void s01StartShowsSplashIntroAndLanguageMenu() throws Exception
    {
        // Polling every 10 ms can miss the short states 0 and 12, so they are optional; 2 and the
        // final 14 must appear.
        assertTrue(Game.started.toString(), Game.started.toString().matches("( 0)? 2( 12)? 14"));
        assertEquals(4, Game.getInt("selectedButton"));
    }

    @Test
    public void s02LanguageMenuSkipsEmptyCellsAndLoadsTheLanguage() throws Exception
    {
        // The selection moves 4, 1, 3, 5, 5, 7 across these presses; left from 1 lands on 3
        // because empty cells are skipped.
        Game.press(Game.UP);
        assertEquals(1, Game.getInt("selectedButton"));
        Game.press(Game.LEFT);
        assertEquals(3, Game.getInt("selectedButton"));
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        assertEquals(5, Game.getInt("selectedButton"));
        Game.press(Game.DOWN);
        assertEquals(7, Game.getInt("selectedButton"));
        Game.press(Game.UP);
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        assertEquals(1, state());
        // The chosen language is French, checked by its sound question.
        assertEquals("Activer le son ?", Game.get("startText").toString().trim());
    }

    @Test
    public void s03SoundQuestionLeftTurnsMusicOnRightLeavesItOff() throws Exception
    {
        Game.press(Game.RIGHT_SOFT);
        assertEquals(3, state());
        assertEquals(Boolean.FALSE, Game.get("soundOn"));
        // Forcing state 1 shows the question again, so both answers are tested in one run.
        Game.set("screenState", new Integer(1));
        Game.press(Game.LEFT_SOFT);
        assertEquals(3, state());
        assertEquals(Boolean.TRUE, Game.get("soundOn"));
        assertEquals("0", Game.waitForMusic("0"));
    }

    @Test
    public void s04MainMenuMovesAndHelpScrolls() throws Exception
    {
        // From the button s03 left selected, the moves wrap: down from 7 comes back to 1, which
        // opens the help text.
        Game.press(Game.LEFT);
        assertEquals(3, Game.getInt("selectedButton"));
        Game.press(Game.LEFT);
        assertEquals(5, Game.getInt("selectedButton"));
        Game.press(Game.DOWN);
        assertEquals(7, Game.getInt("selectedButton"));
        Game.press(Game.DOWN);
        assertEquals(1, Game.getInt("selectedButton"));
        Game.press(Game.FIRE);
        assertEquals(4, state());
        assertTrue(text(), text().indexOf("curseur") != -1);
        // Only pressed, not released, so the key stays held while the scroll runs on its own.
        Game.canvas.keyPressed(Game.DOWN);
        // The scroll stops where the text's bottom meets the view: visible height minus text
        // height, negative because the help text is taller than the view.
        final int end = Game.getInt("textVisibleH") - Game.getInt("textHeight");
        assertTrue(end < 0);
        assertEquals(new Integer(end), Game.waitFor("scrollOffset", new Integer(end)));
        // After another 200 ms the offset must still be at the end, showing it is clamped and does
        // not run past.
        Thread.sleep(200);
        assertEquals(end, Game.getInt("scrollOffset"));
        Game.canvas.keyReleased(Game.DOWN);
        Game.paint();
        Game.press(Game.RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void s05AboutShowsNameVersionAndDescription() throws Exception
    {
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals(11, state());
        // The lines open with the name, version, an empty line and the description, as MainMidlet
        // reads them from the manifest.
        assertTrue(text(), text().startsWith("[Bears, V1.0.0, , Wake the"));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void s06SoundButtonTogglesMusic() throws Exception
    {
        final int[] icons = (int[]) Game.get("menuIcons");
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        assertEquals(Boolean.FALSE, Game.get("soundOn"));
        // icons is the live array, so the sound button's icon changes in place: 7 while off, 6
        // while on.
        assertEquals(7, icons[3]);
        assertNull(Game.playing());
        Game.press(Game.FIRE);
        assertEquals(Boolean.TRUE, Game.get("soundOn"));
        assertEquals(6, icons[3]);
        assertEquals("0", Game.waitForMusic("0"));
        // Moves the selection back to the button that opens level select, where s07 starts.
        Game.press(Game.RIGHT);
    }

    @Test
    public void s07LevelSelectPagesWrapAndLockedPagesStayShut() throws Exception
    {
        Game.press(Game.FIRE);
        assertEquals(5, state());
        // One star count per page, all zero before any level is won.
        assertArrayEquals(new int[] {0, 0, 0}, (int[]) Game.get("starCounts"));
        Game.press(Game.LEFT);
        // Left from page 0 wraps to page 2, and two rights from there give page 1.
        assertEquals(2, Game.getInt("pageIndex"));
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        assertEquals(1, Game.getInt("pageIndex"));
        // Page 1 is still locked, so fire leaves the screen as it was.
        Game.press(Game.FIRE);
        assertEquals(5, state());
        Game.press(Game.LEFT);
        assertEquals(0, Game.getInt("pageIndex"));
        // Waits for the page scroll to finish before opening page 0.
        assertEquals(new Integer(0), Game.waitFor("scrollPixel", new Integer(0)));
        Game.press(Game.FIRE);
        assertEquals(6, state());
    }

    @Test
    public void s08LevelGridWrapsAndStartsOnlyUnlockedLevels() throws Exception
    {
        Game.press(Game.LEFT);
        Game.press(Game.UP);
        // Left then up from the first level wraps the selection to 4, 4; fire there stays on the
        // grid because that level is locked.
        assertEquals(4, Game.getInt("selectCol"));
        assertEquals(4, Game.getInt("selectRow"));
        Game.press(Game.FIRE);
        assertEquals(6, state());
        // Right then down wraps back to the first level, which starts: level 0 with one move, tile
        // 4 at cell 34 and tile 6 at cell 4.
        Game.press(Game.RIGHT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(7, state());
        assertEquals(0, Game.getInt("currentLevel"));
        assertEquals(1, Game.getInt("movesAllowed"));
        assertEquals(4, grid()[34]);
        assertEquals(6, grid()[4]);
        assertEquals(new Integer(1), Game.waitFor("pendingAction", new Integer(1)));
        assertEquals("1", Game.waitForMusic("1"));
    }

    @Test
    public void s09PlayHitsFollowTheRules() throws Exception
    {
        Game.press(Game.LEFT);
        Game.press(Game.UP);
        // The play cursor wraps too, from 0, 0 to 5, 5, and hitting cell 35, empty on level 0,
        // uses no move.
        assertEquals(5, Game.getInt("gridCursorX"));
        assertEquals(5, Game.getInt("gridCursorY"));
        Game.press(Game.FIRE);
        assertEquals(0, Game.getInt("movesUsed"));
        // Twenty moves keep the test boards below from ending the level.
        Game.set("movesAllowed", new Integer(20));

        // A hit wakes a bear a step; a wide-awake bear throws in all four directions.
        int[] board = board(14, 4, 2, 2, 26, 2, 12, 2, 17, 2);
        hit(2);
        assertEquals(3, board[2]);
        assertEquals(1, Game.getInt("movesUsed"));
        hit(14);
        // The bear at 14 throws until the first tile in each direction: up to 2, which goes from 3
        // to 4, and down to 26, left to 12, right to 17, each from 2 to 3.
        assertArrayEquals(new int[] {0, 4, 3, 3, 3}, new int[] {board[14], board[2], board[26], board[12], board[17]});
        assertEquals(2, Game.getInt("movesUsed"));

        // An arrow throws only its way.
        board = board(20, 5, 8, 2, 32, 2);
        hit(20);
        // The arrow at 20 reaches 8, two rows above, and leaves 32, two rows below, alone.
        assertArrayEquals(new int[] {0, 3, 2}, new int[] {board[20], board[8], board[32]});

        // A bomb hits its eight neighbours and nothing further.
        board = board(14, 9, 7, 2, 8, 2, 9, 2, 13, 2, 15, 2, 19, 2, 20, 2, 21, 2, 0, 2);
        hit(14);
        // The bomb's neighbours around 14 are 7, 8, 9, 13, 15, 19, 20 and 21; cell 0 is two steps
        // away and stays at 2.
        assertArrayEquals(new int[] {0, 3, 3, 3, 3, 3, 3, 3, 3, 2},
                new int[] {board[14], board[7], board[8], board[9], board[13], board[15], board[19], board[20], board[21], board[0]});

        // A barrier stops a throw and is never hit; neither it nor an empty cell uses a move.
        board = board(24, 8, 26, 10, 28, 2);
        hit(24);
        // The tile 8 at 24 sends its throw toward 26, where the tile 10 stops it, so 28 stays
        // asleep.
        assertArrayEquals(new int[] {0, 10, 2}, new int[] {board[24], board[26], board[28]});
        final int used = Game.getInt("movesUsed");
        hit(26);
        hit(25);
        assertEquals(10, board[26]);
        assertEquals(used, Game.getInt("movesUsed"));
        assertEquals(7, state());
    }

    @Test
    public void s10PauseMenuResumesAndWarnsBeforeLosingProgress() throws Exception
    {
        Game.press(Game.RIGHT_SOFT);
        assertEquals(10, state());
        // Fire on the first pause item resumes play.
        Game.press(Game.FIRE);
        assertEquals(7, state());

        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // The pause selection stays where it was, so a second fire on the sound item turns the
        // music back on.
        assertEquals(Boolean.FALSE, Game.get("soundOn"));
        assertEquals(7, ((int[]) Game.get("pauseIcons"))[2]);
        assertNull(Game.playing());
        Game.press(Game.FIRE);
        assertEquals(Boolean.TRUE, Game.get("soundOn"));

        Game.press(Game.UP);
        Game.press(Game.FIRE);
        // Up from the sound item opens a warning mentioning lost progress; the right soft key goes
        // back to the pause menu.
        assertEquals(16, state());
        assertTrue(text(), text().indexOf("perdue") != -1);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(10, state());
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertEquals(17, state());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(10, state());
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Down and fire reach the lost-progress warning again, and the left soft key confirms: the
        // level restarts with no moves used and its own board back, replacing the boards s09
        // wrote.
        Game.press(Game.LEFT_SOFT);
        assertEquals(7, state());
        assertEquals(0, Game.getInt("movesUsed"));
        assertEquals(4, grid()[34]);
    }

    @Test
    public void s11WinGivesStarsAndUnlocksTheNextLevel() throws Exception
    {
        // Tile 6 at cell 4 wins level 0 in its single move: one star for level 0, 0 for level 1
        // now unlocked, and -9999 for level 2, still locked.
        hit(4);
        assertEquals(new Integer(8), Game.waitFor("screenState", new Integer(8)));
        final int[] stars = (int[]) Game.get("levelStars");
        assertEquals(1, stars[0]);
        assertEquals(0, stars[1]);
        assertEquals(-9999, stars[2]);
        // The left soft key on the win dialog starts the next level.
        Game.press(Game.LEFT_SOFT);
        assertEquals(7, state());
        assertEquals(1, Game.getInt("currentLevel"));
    }

    @Test
    public void s12LoseShowsTheFailedDialogToRetryOrLeave() throws Exception
    {
        for (int retry = 0; retry < 2; retry++) {
            // Hitting cell 5 of level 1 uses the move without winning; gameOver is still false at
            // once, and state 9 follows later.
            moveTo(5, 0);
            Game.press(Game.FIRE);
            assertEquals(Boolean.FALSE, Game.get("gameOver"));
            for (int i = 0; i < 200 && state() != 9; i++) {
                Thread.sleep(20);
                // The headless host paints nothing, so the loop paints between waits as the
                // display would.
                Game.paint();
            }
            assertEquals(9, state());
            assertTrue(text(), text().indexOf("coups") != -1);
            // The first round retries the level; the second leaves it, back on the grid with level
            // 1 selected at 1, 0.
            Game.press(retry == 0 ? Game.LEFT_SOFT : Game.RIGHT_SOFT);
        }
        assertEquals(6, state());
        assertEquals(1, Game.getInt("selectCol"));
        assertEquals(0, Game.getInt("selectRow"));
    }

    @Test
    public void s13StarsAreAtMostThreeAndNeverLowered() throws Exception
    {
        // The test keeps the game's own star array, so the later asserts see what the game writes
        // into it.
        final int[] stars = (int[]) Game.get("levelStars");
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        // Winning in 1 of 5 moves gives level 0 three stars.
        Game.set("movesAllowed", new Integer(5));
        hit(4);
        assertEquals(new Integer(8), Game.waitFor("screenState", new Integer(8)));
        assertEquals(3, stars[0]);
        Game.press(Game.LEFT_SOFT);
        leaveToMenu();
        // Three fires go from the main menu through level select and the grid back into level 0,
        // with its own single move.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        hit(4);
        assertEquals(new Integer(8), Game.waitFor("screenState", new Integer(8)));
        // That win is worth the one star s11 gave, yet the stored three stay.
        assertEquals(3, stars[0]);
    }

    @Test
    public void s14WinningTheLastLevelShowsTheWinText() throws Exception
    {
        Game.press(Game.LEFT_SOFT);
        assertEquals(1, Game.getInt("currentLevel"));
        // Only currentLevel changes, so the board is still level 1's, won by hitting cell 26,
        // while the game treats it as level 74.
        Game.set("currentLevel", new Integer(74));
        hit(26);
        assertEquals(new Integer(8), Game.waitFor("screenState", new Integer(8)));
        Game.press(Game.LEFT_SOFT);
        assertEquals(13, state());
        assertTrue(text(), text().indexOf("niveaux") != -1);
        Game.press(Game.LEFT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void s15HidingTheCanvasInPlayPausesAndStopsTheMusic() throws Exception
    {
        Game.press(Game.FIRE);
        // Per-page counts after level 0 and level 74 were won.
        assertArrayEquals(new int[] {1, 0, 1}, (int[]) Game.get("starCounts"));
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(7, state());
        assertEquals("1", Game.waitForMusic("1"));
        final Display display = Display.getDisplay(MainMidlet.instance);
        // Putting a Form on the display hides the canvas; the game must pause and stop the music.
        display.setCurrent(new Form(""));
        assertEquals(new Integer(10), Game.waitFor("screenState", new Integer(10)));
        assertNull(Game.playing());
        display.setCurrent(Game.canvas);
        // Showing the canvas again turns painting back on.
        assertEquals(Boolean.TRUE, Game.waitFor("paintEnabled", Boolean.TRUE));
    }

    @Test
    public void s16QuitAsksAndEndsTheMidlet() throws Exception
    {
        // From the pause menu s15 left open: up, fire and the left soft key leave play for the
        // main menu, as in leaveToMenu.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(15, state());
        // The right soft key cancels the quit question and returns to the main menu.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(3, state());
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.LEFT_SOFT);
        assertNull(Game.playing());
        // After the confirmed quit the music has stopped and the emulator no longer runs this
        // MIDlet.
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() == MainMidlet.instance);
    }
}
