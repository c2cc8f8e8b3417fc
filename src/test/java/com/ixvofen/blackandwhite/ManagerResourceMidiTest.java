/*
 * Tests ManagerResourceMidi on MIDI files built byte by byte with midi() and Trk. The tests cover
 * per-track note lists and the combined 480-tick bins with their main notes and stamped ticks.
 * They also cover tempo lists scaled by addSpeed, guitar and drum marking, the simple metadata,
 * the asset copy, the track-list calls, and StructTrack's pattern lists. StructTrack.patterns and
 * patternIndexList are static and filled by parsing, so setUp clears them before every test.
 */
package com.ixvofen.blackandwhite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagerResourceMidiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private ManagerResourceMidi manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ManagerResourceMidi(activity);
        // Without this, patterns from an earlier test would carry over and shift every index list.
        StructTrack.patterns.clear();
        StructTrack.patternIndexList.clear();
    }

    @Test
    public void getTracksInfoBinsNotesOfAllTracks() throws IOException {
        // At 500000 µs per beat the song runs at 120 BPM. Track 0 plays 48, 50, 52 and 53 at ticks
        // 0, 480, 480 and 1440, and track 1 plays 36 at 960.
        File f = midi(new Trk().tempo(0, 500000).note(0, 48).note(480, 50).note(480, 52).note(1440, 53),
                new Trk().note(960, 36));

        ArrayList<StructTrack> tracks = manager.getTracksInfo(f.getPath(), activity, 1f);

        assertEquals(2, tracks.size());
        assertEquals(asList(0L, 480L, 480L, 1440L), tracks.get(0).tickList);
        // The bins at ticks 0, 480, 960 and 1440 hold 1, 2, 1 and 1 notes, followed by an empty
        // closing bin.
        assertEquals(asList(1, 2, 1, 1, 0), binSizes());
        // Track 1 fills the gap bin that track 0 created and stamped with tick 1440.
        assertEquals(asList(60, 62, 48, 65, 0), manager.mainNoteList);
        // The closing bin is stamped -1.
        assertEquals(asList(0L, 480L, 1440L, 1440L, -1L), manager.noteTicksList);
        assertEquals(1, manager.myCombineNoteList.get(2).get(0).channel);
        // Tick 1440 is 3 beats at 480 ticks per beat, and 3 × 500 ms = 1500 ms.
        assertEquals(1500, manager.myCombineNoteList.get(3).get(0).onMs);
        assertEquals(asList(120f), manager.bpmList);
        assertEquals(asList(0L), manager.tempoTicksList);
        assertEquals(asList(0, 2, 0, 1, 1), StructTrack.patternIndexList);
        // As in the pattern test, a pattern is four ones with a 0 at its index, here 2.
        assertEquals(asList(1, 1, 0, 1), StructTrack.patterns.get(1));
        assertEquals(5, manager.totalNotesCount);
        assertEquals(480, manager.ticksPerBeat);
    }

    @Test
    public void getTracksInfoScalesTicksAndTempoByAddSpeed() throws IOException {
        // At 600000 µs per beat the tempo is 100 BPM, and addSpeed 1.5 raises it to 150 BPM while
        // scaling 480 to 720 and 960 to 1440.
        File f = midi(new Trk().tempo(0, 600000).note(0, 48).note(480, 50).note(960, 52).tempo(960, 600000));

        ArrayList<StructTrack> tracks = manager.getTracksInfo(f.getPath(), activity, 1.5f);

        assertEquals(asList(0L, 720L, 1440L), tracks.get(0).tickList);
        assertEquals(asList(150f, 150f), manager.bpmList);
        assertEquals(asList(0L, 1440L), manager.tempoTicksList);
        assertEquals(asList(0L, 720L, 720L, 1440L, -1L), manager.noteTicksList);
        // The unscaled tick at the scaled tempo: 960 ticks at 150 bpm.
        assertEquals(800, tracks.get(0).noteList.get(2).onMs);
    }

    @Test
    public void getTracksInfoMarksNotesOfGuitarPrograms() throws IOException {
        // The program change comes after the note and still applies to it.
        File f = midi(new Trk().note(0, 60).at(480, 0xC0, 24), new Trk().note(0, 60).at(480, 0xC1, 25),
                new Trk().note(0, 60).at(480, 0xC2, 40), new Trk().note(0, 60).at(480, 0xC3, 41));

        ArrayList<StructTrack> tracks = manager.getTracksInfo(f.getPath(), activity, 1f);

        // Only the second and third tracks' notes are marked as guitar.
        assertEquals(asList(false, true, true, false),
                tracks.stream().map(t -> t.noteList.get(0).isGuitar).collect(Collectors.toList()));
    }

    @Test
    public void getTracksInfoReturnsNullForNonMidiAndEmptyForMissingFile() throws IOException {
        File text = tmp.newFile();
        Files.write(text.toPath(), "not a midi file".getBytes());

        // Bytes that are not MIDI give null, whereas a missing file or a null path gives an empty
        // list.
        assertNull(manager.getTracksInfo(text.getPath(), activity, 1f));
        assertTrue(manager.getTracksInfo(new File(tmp.getRoot(), "none.mid").getPath(), activity, 1f).isEmpty());
        assertTrue(manager.getTracksInfo(null, activity, 1f).isEmpty());
    }

    @Test
    public void getTracksInfoSimpleGivesHighestTempoAndDuration() throws IOException {
        // Raw notes 23 and 108 fall outside the range and velocity 0 adds nothing, so the busiest
        // track has 6 notes; at the last tempo (120 bpm) that is 3 seconds.
        File f = midi(new Trk().tempo(0, 600000).tempo(480, 400000).tempo(960, 500000),
                new Trk().note(0, 23).note(0, 24).note(0, 107).note(0, 108).at(0, 60, 0)
                        .note(480, 60).note(480, 62).note(480, 64).note(480, 66),
                new Trk().note(0, 60).note(480, 62).note(960, 64));

        ManagerResourceMidi.SongMetaSimple meta = manager.getTracksInfoSimple(f.getPath(), activity);

        // The fastest tempo, 400000 µs per beat, is 150 BPM.
        assertEquals(150f, meta.bpm, 0f);
        assertEquals(3, meta.duration);
    }

    @Test
    public void getSongFromAssetCopiesToTempMidi() throws IOException {
        String asset = "res/game/audio/bank.ckb";

        File copy = manager.getSongFromAsset(asset, activity);

        // The copy always goes to temp.midi in the files directory, byte for byte.
        assertEquals(new File(activity.getFilesDir(), "temp.midi"), copy);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets", asset)), Files.readAllBytes(copy.toPath()));
        // An asset that does not exist gives null.
        assertNull(manager.getSongFromAsset("res/none.mid", activity));
    }

    @Test
    public void trackListCallsUseTheCurrentMidi() throws IOException {
        File f = midi(new Trk().note(0, 60), new Trk().note(0, 62));
        ArrayList<StructTrack> tracks = manager.getTracksInfo(f.getPath(), activity, 1f);

        // getCurrentTracksInfo returns the very list the last parse produced.
        assertSame(tracks, manager.getCurrentTracksInfo());
        manager.setTracksInfo(1, StructTrack.PLAY_BY_ME);
        assertEquals(StructTrack.PLAY_BY_ME, tracks.get(1).playBy);
        // Program 0 and program 127 map to these channel names.
        assertEquals("ACOUSTIC_GRAND_PIANO", manager.findChannelName(0));
        assertEquals("GUNSHOT", manager.findChannelName(127));

        HashSet<String> testNames = new HashSet<>(asList("/sdcard/Music/CanonFantasy.mid",
                "/sdcard/Music/canonD.mid", "/sdcard/Download/3-9-reirei.MID"));
        assertEquals(testNames, manager.prepareMidiList());
        assertEquals(testNames, manager.getMidiList());
        // The loaded list is gone, and the test entries map to null.
        assertTrue(manager.getCurrentTracksInfo().isEmpty());
        // Each listed path maps to null.
        manager.currentMidi = "/sdcard/Music/canonD.mid";
        assertNull(manager.getCurrentTracksInfo());
    }

    @Test
    public void binsAreCentredOnMultiplesOf480AndHoldAtMost24Notes() throws IOException {
        // Ticks 0 and 239 fall in bin 0, ticks 240, 700 and 719 in bin 480, and tick 720 in bin
        // 960. The 25 notes at tick 1200 fall in bin 1440, which keeps 24.
        Trk t = new Trk().note(0, 60).note(239, 60).note(240, 60).note(700, 60).note(719, 60).note(720, 60);
        for (int i = 0; i < 25; i++) {
            t.note(1200, 60);
        }
        manager.getTracksInfo(midi(t).getPath(), activity, 1f);

        assertEquals(asList(2, 3, 1, 24, 0), binSizes());
    }

    @Test
    public void leadingEmptyBinsAreTrimmedAndGapBinsKept() throws IOException {
        // Tick 1500 lands in bin 1440 and tick 2500 in bin 2400. Bins 0 to 960 before the first
        // note are dropped, while the empty bin 1920 between the two notes stays.
        File f = midi(new Trk().note(1500, 60).note(2500, 61));

        manager.getTracksInfo(f.getPath(), activity, 1f);

        assertEquals(asList(1, 0, 1, 0), binSizes());
        assertEquals(asList(72, 0, 73, 0), manager.mainNoteList);
        // Bins are stamped with their notes' ticks, and the gap bin takes 2500, the tick of the
        // next note.
        assertEquals(asList(1500L, 2500L, 2500L, -1L), manager.noteTicksList);
        assertEquals(asList(1, 1, 2, 2), StructTrack.patternIndexList);
        assertEquals(4, StructTrack.patterns.size());
    }

    @Test
    public void tempoEventsInOne480TickWindowCollapseAcrossTracks() throws IOException {
        // 470000 us per beat is 127.66 bpm, rounded to one decimal.
        File f = midi(new Trk().tempo(0, 500000).tempo(100, 600000).tempo(480, 400000),
                new Trk().note(0, 60).tempo(959, 470000));

        manager.getTracksInfo(f.getPath(), activity, 1f);

        // Only two changes remain: tick 100 with 600000 µs (100 BPM) and tick 959 with 470000 µs.
        assertEquals(asList(100L, 959L), manager.tempoTicksList);
        assertEquals(asList(100f, 127.7f), manager.bpmList);

        manager.getTracksInfo(midi(new Trk().note(0, 60)).getPath(), activity, 2f);
        // With no tempo events, 120 BPM doubled by addSpeed 2 gives 240, and no tempo ticks are
        // kept.
        assertEquals(asList(240f), manager.bpmList);
        assertTrue(manager.tempoTicksList.isEmpty());
    }

    @Test
    public void zeroVelocityAddsNoNoteAndChannel9MarksDrums() throws IOException {
        // Track 0 switches to drums at its channel-9 program change, which is not recorded; the
        // next track gets counter 10. The velocity-0 note-on uses running status.
        File f = midi(new Trk().note(0, 50).at(480, 0xC9, 30).note(960, 52),
                new Trk().note(0, 60).at(240, 60, 0).note(480, 62));

        ArrayList<StructTrack> tracks = manager.getTracksInfo(f.getPath(), activity, 1f);

        assertEquals(asList(0, 9), channels(tracks.get(0)));
        assertEquals(asList(10, 10), channels(tracks.get(1)));
        assertTrue(manager.programChangeList.isEmpty());
        assertFalse(tracks.get(0).noteList.get(1).isGuitar);
        Map<Integer, Integer> lastNoteOn = new HashMap<>();
        // Only track 1's notes appear, as 60 + 12 and 62 + 12, each with value 1.
        lastNoteOn.put(72, 1);
        lastNoteOn.put(74, 1);
        assertEquals(lastNoteOn, manager.lastNoteOnMeta);
    }

    @Test
    public void patternsAvoidRepeatsAndInsertCopiesThePreviousIndex() {
        for (int note : new int[] {0, 5, 9, 0, 3, 7}) {
            StructTrack.appendPattern(note);
        }
        // The notes 0, 5, 9, 0, 3, 7 give the indices 0, 1, 2, 2, 3, 0.
        assertEquals(asList(0, 1, 2, 2, 3, 0), StructTrack.patternIndexList);

        StructTrack.insertPattern(1, 99);
        StructTrack.removePattern(2);

        // The insert copies index 0 into position 1, giving 0, 0, 1, 2, 2, 3, 0, and the removal
        // drops the 1 at position 2.
        assertEquals(asList(0, 0, 2, 2, 3, 0), StructTrack.patternIndexList);
        for (int i = 0; i < StructTrack.patterns.size(); i++) {
            List<Integer> expected = new ArrayList<>(asList(1, 1, 1, 1));
            expected.set(StructTrack.patternIndexList.get(i), 0);
            assertEquals(expected, StructTrack.patterns.get(i));
        }
        // Position 0 has no previous index to copy, so the insert throws.
        assertThrows(IndexOutOfBoundsException.class, () -> StructTrack.insertPattern(0, 60));
    }

    private List<Integer> binSizes() {
        return manager.myCombineNoteList.stream().map(List::size).collect(Collectors.toList());
    }

    private static List<Integer> channels(StructTrack track) {
        return track.noteList.stream().map(n -> n.channel).collect(Collectors.toList());
    }

    /** Writes a format 1 file, 480 ticks per quarter note, with an end of track closing each track. */
    private File midi(Trk... tracks) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header has length 6, format 1, the track count in one byte, and a division of
        // 0x01E0, which is 480 ticks per beat.
        out.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) tracks.length, 0x01, (byte) 0xE0});
        for (Trk t : tracks) {
            // End of track is written at the last event's tick, with a delta of 0.
            t.at(t.last, 0xFF, 0x2F, 0);
            int n = t.out.size();
            // The top length byte is always 0, so a track must stay under 2^24 bytes.
            out.write(new byte[] {'M', 'T', 'r', 'k', 0, (byte) (n >> 16), (byte) (n >> 8), (byte) n});
            t.out.writeTo(out);
        }
        File f = tmp.newFile();
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    /** Track events given at absolute ticks, written with variable-length delta times. */
    private static final class Trk {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * The tick of the previous event. Deltas are measured from it, so events must be added in
         * tick order.
         */
        long last;

        Trk at(long tick, int... bytes) {
            long delta = tick - last;
            last = tick;
            // Writes 7-bit groups from bit 21 down with the continuation bit set, skipping groups
            // whose shifted value is 0. For example, 1440 is written as 0x8B then 0x20.
            for (int shift = 21; shift > 0; shift -= 7) {
                if ((delta >> shift) != 0) {
                    out.write((int) (delta >> shift) & 0x7F | 0x80);
                }
            }
            out.write((int) delta & 0x7F);
            for (int b : bytes) {
                out.write(b);
            }
            return this;
        }

        Trk note(long tick, int note) {
            // A note-on on channel 0 with velocity 100. No note-off is written.
            return at(tick, 0x90, note, 100);
        }

        Trk tempo(long tick, int microsPerBeat) {
            // Tempo meta event FF 51 03 followed by the microseconds per beat in three big-endian
            // bytes.
            return at(tick, 0xFF, 0x51, 3, microsPerBeat >> 16, (microsPerBeat >> 8) & 0xFF, microsPerBeat & 0xFF);
        }
    }
}
