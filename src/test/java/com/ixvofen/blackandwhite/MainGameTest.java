/*
 * Drives MainGame through GameRunner to check gameplay. The tests cover scrolling speed under
 * tempo changes, which sound each note kind plays, the record passed to nativeEndGame, and the
 * retry flows of modes 0, 1 and 2. They also cover retry-offer dialogs, the tolerance for taps
 * near a dark block, and tempo clamping. Results are read from the shadow's ends and retryScreens,
 * from the "Ck" log and from MainGame's public fields.
 */
package com.ixvofen.blackandwhite;

import static com.ixvofen.blackandwhite.GameRunner.ends;
import static com.ixvofen.blackandwhite.GameRunner.frames;
import static com.ixvofen.blackandwhite.GameRunner.intent;
import static com.ixvofen.blackandwhite.GameRunner.played;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameRunner.Native.class)
public class MainGameTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void songPlaysItsNotesAtItsTempoUntilItsEnd() throws Exception {
        // Rows 0 to 3 hold {72, drum 38}, {drum 40, guitar 50, drum 100}, {60 not played, 119, 49}
        // and {48}. Tempo is 100 BPM from tick 0 and 150 BPM from tick 960, which is row 2.
        GameRunner r = new GameRunner(intent(tmp.getRoot(), 0, new int[] {100, 150}, new int[] {0, 960}, new int[] {0, 1, 2, 3},
                new int[] {72, 1038}, new int[] {1040, 2050, 1100}, new int[] {3060, 119, 49}, new int[] {48}));
        Block start = r.block(0, 0);
        frames(500);
        // 353 is the 470-pixel screen height less one block height of 117, so the first row sits
        // at the bottom of the screen before the first tap.
        assertEquals(353, start.rect.top, 0);
        r.tapDark();
        assertEquals(100, r.game.bpm, 0);
        frames(200);
        Block next = r.block(1, 1);
        float top = next.rect.top;
        frames(600); // a beat moves the rows one block height
        // At 100 BPM a beat lasts 60000 / 100 = 600 ms, so 600 ms of frames moves the row about
        // one block height, within 4 pixels.
        assertEquals(top + 117, next.rect.top, 4);
        r.tapDark();
        assertEquals(150, r.game.bpm, 0);
        top = next.rect.top;
        frames(400);
        // At 150 BPM a beat lasts 400 ms, giving the same 117-pixel move in 400 ms.
        assertEquals(top + 117, next.rect.top, 4);
        r.tapDark();
        r.tapDark();
        assertEquals(4, r.game.score_black_tapped);
        // Piano notes above 48 sound an octave lower; drums and guitars as they are, and drums past
        // the drum sounds as piano notes.
        assertEquals(asList("piano60", "piano38", "drum40", "guitar50", "piano88", "piano37", "piano48"), played());
        frames(2000);
        assertEquals(1, ends.size()); // a finished game runs no more frames
        // Score 4, event type 4 and 4 rows, with no retries.
        assertArrayEquals(new int[] {4, 4, 4, 0}, ends.get(0));
    }

    @Test
    public void classicMissHandsOverToTheRetryScreenOnceThenRetriesRunOut() throws Exception {
        // Twelve rows alternating between columns 0 and 1.
        GameRunner r = new GameRunner(intent(tmp.getRoot(), 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1));
        r.tapDark();
        frames(2000); // the second row is missed
        assertEquals(1, GameRunner.retryScreens);
        // A tap after the miss must not open a second retry screen.
        r.tap(1, 3);
        frames(500);
        assertEquals(1, GameRunner.retryScreens);
        // Continuing from the retry screen resumes the game with 4 attempts.
        r.ctl.newIntent(new Intent().putExtra("is_continue", 1));
        assertEquals(4, r.game.attemps);
        for (int i = 0; i < 4; i++) {
            // Taps (1,2), (1,3), (2,2) and (2,3), all beside the dark blocks in columns 0 and 1.
            // Each wrong tap uses one attempt, from 4 down to 0, without ending the game.
            r.tap(1 + i / 2, 2 + i % 2);
        }
        assertEquals(0, r.game.attemps);
        assertTrue(ends.isEmpty());
        // A wrong tap with no attempts left ends the game directly with score 1, event type 3 and
        // 12 rows, without showing the retry screen again.
        r.tap(3, 3);
        assertArrayEquals(new int[] {1, 3, 12, 0}, ends.get(0));
        assertEquals(1, GameRunner.retryScreens);
    }

    @Test
    public void classicWrongTapHandsOverToTheRetryScreenWhichCanEndTheGame() throws Exception {
        GameRunner r = new GameRunner(intent(tmp.getRoot(), 0, 0, 1, 0, 1, 0, 1));
        r.tapDark();
        // Row 1's dark block is in column 1, so tapping column 3 turns that block Red and opens
        // the retry screen.
        r.tap(1, 3);
        assertEquals(Block.Red, r.block(1, 3).type);
        assertEquals(1, GameRunner.retryScreens);
        // Choosing to end from the retry screen records score 1, event type 2 and 6 rows, and
        // finishes the activity.
        r.ctl.newIntent(new Intent().putExtra("is_end_game", 1));
        assertArrayEquals(new int[] {1, 2, 6, 0}, ends.get(0));
        assertTrue(r.game.isFinishing());
    }

    @Test
    public void zenEndsOnAMissOrAWrongTapWhileArcadePausesAndBothLoop() throws Exception {
        // Pass 0 misses by waiting and pass 1 taps a wrong column. Both end a mode-2 game with the
        // same record.
        for (int wrong = 0; wrong < 2; wrong++) {
            GameRunner z = new GameRunner(intent(tmp.getRoot(), 2, 0, 1, 2));
            z.tapDark();
            if (wrong == 1) {
                z.tap(1, 3);
            } else {
                frames(2000);
            }
            assertArrayEquals(new int[] {1, 2, 3, 0}, ends.get(0));
            // Closing stops this game's frames so they cannot run during the next runner's
            // frames() calls.
            z.close();
        }
        GameRunner r = new GameRunner(intent(tmp.getRoot(), 1, 0, 1, 2));
        Block again = r.block(3, 0); // the song's first row again
        // The repeated row is flagged notFirstBlock while row 2 is not, and it shares the very
        // same noteList object as row 0.
        assertTrue(again.notFirstBlock && !r.block(2, 2).notFirstBlock);
        assertEquals(Block.Black, again.type);
        assertSame(r.block(0, 0).noteList, again.noteList);
        r.tapDark();
        frames(100);
        // A wrong tap in mode 1 pauses the rows instead of ending, so the repeated row's top does
        // not change over 1000 ms.
        r.tap(1, 3);
        float top = again.rect.top;
        frames(1000);
        assertEquals(top, again.rect.top, 0);
        for (int i = 1; i < 8; i++) {
            r.tapDark();
            frames(300);
        }
        assertEquals(8, r.game.score_black_tapped);
        // Eight taps cycle through the three rows. Notes 60, 61 and 62 sound as piano48, piano49
        // and piano50, and the song repeats with no end recorded.
        assertEquals(asList("piano48", "piano49", "piano50", "piano48", "piano49", "piano50", "piano48", "piano49"), played());
        assertTrue(ends.isEmpty());
    }

    @Test
    public void retryOffersGiveFiveFourThreeRetriesThenQuitAndEndGameReturnsTheResult() throws Exception {
        GameRunner r = new GameRunner(intent(tmp.getRoot(), 0, 0, 1, 0, 1));
        MainGame g = r.game;
        int offers = 0;
        // delayCancelable posts its runnable twice. Here System.currentTimeMillis() is uptime, so
        // one wait may show two offers; each offer shown is accepted in turn.
        for (int waits = 0; waits < 4 && ends.isEmpty(); waits++) {
            // Each call must show a non-cancelable ProgressDialog. After 1000 ms of frames it is
            // hidden and any retry offer has appeared.
            g.tempDisableClick();
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait instanceof ProgressDialog && wait.isShowing() && !shadowOf(wait).isCancelable());
            frames(1000);
            assertFalse(wait.isShowing());
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!(d instanceof ProgressDialog) && d.isShowing()) {
                    // The message counts down the retries left: 5 on the first offer, then 4, then
                    // 3.
                    assertTrue(shadowOf((AlertDialog) d).getMessage().toString().contains(5 - offers + " more retry"));
                    ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    // Idling for 0 ms runs the tasks the button click posted before the fields are
                    // checked.
                    frames(0);
                    assertEquals(5 - offers, g.attemps);
                    // Accepting offer n leaves 6 - n attempts and sets retryType to n.
                    assertEquals(++offers, g.retryType);
                }
            }
        }
        assertEquals(3, offers);
        // After three offers the game ends with score 0, event type 2 and 4 rows.
        assertEquals(asList(0, 2, 4), asList(ends.get(0)[0], ends.get(0)[1], ends.get(0)[2]));
        g.tempDisableClick();
        g.endGame();
        frames(2000);
        assertEquals(1, ends.size()); // the pending offer was dropped
        // endGame returns RESULT_OK with the counts as extras: 4 notes, 0 taps, retryType 3, and
        // isBuyGodMode 0.
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        Intent result = shadowOf(g).getResultIntent();
        assertEquals(4, result.getIntExtra("numberOfNotes", -1));
        assertEquals(0, result.getIntExtra("score_black_tapped", -1));
        assertEquals(3, result.getIntExtra("retryType", -1));
        assertEquals(0, result.getIntExtra("isBuyGodMode", -1));
    }

    @Test
    public void easyModeCountsTapsUpToFourRowsAboveADarkBlockAndUnloadSoundSilencesUntilTheNextGame() throws Exception {
        // Two passes of columns 0 to 3, so row i has its dark block in column i % 4.
        GameRunner r = new GameRunner(intent(tmp.getRoot(), 0, 0, 1, 2, 3, 0, 1, 2, 3));
        for (int col = 0; col < 4; col++) {
            r.tap(4, col); // 4 - col rows above the dark block of column col
            // A tap on row 4 in column col scores the dark block of row col and turns it Grey. The
            // block is reached from up to four rows above it.
            assertEquals(Block.Grey, r.block(col, col).type);
        }
        // Row 4's own dark block is untouched by those taps.
        assertEquals(Block.Black, r.block(4, 0).type);
        assertEquals(4, r.game.score_black_tapped);
        assertEquals(asList("piano48", "piano49", "piano50", "piano51"), played());
        MainGame.unloadSound();
        // After unloadSound a tap still scores, but nothing more is played and "shutdown" is
        // logged.
        r.tap(4, 0);
        assertEquals(5, r.game.score_black_tapped);
        assertEquals(4, played().size());
        assertTrue(ShadowLog.getLogsForTag("Ck").stream().anyMatch(l -> l.msg.equals("shutdown")));
        r.close();
        // Launching a new game loads the bank again, so its first tap plays piano48.
        r = new GameRunner(intent(tmp.getRoot(), 0, 0, 1)); // the same bank again
        r.tapDark();
        assertEquals(asList("piano48"), played());
    }

    @Test
    public void tempoIsClampedAndAtMostSevenChangesApplyPerNote() throws Exception {
        GameRunner r = new GameRunner(intent(tmp.getRoot(), 0, new int[] {200, 41, 42, 43, 44, 45, 46, 47, 48, 30},
                new int[] {0, 960, 960, 960, 960, 960, 960, 960, 960, 1440}, new int[] {0, 1, 2, 3},
                new int[] {60}, new int[] {61}, new int[] {62}, new int[] {63}));
        // The first tempo of 200 starts the game at 150.
        assertEquals(150, r.game.bpm, 0);
        // Tick 960 holds eight changes, 41 to 48. After the second tap the asserted 47 is the
        // seventh of them, and the 30 at tick 1440 comes out as 40.
        for (int bpm : new int[] {180, 47, 40}) {
            r.tapDark();
            assertEquals(bpm, r.game.bpm, 0);
        }
    }

    @Test
    public void tapsOnGreyBlocksOrNearADarkOneAreNotWrong() throws Exception {
        // Four rows in columns 0, 1, 2, 0.
        GameRunner r = new GameRunner(intent(tmp.getRoot(), 0, 0, 1, 2, 0));
        r.tapDark();
        r.tap(0, 1); // dark block one row above
        r.tap(0, 2); // two rows above
        r.tap(4, 3); // a repeat of the song
        // A move event is not a tap and must change nothing.
        r.touch(MotionEvent.ACTION_MOVE, 2, 3);
        r.tap(0, 0); // grey
        r.tapDark();
        r.tap(1, 1);
        r.tap(2, 1); // grey one row below
        r.tap(3, 1); // two rows below
        // Only the two dark taps count, and none of the other touches opens the retry screen.
        assertEquals(2, r.game.score_black_tapped);
        assertEquals(0, GameRunner.retryScreens);
        for (int[] b : new int[][] {{0, 1}, {0, 2}, {4, 3}, {2, 3}, {2, 1}, {3, 1}}) {
            assertEquals(Block.White, r.block(b[0], b[1]).type);
        }
        // A tap far from any dark block is wrong and opens the retry screen.
        r.tap(1, 3);
        assertEquals(1, GameRunner.retryScreens);
    }
}
