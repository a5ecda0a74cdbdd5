/*
 * Checks the rules under the jobs: scoring, the dealing deck, a piece that fits nowhere, when the
 * theme dialog accepts taps, and digit drawing. The counter and deck tests build plain objects,
 * and the rest run inside the game on the GL thread.
 */
package app.board;

import static org.junit.jupiter.api.Assertions.*;

import app.display.DigitDisplay;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on. */
class RulesTest extends GameTest {

    @Test
    void scoreCounterAddsClearsAndDoublesTheirBonusOnAStreak() {
        // Each block is one move: reset, set the base score, add the clears, then compute.
        ScoreCounter counter = new ScoreCounter();
        counter.setBaseScore(3);
        counter.computeScore();
        assertEquals(3, counter.getScore());
        assertEquals(MoveMode.NONE, counter.getClearType());

        counter.reset();
        counter.setBaseScore(100);
        counter.addClear(MoveMode.ROW, 2);
        counter.addClear(MoveMode.BOX, 5);
        counter.computeScore();
        // 148 is 100 plus 48, which is 24 for each of the two clears; two kinds of clear give
        // COMBO, and the start index is the row's 2, not the box's 5.
        assertEquals(148, counter.getScore());
        assertEquals(MoveMode.COMBO, counter.getClearType());
        assertEquals(2, counter.getStartIndex());

        counter.reset();
        counter.setBaseScore(4);
        counter.addClear(MoveMode.COL, 7);
        counter.computeScore();
        // This move comes right after a clearing move, and its single clear gets 2 x 2 on top of
        // 16.
        assertEquals(4 + 16 + 2 * 2, counter.getScore());
        assertEquals(MoveMode.COL, counter.getClearType());

        counter.reset();
        counter.setBaseScore(4);
        // This move has no clears, so the single row after it gets only 16 + 2, half the extra the
        // column got.
        counter.computeScore();
        counter.reset();
        counter.setBaseScore(4);
        counter.addClear(MoveMode.ROW, 0);
        counter.computeScore();
        assertEquals(4 + 16 + 2, counter.getScore());
    }

    @Test
    void deckDealsAll48TokensIn16RoundsThenReshuffles() {
        TripleDeck deck = new TripleDeck(new int[3][16]);
        Set<Integer> dealt = new HashSet<>();
        for (int round = 0; round < 16; round++)
            for (int token : deck.next()) {
                assertTrue(token >= 0 && token < 48);
                dealt.add(token);
            }
        // 48 distinct tokens in 0..47 after 16 rounds of three means each token was dealt exactly
        // once.
        assertEquals(48, dealt.size());
        assertEquals(0, deck.remaining());
        deck.next();
        // A 17th call starts a new pass, leaving 15 rounds in it.
        assertEquals(15, deck.remaining());
    }

    @Test
    void aPieceThatFitsNowhereIsStuckAndCannotBePickedUp() throws Throwable {
        gl(() -> {
            // Only row 0 is free; token 15 in hand 0 fits nowhere, but the singles in hands 1 and
            // 2 do, so no game over is recorded.
            open(save("0".repeat(9) + "1".repeat(72), "000", 1, 0, 15, 0, 0));
            assertEquals(-1, prefs().getInteger("OPT_SCORE", -1));
            drag(0, 0, 0);
            // The stuck piece is still drawn in its hand slot after the drag; pixel takes the
            // bottom-up y the game draws in.
            assertEquals(BLOCK, pixel(handX(0), handY()));
            // Ends the first drag before the next one starts.
            screen().touchUp(0, 0, 0, 0);
            drag(1, 0, 0);
            // A piece that fits leaves its slot, so the block colour is gone there.
            assertNotEquals(BLOCK, pixel(handX(1), handY()));
        });
    }

    /** The flat colour of the placeholder block sheet. */
    static final int BLOCK = 0x3080f0;

    @Test
    void themeDialogIgnoresTapsBeforeItHasDrawnAndATapOnTheChosenThemeChangesNothing() throws Throwable {
        gl(() -> {
            open(null);
            menu(2);
            // This tap comes before the dialog has drawn a frame, so it must be ignored and no
            // theme stored.
            theme(1);
            frames(30);
            assertEquals(-1, prefs().getInteger("OPT_THEME", -1));
            // Theme 0 is the theme in use, so tapping it closes the dialog and stores nothing.
            theme(0);
            assertEquals(-1, prefs().getInteger("OPT_THEME", -1));
            assertFalse(((GameScreen) game.getScreen()).dialog.isAwaitingInput());
            menu(2);
            frames(30);
            // Closing the dialog with its close button stores nothing either.
            theme(-1);
            assertEquals(-1, prefs().getInteger("OPT_THEME", -1));
            assertFalse(((GameScreen) game.getScreen()).dialog.isAwaitingInput());
        });
    }

    @Test
    void digitDisplayShowsThePositionLeftToRightAndTheValueRightToLeft() throws Throwable {
        gl(() -> {
            startLoader(null);
            List<Integer> digits = new ArrayList<>();
            int cell = game.layout.tileSize >> 1;
            // A batch that only records draws: a source width of half a tile marks a digit cell,
            // and srcX / cell gives the glyph index, with 10 for the blank.
            SpriteBatch canvas = new SpriteBatch() {
                @Override
                public void draw(Texture texture, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight) {
                    if (srcWidth == cell) digits.add(srcX / cell);
                }
            };
            DigitDisplay display = new DigitDisplay(new Rect(0, 0, 540, 80), game.layout, game.getDigitTexture());
            display.setTargetPosition(42);
            display.advance(true);
            display.setValue(305);
            canvas.begin();
            display.draw(canvas);
            // left cells and right cells interleave: 4 5, 2 0, blank 3, then blanks
            assertEquals(List.of(4, 5, 2, 0, 10, 3, 10, 10, 10), digits);

            display.scroll(2);
            display.advance(false);
            display.advance(false);
            digits.clear();
            display.draw(canvas);
            // The left pair now reads 4 3 instead of 4 2, while the right side still reads 305.
            assertEquals(List.of(4, 5, 3, 0, 10, 3, 10, 10, 10), digits);
            canvas.end();
            canvas.dispose();
        });
    }
}
