/*
 * Writes a song file in the format MainGame reads, builds the intent that launches MainGame with
 * that song, then starts the activity under Robolectric. The tests advance time with frames(),
 * which idles the main looper, and tap blocks by dispatching touches at their on-screen
 * rectangles. The Native shadow replaces MainGame's native callbacks and records them in the
 * static ends and retryScreens fields. Those fields are shared by every test, so the constructor
 * resets them, together with ShadowLog, before each launch.
 */
package com.ixvofen.blackandwhite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Starts MainGame as the native song menu does and drives it with frames and taps. */
final class GameRunner {
    /** nativeEndGame calls as {score, eventType, noteCount, retries}. */
    static final List<int[]> ends = new ArrayList<>();
    /**
     * Counts nativeShowRetry calls since the last GameRunner was built. It is static so the static
     * shadow method can reach it.
     */
    static int retryScreens;

    @Implements(MainGame.class)
    public static class Native extends ShadowActivity {
        @Implementation
        public static void nativeEndGame(int score, int event, int notes, int retries) {
            // Appends one record per call in call order, so ends.get(0) is the first end of the
            // game.
            ends.add(new int[] {score, event, notes, retries});
        }

        @Implementation
        public static void nativeShowRetry() {
            retryScreens++;
        }
    }

    final ActivityController<MainGame> ctl;
    final MainGame game;

    GameRunner(Intent intent) {
        // Clearing happens before setup() because setup runs the activity through create and
        // resume. Anything the game records or logs while starting is therefore counted for this
        // game.
        ends.clear();
        retryScreens = 0;
        ShadowLog.clear();
        ctl = Robolectric.buildActivity(MainGame.class, intent).setup();
        game = ctl.get();
    }

    /** The extras of the native menu; rows are the note numbers of each row (+1000 drum channel 9, +2000 guitar, +3000 not played). */
    static Intent intent(File dir, int mode, int[] bpm, int[] tempoTicks, int[] cols, int[]... rows) throws Exception {
        StringBuilder ticks = new StringBuilder(), notes = new StringBuilder();
        // Holds one mainNoteList entry per row.
        int[] main = new int[cols.length];
        for (int i = 0; i < rows.length; i++) {
            // Each row's mainNoteList entry is its column plus 4, e.g. column 1 gives 5.
            main[i] = cols[i] + 4;
            // Rows are spaced 480 ticks apart: row 0 at 0, row 1 at 480, row 2 at 960.
            ticks.append(i > 0 ? "," : "").append(i * 480);
            notes.append(i > 0 ? ",[" : "[");
            for (int j = 0; j < rows[i].length; j++) {
                // The thousands digit k picks the note kind and n % 1000 is the note. For example,
                // 2050 gives note 50 with isGuitar 1 on channel 0, 1038 gives note 38 on channel
                // 9, and 3060 gives note 60 with isPlay 0.
                int n = rows[i][j], k = n / 1000;
                notes.append(j > 0 ? "," : "").append(String.format("{\"noteNumber\":%d,\"velocity\":90,\"channel\":%d,"
                        + "\"startMs\":0,\"offMs\":0,\"onMs\":0,\"isGuitar\":%d,\"isPlay\":%d}", n % 1000, k == 1 ? 9 : 0, k == 2 ? 1 : 0, k == 3 ? 0 : 1));
            }
            notes.append("]");
        }
        File song = new File(dir, "song.json");
        // The JSON lists are written in the shape MainGame parses: one tick per row, the tempo
        // lists as given, and one note array per row.
        Files.write(song.toPath(), ("{\"noteTicksList\":[" + ticks + "],\"bpmList\":" + Arrays.toString(bpm) + ",\"tempoTicksList\":"
                + Arrays.toString(tempoTicks) + ",\"mainNoteList\":" + Arrays.toString(main) + ",\"myCombineNoteList\":[" + notes + "]}").getBytes());
        // Callers can override IMG_LINK and displayDefaultImage with a later putExtra, which
        // replaces these defaults.
        return new Intent(RuntimeEnvironment.getApplication(), MainGame.class).putExtra("MIDI_LOCAL_PATH", song.getPath())
                .putExtra("audio_path", "res/game/audio/bank.ckb").putExtra("audio_type", 1).putExtra("gameMode", mode)
                .putExtra("addSpeed", 1f).putExtra("SONG_TYPE", 0).putExtra("IMG_LINK", "").putExtra("displayDefaultImage", true);
    }

    /** A 120 BPM song with one dark block per row in the given columns, row i playing note 60 + i. */
    static Intent intent(File dir, int mode, int... cols) throws Exception {
        int[][] rows = new int[cols.length][];
        for (int i = 0; i < cols.length; i++) {
            rows[i] = new int[] {60 + i};
        }
        // For example, intent(dir, 0, 0, 1, 0, 1) gives four rows in columns 0, 1, 0, 1 with notes
        // 60 to 63, and a single 120 BPM tempo from tick 0.
        return intent(dir, mode, new int[] {120}, new int[] {0}, cols, rows);
    }

    /** Pauses, stops and destroys the game, so its frames stop. */
    void close() {
        // Destroying runs onDestroy, which the cache test relies on. It also stops the game's
        // posted frames from running during a later runner's frames() calls.
        ctl.pause().stop().destroy();
    }

    static void frames(long ms) {
        // Advances the main looper's clock by ms and runs every task that comes due, so the game's
        // posted frame callbacks run as if that time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Block block(int row, int col) {
        // Each row is an array of four columns. Going by tapDark, row 0 is the lowest on screen.
        return game.BlockGenerator.BlocksOnScreen.get(row)[col];
    }

    /** Touches the block's center, or its part on the screen. */
    void touch(int action, int row, int col) {
        Block b = block(row, col);
        // Only y is clamped to 0 to ScreenHeight - 1, so a block that reaches past the top or
        // bottom edge is touched on its visible part.
        float y = Math.max(0, Math.min(game.ScreenHeight() - 1, b.rect.centerY()));
        MotionEvent e = MotionEvent.obtain(0, 0, action, b.rect.centerX(), y, 0);
        // Dispatching through the decor view reaches the game's views the way a real touch would.
        game.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(int row, int col) {
        touch(MotionEvent.ACTION_DOWN, row, col);
    }

    /** Taps the lowest dark block. */
    void tapDark() {
        // The row loop has no bound. It stops at the first dark block, or with the list's
        // exception once the rows run out.
        for (int row = 0; ; row++) {
            for (int col = 0; col < 4; col++) {
                if (block(row, col).type == Block.Black) {
                    tap(row, col);
                    return;
                }
            }
        }
    }

    /** The sounds the stand-in played since the start. */
    static List<String> played() {
        // Keeps messages under tag "Ck" that start with "play " and strips that prefix, so "play
        // piano60" becomes "piano60". Since the constructor clears ShadowLog, only the current
        // game's sounds appear.
        return ShadowLog.getLogsForTag("Ck").stream().map(l -> l.msg).filter(m -> m.startsWith("play "))
                .map(m -> m.substring(5)).collect(Collectors.toList());
    }
}
