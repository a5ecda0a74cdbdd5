/*
 * Draws a panel in one of three layouts over the tray and turns taps on its buttons into
 * DialogListener calls. The constructor builds every rectangle and texture for all three modes
 * once, from tileSize and the tray's center. activate then picks a mode, marks the selected option
 * and stores the numbers to show. Each draw first runs a slide-down and fade-in lasting
 * shakeDurations[mode] frames, then draws the panel still. handleTouch ignores taps until that
 * first still frame sets drawn.
 */
package app.board;

import com.badlogic.gdx.math.Matrix4;
import app.geometry.BoardConfig;
import app.geometry.HitRect;
import app.geometry.Point;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class DialogPanel {

    private final DialogListener listener;
    /**
     * Matrix given to the constructor; after each animated frame draw resets it to identity with
     * idt() and puts it back on the batch.
     */
    private final Matrix4 baseMatrix;
    /**
     * Private copy whose translation carries the slide during the entry animation.
     */
    private final Matrix4 matrix;
    private final Texture digitTexture;
    private final int textureWidth;
    private final int textureHeight;
    /**
     * Source x offsets into digitTexture, indexed by the digit value when the numbers are drawn.
     */
    private final int[] frameIndices;
    /**
     * Per mode, the vertical distance per remaining animation frame, derived at the end of the
     * constructor.
     */
    private final float[] slideDistances = new float[3];
    /**
     * Per mode, the alpha removed per remaining animation frame.
     */
    private final float[] fadeSteps = new float[3];
    /**
     * Per mode, the rectangles to draw and hit-test; entry 0 is the panel background in every mode
     * and is drawn first, so later entries sit on top.
     */
    private final HitRect[][] hitAreas = new HitRect[3][];
    private final Texture[][] spriteGrid = new Texture[3][];
    /**
     * Unselected (0) and selected (1) backgrounds for the three mode 1 option cells.
     */
    private final Texture[] selectionTextures = new Texture[2];
    /**
     * Nine slots per number row; slot 0 is the rightmost and later slots run leftwards.
     */
    private final HitRect[] leftDigitRects = new HitRect[9];
    private final HitRect[] rightDigitRects = new HitRect[9];
    /**
     * Entry animation length in frames for modes 0, 1 and 2.
     */
    private final int[] shakeDurations = new int[]{20, 20, 40};

    private int mode;
    /**
     * Animation frames left; draw lowers it by one per call.
     */
    private int shakeFrames;
    /**
     * Option marked by the last activate; a tap on that same cell is not reported.
     */
    private int option;
    private boolean awaitingInput;
    /**
     * False until the first still frame after the animation, which gates handleTouch.
     */
    private boolean drawn;
    /**
     * Digits stored least significant first; they are kept across activate calls made with null
     * data.
     */
    private int[] leftDigits;
    private int[] rightDigits;

    public DialogPanel(DialogListener listener, BoardLayout board, float tileSize, Square trayBounds,
                     Matrix4 matrix, Texture[] panelTextures, Texture[] iconTextures,
                     Texture[] rotateTextures, Texture digitTexture, Texture[] counterTextures) {
        this.listener = listener;
        baseMatrix = matrix;
        this.matrix = matrix.cpy();

        Point trayCenter = trayBounds.center();
        // Top edge of the tray, where the entry slide starts.
        float trayTop = trayBounds.y + trayBounds.size;

        selectionTextures[0] = panelTextures[4];
        selectionTextures[1] = panelTextures[5];

        this.digitTexture = digitTexture;

        BoardConfig sheetLayout = board.sheetLayout;
        textureWidth = sheetLayout.sourceWidth;
        textureHeight = sheetLayout.sourceHeight;
        frameIndices = sheetLayout.glyphOffsets;

        // mode 0 panel: confirm and cancel buttons
        hitAreas[0] = new HitRect[4];
        spriteGrid[0] = new Texture[4];

        // Panel is 8 by 5 tiles, centered on the tray center.
        float bestMoveWidth = 8.0f * tileSize;
        float bestMoveHalfW = bestMoveWidth / 2.0f;
        float bestMoveHeight = 5.0f * tileSize;
        hitAreas[0][0] = new HitRect(trayCenter.x - bestMoveHalfW, trayCenter.y - bestMoveHeight / 2.0f, bestMoveWidth, bestMoveHeight);
        spriteGrid[0][0] = panelTextures[3];

        // The x offset reduces to tileSize/4, so the strip leaves a quarter-tile margin on each
        // side, and its top sits a quarter tile under the panel top (1.75 minus 1.5 tiles); with
        // tileSize 10 it is 75 wide, 15 high and 2.5 below the top.
        hitAreas[0][1] = new HitRect(hitAreas[0][0].x + (hitAreas[0][0].width - (hitAreas[0][0].width - tileSize / 2.0f)) / 2.0f, hitAreas[0][0].y + (hitAreas[0][0].height - 1.75f * tileSize), bestMoveWidth - tileSize / 2.0f, 1.5f * tileSize);
        spriteGrid[0][1] = iconTextures[1];

        // Two-tile square in the bottom-left corner, inset a quarter tile; handleTouch treats it
        // as confirm.
        hitAreas[0][2] = new HitRect(hitAreas[0][0].x + tileSize / 4.0f, hitAreas[0][0].y + tileSize / 4.0f, 2.0f * tileSize, 2.0f * tileSize);
        spriteGrid[0][2] = rotateTextures[1];

        // Matching square in the bottom-right corner; handleTouch treats it as cancel.
        hitAreas[0][3] = new HitRect(hitAreas[0][0].x + hitAreas[0][0].width - 2.0f * tileSize - tileSize / 4.0f, hitAreas[0][0].y + tileSize / 4.0f, 2.0f * tileSize, 2.0f * tileSize);
        spriteGrid[0][3] = rotateTextures[2];

        // mode 1 panel: three selectable options and a close button
        float countdownWidth = 7.0f * tileSize;
        // Quarter-tile margins before, between and after the three cells fill the 8-tile width
        // exactly: 0.25 + 7 + 0.5 + 0.25 = 8 tiles.
        float countdownCellSize = countdownWidth / 3.0f;
        // Offset that centers a two-tile icon in a cell; with tileSize 12 the cell is 28 and the
        // offset (28 - 24) / 2 = 2.
        float countdownIconSize = (countdownCellSize - 2.0f * tileSize) / 2.0f;
        float countdownRotateSize = 2.0f * tileSize;

        hitAreas[1] = new HitRect[9];
        spriteGrid[1] = new Texture[9];
        hitAreas[1][0] = new HitRect(trayCenter.x - bestMoveHalfW, trayCenter.y - countdownWidth / 2.0f, bestMoveWidth, countdownWidth);
        spriteGrid[1][0] = panelTextures[6];

        hitAreas[1][1] = new HitRect(hitAreas[1][0].x + (hitAreas[1][0].width - (hitAreas[1][0].width - tileSize / 2.0f)) / 2.0f, hitAreas[1][0].y + (hitAreas[1][0].height - 1.75f * tileSize), bestMoveWidth - tileSize / 2.0f, 1.5f * tileSize);
        spriteGrid[1][1] = iconTextures[2];

        // Cells hang a quarter tile below the bottom edge of the title strip.
        hitAreas[1][2] = new HitRect(hitAreas[1][0].x + tileSize / 4.0f, hitAreas[1][1].y - tileSize / 4.0f - countdownCellSize, countdownCellSize, countdownCellSize);
        spriteGrid[1][2] = panelTextures[4];

        hitAreas[1][3] = new HitRect(hitAreas[1][2].x + tileSize / 4.0f + countdownCellSize, hitAreas[1][1].y - tileSize / 4.0f - countdownCellSize, countdownCellSize, countdownCellSize);
        spriteGrid[1][3] = panelTextures[4];

        hitAreas[1][4] = new HitRect(hitAreas[1][3].x + tileSize / 4.0f + countdownCellSize, hitAreas[1][1].y - tileSize / 4.0f - countdownCellSize, countdownCellSize, countdownCellSize);
        spriteGrid[1][4] = panelTextures[4];

        hitAreas[1][5] = new HitRect(hitAreas[1][2].x + countdownIconSize, hitAreas[1][2].y + countdownIconSize, countdownRotateSize, countdownRotateSize);
        spriteGrid[1][5] = counterTextures[0];

        hitAreas[1][6] = new HitRect(hitAreas[1][3].x + countdownIconSize, hitAreas[1][3].y + countdownIconSize, countdownRotateSize, countdownRotateSize);
        spriteGrid[1][6] = counterTextures[1];

        hitAreas[1][7] = new HitRect(hitAreas[1][4].x + countdownIconSize, hitAreas[1][4].y + countdownIconSize, countdownRotateSize, countdownRotateSize);
        spriteGrid[1][7] = counterTextures[2];

        // Close button is centered across the panel and, vertically, in the gap between the panel
        // bottom and the cells.
        float countdownCloseX = hitAreas[1][0].x + (hitAreas[1][0].width - countdownRotateSize) / 2.0f;
        float countdownCloseY = hitAreas[1][0].y + (hitAreas[1][2].y - hitAreas[1][0].y - countdownRotateSize) / 2.0f;
        hitAreas[1][8] = new HitRect(countdownCloseX, countdownCloseY, countdownRotateSize, countdownRotateSize);
        spriteGrid[1][8] = rotateTextures[3];

        // mode 2 panel: two numbers and a confirm button
        hitAreas[2] = new HitRect[5];
        spriteGrid[2] = new Texture[5];

        float scoreWidth = 8.0f * tileSize;
        float scoreHeight = 8.0f * tileSize;
        float scoreFooterH = 4.0f * tileSize;
        float scoreFooterW = 7.0f * tileSize;
        float scoreCloseSize = 2.0f * tileSize;
        // Glyphs are 0.8 tile high and about 0.6 tile wide; digitYOffset centers them in a
        // one-tile row.
        float digitWidth = 0.8f * tileSize / 1.333f;
        float digitHeight = 0.8f * tileSize;
        float digitYOffset = (tileSize - digitHeight) / 2.0f;

        hitAreas[2][0] = new HitRect(trayCenter.x - scoreWidth / 2.0f, trayCenter.y - scoreHeight / 2.0f, scoreWidth, scoreHeight);
        spriteGrid[2][0] = panelTextures[2];

        hitAreas[2][1] = new HitRect(hitAreas[2][0].x + (hitAreas[2][0].width - (hitAreas[2][0].width - tileSize / 2.0f)) / 2.0f, hitAreas[2][0].y + (hitAreas[2][0].height - 1.75f * tileSize), scoreWidth - tileSize / 2.0f, 1.5f * tileSize);
        spriteGrid[2][1] = iconTextures[3];

        // Confirm button, 4 tiles wide and 2 high, centered half a tile above the panel bottom.
        hitAreas[2][2] = new HitRect(hitAreas[2][0].x + (hitAreas[2][0].width - scoreFooterH) / 2.0f, hitAreas[2][0].y + tileSize / 2.0f, scoreFooterH, scoreCloseSize);
        spriteGrid[2][2] = rotateTextures[0];

        // Two 7-tile number rows, each placed 1.5 tiles below the y of the element above it.
        hitAreas[2][3] = new HitRect(hitAreas[2][0].x + (hitAreas[2][0].width - scoreFooterW) / 2.0f, hitAreas[2][1].y - 1.5f * tileSize, scoreFooterW, tileSize);
        spriteGrid[2][3] = iconTextures[4];

        hitAreas[2][4] = new HitRect(hitAreas[2][0].x + (hitAreas[2][0].width - scoreFooterW) / 2.0f, hitAreas[2][3].y - 1.5f * tileSize, scoreFooterW, tileSize);
        spriteGrid[2][4] = iconTextures[5];

        // Slot i starts 1.2 digit widths inside the row's right edge and moves i widths left, so
        // numbers are right-aligned with the ones digit in slot 0.
        for (int i = 0; i < 9; i++) {
            float digitXOffset = 1.2f * digitWidth;
            float stepX = i * digitWidth;
            leftDigitRects[i] = new HitRect(hitAreas[2][3].x + hitAreas[2][3].width - digitXOffset - stepX, hitAreas[2][3].y + digitYOffset, digitWidth, digitHeight);
            rightDigitRects[i] = new HitRect(hitAreas[2][4].x + hitAreas[2][4].width - digitXOffset - stepX, hitAreas[2][4].y + digitYOffset, digitWidth, digitHeight);
        }

        // Total slide is trayTop - trayCenter.y plus half the panel height, so at the first frame
        // the panel's bottom edge sits on the tray top; dividing by the frame count gives the
        // step.
        slideDistances[0] = (trayTop - trayCenter.y + (hitAreas[0][0].height >> 1)) / shakeDurations[0];
        // 95% of 1/duration, so the first animated frame is at alpha 0.05; with 20 frames the step
        // is 0.0475 and the last animated frame is at 0.9525.
        fadeSteps[0] = (1.0f / shakeDurations[0]) - (1.0f / shakeDurations[0]) * 0.05f;

        slideDistances[1] = (trayTop - trayCenter.y + (hitAreas[1][0].height >> 1)) / shakeDurations[1];
        fadeSteps[1] = (1.0f / shakeDurations[1]) - (1.0f / shakeDurations[1]) * 0.05f;

        slideDistances[2] = (trayTop - trayCenter.y + (hitAreas[2][0].height >> 1)) / shakeDurations[2];
        fadeSteps[2] = (1.0f / shakeDurations[2]) - (1.0f / shakeDurations[2]) * 0.05f;
    }

    /**
     * Returns decimal digits least significant first, e.g. 305 gives [5, 0, 3]; values should be
     * non-negative with at most nine digits to fit the nine slots.
     */
    private static int[] splitDigits(int value) {
        int[] digits = new int[String.valueOf(value).toCharArray().length];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = Character.getNumericValue(String.valueOf(value).toCharArray()[digits.length - i - 1]);
        }
        return digits;
    }

    /**
     * Coordinates are tested against the layout rectangles unconverted, so they must share the
     * space of trayBounds. A tap outside the active mode's buttons does nothing, and a handled tap
     * clears awaitingInput but leaves drawn set.
     */
    public void handleTouch(int screenX, int screenY) {
        if (drawn) {
            // mode 0 panel
            if (mode == 0) {
                if (hitAreas[0][2].contains(screenX, screenY)) {
                    awaitingInput = false;
                    listener.onConfirm();
                    return;
                }
                if (hitAreas[0][3].contains(screenX, screenY)) {
                    awaitingInput = false;
                    listener.onCancel();
                    return;
                }
            }
            // mode 1 panel
            if (mode == 1) {
                if (hitAreas[1][2].contains(screenX, screenY)) {
                    awaitingInput = false;
                    // Tapping the cell that is already selected only clears awaitingInput.
                    if (option != 0) listener.onOptionSelected(0);
                    return;
                }
                if (hitAreas[1][3].contains(screenX, screenY)) {
                    awaitingInput = false;
                    if (option != 1) listener.onOptionSelected(1);
                    return;
                }
                if (hitAreas[1][4].contains(screenX, screenY)) {
                    awaitingInput = false;
                    if (option != 2) listener.onOptionSelected(2);
                    return;
                }
                // Close is reported as option -1 through onOptionSelected, not onCancel.
                if (hitAreas[1][8].contains(screenX, screenY)) {
                    awaitingInput = false;
                    listener.onOptionSelected(-1);
                }
            }
            // mode 2 panel
            if (mode == 2 && hitAreas[2][2].contains(screenX, screenY)) {
                awaitingInput = false;
                listener.onConfirm();
            }
        }
    }

    public void draw(SpriteBatch canvas) {
        // Every rectangle is raised by slideDistances times frames left and faded by fadeSteps
        // times frames left, so the panel moves down and brightens into place; the numbers are not
        // drawn until it settles.
        if (shakeFrames > 0) {
            matrix.setToTranslation(0.0f, slideDistances[mode] * shakeFrames, 0.0f);
            canvas.setTransformMatrix(matrix);
            canvas.setColor(1.0f, 1.0f, 1.0f, 1.0f - fadeSteps[mode] * shakeFrames);

            for (int i = 0; i < hitAreas[mode].length; i++) {
                canvas.draw(spriteGrid[mode][i], hitAreas[mode][i].x, hitAreas[mode][i].y, hitAreas[mode][i].width, hitAreas[mode][i].height);
            }

            // Color and transform are restored so later batch drawing is not faded or shifted.
            canvas.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            canvas.setTransformMatrix(baseMatrix.idt());
            // At 0 the next draw takes the still branch.
            shakeFrames--;
        } else {
            for (int i = 0; i < hitAreas[mode].length; i++) {
                canvas.draw(spriteGrid[mode][i], hitAreas[mode][i].x, hitAreas[mode][i].y, hitAreas[mode][i].width, hitAreas[mode][i].height);
            }

            // Each digit is cut from digitTexture at x frameIndices[digit], textureWidth by
            // textureHeight, tinted 1, 0.8, 0.2 for the first number and green for the second;
            // both digit arrays must already be set by activate.
            if (mode == 2) {
                canvas.setColor(1.0f, 0.8f, 0.2f, 1.0f);
                for (int i = 0; i < leftDigits.length; i++) {
                    canvas.draw(digitTexture, leftDigitRects[i].x, leftDigitRects[i].y, leftDigitRects[i].width, leftDigitRects[i].height, frameIndices[leftDigits[i]], 0, textureWidth, textureHeight, false, false);
                }

                canvas.setColor(0.0f, 1.0f, 0.0f, 1.0f);
                for (int i = 0; i < rightDigits.length; i++) {
                    canvas.draw(digitTexture, rightDigitRects[i].x, rightDigitRects[i].y, rightDigitRects[i].width, rightDigitRects[i].height, frameIndices[rightDigits[i]], 0, textureWidth, textureHeight, false, false);
                }

                canvas.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }

            // The first still frame enables handleTouch.
            if (!drawn) {
                drawn = true;
            }
        }
    }

    public boolean isAwaitingInput() {
        return awaitingInput;
    }

    /**
     * Restarts the entry animation; mode must be 0, 1 or 2. An option outside 0 to 2 leaves all
     * three cells unselected. Non-null data supplies data[0] and data[1] as the two numbers.
     */
    public void activate(int mode, int option, int[] data) {
        drawn = false;
        matrix.idt();
        shakeFrames = shakeDurations[mode];
        this.mode = mode;
        this.option = option;

        // All cells are reset first so only the current option stays highlighted.
        spriteGrid[1][2] = selectionTextures[0];
        spriteGrid[1][3] = selectionTextures[0];
        spriteGrid[1][4] = selectionTextures[0];

        switch (option) {
            case 0:
                spriteGrid[1][2] = selectionTextures[1];
                break;
            case 1:
                spriteGrid[1][3] = selectionTextures[1];
                break;
            case 2:
                spriteGrid[1][4] = selectionTextures[1];
                break;
        }

        if (data != null) {
            leftDigits = splitDigits(data[0]);
            rightDigits = splitDigits(data[1]);
        }

        awaitingInput = true;
    }
}
