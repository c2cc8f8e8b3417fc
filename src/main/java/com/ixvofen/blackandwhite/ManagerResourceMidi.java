/*
 * Loads one song at a time into shared lists that other code reads after a load: note events
 * grouped into fixed-width tick buckets, tempo changes, and a lead note per bucket. getTracksInfo
 * parses a standard MIDI file track by track, collecting note-ons, set-tempo meta events and
 * program changes. It then merges every track's notes into myCombineNoteList buckets, alongside
 * the parallel mainNoteList, noteTicksList and StructTrack patterns, drops leading empty buckets
 * and appends one empty bucket. getTracksInfo_v2 fills the same lists from a JSON file, and
 * getTracksInfoSimple only scans for a tempo and a rough duration. Each loader first clears the
 * shared lists and StructTrack's static pattern lists, so each load replaces the previous one, and
 * currentMidi and midiDictionary tie a load to later getCurrentTracksInfo and setTracksInfo calls.
 */
package com.ixvofen.blackandwhite;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.Toast;

import com.selronia.midi.MetaMessage;
import com.selronia.midi.MidiEvent;
import com.selronia.midi.Sequence;
import com.selronia.midi.ShortMessage;
import com.selronia.midi.Track;
import com.selronia.midi.io.StandardMidiFileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All loaders write into this instance's fields and into static lists of StructTrack, so loads on
 * one instance, or on two instances, overwrite each other's patterns.
 */
public class ManagerResourceMidi {

    /**
     * Width in ticks of one bucket, used both to group notes and to collapse tempo events; with
     * the default 480, ticks 0 to 479 form one tempo range. It is static and mutable, and
     * deltaToNearest is computed from it only once at class initialisation, so assigning tickWidth
     * later leaves deltaToNearest at 240.
     */
    public static  int tickWidth = 240 * 2;
    /**
     * Half the default width, so bucket k covers ticks from 480k - 240 up to but not including
     * 480k + 240, centring each bucket on a multiple of tickWidth.
     */
    public static int deltaToNearest = tickWidth / 2; // shifts tick ranges so notes merge into the nearest range

    /**
     * Path of the last MIDI file that passed the readable-file check in getTracksInfoSimple or
     * getTracksInfo; getTracksInfo_v2 does not set it. getCurrentTracksInfo and setTracksInfo look
     * it up in midiDictionary.
     */
    public String currentMidi;

    // instrument
    ArrayList<String> instrumentList = new ArrayList<>();

    // tempo
    public int ticksPerBeat = 0;
    /**
     * Tick of each recorded tempo change, scaled by addSpeed in getTracksInfo; entry i pairs with
     * bpmList entry i. When a MIDI file has no tempo event, getTracksInfo adds one bpm and no
     * tick, so the two lists then differ in length.
     */
    public ArrayList<Long> tempoTicksList = new ArrayList<>();
    /**
     * Tempo in beats per minute, rounded to one decimal place by the MIDI loaders.
     */
    public ArrayList<Float> bpmList = new ArrayList<>();
    /**
     * Number of buckets: getTracksInfo adds one per bucket created and subtracts one per bucket
     * trimmed, starting from the current value, while getTracksInfo_v2 assigns
     * mainNoteList.size().
     */
    public int totalNotesCount = 0;

    /**
     * One entry per bucket: the note number of the bucket's first note when that note came from a
     * main track, otherwise 0, since getTracksInfo seeds each new bucket with 0.
     */
    ArrayList<Integer> mainNoteList = new ArrayList<>();
    /**
     * Track index to flag; getTracksInfo marks indices 0 to 30 true, and only a track whose index
     * maps to true can set a bucket's main note.
     */
    public HashMap<Integer, Boolean> mainTrackIndexList = new HashMap<>();
    /**
     * Track index to flag; a track is left out of bucketing only when its index maps to true.
     */
    public HashMap<Integer, Boolean> skipTrackIndexList = new HashMap<>();
    /**
     * Per bucket, the notes that fall in it, at most 24 each, gathered from all tracks in track
     * order.
     */
    public ArrayList<ArrayList<NoteMeta>> myCombineNoteList = new ArrayList<>();
    /**
     * Tick of each bucket, taken from the note whose walk created the bucket; the final padding
     * bucket gets -1.
     */
    public ArrayList<Long> noteTicksList = new ArrayList<>();

    // for guitar pick
    public HashMap<Integer, Integer> programChangeList = new HashMap<>(); // channel_number, prog_number
    /**
     * getTracksInfo stores noteList.size() before deciding whether to add the note, so for a
     * velocity-0 note-on the stored value is the index the next added note will get; the map is
     * cleared at the start of each track.
     */
    public HashMap<Integer, Integer> lastNoteOnMeta = new HashMap<>(); // note_number, note_Index (keep the latest note-on index of each note in the track)

    /**
     * One instance is reused by getTracksInfoSimple and returned on every path; its fields are
     * written only after a successful parse, so a failed call returns whatever an earlier
     * successful call stored.
     */
    private SongMetaSimple songMetaSimple = new SongMetaSimple();
    /**
     * Used only by getWritePath to reach the app's private files directory.
     */
    private Context context;


    /**
     * Fills the 128 instrument names before storing the context.
     */
    public ManagerResourceMidi(Context context) {
        prepareInstrumentList();
        this.context = context;
    }

    /**
     * Returns the map's live key view, which changes with every later put or clear of
     * midiDictionary.
     */
    public Set<String> getMidiList() {
        return midiDictionary.keySet();
    }

    /**
     * MIDI path to its track list. Every loader clears it, so it holds at most the last loaded
     * song, except after prepareMidiList, which stores fixed paths mapped to null.
     */
    public HashMap<String, ArrayList<StructTrack>> midiDictionary = new HashMap<>();

    /**
     * Scans a MIDI file only for tempo and a rough length and returns the shared SongMetaSimple.
     * Besides clearing the shared lists it refills bpmList, tempoTicksList and programChangeList,
     * but builds no buckets and puts nothing into midiDictionary, so getCurrentTracksInfo
     * afterwards returns an empty list.
     */
    public SongMetaSimple getTracksInfoSimple(String midiName, Activity activity) {

        float highestBpm = 0;
        ArrayList<StructTrack> structTrackList = new ArrayList<StructTrack>();
        midiDictionary.clear();
        mainNoteList.clear();
        myCombineNoteList.clear();
        noteTicksList.clear();
        StructTrack.patterns.clear();
        StructTrack.patternIndexList.clear();
        bpmList.clear();
        tempoTicksList.clear();
        programChangeList.clear();
        lastNoteOnMeta.clear();

        // A null path only shows a message and falls through to return songMetaSimple unchanged.
        if (midiName == null) {
            Toast.makeText(activity, "Problem loading song.", Toast.LENGTH_LONG).show();
        } else {
            File f = null;
            try {
                f = new File(midiName);
                // A missing path, a directory or an unreadable file stops here with a message
                // before any parsing; the catch covers failures of the checks themselves.
                if (!f.isFile() || !f.canRead()) {
                    Toast.makeText(activity, "Problem loading song.", Toast.LENGTH_LONG).show();
                    return songMetaSimple;
                }
            } catch (Exception ex) {
                Toast.makeText(activity, "Problem loading song.", Toast.LENGTH_LONG).show();
                return songMetaSimple;
            }
            // Recorded only after the file checks pass, so a rejected path leaves the previous
            // value in place.
            currentMidi = midiName;
            StandardMidiFileReader st = new StandardMidiFileReader();
            Sequence se = null;
            try {
                Log.d("vvvvv", "Start reading midi file");
                // A parse failure returns songMetaSimple without a message, so its fields keep
                // earlier values.
                se = st.getSequence(f);
            } catch (Exception e) {
                Log.d("vvvvv", "Error reading midi file");
                e.printStackTrace();
                return songMetaSimple;
            }

            int highestNoteCount = 0;
            float bpm = 120;
            if (se != null) {

                Log.d("vvvvv", "Processing midi file result");
                // Ticks per quarter note from the file header.
                int myResolution = se.getResolution();
                ticksPerBeat = myResolution;
                Log.d("vvvvv", "myResolution : " + myResolution);

                Track[] tracks = se.getTracks();
                // Tick range of the last stored tempo; it is shared across all tracks, so tempo
                // events in different tracks within the same range collapse into one entry.
                int previousNoteIndex = -1;

                for (int i = 0; i < tracks.length; i++) {
                    Track track = tracks[i];
                    StructTrack structTrack = new StructTrack();

                    // Notes and program changes here are keyed by track index, not by the MIDI
                    // channel in the message.
                    int channel = i;
                    int myCount = 0;
                    for (int j = 0; j < track.size(); j++) {
                        MidiEvent midiEvent = tracks[i].get(j);
                        if (midiEvent.getMessage() instanceof ShortMessage) {
                            ShortMessage shortMessage = (ShortMessage) midiEvent.getMessage();
                            if (shortMessage.getCommand() == ShortMessage.NOTE_ON) {
                                int noteNumber = shortMessage.getData1();
                                int velocity = shortMessage.getData2();
                                // Every note number is raised by an octave before use; the range
                                // check below applies to the raised value, so raw notes 24 to 107
                                // are kept.
                                noteNumber += 12;

                                if (noteNumber >= 36 && noteNumber <= 119) {
                                    // A note-on with velocity 0 counts as a note-off and is
                                    // neither stored nor counted.
                                    if (velocity != 0) {
                                        structTrack.noteList.add(new NoteMeta(noteNumber, velocity, channel, 0, 3000));
                                        structTrack.tickList.add(midiEvent.getTick());
                                        myCount++;
                                    }
                                }
                            } else if (shortMessage.getCommand() == ShortMessage.PROGRAM_CHANGE) {
                                int programNumber = shortMessage.getData1();
                                programChangeList.put(channel, programNumber);
                            }
                        } else if (midiEvent.getMessage() instanceof MetaMessage) {
                            MetaMessage metaMessage = (MetaMessage) midiEvent.getMessage();

                            // Meta type 0x51 is the standard MIDI set-tempo event, whose three
                            // data bytes give microseconds per quarter note.
                            if (metaMessage.getType() == 0x51) {
                                bpm = (bytesToInt(metaMessage.getData(), 0, 3));
                                // Converts microseconds per beat to beats per minute: data 0x07
                                // 0xA1 0x20 is 500000, and 60000000 / 500000 gives 120.
                                bpm = (60000f * 1000) / bpm;

                                try {
                                    // Rounds to one decimal place, so 133.33 becomes 133.3; the
                                    // comma is replaced because the default locale may format the
                                    // decimal separator as a comma, which parseFloat rejects. On
                                    // failure the tempo falls back to 120.
                                    DecimalFormat df = new DecimalFormat("#.#");
                                    bpm = Float.parseFloat(df.format(bpm).replace(",", "."));
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                    bpm = 120;
                                }
                                // highestBpm feeds the returned bpm, while the duration below uses
                                // bpm, which holds the last tempo read.
                                if (bpm > highestBpm) {
                                    highestBpm = bpm;
                                }

                                // add to bpm list if in a new tick range, otherwise replace the last entry
                                int noteIndex = (int) midiEvent.getTick() / tickWidth;
                                // Tempo events whose tick divided by tickWidth gives the same
                                // range as the previous one overwrite it: with width 480, events
                                // at ticks 0 and 300 leave one entry holding tick 300 and its
                                // tempo, while a third at 500 adds a second entry.
                                if (previousNoteIndex != noteIndex) {
                                    tempoTicksList.add(midiEvent.getTick());
                                    bpmList.add(bpm);
                                    previousNoteIndex = noteIndex;
                                } else {
                                    tempoTicksList.set(tempoTicksList.size() - 1, midiEvent.getTick());
                                    bpmList.set(bpmList.size() - 1, bpm);
                                }
                            }
                        }
                    }

                    // Marks notes as guitar when this track has a program change from 25 to 40
                    // inclusive; the check runs after the whole track is read, so only the track's
                    // last program change counts, even for notes before it.
                    for (int p = 0; p < structTrack.noteList.size(); p++) {
                        NoteMeta noteMeta = structTrack.noteList.get(p);
                        if (programChangeList.containsKey(noteMeta.channel) == true) {
                            int combineProgram = programChangeList.get(noteMeta.channel);
                            if (combineProgram >= 25 && combineProgram <= 40) {
                                noteMeta.isGuitar = true;
                            }
                        }
                    }
                    structTrackList.add(structTrack);
                    // Counts only stored notes, so highestNoteCount is the note count of the
                    // busiest track.
                    if (myCount > highestNoteCount) {
                        highestNoteCount = myCount;
                    }
                }


                // A file without tempo events reports 120 bpm.
                if (highestBpm == 0) {
                    highestBpm = 120;
                }

                songMetaSimple.bpm = highestBpm;

                // Rough length in seconds from the busiest track's note count and the last tempo
                // read (120 if none), as if one note per beat: 240 notes at 120 bpm give 240 / 120
                // * 60 = 120.
                songMetaSimple.duration = (int) (highestNoteCount / bpm * 60);
                return songMetaSimple;
            } else {
                // A null sequence from the reader ends here with the shared object unchanged.
                Log.d("vvvvv", "Midi file result, error");
                return songMetaSimple;
            }


        }


        return songMetaSimple;
    }

    /**
     * Returns the app's private files directory with a trailing slash, ready for a file name to be
     * appended.
     */
    String getWritePath() {
        return context.getFilesDir().getAbsolutePath()   + "/";
    }

    /**
     * Loads a song from a JSON file rather than MIDI: it expects the arrays noteTicksList,
     * bpmList, tempoTicksList, mainNoteList and myCombineNoteList, and fills the same shared lists
     * getTracksInfo builds. It returns an empty track list in every case; on any read or parse
     * failure it shows a message and returns with the lists possibly half filled.
     */
    public ArrayList<StructTrack> getTracksInfo_v2(String midiName, Activity activity, float addSpeed) {
        ArrayList<StructTrack> structTrackList = new ArrayList<StructTrack>();
        midiDictionary.clear();
        mainNoteList.clear();
        myCombineNoteList.clear();
        noteTicksList.clear();
        StructTrack.patterns.clear();
        StructTrack.patternIndexList.clear();
        bpmList.clear();
        tempoTicksList.clear();

        try {
            // The whole file is memory-mapped and decoded with the platform default charset, then
            // parsed as one JSON object; a missing key makes getJSONArray throw into the catch
            // below.
            FileInputStream stream = new FileInputStream(midiName);
            FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            String jsonStr = Charset.defaultCharset().decode(bb).toString();
            stream.close();

            JSONObject jsonObj = new JSONObject(jsonStr);

            JSONArray _noteTicksList = jsonObj.getJSONArray("noteTicksList");

            JSONArray _bpmList = jsonObj.getJSONArray("bpmList");

            JSONArray _tempoTicksList = jsonObj.getJSONArray("tempoTicksList");

            JSONArray _mainNoteList = jsonObj.getJSONArray("mainNoteList");

            JSONArray _myCombineNoteList = jsonObj.getJSONArray("myCombineNoteList");

            // Ticks are read with getInt, so each must fit in an int before it is widened to long.
            for (int i = 0; i < _noteTicksList.length(); i++) {
                long c = _noteTicksList.getInt(i);
                noteTicksList.add(c);
            }
            for (int i = 0; i < _bpmList.length(); i++) {
                // bpm values keep their fraction; 120.5 is read as 120.5.
                float c = (float) _bpmList.getDouble(i);
                bpmList.add(c);
            }
            for (int i = 0; i < _tempoTicksList.length(); i++) {
                long c = _tempoTicksList.getInt(i);
                tempoTicksList.add(c);
            }

            // Each main note also goes to StructTrack.appendPattern in the same order, so the
            // static pattern list is rebuilt alongside mainNoteList.
            for (int i = 0; i < _mainNoteList.length(); i++) {
                int c = _mainNoteList.getInt(i);

                mainNoteList.add(c);
                StructTrack.appendPattern(c);
            }

            // Each inner array is one bucket; every object must carry all eight keys read below,
            // or getInt throws and the load stops.
            for (int j = 0; j < _myCombineNoteList.length(); j++) {
                JSONArray _noteList = _myCombineNoteList.getJSONArray(j);
                ArrayList<NoteMeta> list = new ArrayList<>();

                for (int i = 0; i < _noteList.length(); i++) {
                    JSONObject c = _noteList.getJSONObject(i);

                    NoteMeta noteMeta = new NoteMeta();

                    noteMeta.noteNumber = c.getInt("noteNumber");
                    noteMeta.velocity = c.getInt("velocity");
                    noteMeta.channel = c.getInt("channel");
                    noteMeta.startMs = c.getInt("startMs");
                    noteMeta.offMs = c.getInt("offMs");
                    noteMeta.onMs = c.getInt("onMs");
                    // Flags are stored as integers: 1 means true and any other number false.
                    noteMeta.isGuitar = c.getInt("isGuitar") == 1 ? true : false;
                    noteMeta.isPlay = c.getInt("isPlay") == 1 ? true : false;

                    list.add(noteMeta);
                }

                myCombineNoteList.add(list);
                Log.i("qqqq", "read json myCombineNoteList, list.size : " + list.size());

            }

            Log.i("qqqq", "read json myCombineNoteList, myCombineNoteList.size : " + myCombineNoteList.size());
            // Registers the path with an empty track list, so getCurrentTracksInfo yields an empty
            // list even when currentMidi matches.
            midiDictionary.put(midiName, structTrackList);


        } catch (Exception ex) {
            // Any exception ends the load with a message; lists filled before the failure keep
            // their entries and totalNotesCount is not updated.
            Toast.makeText(activity, "Problem loading song.", Toast.LENGTH_LONG).show();
            Log.i("qqqq", "read json myCombineNoteList, myCombineNoteList.size : " + ex.getMessage());
            return structTrackList;

        }

        // One count per bucket read from mainNoteList.
        totalNotesCount = mainNoteList.size();

        return structTrackList;
    }


    /**
     * Parses a MIDI file into per-track note lists and then into the shared buckets. addSpeed
     * scales every stored tick and every tempo, so 1.5 makes ticks 1.5 times larger and tempos 1.5
     * times faster. It returns an empty list for a null or unreadable path, null when parsing
     * fails or yields no sequence, and otherwise the track list, which it also stores in
     * midiDictionary under the path.
     */
    public ArrayList<StructTrack> getTracksInfo(String midiName, Activity activity, float addSpeed) {
        ArrayList<StructTrack> structTrackList = new ArrayList<StructTrack>();
        midiDictionary.clear();
        mainNoteList.clear();
        myCombineNoteList.clear();
        noteTicksList.clear();
        StructTrack.patterns.clear();
        StructTrack.patternIndexList.clear();
        bpmList.clear();
        tempoTicksList.clear();
        programChangeList.clear();
        lastNoteOnMeta.clear();


        // Set by any set-tempo event in any track; when it stays false a single default tempo is
        // added after the scan.
        boolean hasTempo = false;
        if (midiName == null) {
            Toast.makeText(activity, "Problem loading song.", Toast.LENGTH_LONG).show();
        } else {
            File f = null;
            try {
                f = new File(midiName);
                if (!f.isFile() || !f.canRead()) {
                    Toast.makeText(activity, "Problem loading song.", Toast.LENGTH_LONG).show();
                    return structTrackList;
                }
            } catch (Exception ex) {
                Toast.makeText(activity, "Problem loading song.", Toast.LENGTH_LONG).show();
                return structTrackList;
            }
            currentMidi = midiName;

            StandardMidiFileReader st = new StandardMidiFileReader();
            Sequence se = null;
            try {
                Log.d("vvvvv", "Start reading midi file");
                se = st.getSequence(f);
            } catch (Exception e) {
                Log.d("vvvvv", "Error reading midi file");
                e.printStackTrace();
                // Unlike the checks above, a parse failure returns null, so callers must handle
                // both null and an empty list.
                return null;
            }

            float bpm = 120;
            if (se != null) {

                Log.d("vvvvv", "Processing midi file result");
                // Resolution from the file header, used below to turn ticks into milliseconds.
                ticksPerBeat = se.getResolution();

                Track[] tracks = se.getTracks();
                // Shared across tracks as in getTracksInfoSimple, so same-range tempo events from
                // different tracks collapse into one entry.
                int previousNoteIndex = -1;

                // Channel assigned to each track's notes: 0 for the first track, then one more per
                // track with 9 skipped, unless a message on MIDI channel 9 switches the current
                // track to 9.
                int channel = 0;
                // Tempo used for timeMs, already scaled by addSpeed; it starts at 120 and carries
                // over from one track to the next.
                float lastTempo = 120;

                for (int i = 0; i < tracks.length; i++) {
                    Track track = tracks[i];
                    StructTrack structTrack = new StructTrack();
                    int myCount = 0;


                    // The note-on index map covers one track only.
                    lastNoteOnMeta.clear();
                    Log.d("vvvvv", "track.size : " + track.size());
                    for (int j = 0; j < track.size(); j++) {
                        MidiEvent midiEvent = tracks[i].get(j);
                        if (midiEvent.getMessage() instanceof ShortMessage) {
                            ShortMessage shortMessage = (ShortMessage) midiEvent.getMessage();


                            // Once any message in the track is on MIDI channel 9, that note and
                            // every later note of the track are tagged 9; after such a track the
                            // counter continues at 10.
                            if (shortMessage.getChannel() == 9) { // 9 == drums
                                channel = 9;
                            }

                            if (shortMessage.getCommand() == ShortMessage.NOTE_ON) {
                                // Raised by an octave as in getTracksInfoSimple, but here no range
                                // filter is applied.
                                int noteNumber = shortMessage.getData1() + 12;
                                int velocity = shortMessage.getData2();

                                // Recorded before the velocity check, so note-offs written as
                                // velocity-0 note-ons also update the map.
                                lastNoteOnMeta.put(noteNumber, structTrack.noteList.size());
                                if (velocity == 0) {
                                    continue;
                                }

                                // Milliseconds from the start, assuming the latest tempo seen held
                                // throughout: at 120 bpm with 480 ticks per beat, tick 960 gives
                                // 60000 / 120 / 480 * 960 = 1000.
                                int timeMs = (int) ((60000f / lastTempo / ticksPerBeat) * midiEvent.getTick());
                                structTrack.noteList.add(new NoteMeta(noteNumber, velocity, channel, 0, 3000, timeMs));

                                boolean do_merge_notes = false;
                                if (do_merge_notes == true) {
                                    long merged_tick =  midiEvent.getTick()/2;
                                    int currentTickIndex = (int) (merged_tick / tickWidth);
                                    long tickRange1 = tickWidth * currentTickIndex;
                                    long tickRange2 = tickWidth * (currentTickIndex + 1);

                                    long deltaTickRange1 = merged_tick - tickRange1;
                                    long deltaTickRange2 = tickRange2 - merged_tick;

                                    // set new merged tick
                                    if (deltaTickRange1 > deltaTickRange2) {
                                        merged_tick = tickRange2;
                                    } else {
                                        merged_tick = tickRange1;
                                    }
                                    merged_tick = (long) (merged_tick * 2 * addSpeed);
                                    structTrack.tickList.add(merged_tick);
                                    Log.d("qqqq", "merged_tick aft : " + merged_tick);
                                    Log.d("qqqq", "addSpeed aft : " + addSpeed);

                                } else {
                                    // Stored tick scaled by addSpeed: tick 960 with addSpeed 1.5
                                    // becomes 1440. noteList and tickList grow together, one entry
                                    // per kept note, which the bucketing loop relies on.
                                    long merged_tick = (long) (midiEvent.getTick() * addSpeed);
                                    structTrack.tickList.add(merged_tick);

                                }


                                myCount++;
                            } else if (shortMessage.getCommand() == ShortMessage.PROGRAM_CHANGE) {
                                // Program changes seen while the track is tagged as drums are
                                // ignored; others are keyed by this track's assigned channel, not
                                // the message's channel.
                                if (channel != 9) //not to add if it's drums
                                {
                                    int programNumber = shortMessage.getData1();
                                    programChangeList.put(channel, programNumber);
                                }
                            }
                        } else if (midiEvent.getMessage() instanceof MetaMessage) {
                            MetaMessage metaMessage = (MetaMessage) midiEvent.getMessage();

                            if (metaMessage.getType() == 0x51) {
                                bpm = (bytesToInt(metaMessage.getData(), 0, 3));
                                bpm = (60000f * 1000) / bpm;
                                hasTempo = true;

                                // Tempo is scaled before it is stored as lastTempo and rounded, so
                                // at addSpeed 2 a 120 bpm event is recorded as 240.
                                bpm *= addSpeed;
                                lastTempo = bpm;


                                try {
                                    DecimalFormat df = new DecimalFormat("#.#");
                                    // Same one-decimal rounding and 120 fallback as in
                                    // getTracksInfoSimple; the fallback ignores addSpeed, while
                                    // lastTempo keeps the unrounded value.
                                    bpm = Float.parseFloat(df.format(bpm).replace(",", "."));
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                    bpm = 120;
                                }

                                // add to bpm list if in a new tick range, otherwise replace the last entry
                                int noteIndex = (int) midiEvent.getTick() / tickWidth;
                                if (previousNoteIndex != noteIndex) {
                                    // The tempo tick is scaled the same way as note ticks, but the
                                    // range test above uses the unscaled tick.
                                    tempoTicksList.add((long) (midiEvent.getTick() * addSpeed));
                                    bpmList.add(bpm);
                                    previousNoteIndex = noteIndex;
                                } else {
                                    tempoTicksList.set(tempoTicksList.size() - 1, (long) (midiEvent.getTick() * addSpeed));
                                    bpmList.set(bpmList.size() - 1, bpm);
                                }
                            }
                        }
                    }
                    // Advances the channel for the next track, stepping over 9 so only drum tracks
                    // get it.
                    channel++;
                    if (channel == 9) {
                        channel++;
                    }

                    Log.d("telvenia", "check program change number");
                    // Same guitar rule as in getTracksInfoSimple, looked up by the track's
                    // assigned channel after the whole track is read.
                    for (int p = 0; p < structTrack.noteList.size(); p++) {
                        NoteMeta noteMeta = structTrack.noteList.get(p);
                        if (programChangeList.containsKey(noteMeta.channel) == true) {
                            int combineProgram = programChangeList.get(noteMeta.channel);
                            if (combineProgram >= 25 && combineProgram <= 40) {
                                noteMeta.isGuitar = true;
                            }
                        }
                    }
                    structTrackList.add(structTrack);
                }

                // With no tempo event, one entry of 120 times addSpeed is added with no matching
                // tick.
                if (hasTempo == false) {
                    bpm *= addSpeed;
                    bpmList.add(bpm);
                }

                // Marks track indices 0 to 30 as main; tracks beyond 30 can add notes to buckets
                // but never set a main note.
                mainTrackIndexList.put(0, true);
                mainTrackIndexList.put(1, true);
                mainTrackIndexList.put(2, true);
                mainTrackIndexList.put(3, true);
                mainTrackIndexList.put(4, true);
                mainTrackIndexList.put(5, true);
                mainTrackIndexList.put(6, true);
                mainTrackIndexList.put(7, true);
                mainTrackIndexList.put(8, true);
                mainTrackIndexList.put(9, true);
                mainTrackIndexList.put(10, true);
                mainTrackIndexList.put(11, true);
                mainTrackIndexList.put(12, true);
                mainTrackIndexList.put(13, true);
                mainTrackIndexList.put(14, true);
                mainTrackIndexList.put(15, true);
                mainTrackIndexList.put(16, true);
                mainTrackIndexList.put(17, true);
                mainTrackIndexList.put(18, true);
                mainTrackIndexList.put(19, true);
                mainTrackIndexList.put(20, true);
                mainTrackIndexList.put(21, true);
                mainTrackIndexList.put(22, true);
                mainTrackIndexList.put(23, true);
                mainTrackIndexList.put(24, true);
                mainTrackIndexList.put(25, true);
                mainTrackIndexList.put(26, true);
                mainTrackIndexList.put(27, true);
                mainTrackIndexList.put(28, true);
                mainTrackIndexList.put(29, true);
                mainTrackIndexList.put(30, true);

                // A false flag does not skip the track; only true entries are honoured below.
                skipTrackIndexList.put(14, false);

                // Merges tracks in list order, so earlier tracks decide which note comes first in
                // a bucket and fill its 24 slots first.
                for (int trackNumber = 0; trackNumber < structTrackList.size(); trackNumber++) {
                    StructTrack structTrack = structTrackList.get(trackNumber);


                    if (skipTrackIndexList.containsKey(trackNumber) && skipTrackIndexList.get(trackNumber) == true) {
                        continue;
                    }

                    boolean isMainTrack = mainTrackIndexList.containsKey(trackNumber) && mainTrackIndexList.get(trackNumber) == true;
                    // Restarts at bucket 0 for each track; buckets already created by earlier
                    // tracks are reused, and new ones are appended only when the walk reaches the
                    // end of the list.
                    int currentTickIndex = 0;
                    for (int i = 0; i < structTrack.noteList.size(); i++) {

                        long currentTick = structTrack.tickList.get(i);
                        NoteMeta noteMeta = structTrack.noteList.get(i);
                        // Bucket k spans tickWidth * k - deltaToNearest up to, but not including,
                        // tickWidth * (k + 1) - deltaToNearest; with defaults bucket 0 is -240 to
                        // 240 and bucket 1 is 240 to 720, so each tick rounds to the nearest
                        // multiple of 480.
                        int tickRange1 = tickWidth * currentTickIndex;
                        int tickRange2 = tickWidth * (currentTickIndex + 1);
                        tickRange1 = tickRange1 - deltaToNearest;
                        tickRange2 = tickRange2 - deltaToNearest;

                        // Creates bucket 0 the first time any note is seen, seeded with main note
                        // 0 and this note's tick.
                        if (myCombineNoteList.size() == currentTickIndex) { // if it's a new comer
                            // add empty list
                            myCombineNoteList.add(new ArrayList<NoteMeta>());

                            mainNoteList.add(0);
                            noteTicksList.add(currentTick);
                            totalNotesCount++;

                        }

                        // Walks forward until the note's tick is below the current upper bound:
                        // tick 700 moves from bucket 0 to bucket 1 and stops since 700 < 720.
                        // Buckets appended on the way get this note's tick even when no note lands
                        // in them. The walk never goes back, so it relies on ticks within a track
                        // ascending.
                        while (currentTick >= (tickRange2)) {

                            currentTickIndex++;

                            if (myCombineNoteList.size() == currentTickIndex) {
                                // add empty list
                                myCombineNoteList.add(new ArrayList<NoteMeta>());
                                mainNoteList.add(0);
                                noteTicksList.add(currentTick);
                                totalNotesCount++;


                            }

                            tickRange1 = tickWidth * currentTickIndex;
                            tickRange2 = tickWidth * (currentTickIndex + 1);
                            tickRange1 = tickRange1 - deltaToNearest;
                            tickRange2 = tickRange2 - deltaToNearest;

                        }

                        // A tick below the current lower bound, possible only if ticks decrease
                        // within a track, is not added anywhere.
                        if (currentTick >= tickRange1 && currentTick < tickRange2) {
                            // Each bucket holds at most 24 notes; further notes for it are
                            // dropped.
                            if (myCombineNoteList.get(currentTickIndex).size() < 24) {

                                myCombineNoteList.get(currentTickIndex).add(noteMeta);

                                // check is first note
                                if (myCombineNoteList.get(currentTickIndex).size() == 1) {

                                    // check -- is using main track
                                    if (isMainTrack == true) {
                                        // Only the note that makes the bucket non-empty can set
                                        // the main note, and only if its track is main; a bucket
                                        // first filled by a non-main track keeps 0 even if a main
                                        // track adds notes later.
                                        mainNoteList.set(currentTickIndex, noteMeta.noteNumber);
                                    }

                                }
                            }

                        }

                    }
                }

                // append main note to list
                for (int i = 0; i < mainNoteList.size(); i++) {
                    // Registers every bucket's main note, zeros included, with StructTrack before
                    // trimming, so the removals below use the same indices for the patterns as for
                    // the lists.
                    StructTrack.appendPattern(mainNoteList.get(i));
                }

				/* trim un-used ticks */
                // find start index
                int startingIndex = 0;
                int matchedLength = 0;
                ArrayList<Integer> indexToRemove = new ArrayList<>();
                // Collects the indices of empty buckets before the first non-empty one; these run
                // 0, 1, 2 and so on up to the first filled bucket, and cover every index when no
                // bucket has notes.
                for (int i = 0; i < myCombineNoteList.size(); i++) {
                    if (myCombineNoteList.get(i).size() == 0) {
                        indexToRemove.add(i);
                    } else {
                        startingIndex = i;
                        break;
                    }
                }

                // count trailing empty ticks
                for (int i = startingIndex; i < myCombineNoteList.size(); i++) {
                    if (myCombineNoteList.get(i).size() == 0) {
                        matchedLength++;
                    } else {
                        matchedLength = 0;
                    }
                }

                // remove leading empty ticks
                try {
                    // remove from back to front so the indices stay valid
                    for (int i = indexToRemove.size() - 1; i >= 0; i--) {
                        int index = indexToRemove.get(i);
                        // The same index is removed from mainNoteList, myCombineNoteList,
                        // noteTicksList and the StructTrack patterns to keep them aligned, and
                        // each removal lowers totalNotesCount by one.
                        mainNoteList.remove(index);
                        myCombineNoteList.remove(index);
                        noteTicksList.remove(index);
                        StructTrack.removePattern(index);
                        totalNotesCount--;
                    }
                } catch (Exception exc) {
                    // An index failure here is logged and the remaining removals are skipped.
                    Log.i("qqqq ManagerResource", "index error with limiting long notes");
                    exc.printStackTrace();

                }


                // After trimming, mainNoteList and myCombineNoteList have the same length, so this
                // is the index of the padding bucket appended below.
                int lastBarIndex = mainNoteList.size();

                // add 1 empty bar at the end
                {
                    // The padding bucket has no notes, main note 0 and tick -1, and is inserted
                    // into the patterns at the same index.
                    myCombineNoteList.add(lastBarIndex, new ArrayList<NoteMeta>());
                    noteTicksList.add(-1L);
                    mainNoteList.add(lastBarIndex, 0);
                    StructTrack.insertPattern(lastBarIndex, 0);
                    totalNotesCount++;
                }

                // ==== cut note ======
                boolean do_max_sound = false;
                if (do_max_sound == true)
                {
                    int max_sound_length = 6;
                    for (int i = 0; i < myCombineNoteList.size(); i++) {
                        ArrayList<NoteMeta> listNote = myCombineNoteList.get(i);
                        if (listNote.size() < max_sound_length)
                            continue;

                        int high1 = 0, high2 = 0, high3 = 0, high4 = 0, high5 = 0;
                        int noteNum1 = -1, noteNum2 = -1, noteNum3 = -1, noteNum4 = -1, noteNum5 = -1;

                        // for pick note
                        int high_guitar = 0;
                        int noteNum6 = -1;

                        for (int k = 0; k < listNote.size(); k++) {
                            listNote.get(k).isPlay = false;
                            int noteVal = listNote.get(k).noteNumber;
                            boolean isGuitar = listNote.get(k).isGuitar;

                            boolean isDrum = listNote.get(k).channel == 9 ? true : false;
                            boolean isNormal = isGuitar == false && isDrum == false;


                            if (isDrum == true) {

                                listNote.get(k).isPlay = true;

                            } else if (isGuitar == true) {
                                listNote.get(k).isPlay = true;
                                if (high_guitar < noteVal) {
                                    noteNum6 = k;
                                }

                            } else if (isNormal == true) {

                                if (high5 < noteVal) {
                                    if (high4 < noteVal) {
                                        if (high3 < noteVal) {
                                            if (high2 < noteVal) {
                                                if (high1 < noteVal) {

                                                    high3 = high2;
                                                    high2 = high1;
                                                    high1 = noteVal;

                                                    noteNum3 = noteNum2;
                                                    noteNum2 = noteNum1;
                                                    noteNum1 = k;
                                                } else {

                                                    high3 = high2;
                                                    high2 = noteVal;

                                                    noteNum3 = k;
                                                    noteNum2 = k;

                                                }
                                            } else {
                                                high4 = high3;
                                                high3 = noteVal;

                                                noteNum4 = noteNum3;
                                                noteNum3 = k;
                                            }
                                        } else {
                                            high5 = high4;
                                            high4 = noteVal;

                                            noteNum5 = noteNum4;
                                            noteNum4 = k;
                                        }
                                    } else {
                                        high5 = high4;
                                        noteNum5 = k;
                                    }
                                }
                            }

                        }

                        if (noteNum1 != -1) {
                            listNote.get(noteNum1).isPlay = true;
                        }
                        if (noteNum2 != -1) {
                            listNote.get(noteNum2).isPlay = true;
                        }
                        if (noteNum3 != -1) {
                            listNote.get(noteNum3).isPlay = true;
                        }
                        if (noteNum4 != -1) {
                            listNote.get(noteNum4).isPlay = true;
                        }
                        if (noteNum5 != -1) {
                            listNote.get(noteNum5).isPlay = true;
                        }

                        if (noteNum2 != -1 && (listNote.get(noteNum1).noteNumber - listNote.get(noteNum2).noteNumber) <= 2) { // 2 notes very close no need finger to cover
                            listNote.get(noteNum2).isPlay = false;
                        }
                        if (noteNum3 != -1 && (listNote.get(noteNum2).noteNumber - listNote.get(noteNum3).noteNumber) <= 2) { // 2 notes very close no need finger to cover
                            listNote.get(noteNum3).isPlay = false;
                        }
                        if (noteNum4 != -1 && (listNote.get(noteNum3).noteNumber - listNote.get(noteNum4).noteNumber) <= 2) { // 2 notes very close no need finger to cover
                            listNote.get(noteNum4).isPlay = false;
                        }
                        if (noteNum5 != -1 && (listNote.get(noteNum4).noteNumber - listNote.get(noteNum5).noteNumber) <= 2) { // 2 notes very close no need finger to cover
                            listNote.get(noteNum5).isPlay = false;
                        }

                        if (noteNum6 != -1) {
                            listNote.get(noteNum6).isPlay = true;
                        }


                    }
                }

                // Stores the result under the path that currentMidi also holds, so
                // getCurrentTracksInfo and setTracksInfo now see this track list.
                midiDictionary.put(midiName, structTrackList);

                return structTrackList;
            } else {
                Log.d("vvvvv", "Midi file result, error");

                // A null sequence returns null, as a parse failure does.
                return null;
            }
        }

        // Reached only for a null path, after the message; the list is empty.
        return structTrackList;
    }

    /**
     * Copies an asset into the app's private files directory as temp.midi and returns that file,
     * so the MIDI loaders, which take a path, can read it. Each call overwrites the same file, and
     * an IOException while opening, reading or writing is printed and yields null.
     */
    public File getSongFromAsset(String assetPath, Activity activity ) {
        try {
            AssetManager assetManager = activity.getAssets();

            // try to open asset (file) and write it into our internal storage.
            InputStream is = assetManager.open(assetPath);

            String fileName = "temp.midi";
            OutputStream outputStream = activity.getBaseContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[2048];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 2048
            // bytes is written as read.
            while ((length = is.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            is.close();

            // get the path of the asset file so we can open it with File methods.
            String filePath = activity.getBaseContext().getFilesDir() + File.separator + fileName;

            // return a new file object.
            return new File(filePath);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Maps a program number from 0 to 127 to its name by list position; a number outside that
     * range throws IndexOutOfBoundsException.
     */
    public String findChannelName(int number) {
        return instrumentList.get(number);
    }

    /**
     * Returns the list stored for currentMidi, or a new empty list when currentMidi is not a key;
     * a key mapped to null, as prepareMidiList stores, returns null.
     */
    public ArrayList<StructTrack> getCurrentTracksInfo() {
        if (!midiDictionary.containsKey(currentMidi)) {
            return new ArrayList<StructTrack>();
        }
        return midiDictionary.get(currentMidi);

    }

    /**
     * Sets playBy on the track at index in the current song's list. It needs a prior getTracksInfo
     * for currentMidi, otherwise get returns null and the call throws; an index outside the list
     * throws as well. The set call writes back the same object that was just changed.
     */
    public void setTracksInfo(int index, int value) {
        ArrayList<StructTrack> trackList;
        trackList = midiDictionary.get(currentMidi);
        StructTrack structTrack = trackList.get(index);
        structTrack.playBy = value;
        trackList.set(index, structTrack);
    }


    /**
     * Replaces midiDictionary with a fixed set of paths mapped to null and returns its live key
     * set.
     */
    public Set<String> prepareMidiList() {
        //testData
        testData_midiList();

        return getMidiList();
    }

    /**
     * Appends the 128 General MIDI instrument names in program-number order, so list position
     * equals program number. Calling it again appends a second copy, which leaves lookups by 0 to
     * 127 unaffected.
     */
    public void prepareInstrumentList() {

        instrumentList.add("ACOUSTIC_GRAND_PIANO");
        instrumentList.add("BRIGHT_ACOUSTIC_PIANO");
        instrumentList.add("ELECTRIC_GRAND_PIANO");
        instrumentList.add("HONKYTONK_PIANO");
        instrumentList.add("ELECTRIC_PIANO_1");
        instrumentList.add("ELECTRIC_PIANO_2");
        instrumentList.add("HARPSICHORD");
        instrumentList.add("CLAVINET");
        instrumentList.add("CELESTA");
        instrumentList.add("GLOCKENSPIEL");
        instrumentList.add("MUSIC_BOX");
        instrumentList.add("VIBRAPHONE");
        instrumentList.add("MARIMBA");
        instrumentList.add("XYLOPHONE");
        instrumentList.add("TUBULAR_BELLS");
        instrumentList.add("DULCIMER");

        instrumentList.add("DRAWBAR_ORGAN");
        instrumentList.add("PERCUSSIVE_ORGAN");
        instrumentList.add("ROCK_ORGAN");
        instrumentList.add("CHURCH_ORGAN");
        instrumentList.add("REED_ORGAN");
        instrumentList.add("ACCORDION");
        instrumentList.add("HARMONICA");
        instrumentList.add("TANGO_ACCORDION");

        instrumentList.add("ACOUSTIC_GUITAR_NYLON");
        instrumentList.add("ACOUSTIC_GUITAR_STEEL");
        instrumentList.add("ELECTRIC_GUITAR_JAZZ");
        instrumentList.add("ELECTRIC_GUITAR_CLEAN");
        instrumentList.add("ELECTRIC_GUITAR_MUTED");
        instrumentList.add("OVERDRIVEN_GUITAR");
        instrumentList.add("DISTORTION_GUITAR");
        instrumentList.add("GUITAR_HARMONICS");

        instrumentList.add("ACOUSTIC_BASS");
        instrumentList.add("ELECTRIC_BASS_FINGER");
        instrumentList.add("ELECTRIC_BASS_PICK");
        instrumentList.add("FRETLESS_BASS");
        instrumentList.add("SLAP_BASS_1");
        instrumentList.add("SLAP_BASS_2");
        instrumentList.add("SYNTH_BASS_1");
        instrumentList.add("SYNTH_BASS_2");

        instrumentList.add("VIOLIN");
        instrumentList.add("VIOLA");
        instrumentList.add("CELLO");
        instrumentList.add("CONTRABASS");
        instrumentList.add("TREMOLO_STRINGS");
        instrumentList.add("PIZZICATO_STRINGS");
        instrumentList.add("ORCHESTRAL_HARP");
        instrumentList.add("TIMPANI");

        instrumentList.add("STRING_ENSEMBLE_1");
        instrumentList.add("STRING_ENSEMBLE_2");
        instrumentList.add("SYNTH_STRINGS_1");
        instrumentList.add("SYNTH_STRINGS_2");

        instrumentList.add("CHOIR_AAHS");
        instrumentList.add("VOICE_OOHS");
        instrumentList.add("SYNTH_CHOIR");
        instrumentList.add("ORCHESTRA_HIT");

        instrumentList.add("TRUMPET");
        instrumentList.add("TROMBONE");
        instrumentList.add("TUBA");
        instrumentList.add("MUTED_TRUMPET");
        instrumentList.add("FRENCH_HORN");
        instrumentList.add("BRASS_SECTION");
        instrumentList.add("SYNTH_BRASS_1");
        instrumentList.add("SYNTH_BRASS_2");

        instrumentList.add("SOPRANO_SAX");
        instrumentList.add("ALTO_SAX");
        instrumentList.add("TENOR_SAX");
        instrumentList.add("BARITONE_SAX");
        instrumentList.add("OBOE");
        instrumentList.add("ENGLISH_HORN");
        instrumentList.add("BASSOON");
        instrumentList.add("CLARINET");

        instrumentList.add("PICCOLO");
        instrumentList.add("FLUTE");
        instrumentList.add("RECORDER");
        instrumentList.add("PAN_FLUTE");
        instrumentList.add("BLOWN_BOTTLE");
        instrumentList.add("SHAKUHACHI");
        instrumentList.add("WHISTLE");
        instrumentList.add("OCARINA");

        instrumentList.add("LEAD_1_SQUARE");
        instrumentList.add("LEAD_2_SAWTOOTH");
        instrumentList.add("LEAD_3_CALLIOPE");
        instrumentList.add("LEAD_4_CHIFF");
        instrumentList.add("LEAD_5_CHARANG");
        instrumentList.add("LEAD_6_VOICE");
        instrumentList.add("LEAD_7_FIFTHS");
        instrumentList.add("LEAD_8_BASS_AND_LEAD");

        instrumentList.add("PAD_1_NEW_AGE");
        instrumentList.add("PAD_2_WARM");
        instrumentList.add("PAD_3_POLYSYNTH");
        instrumentList.add("PAD_4_CHOIR");
        instrumentList.add("PAD_5_BOWED");
        instrumentList.add("PAD_6_METALLIC");
        instrumentList.add("PAD_7_HALO");
        instrumentList.add("PAD_8_SWEEP");

        instrumentList.add("FX_1_RAIN");
        instrumentList.add("FX_2_SOUNDTRACK");
        instrumentList.add("FX_3_CRYSTAL");
        instrumentList.add("FX_4_ATMOSPHERE");
        instrumentList.add("FX_5_BRIGHTNESS");
        instrumentList.add("FX_6_GOBLINS");
        instrumentList.add("FX_7_ECHOES");
        instrumentList.add("FX_8_SCIFI");

        instrumentList.add("SITAR");
        instrumentList.add("BANJO");
        instrumentList.add("SHAMISEN");
        instrumentList.add("KOTO");
        instrumentList.add("KALIMBA");
        instrumentList.add("BAGPIPE");
        instrumentList.add("FIDDLE");
        instrumentList.add("SHANAI");

        instrumentList.add("TINKLE_BELL");
        instrumentList.add("AGOGO");
        instrumentList.add("STEEL_DRUMS");
        instrumentList.add("WOODBLOCK");
        instrumentList.add("TAIKO_DRUM");
        instrumentList.add("MELODIC_TOM");
        instrumentList.add("SYNTH_DRUM");
        instrumentList.add("REVERSE_CYMBAL");

        instrumentList.add("GUITAR_FRET_NOISE");
        instrumentList.add("BREATH_NOISE");
        instrumentList.add("SEASHORE");
        instrumentList.add("BIRD_TWEET");
        instrumentList.add("TELEPHONE_RING");
        instrumentList.add("HELICOPTER");
        instrumentList.add("APPLAUSE");
        instrumentList.add("GUNSHOT");

    }


    /**
     * Clears the dictionary, dropping any loaded song, and adds three paths with null track lists.
     */
    private void testData_midiList() {
        midiDictionary.clear();
        midiDictionary.put("/sdcard/Music/CanonFantasy.mid", null);
        midiDictionary.put("/sdcard/Music/canonD.mid", null);
        midiDictionary.put("/sdcard/Download/3-9-reirei.MID", null);

    }

    private ArrayList<StructTrack> test_newTrackList() {
        ArrayList<StructTrack> trackList = new ArrayList<StructTrack>();
        StructTrack structTrack;

        structTrack = test_newTrack(1, 1, "one", 10);
        trackList.add(structTrack);
        structTrack = test_newTrack(2, 1, "two", 10);
        trackList.add(structTrack);
        structTrack = test_newTrack(3, 1, "three", 10);
        trackList.add(structTrack);

        return trackList;
    }

    private StructTrack test_newTrack(int index, int channelNumber, String channelName, int noteCount) {
        StructTrack structTrack = new StructTrack();
        structTrack.trackIndex = index;
        structTrack.channelNumber = channelNumber;
        structTrack.channelName = channelName;
        structTrack.noteCount = noteCount;

        return structTrack;
    }

    /**
     * Result of getTracksInfoSimple: bpm is the highest tempo found (120 if none) and duration a
     * rough length in seconds. As an inner class, it can only be created through a
     * ManagerResourceMidi instance.
     */
    public class SongMetaSimple {
        public float bpm = 0;
        public int duration = 0;
    }

    /**
     * Reads n bytes from start as an unsigned big-endian integer, first byte most significant:
     * {0x07, 0xA1, 0x20} with start 0 and n 3 gives 500000. An n above 4 overflows the int, and
     * start + n past the array end throws.
     */
    public static int bytesToInt(byte[] b, int start, int n) {
        int result = 0;
        for (int i = start + n - 1, j = 0; i >= start; i--, j += 8) {
            // j grows by 8 per byte while i moves from the last byte backwards; the mask stops
            // sign extension, so 0xA1 adds 161 rather than a negative value.
            result += ((b[i] & 0xFF) << j);
        }
        return result;
    }


}
