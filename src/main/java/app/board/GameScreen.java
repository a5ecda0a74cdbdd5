/*
 * Runs a libGDX screen for a 9x9 block-placing game: three hand pieces dealt from a deck of
 * patterns, a menu, a score display and a modal dialog. touchDown lifts a hand piece into
 * pieceShape and pieceCoords, and touchDragged adds up finger movement. Each render frame applies
 * that movement, finds the board cell under the piece's first cell, builds the covered cells in
 * pathCells and flags the rows, columns and 3x3 boxes the drop would complete. touchUp either
 * returns the piece to its hand, or writes it into board, clears and scores full lines and boxes,
 * rechecks which hands still fit, deals when all three are used and saves to Preferences. render
 * installs this screen as the input processor once the opening swipe transition ends.
 */
package app.board;

import com.badlogic.gdx.math.Matrix4;
import app.display.DigitDisplay;
import app.geometry.Point;
import app.geometry.SizedBox;
import app.grid.PatternBank;
import app.palette.ColorScheme;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

// Main game screen: the 9x9 board, the three hand pieces and dragging them onto the board.
public class GameScreen implements Screen, InputProcessor {
    private int bounceFrames; // hand pieces are drawn inset by this many pixels, shrinking each frame
    private int fadeOffset; // horizontal fade-out offset in pixels
    private int touchStartX, touchStartY; // last touch position during drag
    /**
     * True from construction until render has slid fadeTexture fully off screen; that is also when
     * this screen is attached as the input processor.
     */
    private boolean exiting = true;
    private final PuzzleGame game;
    private final Preferences prefs;
    private final SpriteBatch batch;
    private boolean soundOn;
    private int themeIndex;
    /**
     * Touch squares of the three hand slots, indexed 0..2 like handOne..handThree and the hand
     * flag arrays below.
     */
    private final Square[] handAreas;
    /**
     * Indexed [row][col][hand]: the starting board-scale position of each shape cell when that
     * hand is lifted.
     */
    private final Point[][][] handOrigins = new Point[5][5][3];
    private final int marginLeft;// margin of left side
    private final int marginTop;
    private final int cellSize;
    private final int ghostSize;
    private final int ghostInset;
    private final int handGap;
    private final int handBlock;
    private final int sidebarWidth;// side length of the board
    private final int boardWidth;
    private final int boardY;
    private final int boardRight;
    private final int handAreaTop;
    private final int headerHeight;
    private final int clearLimit;// last step of the clear animation

    // Board state - which cells are filled
    private final int[][] board = new int[9][9];

    /**
     * Hand shapes, 5x5 indexed [row][col] with row 0 drawn at the top; a nonzero value marks an
     * occupied cell.
     */
    private final int[][] handOne = new int[5][5];
    private final int[][] handTwo = new int[5][5];
    private final int[][] handThree = new int[5][5];
    /**
     * False while the hand's piece is being dragged and after it is placed; a hand can be picked
     * only while this is true and handStuck is false.
     */
    private final boolean[] handAvailable = {true, true, true};
    /**
     * True when the hand's shape fits nowhere on the board; such hands are drawn with frame 3 and
     * touchDown refuses them.
     */
    private final boolean[] handStuck = {false, false, false};
    /**
     * True once the hand was placed; it starts true so the first refill deals, and all three true
     * triggers the next deal.
     */
    private final boolean[] handUsed = {true, true, true};
    /**
     * Hand being dragged, 0..2; stays -1 until the first drag.
     */
    private int selectedHand = -1;

    // Shape of the piece being dragged
    private final int[][] pieceShape = new int[5][5];

    // Cell count at index 0, then offsets of each further cell from the first one
    private final int[] pieceCoords = new int[50];

    // Board cells covered by the dragged piece: length at index 0, then the anchor cell, then the other cells
    private final int[] pathCells = new int[54];

    // Shrink animation step of cleared cells
    private final int[][] clearAnim = new int[9][9];
    private final PatternBank patternBank = new PatternBank();
    /**
     * One row of 16 pattern indices per hand; saved and restored as the second part of the save
     * string.
     */
    private final int[][] pieceBag = new int[3][16];
    private final TripleDeck deck = new TripleDeck(pieceBag);

    // Collects the clears of one move for scoring
    private final ScoreCounter clearTracker = new ScoreCounter();

    // False while new hands are being dealt
    private boolean ready = true;
    private final int screenWidth;
    private final int screenHeight;
    private final int iconSize;
    private final float slotSize;
    private final Square themeArea;
    private final Point iconLeft;
    private final CellGrid menu;
    /**
     * Indexed [theme][kind]; kinds used here are 0 for filled board cells, 1 for highlighted and
     * clearing cells, 2 for hand and dragged pieces, and 3 for stuck hands.
     */
    private final TextureRegion[][] cellFrames;
    private final Texture iconTexture;
    private Texture backgroundTexture;
    private final Texture fadeTexture;
    private final Point iconCenter;
    private final Point iconRight;
    private final Sound[] sounds;

    // Bottom-left corner of each board cell
    private final Point[][] cellCenters = new Point[9][9];

    private final Point[][] leftSlots = new Point[5][5];// The left hand piece position

    /**
     * Cell positions for handTwo, laid over handAreas[1].
     */
    private final Point[][] rightSlots = new Point[5][5];

    /**
     * Cell positions for handThree, laid over handAreas[2].
     */
    private final Point[][] centerSlots = new Point[5][5];

    // Touch areas of the board cells
    private final Square[][] cellAreas = new Square[9][9];
    /**
     * Screen squares of the dragged piece's 5x5 frame, moved next to the lifted hand in touchDown;
     * the drag offset is added only when drawing.
     */
    private final SizedBox[][] previewCells = new SizedBox[5][5];
    private final DigitDisplay scoreBoard;
    final DialogPanel dialog;// modal dialog for menu actions and game over

    private final ScorePopup previewPanel;

    /**
     * Renders the texture shown in themeArea; each deal gives it deck.remaining().
     */
    private final ScoreView scoreView;
    private Texture boardTexture;

    private final float fadeScale;// depends on screen width
    private Texture transitionTexture;

    /**
     * Derives every on-screen rectangle once from game.layout; resize is empty, so nothing is
     * recomputed later. Builds the menu, score display, dialog, popup and score view from the
     * game's shared textures, reads the theme and sound settings, and calls initGame last.
     */
    public GameScreen(PuzzleGame game, Texture fadeTexture) {
        this.game = game;
        this.fadeTexture = fadeTexture;
        final BoardLayout layout = game.layout;
        batch = new SpriteBatch();
        prefs = game.getPrefs();
        screenWidth = layout.screenWidth;
        screenHeight = layout.screenHeight;
        cellSize = layout.tileSize;
        // The ghost is 7/8 of a cell, inset by 1/16 on each side, so it stays centred: with
        // cellSize 64, ghostSize is 56 and ghostInset 4.
        ghostSize = cellSize - (cellSize >> 3);
        ghostInset = cellSize >> 4;
        fadeScale = 1f / screenWidth;
        handBlock = layout.dragCellSize;
        handGap = layout.dragCellInset;
        // With cellSize 64, clearLimit is 28: a cleared cell's step runs 2..28, its inset 0..26
        // px, so its last drawn square is 64 - 52 = 12 px wide before it stops drawing.
        clearLimit = (cellSize >> 1) - 4;
        sidebarWidth = layout.boardSize;
        marginLeft = layout.boardX;
        marginTop = layout.boardY;
        // Screen y grows upward, so the board spans marginTop..handAreaTop and the header strip
        // above it is headerHeight tall; boardY is the same edge measured from the top, used as a
        // texture source y in render.
        handAreaTop = marginTop + sidebarWidth;
        boardRight = marginLeft + sidebarWidth;
        headerHeight = screenHeight - handAreaTop;
        boardWidth = screenWidth - marginLeft - sidebarWidth;
        boardY = screenHeight - marginTop;

        // Centres of the middle row, the middle column, the nine box centres and the board centre
        final Point[][] markers = new Point[4][9];
        // markers[0] is indexed by row and holds the centres of column 4, markers[1] is indexed by
        // column and holds the centres of row 4, markers[2] is indexed by box number in boxIndex's
        // numbering, and only markers[3][0] is filled, with the centre of cell (4, 4).
        final int half = cellSize >> 1;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // Row 0 is the top board row, one cell below marginTop + sidebarWidth; each
                // further row moves down by cellSize, so row 8 sits at marginTop.
                final int y = marginTop + sidebarWidth - cellSize - cellSize * row;
                cellAreas[row][col] = new Square(marginLeft + cellSize * col, y, cellSize);
                cellCenters[row][col] = new Point(marginLeft + cellSize * col, y);
                final int midX = cellCenters[row][col].x + half, midY = cellCenters[row][col].y + half;
                if (col == 4) markers[0][row] = new Point(midX, midY);
                if (row == 4) markers[1][col] = new Point(midX, midY);
                // Box centres are cells whose row and column are both 1 mod 3; cell (7, 7) gives
                // index (7 / 3) * 3 + 7 / 3 = 8.
                if (row % 3 == 1 && col % 3 == 1) markers[2][(row / 3) * 3 + col / 3] = new Point(midX, midY);
                if (row == 4 && col == 4) markers[3][0] = new Point(midX, midY);
            }
        }
        // Placeholder positions; touchDown moves every preview cell next to the chosen hand before
        // a drag is drawn.
        for (int row = 0; row < 5; row++)
            for (int col = 0; col < 5; col++)
                previewCells[row][col] = new SizedBox(cellSize * 3 + cellSize * col, cellSize * 8 + cellSize * row, cellSize);

        iconSize = layout.iconSize;
        slotSize = layout.slotSize;
        final int handSize = layout.handSize;
        final int spacing = layout.handSpacing;
        // Each hand area starts handSize + spacing after the previous one, so the three squares of
        // side handSize are separated by gaps of spacing.
        final int rightX = handSize + handSize + marginLeft + spacing;
        handAreas = new Square[3];
        handAreas[0] = new Square(-spacing + marginLeft, layout.handY, handSize);
        handAreas[1] = new Square(marginLeft + layout.handSize, layout.handY, layout.handSize);
        handAreas[2] = new Square(rightX, layout.handY, layout.handSize);
        final float iconOffset = layout.iconOffset;
        // Each icon sits at its hand area's bottom-left corner, moved down and left by iconOffset.
        iconLeft = new Point(-layout.handSpacing + marginLeft - iconOffset, layout.handY - iconOffset);
        iconCenter = new Point(layout.handSize + marginLeft - iconOffset, layout.handY - iconOffset);
        iconRight = new Point(rightX - iconOffset, layout.handY - iconOffset);
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                // Shape row 0 is drawn at the top of the hand area and each further row one
                // slotSize lower.
                final float y = layout.handY + layout.handSize - slotSize - row * slotSize;
                leftSlots[row][col] = new Point(-layout.handSpacing + marginLeft + slotSize * col, y);
                rightSlots[row][col] = new Point(layout.handSize + marginLeft + slotSize * col, y);
                centerSlots[row][col] = new Point(slotSize * col + rightX, y);
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                // The bottom frame row sits at marginTop, and the left column is at marginLeft for
                // hand 0, two cells right for hand 1 and four cells right for hand 2; touchDown
                // shifts these further.
                final int y = marginTop + (cellSize << 2) - cellSize * row;
                handOrigins[row][col][0] = new Point(marginLeft + cellSize * col, y);
                handOrigins[row][col][1] = new Point(marginLeft + (cellSize << 1) + cellSize * col, y);
                handOrigins[row][col][2] = new Point(marginLeft + (cellSize << 2) + cellSize * col, y);
            }
        }

        final int buttonSize = layout.buttonSize;
        // Four buttons share the width with five equal gaps: on a 720 px screen with 100 px
        // buttons the gap is 64, putting the theme area at 64 and the menu buttons at 228, 392 and
        // 556.
        final int buttonGap = (screenWidth - (buttonSize << 2)) / 5;
        themeArea = new Square(buttonGap, layout.tileHalfSize, buttonSize);
        final Cell[] buttons = new Cell[3];
        buttons[0] = new Cell(buttonSize + buttonGap + buttonGap, layout.tileHalfSize, buttonSize, buttonSize, 0, 1, 0, 0, 25);
        buttons[1] = new Cell((buttonSize << 1) + buttonGap + (buttonGap << 1), layout.tileHalfSize, buttonSize, buttonSize, 1, 2, 1, 2, 25);
        buttons[2] = new Cell(buttonSize * 3 + buttonGap + buttonGap * 3, layout.tileHalfSize, buttonSize, buttonSize, 2, 3, 3, 3, 25);
        menu = new CellGrid(buttons, game.getTopTiles());
        boardTexture = game.getBoardTexture();
        cellFrames = game.getBottomTiles();
        iconTexture = game.getStarTexture();
        backgroundTexture = game.getBackgroundTexture();
        scoreBoard = new DigitDisplay(new Rect(0, layout.screenHeight - layout.tileSpan, screenWidth, layout.tileSpan),
                layout, game.getDigitTexture());

        // Each dialog callback plays sound 0; option -1 changes nothing else, any other option
        // becomes the theme, and confirming starts a new game.
        final DialogListener listener = new DialogListener() {
            @Override
            public void onOptionSelected(int theme) {
                playSound(0);
                if (theme == -1) return;
                setTheme(theme);
            }

            @Override
            public void onCancel() {
                playSound(0);
            }

            @Override
            public void onConfirm() {
                playSound(0);
                resetGame();
            }
        };
        final Square boardArea = new Square(marginLeft, marginTop, sidebarWidth);
        final Matrix4 transform = batch.getTransformMatrix();
        dialog = new DialogPanel(listener, layout, cellSize, boardArea, transform, game.getTileTextures(),
                game.getLineTextures(), game.getCornerTextures(), game.getFontTexture(), game.getDigitTextures());
        previewPanel = new ScorePopup(markers, layout,
                new Texture[]{game.getTileTextures()[1], game.getLineTextures()[0]}, game.getFontTexture());
        scoreView = new ScoreView(game.getTileTextures()[0], game.getFontTexture(), layout);
        transitionTexture = scoreView.renderBackground();
        sounds = game.getSounds();
        // Theme defaults to 0 and sound to on; soundOn is assigned inside the argument so the flag
        // and the sound button's flipped state start out matching.
        themeIndex = prefs.getInteger("OPT_THEME", 0);
        menu.setFlipped(1, soundOn = prefs.getBoolean("OPT_SOUND", true));
        previewPanel.setSkins(game.getSchemeRegistry().getScheme(themeIndex));
        // initGame must run last: it deals or loads hands and may end the game, which uses the
        // score board, score view and dialog built above.
        initGame();
    }

    /**
     * Uses rowComplete and colComplete from checkRowsCols. Each full line is emptied, its cells
     * flagged for the shrink animation, and one clear recorded. Since the flags were computed
     * before any clearing, a row and a column crossing each other are both cleared and both
     * counted.
     */
    private void clearFullLines() {
        for(int i=0;i<9;i++){
            if(rowComplete[i]){
                for(int j=0;j<9;j++){
                    board[i][j]=0;
                    clearAnim[i][j]=1;
                }
                clearTracker.addClear(MoveMode.ROW,i);
            }
            if(colComplete[i]){
                for(int j=0;j<9;j++){
                    board[j][i]=0;
                    clearAnim[j][i]=1;
                }
                clearTracker.addClear(MoveMode.COL,i);
            }

        }
    }

    /**
     * Restores the state saveGame wrote under ST. Returns false when nothing was saved, the string
     * lacks exactly four ':' parts, or a number fails to parse. Everything is parsed into local
     * arrays first, so a failed load leaves all fields untouched.
     */
    private boolean loadGame(){
        final String[] stateStr = { prefs.getString("ST", "NONE") };
        if (stateStr[0].equals("NONE")) return false;
        // Parts: 81 board digits plus three used flags, then 48 comma-separated pattern indices,
        // then the deck position, then the score.
        final String[] parts = stateStr[0].split(":");
        if (parts.length != 4) return false;
        final int[][] loadedBoard = new int[9][9];
        final boolean[] usedFlags = new boolean[3];
        final int[][] allPieces = new int[3][16];
        final int deckSeedIdx;
        final int loadedScore;
        try {
            final char[] boardChars = parts[0].toCharArray();
            int idx = 0;
            // Board digits are read row by row, the order saveGame writes them; the next three
            // characters are the used flags, where 1 means already placed.
            for (int y = 0; y < 9; y++)
                for (int x = 0; x < 9; x++)
                    loadedBoard[y][x] = Character.getNumericValue(boardChars[idx++]);
            for (int i = 0; i < 3; i++)
                usedFlags[i] = Character.getNumericValue(boardChars[idx++]) == 1;
            // saveGame ends this list with a comma; String.split drops the trailing empty string,
            // leaving 48 tokens for a well-formed save.
            final String[] pieceTokens = parts[1].split(",");
            int tokenIdx = 0;
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 16; j++)
                    allPieces[i][j] = Integer.parseInt(pieceTokens[tokenIdx++]);
            deckSeedIdx = Integer.parseInt(parts[2]);
            loadedScore = Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            return false;
        }
        final int[][][] loadedHands = new int[3][5][5];
        // Each unused hand is rebuilt from column deckSeedIdx - 1 of its bag row; used hands are
        // neither drawn nor pickable, so their arrays are left as they are.
        if (!usedFlags[0]) loadedHands[0] = patternBank.getPatterns()[allPieces[0][deckSeedIdx - 1]].getGrid();
        if (!usedFlags[1]) loadedHands[1] = patternBank.getPatterns()[allPieces[1][deckSeedIdx - 1]].getGrid();
        if (!usedFlags[2]) loadedHands[2] = patternBank.getPatterns()[allPieces[2][deckSeedIdx - 1]].getGrid();
        for (int i = 0; i < 5; i++) {
            if (!usedFlags[0]) System.arraycopy(loadedHands[0][i], 0, handOne[i], 0, 5);
            if (!usedFlags[1]) System.arraycopy(loadedHands[1][i], 0, handTwo[i], 0, 5);
            if (!usedFlags[2]) System.arraycopy(loadedHands[2][i], 0, handThree[i], 0, 5);
        }
        for (int i = 0; i < 9; i++)
            System.arraycopy(loadedBoard[i], 0, board[i], 0, 9);
        for (int i = 0; i < 3; i++) {
            handUsed[i] = usedFlags[i];
            handAvailable[i] = !usedFlags[i];
        }
        // Copies into the existing pieceBag array, the same object passed to the deck's
        // constructor, instead of replacing it.
        for (int i = 0; i < 3; i++)
            System.arraycopy(allPieces[i], 0, pieceBag[i], 0, 16);
        deck.setPosition(deckSeedIdx);
        // The saved score becomes the display's target, and advance(true) is called at once;
        // render calls advance(false) every frame.
        scoreBoard.setTargetPosition(loadedScore);
        scoreBoard.advance(true);
        scoreView.setScore(deck.remaining());
        // The save string holds no stuck flags, so they are recomputed against the restored board.
        if (!handUsed[0]) handStuck[0] = isHandStuck(handOne);
        if (!handUsed[1]) handStuck[1] = isHandStuck(handTwo);
        if (!handUsed[2]) handStuck[2] = isHandStuck(handThree);
        // Deals a new triple if all three hands were saved as used, then checks whether the
        // restored position is already lost.
        refillHandsIfNeeded();
        return true;
    }

    /**
     * The display value starts at the stored best score, which finishGame keeps as a maximum;
     * without a usable save, the all-used initial flags make the refill deal the first triple.
     */
    private void initGame() {
        scoreBoard.setValue(prefs.getInteger("OPT_SCORE", 0));
        if (!loadGame()) {
            refillHandsIfNeeded();
        }
    }

    // Deals new hands once all three are used, then checks for game over
    private void refillHandsIfNeeded() {
        // ready is false only inside dealHands, so no second deal can start during one.
        if (ready && handUsed[0] && handUsed[1] && handUsed[2]) dealHands();
        checkGameOver();
    }

    /**
     * Writes the whole game as one string in the format loadGame parses and flushes it at once;
     * touchUp and resetGame call this after every board change.
     */
    private void saveGame() {
        // 232 is only the starting capacity; StringBuilder grows if the text is longer.
        final StringBuilder sb = new StringBuilder(232);
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                sb.append(board[y][x]);
        sb.append(handUsed[0] ? 1 : 0);
        sb.append(handUsed[1] ? 1 : 0);
        sb.append(handUsed[2] ? 1 : 0);
        sb.append(':');
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 16; j++) {
                sb.append(pieceBag[i][j]);
                sb.append(',');
            }
        // The deck position is stored as is; loadGame subtracts one when picking each hand's
        // pattern.
        sb.append(':').append(deck.getPosition()).append(':').append(scoreBoard.getTargetPosition());
        prefs.putString("ST", sb.toString()).flush();
    }

    /**
     * Full-region flags for the board after a drop; box i covers rows 3 * (i / 3) to +2 and
     * columns 3 * (i % 3) to +2, as in boxIndex.
     */
    private final boolean[] rowComplete = new boolean[9];
    private final boolean[] colComplete = new boolean[9];
    private final boolean[] boxComplete = new boolean[9];

    /**
     * True when the current drop path would complete that row, column or box; render uses these to
     * tint cells.
     */
    private final boolean[] rowHighlighted = new boolean[9];
    private final boolean[] colHighlighted = new boolean[9];
    private final boolean[] boxHighlighted = new boolean[9];

    /**
     * Row and column, inside the 5x5 shape, of the piece's first occupied cell in row-major order;
     * updateHoverCell tracks this cell.
     */
    private final int[] pieceOrigin= new int[2];

    /**
     * Once set, finishGame and checkGameOver do nothing until resetGame clears it.
     */
    private boolean gameOver;

    // Board cell under the first cell of the dragged piece
    private final int[] hoverCell = new int[2];
    /**
     * True when the board cell under the piece's first cell is empty; a drop also needs pathValid.
     */
    private boolean canDrop;

    /**
     * Runs once per game: stores the higher of the saved best and the current target score, marks
     * all hands stuck so touchDown refuses them, plays sound 4 and opens dialog mode 2 with the
     * best and current scores.
     */
    private void finishGame() {
        if (gameOver) return;
        final int best = Math.max(prefs.getInteger("OPT_SCORE", 0), scoreBoard.getTargetPosition());
        prefs.putInteger("OPT_SCORE", best);
        prefs.flush();
        for (int i = 0; i < 3; i++) handStuck[i] = true;
        gameOver = true;
        playSound(4);
        dialog.activate(2, themeIndex, new int[]{prefs.getInteger("OPT_SCORE", 0), scoreBoard.getTargetPosition()});
    }

    /**
     * Each labeled loop sets the box flag after every fully filled row of the box and jumps out on
     * the first empty cell, so the flag ends true only when all nine cells are filled.
     */
    private void checkBoxes(){
        int i,j;
        box0:
        for(i=0;i<3;i++){
            for(j=0;j<3;j++){
                if(board[i][j]==0){boxComplete[0]=false;break box0;}
            }
            boxComplete[0]=true;
        }
        box1:
        for(i=0;i<3;i++){
            for(j=3;j<6;j++){
                if(board[i][j]==0){boxComplete[1]=false;break box1;}
            }
            boxComplete[1]=true;
        }
        box2:
        for(i=0;i<3;i++){
            for(j=6;j<9;j++){
                if(board[i][j]==0){boxComplete[2]=false;break box2;}
            }
            boxComplete[2]=true;
        }
        box3:
        for(i=3;i<6;i++){
            for(j=0;j<3;j++){
                if(board[i][j]==0){boxComplete[3]=false;break box3;}
            }
            boxComplete[3]=true;
        }
        box4:
        for(i=3;i<6;i++){
            for(j=3;j<6;j++){
                if(board[i][j]==0){boxComplete[4]=false;break box4;}
            }
            boxComplete[4]=true;
        }
        box5:
        for(i=3;i<6;i++){
            for(j=6;j<9;j++){
                if(board[i][j]==0){boxComplete[5]=false;break box5;}
            }
            boxComplete[5]=true;
        }
        box6:
        for(i=6;i<9;i++){
            for(j=0;j<3;j++){
                if(board[i][j]==0){boxComplete[6]=false;break box6;}
            }
            boxComplete[6]=true;
        }
        box7:
        for(i=6;i<9;i++){
            for(j=3;j<6;j++){
                if(board[i][j]==0){boxComplete[7]=false;break box7;}
            }
            boxComplete[7]=true;
        }
        // The last box uses return instead of a label, since nothing follows it.
        for(i=6;i<9;i++){
            for(j=6;j<9;j++){
                if(board[i][j]==0){boxComplete[8]=false;return;}
            }
            boxComplete[8]=true;
        }
    }

    /**
     * Checks each offset cell of coords, read in pairs from index 1, against the board edges and
     * for emptiness with (offX, offY) as the anchor; the anchor cell itself is not checked, so
     * callers test it first.
     */
    private boolean canPlacePiece(int[] coords, int offX, int offY) {
        for (int i = 1; i < coords[0] + 1; i += 2) {
            if (coords[i] + offX < 0) return false;
            if (coords[i + 1] + offY < 0) return false;
            if (coords[i] + offX > 8 || coords[i + 1] + offY > 8) return false;
            if (board[coords[i] + offX][coords[i + 1] + offY] != 0) return false;
        }
        return true;
    }

    /**
     * The game is lost only when every unused hand is stuck; any unused hand that fits returns
     * early. Nothing is decided during a deal or after the game has ended.
     */
    private void checkGameOver() {
        if (!ready) return;
        if (gameOver) return;
        for(int i=0;i<3;i++){
            if(handUsed[i])continue;
            if(!handStuck[i])return;
        }
        finishGame();
    }

    /**
     * Recomputes the preview flags only for a valid path whose hover cell moved; otherwise the
     * previous flags stay. Path cells are always empty on the board, so a cell sums to 1 exactly
     * when it is filled or about to be covered, and a line is flagged only if all nine cells pass.
     */
    private void updatePathHighlights(){
        if(!canDrop||!pathValid)return;
        if(!cellChanged)return;

        int i,j;
        for(i=0;i<9;i++){
            for(j=0;j<9;j++){
                if (board[i][j] + isPathCell(i, j) != 1) {
                    rowHighlighted[i] = false;
                    break;
                }
                rowHighlighted[i]=true;
            }
        }
        for(i=0;i<9;i++){
            for(j=0;j<9;j++){
                if (board[j][i] + isPathCell(j, i) != 1) {
                    colHighlighted[i] = false;
                    break;
                }
                colHighlighted[i]=true;
            }
        }

        // Calculate which box indices the path cells belong to
        for(i=0;i<9;i++)if(pathBoxes[i])pathBoxes[i]=false;

        // Only the boxes the piece touches are tested; all others are unflagged, since this drop
        // changes no cell in them.
        for(i=1;i<pathCells[0];i+=2){
            pathBoxes[boxIndex(pathCells[i], pathCells[i+1])]=true;
        }

        for(i=0;i<9;i++){
            if(pathBoxes[i])highlightBox(i);
            else boxHighlighted[i]=false;
        }
    }

    /**
     * Sets each row and column flag true only when all nine of its cells are nonzero, reading the
     * board after the new piece was written.
     */
    private void checkRowsCols(){
        int i,j;
        for(i=0;i<9;i++){
            for(j=0;j<9;j++){
                if(board[i][j]==0){rowComplete[i]=false;break;}
                rowComplete[i]=true;
            }
        }
        for(i=0;i<9;i++){
            for(j=0;j<9;j++){
                if(board[j][i]==0){colComplete[i]=false;break;}
                colComplete[i]=true;
            }
        }
    }

    /**
     * Returns 1 or 0 rather than a boolean so callers can add it to a board value; scans one pair
     * per piece cell.
     */
    private int isPathCell(int x,int y){
        int i;
        for(i=1;i<pathCells[0];i+=2){
            if(pathCells[i]==x&&pathCells[i+1]==y)return 1;
        }
        return 0;
    }

    /**
     * Scratch flags for the boxes the current path touches, rebuilt on each updatePathHighlights.
     */
    private final boolean[] pathBoxes = new boolean[9];

    /**
     * True when the last updateHoverCell moved the anchor to a different board cell; touchDown
     * forces it true so the first path is always built.
     */
    private boolean cellChanged;

    private final int[][] clearOrder = new int[9][9];// frames each cleared cell waits before it starts to shrink
    /**
     * True when every cell of the piece lands on an empty board cell for the current hover
     * position.
     */
    private boolean pathValid;

    /**
     * Copies the deck's next three patterns into the hands, marks them unused and available,
     * checks each for fit and restarts the grow-in. ready stays false meanwhile, so refill and
     * game-over checks wait and render skips the hands.
     */
    private void dealHands() {
        ready = false;
        final int[] trip = deck.next();
        final int[][] aShape = patternBank.getPatterns()[trip[0]].getGrid();
        final int[][] bShape = patternBank.getPatterns()[trip[1]].getGrid();
        final int[][] cShape = patternBank.getPatterns()[trip[2]].getGrid();
        for (int x = 0; x < 5; x++) {
            System.arraycopy(aShape[x], 0, handOne[x], 0, 5);
            System.arraycopy(bShape[x], 0, handTwo[x], 0, 5);
            System.arraycopy(cShape[x], 0, handThree[x], 0, 5);
        }
        handUsed[0] = false;
        handAvailable[0] = true;
        handStuck[0] = isHandStuck(handOne);
        handUsed[1] = false;
        handAvailable[1] = true;
        handStuck[1] = isHandStuck(handTwo);
        handUsed[2] = false;
        handAvailable[2] = true;
        handStuck[2] = isHandStuck(handThree);
        scoreView.setScore(deck.remaining());
        // With slotSize 40 this starts at 14: each hand cell is first drawn inset 14 px per side,
        // a 12 px square, growing 2 px per frame to full size after 14 frames.
        bounceFrames = (int) (slotSize / 2f - 6f);
        ready = true;
    }

    /**
     * Uses the same encoding touchDown builds in pieceCoords: the first occupied cell in row-major
     * order is the anchor, every other cell adds its row and column offset, and index 0 holds the
     * count of ints written. Cells (0,0), (1,0), (1,1) give {4, 1, 0, 1, 1}.
     */
    private static int[] extractShapeOffsets(int[][] shape) {
        final int[] coords = new int[30];
        int cc = 1;
        boolean firstCell = true;
        int rx = 0, ry = 0;
        for (int cx = 0; cx < 5; cx++) {
            for (int cy = 0; cy < 5; cy++) {
                if (shape[cx][cy] == 0) continue;
                if (firstCell) { rx = cx; ry = cy; firstCell = false; }
                else { coords[cc++] = cx - rx; coords[cc++] = cy - ry; }
            }
        }
        coords[0] = cc - 1;
        return coords;
    }

    /**
     * Returns true when the shape fits nowhere. The anchor is the first cell in row-major order,
     * so no offset has a negative row, but columns can lie left of the anchor, hence the scan
     * starts at |minCY|.
     */
    private boolean isHandStuck(int[][] shape) {
        final int[] coords = extractShapeOffsets(shape);
        int maxCX = 0, maxCY = 0, minCY = 0;
        for (int i = 1; i < coords[0]; i += 2) {
            maxCX = Math.max(coords[i], maxCX);
            maxCY = Math.max(coords[i+1], maxCY);
            minCY = Math.min(coords[i+1], minCY);
        }
        // For the shape above, maxCX and maxCY are 1 and minCY 0, so anchors are tried in rows
        // 0..7 and columns 0..7; canPlacePiece still checks every cell.
        final int endCX = 9 - maxCX, endCY = 9 - maxCY, startCY = Math.abs(minCY);
        for (int cx = 0; cx < endCX; cx ++ ){
            for(int cy = startCY ; cy < endCY; cy ++ ){
                // canPlacePiece skips the anchor, so the anchor's emptiness is tested here.
                if( board [cx ] [cy] != 0) continue;
                if(canPlacePiece(coords,cx,cy))return false;
            }
        }
        return true;
    }

    boolean dragging;// True when the user is moving a piece
    private boolean dragPending; // set by touchDragged, consumed by render thread
    private float dragDeltaX, dragDeltaY; // written by touchDragged, read by render
    /**
     * Accumulated drag offset in pixels, added to the preview cells when drawing and hit-testing;
     * zeroed at each touchDown.
     */
    private int pieceOffsetX, pieceOffsetY;

    /**
     * Called when the dialog is confirmed: empties the board, clears the lost flag, resets the
     * deck and deals, resets the score display to the stored best, and saves at once so a relaunch
     * loads the new game.
     */
    void resetGame() {
        gameOver = false;
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
                board[x][y] = 0;
        for (int i = 0; i < 3; i++) {
            handAvailable[i] = true;
            handStuck[i] = false;
            handUsed[i] = true;
        }
        deck.reset();
        dealHands();

        scoreBoard.reset();
        scoreBoard.setValue(prefs.getInteger("OPT_SCORE", 0));
        saveGame();
    }

    @Override
    public void dispose() {batch.dispose();}

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Draws back to front: background strips, board, filled cells, shrinking cleared cells, icons,
     * menu and score, ghost path, hands, dragged piece, popup, dialog, then the opening swipe.
     * Drag movement and animations are advanced after drawing, so their changes show on the next
     * frame.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.enableBlending();

        batch.begin();
        // The four strips cover the screen outside the board, each copying the matching rectangle
        // of backgroundTexture; source y runs down from the texture top, so the header uses rows
        // 0..headerHeight and the bottom strip starts at boardY.
        batch.draw(backgroundTexture,0,handAreaTop,0,0,screenWidth,headerHeight );// header
        batch.draw(backgroundTexture,0,marginTop,0,headerHeight ,boardWidth ,sidebarWidth );//left side
        batch.draw(backgroundTexture, boardRight,marginTop,boardRight,headerHeight, boardWidth,sidebarWidth);//right side
        batch.draw(backgroundTexture,0,0,0,boardY,screenWidth,marginTop );// bottom

        batch.draw(boardTexture, marginLeft,marginTop ,sidebarWidth,
                sidebarWidth, 0,0, sidebarWidth, sidebarWidth,false, true);
        // While a valid drop is previewed, filled cells in any row, column or box it would
        // complete use frame 1, the frame clearing cells use, and all other filled cells frame 0.
        if(dragging&&canDrop&&pathValid){

            for(int row=0;row<9;row++){
                for(int col=0;col<9;col++){
                    if(board[row][col]==0)continue;
                    if(!rowHighlighted[row]&&!colHighlighted[col]&&!boxHighlighted[boxIndex(row, col)])
                        batch.draw(cellFrames[themeIndex][0],
                            cellCenters[row][col].x,cellCenters[row][col].y,cellSize,cellSize );
                    else batch.draw(cellFrames[themeIndex][1],
                            cellCenters[row][col].x,cellCenters[row][col].y,cellSize,cellSize);
                }
            }
        }
        else{
            for(int row=0;row<9;row++){
                for(int col=0;col<9;col++){
                    if(board[row][col]==0)continue;
                    batch.draw(cellFrames[themeIndex][0],
                            cellCenters[row][col].x,cellCenters[row][col].y,cellSize,cellSize);
                }
            }
        }
        // i numbers cells newly cleared since the last frame: the first found gets 0, the next -1,
        // then -2, in row-major order; j is the current cell's inset.
        int i=0,j=0;
        for(int x=0;x<9;x++){
            for(int y=0;y<9;y++){
                if(clearAnim[x][y]==0)continue;
                if(clearAnim[x][y]>clearLimit){clearAnim[x][y]=0;continue;}// animation finished

                // Step 1 marks a cell cleared since the last frame; it gets its wait count and
                // moves to step 2, the first drawn size.
                if(clearAnim[x][y]==1) {
                    clearOrder[x][y] = i;
                    i--;
                    clearAnim[x][y]=2;
                }
                j=clearAnim[x][y]-2;
                batch.draw(cellFrames[themeIndex][1],
                        cellCenters[x][y].x+j,cellCenters[x][y].y+j,cellSize-j-j,cellSize-j-j);
                // Only a cell whose wait count is 0 grows its inset, and negative counts rise by
                // one per frame, so three cells cleared together start shrinking on frames 0, 1
                // and 2.
                if(clearOrder[x][y]==0)clearAnim[x][y]++;// start to shrink

                if(clearOrder[x][y]<0)clearOrder[x][y]++;//wait for previous item finish
            }
        }

        batch.flush();

        // Icons above the three hand slots
        batch.draw(iconTexture, iconLeft.x, iconLeft.y,iconSize,iconSize);
        batch.draw(iconTexture, iconCenter.x, iconCenter.y,iconSize,iconSize);
        batch.draw(iconTexture, iconRight.x, iconRight.y,iconSize,iconSize);

        // Texture supplied by the score view
        batch.draw(transitionTexture,
                themeArea.x, themeArea.y,themeArea.size,themeArea.size,
                0,0,themeArea.size, themeArea.size,false,true);

        menu.draw(batch);
        scoreBoard.draw(batch);

        // Draw ghost path when dragging over a valid position
        if(dragging&&canDrop&&pathValid){
            batch.setColor(1,1,1,0.45f);// semi-transparent white for ghost
            // pathCells[0] is 2 * cells + 1, so pairs from index 1 cover the anchor and every
            // other cell; the ghost always uses frame row 3, whatever the theme.
            int pathLength = pathCells[0];
            for(int k=1;k<pathLength;k+=2){
                batch.draw(cellFrames[3][0],
                        cellAreas[pathCells[k]][pathCells[k+1]].x + ghostInset,
                        cellAreas[pathCells[k]][pathCells[k+1]].y + ghostInset,
                        ghostSize, ghostSize);
            }
            batch.setColor(1,1,1,1);// restore opaque color
        }

        // Hands are skipped during a deal; a hand is drawn only while unused and not being
        // dragged, stuck hands with frame 3 and others with frame 2.
        if(ready) {
            // b3 is twice the inset, taken off both sides, so each shrunken square stays centred
            // in its slot.
            int b2 = bounceFrames;
            int b3 = b2+b2;

            // Draw the hand pieces that are still available
            if (handAvailable[0] && !handUsed[0]) {
                if (handStuck[0]) {
                    for (int x = 0; x < 5; x++)
                        for (int y = 0; y < 5; y++)
                            if (handOne[x][y] != 0)
                                batch.draw(cellFrames[themeIndex][3],
                                        leftSlots[x][y].x + bounceFrames, leftSlots[x][y].y + bounceFrames,
                                        slotSize - b3, slotSize - b3);
                }
                else {
                    for (int x = 0; x < 5; x++)
                        for (int y = 0; y < 5; y++)
                            if (handOne[x][y] != 0)
                                batch.draw(cellFrames[themeIndex][2],
                                        leftSlots[x][y].x + bounceFrames, leftSlots[x][y].y + bounceFrames,
                                        slotSize - b3, slotSize - b3);
                }
            }
            if (handAvailable[1] && !handUsed[1]) {
                if (handStuck[1]) {
                    for (int x = 0; x < 5; x++)
                        for (int y = 0; y < 5; y++)
                            if (handTwo[x][y] != 0)
                                batch.draw(cellFrames[themeIndex][3],
                                        rightSlots[x][y].x + bounceFrames, rightSlots[x][y].y + bounceFrames,
                                        slotSize - b3, slotSize - b3);
                }
                else {
                    for (int x = 0; x < 5; x++)
                        for (int y = 0; y < 5; y++)
                            if (handTwo[x][y] != 0)
                                batch.draw(cellFrames[themeIndex][2],
                                        rightSlots[x][y].x + bounceFrames, rightSlots[x][y].y + bounceFrames,
                                        slotSize - b3, slotSize - b3);
                }
            }
            if (handAvailable[2] && !handUsed[2]) {
                if (handStuck[2]) {
                    for (int x = 0; x < 5; x++)
                        for (int y = 0; y < 5; y++)
                            if (handThree[x][y] != 0)
                                batch.draw(cellFrames[themeIndex][3],
                                        centerSlots[x][y].x + bounceFrames, centerSlots[x][y].y + bounceFrames,
                                        slotSize - b3, slotSize - b3);
                }
                else {
                    for (int x = 0; x < 5; x++)
                        for (int y = 0; y < 5; y++)
                            if (handThree[x][y] != 0)
                                batch.draw(cellFrames[themeIndex][2],
                                        centerSlots[x][y].x + bounceFrames, centerSlots[x][y].y + bounceFrames,
                                        slotSize - b3, slotSize - b3);
                }
            }
        }

        // Draw dragged piece preview (highlighted when completing a row, column or box)
        if(dragging) {
            if(canDrop&&pathValid) {
                // k walks pathCells in step with this loop: shape cells are visited in the
                // row-major order that built pieceCoords and then pathCells, whose first pair is
                // the anchor, so pair k is the board cell under shape cell (x, y).
                int k = 1;
                for (int x = 0; x < 5; x++) {
                    for (int y = 0; y < 5; y++) {
                        if(pieceShape [ x ][ y] ==0){continue;}
                        if (!rowHighlighted[pathCells[k]] && !colHighlighted[pathCells[k + 1]] &&
                                !boxHighlighted[boxIndex(pathCells[k], pathCells[k + 1])])
                            batch.draw(cellFrames[themeIndex][2], previewCells[x][y].x + pieceOffsetX + handGap,
                                    previewCells[x][y].y + pieceOffsetY + handGap,
                                    handBlock, handBlock);
                        else batch.draw(cellFrames[themeIndex][1], previewCells[x][y].x + pieceOffsetX + handGap,
                                previewCells[x][y].y + pieceOffsetY + handGap,
                                handBlock, handBlock);
                        k+=2;
                    }
                }
            }
            else{
                    // Without a valid drop every piece cell uses frame 2 and no ghost or tint is
                    // drawn.
                    for (int x = 0; x < 5; x++) {
                        for (int y = 0; y < 5; y++) {
                            if(pieceShape [ x ][ y] ==0){continue;}

                            batch.draw(cellFrames[themeIndex][2], previewCells[x][y].x + pieceOffsetX + handGap,
                                    previewCells[x][y].y + pieceOffsetY + handGap,
                                    handBlock, handBlock);
                        }
                    }
                }

        }

        // Draw board preview panel (at higher z-order than pieces)
        if(previewPanel.isAnimating() &&previewPanel.isBuilt()){
            // The popup's progress is used as its alpha; the color is reset to opaque for later
            // draws.
            batch.setColor(1,1,1,previewPanel.getProgress());
            batch.draw(previewPanel.texture,
                    previewPanel.getX(),previewPanel.getY(),previewPanel.getWidth(), previewPanel.getHeight(),
                    0,0,previewPanel.texture.getWidth(),previewPanel.texture.getHeight(),false,true);
            batch.setColor(1,1,1,1);
        }

        // Draw the dialog when open
        if(dialog.isAwaitingInput()) {
            dialog.draw(batch);
        }

        // On a 720 px screen the offset moves 16 px per frame for 45 frames while alpha, 1 -
        // |offset| / 720 taken before each step, falls from 1 to 1 - 704/720.
        if(exiting) {
            // Horizontal swipe-out transition
            if (fadeOffset > -screenWidth) {
                batch.setColor(1, 1, 1, 1f - fadeScale * Math.abs(fadeOffset));
                fadeOffset -= 16;
                batch.draw(fadeTexture, fadeOffset, 0, screenWidth, screenHeight, 0, 0, screenWidth, screenHeight, false, true);
                batch.setColor(1, 1, 1, 1);
            } else {
                // The slide is over: fadeTexture is disposed and this screen is installed as the
                // input processor.
                exiting = false;
                fadeTexture.dispose();
                Gdx.input.setInputProcessor(this);
            }
        }

        batch.end();

        // Game logic runs on render thread — reads dragDeltaX/Y set by touchDragged
        if (dragging && dragPending) {
            // Applies the deltas touchDragged collected, then refreshes hover cell, path and
            // highlights in that order, each reading what the previous one set.
            pieceOffsetX += dragDeltaX;
            pieceOffsetY += dragDeltaY;
            updateHoverCell();
            buildDropPath();
            updatePathHighlights();
            dragPending = false;
        }
        // Deltas are zeroed every frame, even without a drag, so movement never carries over to a
        // later frame.
        dragDeltaX = 0;
        dragDeltaY = 0;

        if (previewPanel.isAnimating() &&previewPanel.isBuilt())previewPanel.animate();
        if (previewPanel.isAnimating()&& !previewPanel.isBuilt())previewPanel.render();

        // The old score view texture is disposed before the new one replaces it.
        if (scoreView.isDirty()) {
            transitionTexture.dispose();
            transitionTexture = scoreView.renderScore();
        }

        scoreBoard.advance(false);

        menu.update();

        // The grow-in inset counts down to 0 and stays there until the next deal.
        if (bounceFrames > 0) bounceFrames--;
    }

    @Override
    public boolean scrolled(float x, float y) {
        return false;
    }

    @Override
    public boolean keyTyped(char c) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Input y grows downward, so it is flipped to match drawing. An open dialog takes every touch.
     * Otherwise, with no drag active, a touch on an available, unstuck hand lifts that piece: its
     * shape is copied, its cells encoded into pieceCoords, the preview cells placed by the hand,
     * and the first hover cell and path built. Any other touch goes to the menu.
     */
    @Override
    public boolean touchDown(int px, int py, int pointer, int button) {
        int x = px, y = screenHeight - py;
        if(dialog.isAwaitingInput()){
            dialog.handleTouch(x, y);
            return true;
        }

        int i;
        boolean handTouched=false;
        for(i=0;i<3;i++){
            if(handAreas[i].contains(x,y))
            {handTouched=true;break;}
        }
        // When no hand matched, i is 3; !handTouched is tested first, so the flag arrays are never
        // read at index 3.
        if(dragging||!handTouched||!handAvailable[i]||handStuck[i]){
            if(menu.hitTest(x,y))onMenuAction(menu.getSelected());
            return true;
        }
        // touchStart is the reference for the next touchDragged delta; a zero offset puts the
        // piece at its hand-aligned start.
        touchStartX=x;touchStartY=y;
        dragDeltaX=0;dragDeltaY=0;
        pieceOffsetX=0;
        pieceOffsetY=0;

        final int h =cellSize;
        int j;
        int row=0;

        final int[][] handCells=(i==0)?handOne:((i==1)?handTwo :handThree);
        for(j=0;j<5;j++)System.arraycopy(handCells[j],0,pieceShape [ j],0,5);
        j=1;
        boolean foundfirst=true;
        int x0=0,y0=0;
        int minCol=5;
        int maxCol=0;
        // Same row-major scan as extractShapeOffsets: the first occupied cell becomes pieceOrigin
        // and later ones become offsets; row ends as the lowest occupied row, minCol as hand 0's
        // leftmost column and maxCol as hand 2's rightmost.
        for(x=0;x<5;x++){
            for(y=0;y<5;y++){
                if (pieceShape[x][y] == 0) continue;
                row = x;
                if (foundfirst) {
                    pieceOrigin[0] = x;
                    pieceOrigin[1] = y;
                    x0 = x;
                    y0 = y;
                    foundfirst = false;
                } else {
                    pieceCoords[j] = x - x0;
                    pieceCoords[j + 1] = y - y0;
                    j += 2;
                }
                if(i==0)minCol=Math.min(minCol,y);
                if(i==2)maxCol=Math.max(maxCol,y);
            }
        }
        // Index 0 holds the number of offset ints, 2 * (cells - 1); a three-cell piece stores 4.
        pieceCoords[0]=j-1;

        // Move the piece so its occupied cells, not its empty 5x5 frame, sit at the hand's origin
        final float offsetRow=h*(4-row);
        // Subtracting h * (4 - row) puts the lowest occupied row at y = marginTop. Hand 0 shifts
        // left by minCol cells so its leftmost cell starts at marginLeft; hand 2 shifts right by 4
        // - maxCol cells so its rightmost cell starts at marginLeft + 8h, the last board column;
        // hand 1 is not shifted.
        float offsetCol = i==0 ? -(minCol*h) : 0f;
        if(i==2){
            offsetCol=h*(4-maxCol);
        }
        for(x=0;x<5;x++){
            for(y=0;y<5;y++){
                previewCells[x][y].setPosition(handOrigins[x][y][i].x+offsetCol,handOrigins [ x ] [y][i].y - offsetRow);
            }
        }

        // cellChanged is forced true so the path and highlights are built even if the anchor lands
        // on the previous drag's cell.
        updateHoverCell();
        cellChanged=true;
        buildDropPath();
        dragging=true;updatePathHighlights();
        // Clearing handAvailable hides the piece in its slot while dragged; touchUp uses
        // selectedHand to restore it or mark it used.
        handAvailable[i]=false;
        selectedHand=i;
        return true;
    }


    @Override
    public void show() {
    }

    @Override
    public boolean touchDragged(int ax, int ay, int pointer) {
        if (dragging) {
            // Only moves during an active drag count; the event is reported handled either way.
            int y = screenHeight-ay, x = ax;
            // The piece moves 1.2 times as far as the finger, and the int cast drops fractions: a
            // 3 px move gives 3. touchStart moves on each event, so each delta is measured from
            // the previous event, and the deltas add up until the next frame applies them.
            dragDeltaX += (int) ((x - touchStartX) * 1.2f);
            dragDeltaY += (int) ((y - touchStartY) * 1.2f);
            touchStartX = x;touchStartY = y;
            dragPending = true;
        }
        return true;
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * A drag without a valid path puts the piece back with sound 2. A valid drop writes its cells,
     * finds every full row, column and box before clearing any, scores the move, rechecks which
     * remaining hands fit, refills if needed, saves, and plays the drop sound plus the clear sound
     * when the combo count is above zero.
     */
    @Override
    public boolean touchUp(int x, int ay, int pointer, int button) {
        if(dragging&&(!canDrop||!pathValid)){
            dragging=false;
            handAvailable[selectedHand]=true;
            playSound(2);
            return true;
        }

        if(!dragging) return true;
        dragging=false;

        int i;
        for(i=1;i<pathCells[0];i+=2){
            board[pathCells[i]][pathCells[i+1]]=1;
        }

        clearTracker.reset();
        // pathCells[0] is 2 * cells + 1, so a three-cell piece gives a base of 7 >> 1 = 3.
        clearTracker.setBaseScore(pathCells[0]>>1);
        // Both checks must run before either clear: a row and a box sharing cells are then both
        // found and scored.
        checkRowsCols();
        checkBoxes();
        clearFullLines();
        clearFullBoxes();
        clearTracker.computeScore();

        boolean b;
        b = clearTracker.getComboCount() >0;

        scoreBoard.scroll(clearTracker.getScore());// total score
        previewPanel.setMode(clearTracker.getClearType(), clearTracker.getScore(), clearTracker.getStartIndex());

        handUsed[selectedHand]=true;

        // Stuck flags are rechecked after clearing, since freed cells can let a stuck hand fit
        // again and the new cells can block one that fitted.
        if(!handUsed[0])
            handStuck[0]=isHandStuck(handOne);

        if(!handUsed[1])
            handStuck[1]=isHandStuck(handTwo);

        if(!handUsed[2])
            handStuck[2]=isHandStuck(handThree);

        // With all three hands placed this deals a triple, whose stuck flags are set during the
        // deal, then checks for game over.
        refillHandsIfNeeded();

        saveGame();
        playSound(1);// drop piece
        if(b)
            playSound(3);// clean line

        return true;
    }

    /**
     * Uses boxComplete from checkBoxes, taken before the line clears, so a box full before a
     * crossing line was emptied still counts.
     */
    private void clearFullBoxes(){
        int i=0;
        for(i=0;i<9;i++){
            if(boxComplete[i]){
                clearRegion(i);
                clearTracker.addClear(MoveMode.BOX,i);
            }
        }
    }

    /**
     * Empties box index, numbered as in boxIndex, and flags its cells for the shrink animation.
     * Cells emptied by a line clear in the same move are skipped, since that clear already flagged
     * them. The box flag is reset so it cannot carry into the next move.
     */
    private void clearRegion(int index){
        switch (index){
            case 0:
                for(int x=0;x<3;x++){
                    for(int y=0;y<3;y++){
                        if(board[x][y]==0)continue;
                        board[x][y]=0;
                        clearAnim[x][y]=1;
                    }
                    boxComplete[0]=false;
                }
                break;
            case 1:
                for(int x=0;x<3;x++){
                    for(int y=3;y<6;y++){
                        if(board[x][y]==0)continue;
                        board[x][y]=0;
                        clearAnim[x][y]=1;
                    }
                    boxComplete[1]=false;
                }
                break;
            case 2:
                for(int x=0;x<3;x++){
                    for(int y=6;y<9;y++){
                        if(board[x][y]==0)continue;
                        board[x][y]=0;
                        clearAnim[x][y]=1;
                    }
                    boxComplete[2]=false;
                }
                break;
            case 3:
                for(int x=3;x<6;x++){
                    for(int y=0;y<3;y++){
                        if(board[x][y]==0)continue;
                        board[x][y]=0;
                        clearAnim[x][y]=1;
                    }
                    boxComplete[3]=false;
                }
                break;
            case 4:
                for(int x=3;x<6;x++){
                    for(int y=3;y<6;y++){
                        if(board[x][y]==0)continue;
                        board[x][y]=0;
                        clearAnim[x][y]=1;
                    }
                    boxComplete[4]=false;
                }
                break;
            case 5:
                for(int x=3;x<6;x++){
                    for(int y=6;y<9;y++){
                        if(board[x][y]==0)continue;
                        board[x][y]=0;
                        clearAnim[x][y]=1;
                    }
                    boxComplete[5]=false;
                }
                break;
            case 6:
                for(int x=6;x<9;x++){
                    for(int y=0;y<3;y++){
                        if(board[x][y]==0)continue;
                        board[x][y]=0;
                        clearAnim[x][y]=1;
                    }
                    boxComplete[6]=false;
                }
                break;
            case 7:
                for(int x=6;x<9;x++){
                    for(int y=3;y<6;y++){
                        if(board[x][y]==0)continue;
                        board[x][y]=0;
                        clearAnim[x][y]=1;
                    }
                    boxComplete[7]=false;
                }
                break;
            case 8:
                for(int x=6;x<9;x++){
                    for(int y=6;y<9;y++){
                        if(board[x][y]==0)continue;
                        board[x][y]=0;
                        clearAnim[x][y]=1;
                    }
                    boxComplete[8]=false;
                }
                break;
        }
    }

    /**
     * Flags box i only when each of its cells is filled or covered by the path, returning on the
     * first cell that is neither; called only for boxes the path touches.
     */
    private void highlightBox(int i){
        int j,k;
        switch (i){
            case 0:
                for(j=0;j<3;j++){
                    for(k=0;k<3;k++){
                        if(board[j][k]+isPathCell(j, k)!=1){boxHighlighted[i]=false;return;}
                    }

                }
                boxHighlighted[i]=true;
                break;
            case 1:
                for(j=0;j<3;j++){
                    for(k=3;k<6;k++){
                        if(board[j][k]+isPathCell(j, k)!=1){boxHighlighted[i]=false;return;}
                    }
                }
                boxHighlighted[i]=true;
                break;
            case 2:
                for(j=0;j<3;j++){
                    for(k=6;k<9;k++){
                        if(board[j][k]+isPathCell(j, k)!=1){boxHighlighted[i]=false;return;}
                    }
                }
                boxHighlighted[i]=true;
                break;
            case 3:
                for(j=3;j<6;j++){
                    for(k=0;k<3;k++){
                        if(board[j][k]+isPathCell(j, k)!=1){boxHighlighted[i]=false;return;}
                    }
                }
                boxHighlighted[i]=true;
                break;
            case 4:
                for(j=3;j<6;j++){
                    for(k=3;k<6;k++){
                        if(board[j][k]+isPathCell(j, k)!=1){boxHighlighted[i]=false;return;}
                    }
                }
                boxHighlighted[i]=true;
                break;
            case 5:
                for(j=3;j<6;j++){
                    for(k=6;k<9;k++){
                        if(board[j][k]+isPathCell(j, k)!=1){boxHighlighted[i]=false;return;}
                    }
                }
                boxHighlighted[i]=true;
                break;
            case 6:
                for(j=6;j<9;j++){
                    for(k=0;k<3;k++){
                        if(board[j][k]+isPathCell(j, k)!=1){boxHighlighted[i]=false;return;}
                    }
                }
                boxHighlighted[i]=true;
                break;
            case 7:
                for(j=6;j<9;j++){
                    for(k=3;k<6;k++){
                        if(board[j][k]+isPathCell(j, k)!=1){boxHighlighted[i]=false;return;}
                    }
                }
                boxHighlighted[i]=true;
                break;
            case 8:
                for(j=6;j<9;j++){
                    for(k=6;k<9;k++){
                        if(board[j][k]+isPathCell(j, k)!=1){boxHighlighted[i]=false;return;}
                    }
                }
                boxHighlighted[i]=true;
                break;
        }
    }

    /**
     * Action 1 opens dialog mode 0, 2 toggles sound and flips button 1 to match, 3 opens dialog
     * mode 1. The click plays after the toggle, so turning sound off is silent and turning it on
     * is heard.
     */
    private void onMenuAction(int action) {
        switch (action) {
            case 1:
                dialog.activate(0, themeIndex, null);
                break;
            case 2:
                setSoundEnabled(soundOn=!soundOn);
                menu.setFlipped(1, soundOn);
                break;
            case 3:
                dialog.activate(1, themeIndex, null);
                break;
        }
        playSound(0);
    }

    /**
     * Only persists the setting; the caller updates soundOn.
     */
    private void setSoundEnabled(boolean enabled) {
        prefs.putBoolean("OPT_SOUND", enabled);
        prefs.flush();
    }

    /**
     * Builds pathCells only when the hover cell changed. updateHoverCell already checked the
     * anchor through canDrop, so only offset cells are checked and written from index 3 on. A cell
     * off the board or filled returns early with pathValid false, and every reader of pathCells
     * also requires pathValid.
     */
    private void buildDropPath() {
        if (!cellChanged) return;
        int c = 3, ax, ay, k;
        pathValid = false;
        if (!canDrop) return;

        // offset by 1 because 0 is reserved for cell count
        for (k = 0; k < pieceCoords[0]; k += 2) {
            // With offsets {4, 1, 0, 1, 1} and hover (2, 3), the cells are (3, 3) and (3, 4), and
            // pathCells becomes {7, 2, 3, 3, 3, 3, 4}.
            ax = hoverCell[0] + pieceCoords[k + 1];
            ay = hoverCell[1] + pieceCoords[k + 2];
            if (ax <= -1 || ax >= 9 || ay <= -1 || ay >= 9) return;
            if (board[ax][ay] != 0) return;
            pathCells[c++] = ax;
            pathCells[c++] = ay;
        }
        pathCells[0] = c;
        pathCells[1] = hoverCell[0];
        pathCells[2] = hoverCell[1];
        pathValid = true;
    }

    /**
     * Boxes are numbered left to right, then top to bottom, so (4, 7) gives 5; any input failing
     * every earlier test returns 8.
     */
    private static int boxIndex(int x, int y) {
        if (x < 3) {
            if (y < 3) return 0;
            if (y < 6) return 1;
            return 2;
        }
        if (x < 6) {
            if (y < 3) return 3;
            if (y < 6) return 4;
            return 5;
        }
        if (x < 9) {
            if (y < 3) return 6;
            if (y < 6) return 7;
        }
        return 8;
    }

    /**
     * Finds the board cell containing the point getCenter returns for the piece's first preview
     * cell, moved by the drag offset. canDrop is set when that cell is empty and cellChanged when
     * it differs from the last one. If no board cell contains the point, canDrop ends false and
     * hoverCell and cellChanged keep their old values.
     */
    private void updateHoverCell() {
        int oldX = hoverCell[0], oldY = hoverCell[1];
        canDrop = false;
        final Point corner = previewCells[pieceOrigin[0]][pieceOrigin[1]].getCenter();
        for (int cx = 0; cx < 9; cx++) {
            for (int cy = 0; cy < 9; cy++) {
                if (cellAreas[cx][cy].contains(corner.x + pieceOffsetX, corner.y + pieceOffsetY)) {
                    hoverCell[0] = cx;
                    hoverCell[1] = cy;
                    if (board[cx][cy] == 0) canDrop = true;
                    cellChanged = (oldX != hoverCell[0]) || (oldY != hoverCell[1]);
                    return;
                }
            }
        }
    }

    /**
     * The old board and background textures are disposed before the game builds new ones from the
     * scheme, so both fields are refetched from game; the choice is saved under OPT_THEME.
     */
    void setTheme(int index) {
        this.themeIndex = index;
        final ColorScheme scheme = game.getSchemeRegistry().getScheme(index);
        boardTexture.dispose();
        backgroundTexture.dispose();
        game.setBoardTextures(BoardTextureFactory.create(game.layout, scheme));
        boardTexture = game.getBoardTexture();
        backgroundTexture = game.getBackgroundTexture();
        previewPanel.setSkins(scheme);
        prefs.putInteger("OPT_THEME", index);
        prefs.flush();
    }

    /**
     * Indices used in this class: 0 for menu and dialog actions, 1 for a drop, 2 for a cancelled
     * drag, 3 when a drop clears something, 4 at game over.
     */
    void playSound(int index) {
        if (soundOn) {
            sounds[index].play();
        }
    }

}
