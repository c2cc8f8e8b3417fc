/*
 * Holds one track's note and timing lists and channel data, plus a static pattern sequence shared
 * by every instance. patternIndexList and patterns are kept the same length and aligned by
 * position: appendPattern adds at the end, insertPattern adds at a position and removePattern
 * deletes one, each changing both lists together. Each pattern is a four-entry list of 1s with a
 * single 0 at the position given by its index. The static lists are plain ArrayLists with no
 * locking.
 */
package com.ixvofen.blackandwhite;

import android.util.Log;

import java.util.ArrayList;

public class StructTrack{
    static public final int PLAY_BY_COM = 0;
    static public final int PLAY_BY_ME = 1;
    static public final int PLAY_BY_OFF = 2;

    /**
     * Entry i is the index (0 to 3) that built patterns.get(i).
     */
    static public ArrayList<Integer> patternIndexList = new ArrayList<>();
    static public ArrayList<ArrayList<Integer>> patterns = new ArrayList<>();

    public ArrayList<Long> tickList = new ArrayList<>();
    public ArrayList<Integer> unitTimeList = new ArrayList<>();
    public ArrayList<NoteMeta> noteList = new ArrayList<>();
    public ArrayList<Long> msList = new ArrayList<>();
    public ArrayList<Long> msDeltaList = new ArrayList<>();

    public int trackIndex = 0;
    public int channelNumber = 0;
    public String channelName = "";
    public int noteCount = 0;
    public int playBy = PLAY_BY_COM;
    public boolean isNote = false;


    /**
     * A noteNumber of 0 repeats the last index, or 0 on an empty list. Any other value uses
     * noteNumber % 4, moved up by one with 3 wrapping to 0 if it equals the previous index, so two
     * non-zero notes in a row never share an index. Example: previous 2 and noteNumber 6 gives 6 %
     * 4 = 2, which becomes 3. A negative noteNumber gives a negative remainder, which the final
     * else builds as 1,1,1,0.
     */
    public static void appendPattern(int noteNumber){
        boolean fillowPreviousIndex = false;
        if(noteNumber == 0) {
            fillowPreviousIndex = true;
        }

        int index = noteNumber % 4;
        Log.d("nnnn", "index : " + index);
        if(fillowPreviousIndex) {

            if (patternIndexList.size() == 0) {
                index = 0;
            } else {
                index = patternIndexList.get(patternIndexList.size() - 1);
            }
        }else{
            if (patternIndexList.size() != 0) {
                int previousIndex = patternIndexList.get(patternIndexList.size() - 1);
                if (previousIndex == index) {
                    index++;
                    if (index == 4) {
                        index = 0;
                    }
                }

            }
        }
        patternIndexList.add(index);

        //------ 패턴 생성 ______
        ArrayList<Integer> subPattern = new ArrayList<>();
        if (index == 0) {
            subPattern.add(0);
            subPattern.add(1);
            subPattern.add(1);
            subPattern.add(1);
            patterns.add(subPattern);
        } else if(index == 1){
            subPattern.add(1);
            subPattern.add(0);
            subPattern.add(1);
            subPattern.add(1);
            patterns.add(subPattern);
        } else if(index == 2){
            subPattern.add(1);
            subPattern.add(1);
            subPattern.add(0);
            subPattern.add(1);
            patterns.add(subPattern);
        } else {
            subPattern.add(1);
            subPattern.add(1);
            subPattern.add(1);
            subPattern.add(0);
            patterns.add(subPattern);
        }
    }

    public static void insertPattern(int pos, int noteNumber) {
        // Copies the index just before pos, so pos must be from 1 to the list size; pos 0 throws
        // IndexOutOfBoundsException.
        int index = patternIndexList.get(pos - 1);
        patternIndexList.add(pos, index);

        ArrayList<Integer> subPattern = new ArrayList<>();
        if (index == 0) {
            subPattern.add(0);
            subPattern.add(1);
            subPattern.add(1);
            subPattern.add(1);
            patterns.add(pos, subPattern);
        } else if(index == 1){
            subPattern.add(1);
            subPattern.add(0);
            subPattern.add(1);
            subPattern.add(1);
            patterns.add(pos, subPattern);
        } else if(index == 2){
            subPattern.add(1);
            subPattern.add(1);
            subPattern.add(0);
            subPattern.add(1);
            patterns.add(pos, subPattern);
        } else {
            subPattern.add(1);
            subPattern.add(1);
            subPattern.add(1);
            subPattern.add(0);
            patterns.add(pos, subPattern);
        }
    }

    public static void removePattern(int pos) {
        // Both lists lose the same position so they stay aligned; an out-of-range pos throws
        // before or between the two removals.
        patternIndexList.remove(pos);
        patterns.remove(pos);
    }

    @Override
    public String toString(){
        // Only the scalar fields are printed; the lists and isNote are left out.
        String sTrackIndex = "\n\ntrackIndex : " + trackIndex + "\n";
        String sChannelNumber = "channelNumber : " + channelNumber + "\n";
        String sChannelName = "channelName : " + channelName + "\n";
        String sNoteCount = "noteCount : " + noteCount + "\n";
        String sPlayBy = "playBy : " + playBy + "\n";

        return sTrackIndex + sChannelNumber + sChannelName + sNoteCount + sPlayBy + "\n\n";

    }

}
