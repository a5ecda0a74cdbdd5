package app.board;

import app.desktop.DesktopLauncher;
import app.grid.PatternBank;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the game as DesktopLauncher joins it, on one hidden LWJGL3 window for the whole run, with
 * preferences in a temporary folder and a store of its own for each test. Test bodies run on the
 * GL thread through {@link #gl}; frames are advanced with the game's own render.
 */
abstract class GameTest {
    private static int stores;

    PuzzleGame game;
    private String store;

    @BeforeAll
    static void startBackend() throws Exception {
        if (Gdx.app != null) return;
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(540, 960);
        config.setInitialVisible(false);
        config.setPreferencesConfig(Files.createTempDirectory("prefs").toString(), com.badlogic.gdx.Files.FileType.Absolute);
        CountDownLatch started = new CountDownLatch(1);
        Thread thread = new Thread(() -> new Lwjgl3Application(new ApplicationAdapter() {
            @Override
            public void create() {
                started.countDown();
            }
        }, config));
        thread.setDaemon(true);
        thread.start();
        started.await(30, TimeUnit.SECONDS);
    }

    @BeforeEach
    void newStore() {
        store = "test" + (++stores);
    }

    interface Body {
        void run() throws Exception;
    }

    /** Runs the body on the GL thread and rethrows what it throws. */
    static void gl(Body body) throws Throwable {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                body.run();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        try {
            done.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }

    /** Creates the game and loads it; a saved game, when given, is written before the board opens. */
    void startLoader(String saved) {
        game = new DesktopLauncher() {
            @Override
            public Preferences getPreferences(String name) {
                return super.getPreferences(store);
            }
        }.game();
        game.create();
        if (saved != null) prefs().putString("ST", saved).flush();
        frames(30);
    }

    /** Starts the game and taps the loader's bottom button, then lets the loader slide away. */
    void open(String saved) {
        startLoader(saved);
        tapLoader();
    }

    void tapLoader() {
        BoardLayout l = game.layout;
        int top = l.screenHeight - (l.screenHeight - l.unitX13) / 4 - l.unitX2 - l.unitX5 - l.unitX3;
        touch(l.screenWidth / 2, top + l.unit);
        frames(40);
    }

    void restart() {
        game.dispose();
        open(null);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) game.render();
    }

    Preferences prefs() {
        return game.getPrefs();
    }

    String saved() {
        return prefs().getString("ST", "NONE");
    }

    InputProcessor screen() {
        return (InputProcessor) game.getScreen();
    }

    /** Touches down and up at a point given bottom up, as the game draws. */
    void touch(float x, float y) {
        int h = game.layout.screenHeight;
        screen().touchDown((int) x, h - (int) y, 0, 0);
        screen().touchUp((int) x, h - (int) y, 0, 0);
    }

    int cellX(int col) {
        return game.layout.boardX + game.layout.tileSize * col + game.layout.tileSize / 2;
    }

    int cellY(int row) {
        BoardLayout l = game.layout;
        return l.boardY + l.boardSize - l.tileSize * row - l.tileSize / 2;
    }

    int handX(int hand) {
        BoardLayout l = game.layout;
        int[] left = {l.boardX - l.handSpacing, l.boardX + l.handSize, l.boardX + 2 * l.handSize + l.handSpacing};
        return left[hand] + l.handSize / 2;
    }

    int handY() {
        return game.layout.handY + game.layout.handSize / 2;
    }

    /** Menu button 0 starts a new game, 1 turns sound on or off, 2 picks a theme. */
    void menu(int button) {
        int size = game.layout.buttonSize;
        int gap = (game.layout.screenWidth - 4 * size) / 5;
        touch((button + 1) * size + (button + 2) * gap + size / 2, game.layout.tileHalfSize + size / 2);
    }

    int boardCenterX() {
        return game.layout.boardX + (game.layout.boardSize >> 1);
    }

    int boardCenterY() {
        return game.layout.boardY + (game.layout.boardSize >> 1);
    }

    /** Taps theme k of the theme dialog, or its close button for -1. */
    void theme(int k) {
        float ts = game.layout.tileSize, cell = 7 * ts / 3, top = boardCenterY() + 1.5f * ts - cell;
        if (k < 0) touch(boardCenterX(), (boardCenterY() - 3.5f * ts + top) / 2);
        else touch(boardCenterX() - 4 * ts + ts / 4 + k * (cell + ts / 4) + cell / 2, top + cell / 2);
    }

    /** The hand's shape, read from the saved game's bag. */
    int[][] shape(int hand) {
        String[] parts = saved().split(":");
        int position = Integer.parseInt(parts[2]);
        int token = Integer.parseInt(parts[1].split(",")[hand * 16 + position - 1]);
        return new PatternBank().getPatterns()[token].getGrid();
    }

    /** Starts a drag on the hand and moves the piece's first cell over the board cell. */
    void drag(int hand, int row, int col) {
        int[][] shape = shape(hand);
        int cs = game.layout.tileSize, firstRow = -1, firstCol = 0, lastRow = 0, minCol = 5, maxCol = 0;
        for (int r = 0; r < 5; r++)
            for (int c = 0; c < 5; c++) {
                if (shape[r][c] == 0) continue;
                if (firstRow < 0) { firstRow = r; firstCol = c; }
                lastRow = r;
                minCol = Math.min(minCol, c);
                maxCol = Math.max(maxCol, c);
            }
        int offsetCol = hand == 0 ? -minCol * cs : hand == 2 ? cs * (4 - maxCol) : 0;
        int startX = game.layout.boardX + 2 * hand * cs + cs * firstCol + offsetCol + cs / 2;
        int startY = game.layout.boardY + 4 * cs - cs * firstRow - cs * (4 - lastRow) + cs / 2;
        int h = game.layout.screenHeight, x = handX(hand), y = h - handY();
        int toX = x + Math.round((cellX(col) - startX) / 1.2f), toY = y - Math.round((cellY(row) - startY) / 1.2f);
        screen().touchDown(x, y, 0, 0);
        // Two moves come before one frame, as a fast hand makes them.
        screen().touchDragged((x + toX) / 2, (y + toY) / 2, 0);
        screen().touchDragged(toX, toY, 0);
        frames(1);
    }

    void drop(int hand, int row, int col) {
        drag(hand, row, col);
        screen().touchUp(0, 0, 0, 0);
        frames(1);
    }

    /** A saved game: 81 board digits, the three used flags, and a bag that deals the hands at the position. */
    static String save(String board, String used, int position, int score, int... hands) {
        StringBuilder bag = new StringBuilder();
        for (int i = 0; i < 48; i++) bag.append(i % 16 == position - 1 ? hands[i / 16] : i).append(',');
        return board + used + ":" + bag + ":" + position + ":" + score;
    }

    /** Reads one pixel of what the last frame drew, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        ByteBuffer pixels = BufferUtils.newByteBuffer(4);
        Gdx.gl.glReadPixels(x, y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
        return (pixels.get(0) & 0xff) << 16 | (pixels.get(1) & 0xff) << 8 | pixels.get(2) & 0xff;
    }
}
