/*
 * Holds one tile's kind, screen rectangle and notes, answers hit tests and draws itself.
 * RowGenerator creates the blocks, assigns their notes and moves their rectangles.
 */
package com.ixvofen.blackandwhite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * One of the four blocks of a row. A Black block carries the notes its tap plays; tapping it turns
 * it Grey, and a missed or wrongly tapped block turns Red. White blocks are not filled, so the
 * background picture shows through them.
 */
public class Block {
    public static final int White = 0;
    public static final int Black = 1;
    public static final int Grey = 2;
    public static final int Red = 3;

    /**
     * Both paints are static and shared by every block, so draw sets the fill color each time
     * before filling.
     */
    private static final Paint fillPaint = new Paint();
    private static final Paint linePaint = new Paint();

    static {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.BLACK);
    }

    public int type;
    public RectF rect;
    /**
     * Starts empty; RowGenerator replaces it with its pattern's note list.
     */
    public ArrayList<NoteMeta> noteList = new ArrayList<>();
    /**
     * Set on the blocks of rows that repeat the song after its first pass.
     */
    public boolean notFirstBlock = false;

    Block(int type, float left, float top, float width, float height) {
        this.type = type;
        rect = new RectF(left, top, left + width, top + height);
    }

    public void ChangeRed() {
        type = Red;
    }

    public void lowLight() {
        type = Grey;
    }

    /**
     * Greater than 0 when the event's action pointer lies inside the block.
     */
    public int isTouched(MotionEvent event) {
        int index = event.getActionIndex();
        return rect.contains(event.getX(index), event.getY(index)) ? 1 : 0;
    }

    void draw(Canvas canvas) {
        if (type != White) {
            fillPaint.setColor(type == Black ? Color.BLACK : type == Grey ? 0xffb8b8b8 : 0xFFDC574E);
            canvas.drawRect(rect, fillPaint);
        }
        // The black outline goes over every block, White included, after any fill.
        canvas.drawRect(rect, linePaint);
    }
}
