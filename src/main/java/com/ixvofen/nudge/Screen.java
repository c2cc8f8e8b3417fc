/*
 * Ties the game loop to the activity lifecycle: the GameView's first non-zero size starts it,
 * onPause removes the posted frame runnable and onResume reposts it only once Start has run. The
 * running flag keeps at most one frame runnable posted, and that runnable reposts itself after
 * each Step and invalidate. Start, Draw and onTouch do nothing here.
 */
package com.ixvofen.nudge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-screen game activity. Once its view has a size, Start() runs once, then the main thread
 * runs about 60 frames a second: Step(), then a redraw through Draw(canvas). Touches go to
 * onTouch and the back key to BackPressed().
 */
public class Screen extends Activity {

    /**
     * Integer division gives 16 ms.
     */
    private static final long FRAME_MS = 1000 / 60;

    public Screen screen = this;
    public int fps = 0;
    public float cameraX = 0;
    public float cameraY = 0;
    public boolean improve_perf = false;
    public boolean debug_mode = false;
    public Paint debug_paint = new Paint();

    private View view;
    private final Handler frameHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once the view first has a size; until then onResume posts no frames and onDraw draws
     * nothing.
     */
    private boolean started = false;
    /**
     * True while a frame runnable is posted, so resumeFrames never posts a second one.
     */
    private boolean running = false;
    private int frameCount = 0;
    private long frameCountStart = 0;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // A finished game runs no more frames.
            if (isFinishing()) {
                running = false;
                return;
            }
            Step();
            view.invalidate();
            // Reposting after the work puts the 16 ms gap after this frame ends, so frames come a
            // little slower than 60 a second.
            frameHandler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new GameView(this);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (started) {
            resumeFrames();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        // Removing the posted runnable stops frames at once; running = false lets onResume post
        // again.
        frameHandler.removeCallbacks(frame);
    }

    private void resumeFrames() {
        if (!running) {
            running = true;
            frameHandler.post(frame);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void Start() {
    }

    /**
     * Counts the frames of the last second into fps.
     */
    public void Step() {
        long now = SystemClock.uptimeMillis();
        frameCount++;
        // Example: at about 16 ms per frame roughly 60 Steps fall in each 1000 ms window, so fps
        // ends near 60.
        if (now - frameCountStart >= 1000) {
            fps = frameCount;
            frameCount = 0;
            frameCountStart = now;
        }
    }

    public void Draw(Canvas canvas) {
    }

    public void onTouch(float x, float y, MotionEvent event, boolean isPressed) {
    }

    public void onAccelerometer(PointF point) {
    }

    /**
     * The back key is consumed in onKeyDown and lands here; by default it closes the activity.
     */
    public void BackPressed() {
        finish();
    }

    /**
     * Zero before layout; Start only runs once both sizes are positive.
     */
    public int ScreenWidth() {
        return view.getWidth();
    }

    public int ScreenHeight() {
        return view.getHeight();
    }

    public int dpToPx(int dp) {
        // Example: at density 2.0, 15 dp gives 30 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void setDebugMode(boolean debugMode) {
        debug_mode = debugMode;
        debug_paint.setColor(Color.RED);
        debug_paint.setTextSize(dpToPx(15));
    }

    private class GameView extends View {

        GameView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Later size changes do not call Start again.
            if (!started && w > 0 && h > 0) {
                started = true;
                Start();
                resumeFrames();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (started) {
                Draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int index = event.getActionIndex();
            // Reports the pointer of the event's action; the last argument is true only for
            // ACTION_MOVE and false for downs, ups and the rest.
            onTouch(event.getX(index), event.getY(index), event, event.getActionMasked() == MotionEvent.ACTION_MOVE);
            // Returning true keeps the view receiving the rest of each gesture.
            return true;
        }
    }
}
