/*
 * Derives a set of pixel sizes and positions from the screen dimensions in one constructor pass,
 * keeping each as a final public field. Two base units drive it: unit, a tenth of the screen
 * width, and tileSize, capped so fifteen and a half tiles fit in the usable height. The other
 * fields are multiples or fractions of these, or placements of the board and hand built from them.
 * The examples below assume a 1080 by 1920 screen.
 */
package app.board;

import app.geometry.BoardConfig;
import com.badlogic.gdx.Gdx;

public class BoardLayout {

    public final int screenWidth;
    public final int screenHeight;
    public final int usableHeight;
    public final int tileSize;

    public final int tileHalfSize;
    public final int tileDouble;
    public final int tileTriple;
    public final int tileQuad;
    public final int tileFive;
    public final int tileSix;
    public final int buttonSize;
    public final int tileSeven;
    public final int tileEight;
    public final int tileSpan;

    public final int unit;
    public final int unitX2;
    public final int unitX3;
    public final int unitX4;
    public final int unitX5;
    public final int unitX6;
    public final int unitX8;
    public final int unitX13;
    public final int tileEighth;
    public final int tileQuarter;
    public final int tileNine;
    public final int stripWidth;
    public final int stripHeight;

    public final BoardConfig sheetLayout;

    public final int handSpacing;
    public final int iconSize;
    public final int tileSpanFive;
    public final int boardBottom;
    public final int dragCellSize;
    public final int dragCellInset;
    public final int boardSize;
    public final int boardX;
    public final int boardY;
    public final int handY;
    public final int handSize;

    public final int margin;
    public final float iconOffset;
    public final float slotSize;

    public BoardLayout(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Removes a twelfth of the height using integer division, so 1920 gives 1920 - 160 = 1760.
        this.usableHeight = (screenHeight - screenHeight / 12);

        margin = screenWidth / 10;
        unit = margin;
        unitX2 = unit << 1;
        unitX3 = unit * 3;
        unitX4 = unit << 2;
        unitX5 = unit * 5;
        unitX6 = unit * 6;
        unitX8 = unit << 3;
        unitX13 = unit * 13;

        // Takes the smaller of width / 10 and usableHeight / 15.5, then truncates: min(108, 113.5)
        // = 108.
        tileSize = (int) Math.min((screenWidth / 10f), (usableHeight / 15.5f));
        int u    = tileSize;

        // Right shifts give floor eighths, quarters and halves, so 108 gives 13, 27 and 54.
        tileEighth = u >> 3;
        tileQuarter = u >> 2;
        tileHalfSize = u >> 1;
        tileSpan = tileSize + tileHalfSize;
        tileDouble = u << 1;
        tileTriple = u * 3;
        tileQuad = u << 2;
        tileFive = u * 5;
        tileSix = u * 6;
        tileSeven = u * 7;
        tileEight = u << 3;
        tileNine = u * 9;

        // ScorePopup reads its digit sheet sizes and offsets from this BoardConfig.
        sheetLayout = new BoardConfig(10, unitX8, unit, unit - unit / 4, unit, u - u / 4, u);
        buttonSize = tileDouble;
        tileSpanFive = tileSpan * 5;
        stripWidth = tileSpan;
        // Truncated third of seven tiles: 756 / 3 = 252.
        stripHeight = (int) (tileSeven / 3f);

        // Splits the width left beside the nine-tile board into four: 1080 - 972 = 108 gives 27,
        // so iconOffset is 9 and iconSize is 342.
        handSpacing = (screenWidth - tileNine) >> 2;
        iconOffset = handSpacing / 3f;
        // Three tiles plus two thirds of handSpacing.
        iconSize = (int) (tileTriple + iconOffset + iconOffset);
        // Half the height not taken by a three-tile band, the board and iconSize: (1920 - 324 -
        // 1314) >> 1 = 141. Because 141 >= 108, the branch below halves it to 70.
        int left = (screenHeight - tileTriple - (tileNine + iconSize)) >> 1;
        // Spare vertical space: halved when it holds at least one tile, otherwise quartered
        if (left >= tileSize) {
            left = left >> 1;
        } else {
            left >>= 2;
        }
        Gdx.app.log("LEFT", "SU : " + u);
        Gdx.app.log("LEFT", "LEFT : " + left);
        // 1760 - 70 = 1690, and the board square spans boardSize below this, so boardY is 718.
        boardBottom = (usableHeight - left);
        // Three quarters of a tile and an eighth via tileQuarter >> 1, which is 81 and 13 for a
        // 108 tile.
        dragCellSize = u - (u >> 2);
        dragCellInset = tileQuarter >> 1;
        boardSize = tileNine;
        // Centres the board horizontally: (1080 - 972) >> 1 = 54.
        boardX = (screenWidth - boardSize) >> 1;
        boardY = boardBottom - boardSize;
        handSize = tileTriple;
        slotSize = handSize / 5f;
        // Sits below boardY by the hand height, half the gap between iconSize and handSize, and an
        // eighth tile: 718 - (324 + 9 + 13) = 372.
        handY = boardY - (handSize + (((iconSize - handSize) >> 1) + tileEighth));
    }
}
