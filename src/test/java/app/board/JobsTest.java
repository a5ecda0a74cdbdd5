/*
 * Each test seeds its own store with a saved game built by save(), acts only through taps, drags
 * and frames, and then checks the saved string, preferences or drawn pixels. The saved string
 * splits on ':' into the board digits plus used flags, the bag, the position and the score.
 */
package app.board;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import org.junit.jupiter.api.Test;

/** One test for each job of the game, driven through the screens' own input methods. */
class JobsTest extends GameTest {
    /**
     * 81 zeros make an empty 9 x 9 board, where the cell at (row, col) has index row * 9 + col.
     */
    static final String EMPTY = "0".repeat(81);

    /**
     * Marks the listed indices filled: drop(0, 3, 4) aims at cell 3 * 9 + 4 = 31, so the
     * three-cell vertical piece placed there fills board(31, 40, 49).
     */
    static String board(int... filled) {
        char[] cells = EMPTY.toCharArray();
        for (int cell : filled) cells[cell] = '1';
        return new String(cells);
    }

    @Test
    void loaderButtonOpensTheBoardWhichTakesTouches() throws Throwable {
        gl(() -> {
            startLoader(null);
            assertInstanceOf(LoadingScreen.class, game.getScreen());
            tapLoader();
            assertInstanceOf(GameScreen.class, game.getScreen());
            assertSame(game.getScreen(), Gdx.input.getInputProcessor());
        });
    }

    @Test
    void placingFillsTheCellsAndSavesTheScoreAndABadDropChangesNothing() throws Throwable {
        gl(() -> {
            // Hand 0 holds token 6 and hands 1 and 2 hold token 0, at position 1 with score 0.
            open(save(EMPTY, "000", 1, 0, 6, 0, 0));
            drop(0, 3, 4);
            String placed = saved();
            assertEquals(board(31, 40, 49) + "100", placed.split(":")[0]);
            // The score goes from 0 to 3, one point for each placed cell.
            assertEquals("3", placed.split(":")[3]);
            // Token 0 is aimed at cell 40, which is already filled, so the saved string must not
            // change.
            drop(1, 4, 4);
            assertEquals(placed, saved());
            // The line does not fit where it ends; the single picked up next starts over that
            // same cell and fits there.
            open(save(EMPTY, "000", 1, 0, 6, 0, 0));
            drop(0, 8, 8);
            drop(2, 8, 8);
            // Only the single lands, at cell 80, and only hand 2's used flag is set.
            assertEquals(board(80) + "001", saved().split(":")[0]);
        });
    }

    @Test
    void completingARowAColumnAndABoxEmptiesAndScoresThem() throws Throwable {
        gl(() -> {
            // Row 0, column 8 and the top-right box are each one cell short, all at cell 8, so one
            // single there completes all three.
            open(save(board(0, 1, 2, 3, 4, 5, 6, 7, 15, 16, 17, 24, 25, 26, 35, 44, 53, 62, 71, 80), "000", 1, 10, 0, 0, 0));
            drop(0, 0, 8);
            String[] parts = saved().split(":");
            assertEquals(EMPTY + "100", parts[0]);
            // one cell placed, and three clears: 1 + 3 x (16 + 2 x 3 x 3)
            assertEquals(String.valueOf(10 + 103), parts[3]);
        });
    }

    @Test
    void usingTheThirdPieceDealsThreeNewOnes() throws Throwable {
        gl(() -> {
            open(save(EMPTY, "000", 1, 0, 0, 0, 0));
            drop(0, 0, 0);
            drop(1, 0, 2);
            assertEquals("1", saved().split(":")[2]);
            drop(2, 0, 4);
            String[] parts = saved().split(":");
            // The third drop uses the last hand, and the new deal resets the flags to 000 and
            // moves the position to 2.
            assertTrue(parts[0].endsWith("000"));
            assertEquals("2", parts[2]);
        });
    }

    @Test
    void gameOverKeepsTheRecordAndItsButtonStartsANewGame() throws Throwable {
        gl(() -> {
            // Only cell 0 is empty and every hand holds token 15, which fits nowhere, so the game
            // ends as the board opens; a record of 30 is written first so that 50 has to replace
            // it.
            startLoader(save("0" + "1".repeat(80), "000", 1, 50, 15, 15, 15));
            prefs().putInteger("OPT_SCORE", 30).flush();
            tapLoader();
            assertEquals(50, prefs().getInteger("OPT_SCORE", 0));
            // The frames let the game-over panel appear, and its button sits 2.5 tiles below the
            // board centre.
            frames(45);
            touch(boardCenterX(), boardCenterY() - 2.5f * game.layout.tileSize);
            String[] parts = saved().split(":");
            assertEquals(EMPTY + "000", parts[0]);
            assertEquals("0", parts[3]);
            assertEquals(50, prefs().getInteger("OPT_SCORE", 0));
        });
    }

    @Test
    void newGameDialogRestartsOnYesAndKeepsTheGameOnNo() throws Throwable {
        gl(() -> {
            String start = save(board(40), "100", 1, 7, 0, 0, 0);
            open(start);
            float ts = game.layout.tileSize;
            menu(0);
            frames(30);
            // The button 2.75 tiles right of centre is No, so the game must stay as it was.
            touch(boardCenterX() + 2.75f * ts, boardCenterY() - 1.25f * ts);
            assertEquals(start, saved());
            menu(0);
            frames(30);
            // The button 2.75 tiles left of centre is Yes.
            touch(boardCenterX() - 2.75f * ts, boardCenterY() - 1.25f * ts);
            String[] parts = saved().split(":");
            assertEquals(EMPTY + "000", parts[0]);
            assertEquals("0", parts[3]);
        });
    }

    @Test
    void soundChoiceIsKept() throws Throwable {
        gl(() -> {
            open(null);
            menu(1);
            // The default of true would hide a missing key, so reading false shows that the tap
            // was stored.
            assertFalse(prefs().getBoolean("OPT_SOUND", true));
            restart();
            menu(1);
            // After a fresh open the second tap turns sound back on, which shows the first choice
            // was read back from the store.
            assertTrue(prefs().getBoolean("OPT_SOUND", false));
        });
    }

    @Test
    void chosenThemeRecoloursTheBoardAndIsKept() throws Throwable {
        gl(() -> {
            open(null);
            frames(1);
            // A point 5 pixels past the centre of cell (0, 0).
            int x = cellX(0) + 5, y = cellY(0) + 5;
            assertFalse(brown(pixel(x, y)));
            menu(2);
            frames(30);
            // Theme 1's sample in the dialog shows its brown field in its lower right quarter.
            float ts = game.layout.tileSize, cell = 7 * ts / 3;
            int sampleX = (int) (boardCenterX() - 3.5f * ts + 1.5f * cell + ts / 2), sampleY = (int) (boardCenterY() + 1.5f * ts - cell / 2 - ts / 2);
            assertTrue(brown(pixel(sampleX, sampleY)));
            theme(1);
            frames(1);
            assertEquals(1, prefs().getInteger("OPT_THEME", 0));
            assertTrue(brown(pixel(x, y)));
            restart();
            frames(1);
            assertTrue(brown(pixel(x, y)));
        });
    }

    /** Theme 1's field is brown; theme 0's is grey. */
    static boolean brown(int rgb) {
        // Red minus blue above 40: for 0x8B5A2B that is 139 - 43 = 96, so it counts as brown; a
        // grey's channels are nearly equal and give about 0.
        return (rgb >> 16) - (rgb & 0xff) > 40;
    }

    @Test
    void savedGameResumes() throws Throwable {
        gl(() -> {
            open(save(board(72, 73, 74), "100", 3, 40, 0, 0, 0));
            // At position 3 with 40 points and hand 0 used, placing hand 1's single at cell 40
            // gives flags 110 and score 41; the position stays 3 because hand 2 is still unused.
            drop(1, 4, 4);
            String[] parts = saved().split(":");
            assertEquals(board(40, 72, 73, 74) + "110", parts[0]);
            assertEquals("3", parts[2]);
            assertEquals("41", parts[3]);
        });
    }
}
