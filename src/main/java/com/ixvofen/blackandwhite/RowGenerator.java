/*
 * Builds, scrolls and draws the falling rows. restart fills the screen from the bottom; each frame
 * RowDown shifts every block by a time-scaled amount and moveDownStep drops rows far below the
 * bottom and adds new ones above the highest. setPettern and myCombineNoteList must be set before
 * restart, since a row takes its pattern and notes when it is made.
 */
package com.ixvofen.blackandwhite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * The rows of the play field, made in song order: row k uses pattern k, and its Black block
 * carries the notes of bin k. BlocksOnScreen holds the rows on screen, index 0 the lowest.
 */
public class RowGenerator {

    /**
     * A longer gap between frames (the game paused for the first tap or a dialog) moves the rows
     * as one frame of this length.
     */
    private static final long MAX_FRAME_MS = 100;

    private final MainGame screen;
    private final Paint startPaint = new Paint();

    public int gameMode = 0;
    public ArrayList<NoteMeta> currentNoteList;
    public ArrayList<Integer> currentUnitTimeList;
    public ArrayList<Long> msDeltaList;
    public ArrayList<ArrayList<NoteMeta>> myCombineNoteList;

    public ArrayList<Block[]> BlocksOnScreen = new ArrayList<>();
    public int numberOfRowDeleted = 0;

    /**
     * Each entry holds four values, one per column; 0 marks that column Black.
     */
    private ArrayList<ArrayList<Integer>> patterns = new ArrayList<>();
    private int patternCount = 0;
    private boolean loop = false;
    private int rowsMade = 0;
    private long lastRowDown = 0;
    private Block startBlock;

    /**
     * size is the text size of the "START" label on the first row's Black block.
     */
    public RowGenerator(MainGame screen, int size) {
        this.screen = screen;
        startPaint.setTextSize(size);
        startPaint.setAntiAlias(true);
        startPaint.setColor(Color.WHITE);
        startPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPettern(ArrayList<ArrayList<Integer>> patterns, int count) {
        this.patterns = patterns;
        this.patternCount = count;
    }

    /**
     * With loop set, the rows after the last pattern start again from pattern 0.
     */
    public void loop(boolean loop) {
        this.loop = loop;
    }

    public void restart() {
        BlocksOnScreen.clear();
        numberOfRowDeleted = 0;
        rowsMade = 0;
        startBlock = null;
        // Starting the clock here keeps the first RowDown from moving rows by the time since an
        // earlier game.
        lastRowDown = SystemClock.uptimeMillis();
        fillTop();
    }

    /**
     * Moves the rows down one row height per beat of the screen's bpm.
     */
    public void RowDown() {
        long now = SystemClock.uptimeMillis();
        // Example: blockHeight 200, bpm 120 and a 16 ms frame give 200*120*16/60000 = 6.4 px; a
        // 500 ms gap is capped to 100 ms, giving 40 px.
        float dy = screen.blockHeight * screen.bpm * Math.min(now - lastRowDown, MAX_FRAME_MS) / 60000f;
        lastRowDown = now;
        for (Block[] row : BlocksOnScreen) {
            for (Block block : row) {
                block.rect.offset(0, dy);
            }
        }
    }

    /**
     * The top edge of row 0.
     */
    public float getLastRowY() {
        return BlocksOnScreen.get(0)[0].rect.top;
    }

    /**
     * Drops the rows that are more than a block height below the screen and fills the top.
     */
    public void moveDownStep() {
        while (!BlocksOnScreen.isEmpty() && getLastRowY() > screen.ScreenHeight() + screen.blockHeight) {
            BlocksOnScreen.remove(0);
            numberOfRowDeleted++;
        }
        fillTop();
    }

    public void draw(Canvas canvas) {
        for (Block[] row : BlocksOnScreen) {
            for (Block block : row) {
                block.draw(canvas);
            }
        }
        if (startBlock != null && startBlock.type == Block.Black) {
            // Drawn only while the start block is still Black; a third of the text size lowers the
            // baseline so the label sits near the centre, e.g. 60 px text goes 20 px down.
            canvas.drawText("START", startBlock.rect.centerX(), startBlock.rect.centerY() + startPaint.getTextSize() / 3, startPaint);
        }
    }

    private void fillTop() {
        // New rows stack on the highest row's top, so they stay edge to edge however far RowDown
        // has moved them.
        float top = BlocksOnScreen.isEmpty() ? screen.ScreenHeight() : BlocksOnScreen.get(BlocksOnScreen.size() - 1)[0].rect.top;
        // Example: height 1000 and blockHeight 300 add rows with tops 700, 400, 100 and -200,
        // stopping once a row reaches past the top edge.
        while (top > 0) {
            top -= screen.blockHeight;
            addRow(top);
        }
    }

    private void addRow(float top) {
        int k = rowsMade++;
        int index = k;
        // Example with loop and 3 patterns: row 4 uses pattern 1; without loop, rows from k = 3 on
        // have no Black block.
        if (loop && patternCount > 0) {
            index = k % patternCount;
        }
        float width = screen.ScreenWidth() / 4;
        Block[] row = new Block[4];
        for (int i = 0; i < 4; i++) {
            boolean black = index < patternCount && patterns.get(index).get(i) == 0;
            row[i] = new Block(black ? Block.Black : Block.White, i * width, top, width, screen.blockHeight);
            row[i].notFirstBlock = k >= patternCount;
            if (black && myCombineNoteList != null) {
                // The list is shared, not copied, so every row made from one pattern holds the
                // same list object.
                row[i].noteList = myCombineNoteList.get(index);
            }
            if (black && k == 0) {
                // If row 0 has more than one Black block, the rightmost becomes the start block.
                startBlock = row[i];
            }
        }
        BlocksOnScreen.add(row);
    }
}
