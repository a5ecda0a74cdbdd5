/*
 * Shows a score as a small animated texture. setMode picks the shape, anchor point and path from a
 * MoveMode and a cell index, and restarts the run. render draws the value's digits, plus a
 * coloured backdrop for combos, into the public texture and marks it built. animate runs once per
 * frame and does nothing until both a run and a texture exist. Over 89 calls it fades in while
 * sliding to target or growing a combo square, holds, fades out drifting toward limit, then
 * disposes the texture. setSkins must supply the colours before render.
 */
package app.board;

import app.geometry.BoardConfig;
import app.geometry.MutablePoint;
import app.geometry.Point;
import app.palette.ColorScheme;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ScreenUtils;

public class ScorePopup {

    private final Texture[]          tileTextures;
    /**
     * Anchor points: [0] rows, [1] columns and [2] boxes, chosen by setMode's index, and [3][0]
     * the combo centre.
     */
    private final Point[][]          cells;
    private final Texture            tileTexture;

    /**
     * Slide distance of two tiles: the popup starts offset before target and drifts toward a point
     * offset beyond it.
     */
    private final float offset;
    /**
     * moveStep covers offset in 16 frames and slowStep in 24; the fade steps move progress between
     * 0 and 1 over the same counts.
     */
    private final float moveStep;
    private final float slowStep;
    private final float fadeInStep;
    private final float fadeOutStep;

    /**
     * Per-frame growth of the combo square, by integer division. With boardSize 324 it is 20, so
     * 16 frames reach 320 and the 17th clamps to 324.
     */
    private final int comboGrowStep;
    /**
     * Phase one runs while frameCount <= 16, the hold on frames 17 to 63 and the fade-out on 65 to
     * 87. Frame 64 changes nothing.
     */
    private final int startFrame;
    private final int midFrame;
    private final int endFrame;

    /**
     * origin is where the slide starts, target where it rests, limit where it drifts during
     * fade-out, and current the live position.
     */
    private final MutablePoint origin;
    private final MutablePoint target;
    private final MutablePoint limit;
    private final MutablePoint current;

    private MoveMode mode;

    /**
     * These projections match the two buffer shapes, a boardSize square or boardSize by cellSize,
     * so drawing units are pixels.
     */
    private final Matrix4 squareProjection;
    private final Matrix4 rectProjection;

    private int value;

    private int  frameCount;
    /**
     * Size of the offscreen texture, set by setMode.
     */
    private int  boardWidth;
    private int  boardHeight;
    /**
     * Current side of the growing combo square; comboX and comboY are its corner, kept centred on
     * target.
     */
    private int  comboSize;

    private float progress;
    private float comboX;
    private float comboY;

    /**
     * setMode sets animating and render sets built; both are cleared when a run ends.
     */
    private boolean animating;
    private boolean built;

    private final int   boardSize;
    private final int   sourceX;
    private final int   sourceY;
    private final int   cellWidth;
    private final int   cellHeight;
    private final int   cellSize;
    /**
     * Pixel x of each digit in the digit sheet, indexed by digit value.
     */
    private final int[] digitRegions;

    private Color frameSkin;
    private Color comboTopSkin;
    private Color comboBottomSkin;

    private Matrix4 transform;

    /**
     * Each render replaces this texture, and animate disposes it when the run ends.
     */
    public Texture texture;

    public ScorePopup(Point[][] points, BoardLayout layout, Texture[] tiles, Texture digits) {

        this.cells       = points;
        this.boardSize   = layout.tileTriple;
        this.cellSize    = layout.tileSize;
        this.tileTextures = tiles;
        this.tileTexture = digits;

        BoardConfig boardConfig = layout.sheetLayout;
        this.sourceX      = boardConfig.sourceWidth;
        this.sourceY      = boardConfig.sourceHeight;
        this.cellWidth    = boardConfig.glyphWidth;
        this.cellHeight   = boardConfig.glyphHeight;
        this.digitRegions = boardConfig.glyphOffsets;

        this.origin  = new MutablePoint();
        this.target  = new MutablePoint();
        this.limit   = new MutablePoint();
        this.current = new MutablePoint();

        this.offset = layout.tileDouble;

        this.fadeInStep  = 1f / 16;
        this.moveStep    = offset / 16;
        this.comboGrowStep = boardSize / 16;
        this.slowStep    = (offset / 24);
        this.fadeOutStep  = 1f / 24;

        this.endFrame   = 88;
        this.startFrame = 16;
        this.midFrame   = startFrame + 48;

        OrthographicCamera squareCamera = new OrthographicCamera();
        squareCamera.setToOrtho (false, boardSize, boardSize);
        squareCamera.update();
        this.squareProjection = squareCamera.combined;

        OrthographicCamera rectCamera = new OrthographicCamera(boardSize, cellSize);
        rectCamera.setToOrtho (false, boardSize, cellSize);
        rectCamera.update();
        this.rectProjection = rectCamera.combined;
    }

    /**
     * Splits the decimal form into digit values, so 305 gives [3, 0, 5]. A minus sign maps to -1,
     * so value is expected to be zero or more.
     */
    private static int[] toDigits(int i) {
        char[]   chars  = Integer.toString (i).toCharArray();
        int size        = chars.length;
        int[] digits    = new int[chars.length];
        for (int i2 = 0; i2 < size; i2++) {
            digits[i2] = Character.getNumericValue (chars[i2]);
        }
        return digits;
    }

    // Three phases: slide in while fading in, hold, then slide out while fading out.
    public void animate() {
        if (!animating || !built) {
            return;
        }
        // Each axis steps toward target by moveStep, truncated to an int, and is clamped so it
        // never passes target. Once an axis equals target, neither branch for it runs.
        if (frameCount <= startFrame) {
            progress += fadeInStep;
            if (progress > 1f) {
                progress = 1f;
            }
            if (current.x > target.x) {
                current.x = (int) (current.x - moveStep);
                if (current.x < target.x) {
                    current.x = target.x;
                }
            }
            if (current.x < target.x) {
                current.x = (int) (current.x + moveStep);
                if (current.x > target.x) {
                    current.x = target.x;
                }
            }
            if (current.y > target.y) {
                current.y = (int) (current.y - moveStep);
                if (current.y < target.y) {
                    current.y = target.y;
                }
            }
            if (current.y < target.y) {
                current.y = (int) (current.y + moveStep);
                if (current.y > target.y) {
                    current.y = target.y;
                }
            }
            // The square grows toward boardWidth and is re-centred each frame: a side of 100 at
            // target x 500 puts comboX at 450.
            if (mode == MoveMode.COMBO) {
                if (comboSize < boardWidth) {
                    comboSize += comboGrowStep;
                }
                if (comboSize > boardWidth) {
                    comboSize = boardWidth;
                }
                comboX = target.x - (comboSize >> 1);
                comboY = target.y - (comboSize >> 1);
            }
        }
        // The hold snaps progress, position and combo size to their final values, covering any
        // rounding left by phase one.
        if (frameCount > startFrame && frameCount < midFrame) {
            if (progress != 1f) {
                progress = 1f;
            }
            if (current.x != target.x) {
                current.x = target.x;
            }
            if (current.y != target.y) {
                current.y = target.y;
            }
            if (mode == MoveMode.COMBO && comboSize != boardWidth) {
                comboSize = boardWidth;
                comboX = target.x - (comboSize >> 1);
                comboY = target.y - (comboSize >> 1);
            }

        }
        // Twenty-three steps of 1/24 take progress from 1 to about 1/24. current drifts toward
        // limit by slowStep, with the same truncation and clamping as phase one.
        if (frameCount > midFrame && frameCount < endFrame) {
            progress -= fadeOutStep;
            if (progress < 0f) {
                progress = 0f;
            }
            if (current.x > limit.x) {
                current.x = (int) (current.x - slowStep);
                if (current.x < limit.x) {
                    current.x = limit.x;
                }
            }
            if (current.x < limit.x) {
                current.x = (int) (current.x + slowStep);
                if (current.x > limit.x) {
                    current.x = limit.x;
                }
            }
            if (current.y > limit.y) {
                current.y = (int) (current.y - slowStep);
                if (current.y < limit.y) {
                    current.y = limit.y;
                }
            }
            if (current.y < limit.y) {
                current.y = (int) (current.y + slowStep);
                if (current.y > limit.y) {
                    current.y = limit.y;
                }
            }
        }
        // The call made at frame 88 pushes frameCount past endFrame, which ends the run and frees
        // the texture.
        frameCount++;
        if (frameCount > endFrame) {
            animating = false;
            built = false;
            texture.dispose();
        }
    }

    // Draws the value's digits, plus the combo background in combo mode, into an offscreen texture.
    public void render() {
        int[] digits = toDigits(value);
        // Centres the digit row: with boardWidth 324 and a 40-pixel glyph, three digits start at
        // (324 - 120) >> 1 = 102.
        int startOffset = (boardWidth - digits.length * cellWidth) >> 1;
        // A batch and buffer are made and disposed on every call. transform must already be set by
        // setMode so the projection matches the buffer size.
        SpriteBatch spriteRenderer = new SpriteBatch(16);
        spriteRenderer.setProjectionMatrix(transform);
        FrameBuffer frameBuffer = new FrameBuffer (Pixmap.Format.RGBA8888, boardWidth, boardHeight, false);
        frameBuffer.begin();
        // Clears to transparent so everything outside the digits and backdrop stays see-through in
        // the RGBA texture.
        ScreenUtils.clear(0f, 0f, 0f, 0f);
        spriteRenderer.begin();

        int centerYOffset = 0;
        // For combos, tileTextures[0] is stretched over the square in the top skin.
        // tileTextures[1] is drawn at its own size, its top a third of its height below the
        // square's top, and the digits drop by half a glyph.
        if (mode == MoveMode.COMBO) {
            centerYOffset = cellHeight >> 1;
            spriteRenderer.setColor(comboTopSkin);
            spriteRenderer.draw(tileTextures[0], 0, 0, boardWidth, boardHeight);
            spriteRenderer.setColor(comboBottomSkin);
            spriteRenderer.draw(tileTextures[1], 0, boardHeight - tileTextures[1].getHeight() - tileTextures[1].getHeight() / 3f, tileTextures[1].getWidth(), tileTextures[1].getHeight());
        }

        spriteRenderer.setColor(mode == MoveMode.COMBO ? comboBottomSkin : frameSkin);
        int i = 0;
        int v = digits.length;
        while (i < v) {
            // Each glyph is cut from the sheet at x = digitRegions[digit] and y 0, sourceX by
            // sourceY pixels. It is scaled to cellWidth by cellHeight and centred vertically.
            spriteRenderer.draw(tileTexture, i * cellWidth + startOffset, (boardHeight >> 1) - (cellHeight >> 1) - centerYOffset, cellWidth, cellHeight, digitRegions[digits[i]], 0, sourceX, sourceY, false, false);
            i++;
        }
        spriteRenderer.end();
        spriteRenderer.dispose();
        // The pixels are read while the buffer is still bound, after the batch has ended and
        // flushed.
        Pixmap pix = Pixmap.createFromFrameBuffer(0, 0, boardWidth, boardHeight);
        frameBuffer.end();
        frameBuffer.dispose();
        // A new texture is made on every call. The one it replaces is disposed here, and
        // animate() disposes the last one when the run ends.
        if (texture != null) texture.dispose();
        texture = new Texture(pix);
        pix.dispose();
        built = true;
    }

    /**
     * Fade level, kept within 0 to 1 by the clamps in animate.
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Non-combo popups report current. Combos report the corner of the centred growing square, and
     * getWidth and getHeight match that square.
     */
    public float getX() {
        return mode != MoveMode.COMBO ? current.x : comboX;
    }

    public float getY() {
        return mode != MoveMode.COMBO ? current.y : comboY;
    }

    public int getHeight() {
        return mode != MoveMode.COMBO ? boardHeight : comboSize;
    }

    public int getWidth() {
        return mode != MoveMode.COMBO ? boardWidth : comboSize;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isBuilt() {
        return built;
    }

    /**
     * Slot 2 tints non-combo digits. Slots 3 and 4 tint the two combo backdrop layers, and slot 4
     * also tints combo digits.
     */
    public void setSkins(ColorScheme p) {
        this.frameSkin = p.getSlot2();
        this.comboTopSkin = p.getSlot3();
        this.comboBottomSkin = p.getSlot4();
    }

    public void setMode(MoveMode m, int value, int index) {
        // NONE or null returns without touching any state, so a previous run carries on unchanged.
        if (m == MoveMode.NONE || m == null) {
            return;
        }
        this.mode = m;
        this.value = value;
        // Picks the buffer shape and its projection: a strip for rows, columns and boxes, a square
        // for combos.
        switch (m) {
            case ROW :
            case COL :
            case BOX :
                transform = rectProjection;
                boardWidth = boardSize;
                boardHeight = cellSize;
                break;
            case COMBO:
                transform = squareProjection;
                boardHeight = boardSize;
                boardWidth = boardHeight;
                break;
        }
        // For the strip modes the point is shifted by half the strip, making it the strip's
        // corner. With boardSize 324 and cellSize 108, (500, 400) gives target (338, 346).
        switch (m) {
            case ROW:
                target.copyFromPoint(cells[0][index]);
                target.x = (int) (target.x - (boardSize / 2f));
                target.y = (int) (target.y - (cellSize / 2f));
                // ROW enters from smaller x and leaves toward larger x. COL does the same along y,
                // and BOX runs the reverse along y.
                origin.set(target.x - offset, target.y);
                limit.set(target.x + offset, target.y);
                break;
            case COL:
                target.copyFromPoint(cells[1][index]);
                target.x = (int) (target.x - (boardSize / 2f));
                target.y = (int) (target.y - (cellSize / 2f));
                origin.set(target.x, target.y - offset);
                limit.set(target.x, target.y + offset);
                break;
            case BOX:
                target.copyFromPoint(cells[2][index]);
                target.x = (int) (target.x - (boardSize / 2f));
                target.y = (int) (target.y - (cellSize / 2f));
                origin.set(target.x, target.y + offset);
                limit.set(target.x, target.y - offset);
                break;
            case COMBO:
                // The combo uses the point unshifted as the square's centre. origin and limit
                // equal it, so only the size changes.
                target.copyFromPoint(cells[3][0]);
                origin.copyFrom(target);
                limit.copyFrom(target);
                comboSize = 0;
                comboX = target.x;
                comboY = target.y;
                break;
        }
        // Restarts the run; clearing built makes animate wait for a fresh render.
        frameCount = 0;
        progress = 0f;
        current.copyFrom(origin);
        built = false;
        animating = true;
    }

}
