/*
 * Runs a tile-tapping game driven by a MIDI song. onCreate reads the song, image, speed and audio
 * settings from the launching intent (or fixed test values), parses the MIDI through
 * managerResourceMidi and loads the instrument bank into static sound lists. Start builds the
 * paints, the row generator and the background, then StartGame resets the round. Each frame, Step
 * scrolls the rows and treats a black block that passed the bottom as a miss, while onTouch
 * matches touches to blocks, plays their notes and advances currentNoteIndex and the tempo through
 * checkUpdateTempo. Misses use up attemps and then start the retry flow through showRetry,
 * nativeShowRetry and onNewIntent, with quit and finish paths reporting to nativeEndGame.
 */
package com.ixvofen.blackandwhite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dratavel.audio.Bank;
import com.dratavel.audio.Ck;
import com.dratavel.audio.Config;
import com.dratavel.audio.PathType;
import com.dratavel.audio.Sound;
import com.ixvofen.example.imageloader.ImageLoader;
import com.ixvofen.nudge.Screen;
import com.ixvofen.nudge.Share;
import com.ixvofen.nudge.Sprite;

import java.io.InputStream;
import java.util.ArrayList;

public class MainGame extends Screen {


    //For sound
    static ArrayList<Sound> soundList_piano = new ArrayList<>();
    /**
     * Drum list with 64 entries: indices 0 to 2 are null placeholders for notes 36 to 38, and drum
     * notes 39 to 99 fill indices 3 to 63. This keeps every list indexed by MIDI note minus 36.
     */
    static ArrayList<Sound> soundList_drum = new ArrayList<>();
    /**
     * Guitar list with 83 entries, one for each note from 36 to 118, in the same order as the
     * piano list.
     */
    static ArrayList<Sound> soundList_guitar = new ArrayList<>();
    /**
     * Shared bank that the static sound lists are built from. loadSound replaces it and
     * unloadSound destroys it.
     */
    private static Bank bank;

    /**
     * Position in managerResourceMidi.tempoTicksList of the next tempo change. It is static, so it
     * is shared by every instance, and it is reset by StartGame and by checkUpdateTempo at the
     * start of each pass.
     */
    public static int tempoListIndex = 0;


    //For optimizing sound loading
    static String previous_sound_file_name = "";
    /**
     * Filled from the intent extras "audio_path" and "audio_type". loadSound treats audio_type 0
     * as a file-system path and any other value, including the default of 5, as a bundled path.
     */
    String sound_file_name = "";
    int audio_type = 0;
    private static boolean isLoadingSound = false;


    /**
     * One builder is reused by the retry and God Mode dialogs. Each use sets the title, message
     * and buttons again on the same builder before show.
     */
    AlertDialog.Builder alertDialog;
    /**
     * Native callback for the end of a game, passed the tapped count, one of the event codes
     * below, numberOfNotes and the remaining attemps.
     */
    public static native void nativeEndGame(int score, int eventType, int noteCount, int retries);
    /**
     * Native callback made by showRetry when the player first runs out of attempts. The activity
     * then moves to the back and waits for onNewIntent.
     */
    public static native void nativeShowRetry();
    //All game events
    //-----------
    int event_song_type_start = 1;
    /**
     * Event codes passed to nativeEndGame: 2 by BackPressed and onNewIntent, 3 by showRetry when
     * retries run out, and 4 by BackPressed_not_by_user when the song ends.
     */
    int event_song_type_user_quit = 2;
    int event_song_type_out_of_retries = 3;
    int event_song_type_end = 4;
    //-----------

    int blue = 0x002980B9; // 00 + 2980B9
    /**
     * Colors are ARGB ints with the alpha byte first, so the 0xff prefix is opaque and
     * trans_black's 0xAA is partly transparent.
     */
    int white = 0xffffffff; // ff + ffffff
    int black = 0xff000000; // ff + 000000
    int red = 0xFFDC574E;//ff + dc574e
    int green = 0xFFA7BD5B;//ff + a7bd5b
    int grey = 0xffb8b8b8;//ff + b8b8b8
    int trans_black = 0xAA2F3738; // aa + 2f3738


    /**
     * Title shared by all three retry prompts chosen in handleRetry.
     */
    String retry_title = "Retry?";

    /**
     * handleRetry uses these message and button pairs in order for prompts 0, 1 and 2, which grant
     * 5, 4 and 3 attempts.
     */
    String retry_message = "Watch a short videos for 5 more retry";
    String retry_positive = "Play First, Watch Later";
    String retry_message2 = "Share for 4 more retry";
    String retry_positive2 = "Play First, Share Later";
    String retry_message3 = "Watch a short message for 3 more retry";
    String retry_positive3 = "Play First, Watch Later";

    /**
     * When true, onCreate ignores the intent and uses a fixed MIDI path, 1000 retries and debug
     * mode.
     */
    boolean isTest = false;


    /**
     * In this class these lists are only read in Start, where they are passed to BlockGenerator
     * along with msDeltaList.
     */
    ArrayList<NoteMeta> currentNoteList;
    ArrayList<Integer> currentUnitTimeList;


    ArrayList<Long> msDeltaList;
    /**
     * Loads the piano, drum and guitar sounds from a bank into the static lists, indexed by MIDI
     * note minus 36 as playSound expects. A call with the same file name as the last load returns
     * at once and keeps the current lists; a different name first unloads them.
     */
    private static void loadSound(MainGame context, String file_name, int audio_type) {
        Log.d("qqqq loadSound", "sound_file_name : " + file_name);

        // file_name must not be null, because equals is called on it.
        if (file_name.equals(previous_sound_file_name)){
            Log.d("qqqq,","MainGame sound_file_name == previous_sound_file_name");
            return;
        }else {
            // previous_sound_file_name starts as "" and unloadSound sets it back to that, so an
            // unload runs only when an earlier load recorded a name.
            if (!previous_sound_file_name.equals("")) {
                unloadSound();
            }
            // The name is recorded before loading. A load that then fails still blocks a repeat
            // call with the same name from trying again.
            previous_sound_file_name = file_name;
        }

        // The lists are filled by appending, so they must start empty to keep index 0 at MIDI note
        // 36.
        soundList_piano.clear();
        soundList_drum.clear();
        soundList_guitar.clear();

        Config cfg = new Config();
        cfg.NativeDebug = false;


        // The engine is started on every load that gets past the name check; unloadSound, which
        // also runs before a different bank is loaded, ends it with Ck.shutdown.
        Ck.init(context, cfg);


        try {
            int i;
            PathType pathType ;
            // 0 reads the bank from the file system. Any other value uses the library's default
            // path type.
            if (audio_type == 0){//bank stored on the file system
                pathType = PathType.FileSystem;
            }else{//bank bundled with the app
                pathType = PathType.Default;
            }

            bank = Bank.newBank(file_name, pathType);
            // When the requested bank cannot be made, the bundled default bank is tried with the
            // one-argument overload.
            if (bank == null) {
                bank = Bank.newBank("res/game/audio/bank.ckb");
            }

            // 83 piano sounds named piano36 through piano118. For example, piano60 lands at index
            // 24.
            for ( i = 36; i < 119; i++) {
                soundList_piano.add(Sound.newBankSound(bank, "piano" + i));
            }



            // Three nulls so that drum39 lands at index 3, matching the note-minus-36 indexing
            // that playSound uses.
            for ( i = 36; i < 39; i++)
                soundList_drum.add(null);

            // 61 drum sounds, so the drum list ends with 64 entries, the last one for note 99.
            for (i = 39; i < 100; i++) {
                soundList_drum.add(Sound.newBankSound(bank, "drum" + i));
            }

            // Built the same way as the piano list: 83 guitar sounds from note 36 to note 118.
            for ( i = 36; i < 119; i++) {
                soundList_guitar.add(Sound.newBankSound(bank, "guitar" + i));
            }



        } catch (Exception e) {
            // Any exception is only logged. The lists keep whatever was added before the failure,
            // and the caller is not told.
            Log.i("qqqq loadSound", "exception while loading sounds");
            System.out.printf("testtttt  exception: %s\n", e.toString());
        }


    }


    /**
     * Created in Start. It owns BlocksOnScreen, moves rows down, draws them and counts deleted
     * rows for the end-of-song check in Step.
     */
    RowGenerator BlockGenerator;


    Paint background_shader = new Paint();

    Paint Title_Paint = new Paint();
    Paint SubTitle_Paint = new Paint();


    /**
     * Each on-screen text is drawn twice: first with a stroke paint as a white outline, then with
     * the fill paint on top. textBorderPaint goes with Score_Paint, and textBorderPaint_retry goes
     * with retry_Paint.
     */
    Paint textBorderPaint = new Paint();


    Paint textBorderPaint_retry = new Paint();
    Paint Score_Paint = new Paint();
    Paint retry_Paint = new Paint();

    Paint Instruction_Paint = new Paint();
    Paint Instruction_Paint2 = new Paint();
    Paint Instruction_Paint_border = new Paint();
    Paint gameover_score_stroke = new Paint();
    Paint gameover_score_paint = new Paint();
    Paint GameOver_Paint = new Paint();
    Paint Line_paint = new Paint();


    //
    final int MENU = 0;
    /**
     * state starts at MENU, and StartGame sets it to GAMEPLAY. Step and onTouch act only in
     * GAMEPLAY, and in GAMEOVER Draw adds nothing beyond super.Draw.
     */
    final int GAMEPLAY = 1;
    final int GAMEOVER = 2;
    int state = MENU;
    /**
     * Start sets this to GAMEPLAY before StartGame, which makes StartGame reset the score and load
     * the block pattern.
     */
    int GamePlayMode;//Represent the current Game Play Mode


    /**
     * While true, Step does nothing. The first touch clears it. Dialogs, the retry flow, the end
     * of a song and Arcade wrong taps set it again.
     */
    boolean notstarted = true;

    /**
     * Count of black blocks tapped. It is drawn during play and sent out by nativeEndGame and by
     * endGame.
     */
    int score_black_tapped = 0;

    /**
     * Only formatted by scoreTime, as milliseconds shown in seconds.
     */
    int score_time = 0;

    /**
     * text_score_x centers the score around a four-digit width measured with "8888". text_score_y
     * sits at 15% of the screen height.
     */
    private float text_score_x;
    private float text_score_y;


    /**
     * The retry and BPM line sits at 20dp + 5, text_bps_y at 40dp + 5, and the debug FPS line in
     * Draw at 60dp + 5, one text line apart.
     */
    private float text_retry_x;
    private float text_retry_y;
    private float text_bps_y;

    /**
     * Both ticks are set to SystemClock.elapsedRealtime in StartGame.
     */
    private long holdTick;
    private long lastTick;
    private long last_row_moved;
    int moving_speed;
    int[] sound_effect_notes;



    boolean sound_muted = false;

    Sprite sound_on;
    Sprite sound_off;

    int gameover_counter = 0;

    /**
     * Read from the intent with a default of true. When false, Draw skips the score and the retry
     * and BPM text.
     */
    private boolean isShowText = true;

    /**
     * Read from the intent. When true, onCreate raises testRetry to 1000, so each round starts
     * with that many attempts.
     */
    private boolean is_debug = false;

    /**
     * Text form of the current clamped bpm, updated in onCreate and checkUpdateTempo.
     */
    private String displayBPM = "";

    /**
     * Step runs only while this is false. StartGame clears it.
     */
    boolean game_over = false;
    boolean success = true;

    boolean noDeath = true;


    /**
     * Passed to managerResourceMidi.getTracksInfo_v2 when the song is parsed. It comes from the
     * "addSpeed" extra (default 1.0), or in test mode it is lowered by the song's BPM when that is
     * above 160.
     */
    public float addSpeed = 1;//speed multiplier of the song

    /**
     * Current beats per minute as shown in Draw. onCreate clamps the first value to 40..150, and
     * checkUpdateTempo clamps later values to 40..180.
     */
    public float bpm = 120;


    /**
     * currentTempoIndex points into managerResourceMidi.bpmList. currentTempoTick is the MIDI tick
     * at which the next tempo change applies, and it is compared with note ticks in
     * checkUpdateTempo.
     */
    public int currentTempoIndex = 0;

    public long currentTempoTick = 0;



    /**
     * A quarter of the screen height, set in StartGame. Step counts a black block as missed once
     * the last row's Y passes the screen bottom plus this height.
     */
    int blockHeight = 0;


    boolean isScoreDialogShown = false;

    //
    ProgressDialog pDialog;
    //

    int isBuyGodMode = 0;



    /**
     * Set from the "gameMode" extra, with Classic as the default. Step and onTouch have branches
     * for Classic, Arcade and Zen only, so Bomb (3) takes none of them.
     */
    int gameMode = 0;
    /**
     * Attempts handed out at each StartGame: 0 normally and 1000 in test or debug mode.
     */
    int testRetry = 0;
    final int Classic = 0;
    final int Arcade = 1;
    final int Zen = 2;
    final int Bomb = 3;


    //
    public Drawable mCustomImage;
    //end image

    int gameover_delay = 20;

    /**
     * Created on the thread that builds the activity. delayCancelable posts runnable to it.
     */
    Handler handler = new Handler();

    /**
     * Kept in a field so that endGame and onDestroy can remove its pending posts.
     */
    Runnable runnable;


    /**
     * StartGame sets this to true. While it stays true, running out of attempts goes to
     * nativeShowRetry. onNewIntent clears it once it grants the extra attempts.
     */
    boolean is_first_retry = false;



    ImageLoader imageLoader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden only when the theme provides one.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Toast.makeText(this, "Loading", Toast.LENGTH_LONG).show();

        alertDialog = new AlertDialog.Builder(this);

        // The test branch skips the intent entirely and parses a fixed file with a large retry
        // count.
        if (isTest) {
            songType = 2;
            originalSongType = 2;

            midiPath = "/sdcard/Music/a.mid";
            addSpeed = 1.0f;
            testRetry = 1000;//large retry count for testing
            imgLink = "";
            easyMode = true;

            setDebugMode(true);


            ManagerResourceMidi.SongMetaSimple songMetaSimple = managerResourceMidi.getTracksInfoSimple(midiPath, this);
            // The song's BPM is read once first so the speed can be scaled down before the full
            // parse.
            if (songMetaSimple.bpm > 160) {
                addSpeed = 150 / songMetaSimple.bpm;
            }
            managerResourceMidi.getTracksInfo_v2(midiPath, this, addSpeed);


        } else {

            testRetry = 0;
            Intent intent = getIntent();


            songType = intent.getIntExtra("SONG_TYPE", 0);
            originalSongType = intent.getIntExtra("originalSongType", 0);
            midiPath = intent.getStringExtra("MIDI_LOCAL_PATH");
            imgLink = intent.getStringExtra("IMG_LINK");
            gameMode = intent.getIntExtra("gameMode", Classic);

            addSpeed = intent.getFloatExtra("addSpeed", 1.0f);

            // getExtras is called directly, so the launching intent must carry extras. The boolean
            // defaults to false when the key is missing.
            displayDefaultImage = intent.getExtras().getBoolean("displayDefaultImage");

            isShowText = intent.getExtras().getBoolean("isShowText", true);
            improve_perf = intent.getExtras().getBoolean("improve_perf", false);
            is_debug = intent.getExtras().getBoolean("is_debug", false);


            sound_file_name = intent.getStringExtra("audio_path");
            // When the extra is missing, the default of 5 makes loadSound use the bundled path
            // type.
            audio_type = intent.getIntExtra("audio_type", 5);


            Log.d("qqqq MainGame", "midiPath : " + midiPath);


            if (is_debug) {
                testRetry = 1000;
            }


            // Parses the tracks and fills the managerResourceMidi lists that StartGame, Step,
            // onTouch and checkUpdateTempo read.
            managerResourceMidi.getTracksInfo_v2(midiPath, this, addSpeed);

        }

        // Called after the parse in both branches. The static lists may already hold this file
        // from an earlier game, and then loadSound returns at once.
        loadSound(this, sound_file_name, audio_type);


        holdDelay = 0;


        try {
            // This count is reported to nativeEndGame and put in endGame's result.
            numberOfNotes = managerResourceMidi.totalNotesCount;


            // The first tempo in the song sets the starting BPM. A song without tempo entries
            // starts at 120.
            if (managerResourceMidi.bpmList.size() > 0) {
                bpm = managerResourceMidi.bpmList.get(0);
            } else {
                bpm = 120;
            }

            // Values above 160 become 150 and values below 40 become 40. For example, 200 gives
            // 150, 30 gives 40, and 160 stays 160. checkUpdateTempo later allows up to 180.
            if (bpm > 160) {
                bpm = 150;
            } else if (bpm < 40) {
                bpm = 40;
            }

            displayBPM = "" + bpm;


        } catch (Exception e) {
            // A failure here shows a toast and closes the activity, and the return skips the rest
            // of onCreate.
            Log.i("aaaa MainGame","Problem loading song : " +  ", "  + midiPath);
            Toast.makeText(this, "Problem loading song.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            super.onBackPressed();
            finish();
            return;
        }

    }

    @Override
    public void Start() {
        super.Start();

        // Score_Paint's text size is set further down, so this width is measured with the paint's
        // size at this point.
        text_score_x = ScreenWidth() * 0.5f - Score_Paint.measureText("8888") / 2;
        text_score_y = ScreenHeight() * 0.15f;

        text_retry_x = ScreenWidth() * 0.02f;
        text_retry_y = dpToPx(20) * 1 + 5;

        text_bps_y = dpToPx(20) * 2 + 5;


        Title_Paint.setTextSize(dpToPx(35));
        Title_Paint.setAntiAlias(true);
        Title_Paint.setColor(black);


        GameOver_Paint.setTextSize(dpToPx(45));
        GameOver_Paint.setAntiAlias(true);
        GameOver_Paint.setColor(white);


        SubTitle_Paint.setTextSize(dpToPx(20));
        SubTitle_Paint.setAntiAlias(true);
        SubTitle_Paint.setColor(white);



        // Outline paint for the game-over score: stroked, 3dp wide, with round joins.
        gameover_score_stroke.setTextSize(dpToPx(50));
        gameover_score_stroke.setAntiAlias(true);
        gameover_score_stroke.setStrokeWidth(dpToPx(3));
        gameover_score_stroke.setColor(black);
        gameover_score_stroke.setStyle(Paint.Style.STROKE);

        gameover_score_stroke.setStrokeJoin(Paint.Join.ROUND);
        gameover_score_stroke.setStrokeMiter(10);


        gameover_score_paint.setTextSize(dpToPx(50));
        gameover_score_paint.setAntiAlias(true);
        gameover_score_paint.setColor(white);

        Score_Paint.setTextSize(dpToPx(25));
        Score_Paint.setAntiAlias(true);
        Score_Paint.setColor(red);


        textBorderPaint.setTextSize(dpToPx(25));
        textBorderPaint.setAntiAlias(true);
        textBorderPaint.setStyle(Paint.Style.STROKE);
        textBorderPaint.setStrokeWidth(8);
        textBorderPaint.setColor(white);



        retry_Paint.setTextSize(dpToPx(15));
        retry_Paint.setAntiAlias(true);
        retry_Paint.setColor(black);


        textBorderPaint_retry.setTextSize(dpToPx(15));
        textBorderPaint_retry.setAntiAlias(true);
        textBorderPaint_retry.setStyle(Paint.Style.STROKE);
        textBorderPaint_retry.setStrokeWidth(4);
        textBorderPaint_retry.setColor(white);



        Instruction_Paint.setTextSize(dpToPx(15));
        Instruction_Paint.setAntiAlias(true);
        Instruction_Paint.setColor(black);

        Instruction_Paint2.setTextSize(dpToPx(20));
        Instruction_Paint2.setAntiAlias(true);
        Instruction_Paint2.setColor(black);


        Instruction_Paint_border.setTextSize(dpToPx(15));
        Instruction_Paint_border.setAntiAlias(true);
        Instruction_Paint_border.setStyle(Paint.Style.STROKE);
        Instruction_Paint_border.setStrokeWidth(5);
        Instruction_Paint_border.setColor(white);


        Line_paint.setAntiAlias(true);
        Line_paint.setColor(black);


        // The row generator is made here because it needs the screen and the dp conversion.
        BlockGenerator = new RowGenerator(this, dpToPx(28));


        // The mode and the lists are copied into the generator before StartGame calls setPettern
        // and restart.
        BlockGenerator.gameMode = gameMode;


        BlockGenerator.currentNoteList = currentNoteList;
        BlockGenerator.currentUnitTimeList = currentUnitTimeList;

        BlockGenerator.msDeltaList = msDeltaList;

        // Must exist before the bitmap is decoded, because both decode paths below go through it.
        imageLoader = new ImageLoader(this);


        Bitmap bitmap = null;


        // A linked image is decoded only when displayDefaultImage is false, and the default jpg
        // replaces it when that fails. Otherwise the asset path is used, with the default jpg when
        // no link was given.
        if (!displayDefaultImage) {
            bitmap = imageLoader.decodeFile(imgLink, ScreenWidth(), ScreenHeight());
        }

        if (bitmap == null) {
            // With displayDefaultImage true and a non-empty link, the link itself is opened as an
            // asset. In every other case the default jpg is used. For example, displayDefaultImage
            // false plus a failed decode loads res/mainScene/default_5.jpg.
            if (imgLink == null || imgLink.equals("") || !displayDefaultImage){
                imgLink = "res/mainScene/default_5.jpg";
            }
            bitmap = getBitmapFromAsset(imgLink);

        }
        mCustomImage = new BitmapDrawable(getResources(), bitmap);


        // GamePlayMode must be GAMEPLAY before StartGame so the pattern is set up.
        GamePlayMode = GAMEPLAY;

        StartGame();
    }

    /**
     * A name containing neither "images" nor ".jpg" is parsed as an integer and decoded as an id,
     * so it must be numeric or Integer.parseInt throws. "res/mainScene/default_5.jpg" contains
     * ".jpg", so it is opened from assets instead. Both results are decoded to the screen size.
     */
    public Bitmap getBitmapFromAsset(String strName) {
        Bitmap bitmap ;
        if (!strName.contains("images") && !strName.contains(".jpg")){
            bitmap = imageLoader.decodeFile(Integer.parseInt(strName),ScreenWidth(),ScreenHeight());

        }else {
            AssetManager assetManager = getAssets();
            InputStream istr = null;
            try {
                // When the asset cannot be opened, the stack trace is printed and istr stays null
                // when it is passed to decodeFile.
                istr = assetManager.open(strName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap = imageLoader.decodeFile(istr,ScreenWidth(),ScreenHeight());

        }

        return bitmap;
    }

    boolean isDialogShown = false;
    boolean easyMode = true;

    @Override
    public synchronized void Step() {
        super.Step();



        if (state == GAMEPLAY && !notstarted && !game_over) {
            // Pumps the audio engine once per frame. onTouch pumps it again after each handled
            // touch.
            Ck.update();
            BlockGenerator.RowDown();
            // Only the first row in BlocksOnScreen is checked, one column at a time. A black block
            // counts as missed once the last row's Y is more than one blockHeight below the screen
            // bottom.
            for (int i = 0; i < 4 && BlockGenerator.BlocksOnScreen.size() != 0; i++) {
                if (BlockGenerator.BlocksOnScreen.get(0)[i].type == Block.Black && BlockGenerator.getLastRowY() > ScreenHeight() + blockHeight) {


                    // A missed note still advances currentNoteIndex and the tempo, so the note
                    // count and BPM stay in step with the rows.
                    BlockGenerator.BlocksOnScreen.get(0)[i].ChangeRed();
                    currentNoteIndex++;
                    checkUpdateTempo() ;

                    // After the last note, Classic finishes the song on the UI thread and pauses
                    // Step. The other modes wrap the note index to 0 and keep going.
                    if (currentNoteIndex >= managerResourceMidi.myCombineNoteList.size()) {
                        if (gameMode == Classic) {

                            currentNoteIndex = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BackPressed_not_by_user();
                                }
                            });
                            notstarted = true;
                            return;
                        }else{
                            currentNoteIndex = 0;
                        }
                    }


                    if (!notstarted) {
                        // While a retry dialog is pending, further misses change nothing else and
                        // this frame skips moveDownStep.
                        if (isDialogShown) {
                            return;
                        }
                        if (gameMode == Classic) {
                            // In Classic, a miss on a block whose notFirstBlock is false uses one
                            // attempt, and a miss on any other block uses none. Either way the
                            // return skips moveDownStep for this frame.
                            if (attemps > 0) {
                                if (!BlockGenerator.BlocksOnScreen.get(0)[i].notFirstBlock) {
                                    attemps--;
                                }

                                return;
                            }
                            // With no attempts left, the flag is set here on the game thread
                            // before showRetry runs on the UI thread. Later frames then stop at
                            // the isDialogShown check instead of posting again.
                            if (!BlockGenerator.BlocksOnScreen.get(0)[i].notFirstBlock) {
                                isDialogShown = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRetry();
                                    }
                                });
                            }
                            // Leaves the column loop but still moves the rows down this frame.
                            break;


                        } else if (gameMode == Arcade) {
                        } else if (gameMode == Zen) {
                            // In Zen a miss ends the game as a user quit. Arcade has no branch, so
                            // a miss there only marks the block red and counts the note.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BackPressed();
                                }
                            });
                        }
                    }

                }
            }
            BlockGenerator.moveDownStep();
            // Once as many rows have been deleted as there are notes, Zen and Arcade restart the
            // count and continue. Classic reports the song's end and finishes.
            if (BlockGenerator.numberOfRowDeleted == managerResourceMidi.myCombineNoteList.size()) {
                if (gameMode == Zen || gameMode == Arcade){
                    BlockGenerator.numberOfRowDeleted = 0;
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BackPressed_not_by_user();
                        }
                    });

                    return;
                }

            }
        }

    }


    /**
     * Number of notes played or missed so far, shared by Step and onTouch. It wraps to 0 at the
     * end of the note list, and checkUpdateTempo reads it as the index of the note whose tick sets
     * the tempo.
     */
    int currentNoteIndex = 0;


    /**
     * Moves the tempo to the note at currentNoteIndex. Callers count a note before this call, so
     * the first note of a pass (index 1) rewinds the tempo position. The loop applies each tempo
     * change whose tick is not after the note's tick, at most seven per call, and clamps each BPM
     * to 40..180.
     */
    public void checkUpdateTempo() {

        if (currentNoteIndex <= 1) {
            this.tempoListIndex = 0;
            currentTempoIndex = 0;
            currentTempoTick = 0;
        }


        // With no tick for this note, the tempo is left as it is.
        if (currentNoteIndex >= managerResourceMidi.noteTicksList.size()) {
            return;
        }



        long noteTick = managerResourceMidi.noteTicksList.get(currentNoteIndex);


        int tryTimes = 0;//limits how many tempo changes are applied in one call
        do  {
            // Trace with tempoTicksList [0, 480, 960] and bpmList [120, 90, 100]. A note at tick 0
            // applies 120, loads tick 480 and stops. A note at tick 500 applies 90 and loads 960.
            // A note at tick 1000 applies 100 and runs out, so tempoTicksList[0] is never read and
            // the first BPM is taken to start at tick 0.
            if (currentTempoTick > noteTick){
                return;
            }

            if (currentTempoIndex < managerResourceMidi.bpmList.size()) {
                bpm = managerResourceMidi.bpmList.get(currentTempoIndex);
                // Later tempos are clamped to 40..180, which is wider than the 40..150 start value
                // set in onCreate.
                if (bpm > 180) {
                    bpm = 180;
                } else if (bpm < 40) {
                    bpm = 40;
                }

                displayBPM = "" + bpm;
            }

            currentTempoIndex++;


            this.tempoListIndex++;
            // When the tempo changes run out, the tick becomes 99999999. Later calls then stop at
            // the first check until the next pass resets it.
            if (tempoListIndex >= managerResourceMidi.tempoTicksList.size()) {

                this.tempoListIndex = 0;
                currentTempoTick = 99999999;
                return;
            }

            // Tick of the next change, paired with bpmList[currentTempoIndex] on the next pass of
            // the loop.
            currentTempoTick = managerResourceMidi.tempoTicksList.get(this.tempoListIndex);
        }while(++tryTimes != 7);


    }

    /**
     * Shows a progress dialog that cannot be cancelled, blocking input until delayCancelable's
     * runnable dismisses it and calls handleRetry.
     */
    public void tempDisableClick() {
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        delayCancelable();


        // Cancelling the dialog runs no code of its own.
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        pDialog.show();


    }

    /**
     * About a second later this makes the progress dialog cancelable, dismisses it and starts the
     * retry offer. The same runnable is posted twice, and endGame and onDestroy remove every
     * pending post of it.
     */
    private void delayCancelable() {
        runnable = new Runnable() {
            @Override
            public void run() {
                pDialog.setCancelable(true);
                pDialog.setCanceledOnTouchOutside(true);

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // After the dialog closes, the next retry prompt is chosen and shown.
                handleRetry();

            }
        };


        handler.postAtTime(runnable, System.currentTimeMillis() + 1000);


        handler.postDelayed(runnable, 1000);


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("qqqq","onNewIntent");


        int is_end_game = intent.getIntExtra("is_end_game", 0);
        int is_continue = intent.getIntExtra("is_continue", 0);

        Log.i("qqqq","is_end_game : " + is_end_game);
        Log.i("qqqq","is_continue : " + is_continue);
        Log.i("qqqq","is_first_retry : " + is_first_retry);



        // An intent with is_end_game 1 ends the game as a user quit. So does any intent after the
        // first retry has been used, whatever its extras.
        if (is_end_game == 1 || !is_first_retry) {
            nativeEndGame(score_black_tapped, event_song_type_user_quit, numberOfNotes , attemps);
            super.onBackPressed();
            finish();
            return;
        }


        // On the first retry, is_continue 1 grants 4 attempts, clears the dialog flag so Step and
        // onTouch react again, and uses up the first retry. With neither extra set, nothing
        // changes and isDialogShown stays true.
        if (is_continue == 1) {
                if (is_first_retry) {
                    attemps = 4;
                    isDialogShown = false;
                    is_first_retry = false;//only cleared once the user was given retries
                }
        }
    }

    /**
     * Runs when a miss or wrong tap finds no attempts left. The first time, it hands control to
     * native code and sends the task to the back without finishing, so the activity can resume
     * through onNewIntent. After that, 4 or more attempts only clear the dialog flag, and fewer
     * end the game with the out-of-retries event.
     */
    public void showRetry(){
        Log.i("qqqq","showRetry start");
        if (is_first_retry) {
            Log.i("qqqq","is_first_retry == true");
            nativeShowRetry();
            notstarted = true;

            moveTaskToBack(true);
        } else {
            Log.i("qqqq","is_first_retry == false");

            Log.i("qqqq","attemps : " + attemps);
            if (attemps >= 4){
                isDialogShown = false;

            }else{
                nativeEndGame(score_black_tapped, event_song_type_out_of_retries, numberOfNotes , attemps);
                super.onBackPressed();
                finish();
            }


        }
    }

    /**
     * Picks the prompt by how many have been shown: the first grants 5 attempts with type 1, the
     * second 4 with type 2, and the third 3 with type 3. A fourth call quits instead. For example,
     * on the second call numberOfAttemptsPrompt is 1, so message2 is shown and the counter becomes
     * 2. StartGame resets the counter.
     */
    public void handleRetry() {

        String title;
        String message;
        String positive;
        int attemps_ = 5;
        int retry_tpye_ = 1;

        if (numberOfAttemptsPrompt == 0) {
            title = retry_title;

            message = retry_message;
            positive = retry_positive;

            attemps_ = 5;
            retry_tpye_ = 1;

        } else if (numberOfAttemptsPrompt == 1) {
            title = retry_title;

            message = retry_message2;
            positive = retry_positive2;

            attemps_ = 4;
            retry_tpye_ = 2;


        } else if (numberOfAttemptsPrompt == 2) {
            title = retry_title;

            message = retry_message3;
            positive = retry_positive3;

            attemps_ = 3;
            retry_tpye_ = 3;



        } else {
            BackPressed();
            return;
        }

        numberOfAttemptsPrompt++;

        showRetryDialog(title, message, positive, attemps_, retry_tpye_);

    }

    /**
     * Pauses play and shows a dialog that the back key cannot dismiss. The positive button grants
     * moreAttempts and records moreRetryType, and play resumes on the next touch, which clears
     * notstarted. The negative button quits as a user quit.
     */
    public void showRetryDialog(String title, String message, String positive, final int moreAttempts, final int moreRetryType) {

        notstarted = true;

        alertDialog.setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        isDialogShown = false;
                        attemps = moreAttempts;

                        retryType = moreRetryType;


                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        BackPressed();

                    }
                })
                .show();
    }

    /**
     * Asks for confirmation, with isBuyGodMode at 0 until then. Buy sets it to 1 and then leaves
     * through BackPressed. setNeutralButton(null, null) leaves the shared builder without a
     * neutral button.
     */
    private void handleGodModeClicked() {
        isBuyGodMode = 0;
        alertDialog.setCancelable(false)
                .setTitle("Buy God Mode")
                .setMessage("Are you sure you want to buy God Mode?")
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isBuyGodMode = 1;
                        BackPressed();


                    }
                })
                .setNeutralButton(null, null)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        isBuyGodMode = 0;
                    }
                })
                .show();
    }

    @Override
    public synchronized void onAccelerometer(PointF point) {


    }


    boolean isPressed = false;
    boolean isPressedPointer = false;
    int numberOfNotes = 0;
    /**
     * 0 until a retry prompt is accepted, then the prompt's type from 1 to 3. It is returned by
     * endGame.
     */
    int retryType = 0;
    /**
     * How many retry prompts handleRetry has shown in this round.
     */
    int numberOfAttemptsPrompt = 0;
    /**
     * Misses or wrong taps allowed before the retry flow starts. StartGame sets it from testRetry.
     */
    int attemps = 0;
    int progress = 0;

    /**
     * Path for a finished song: reports event 4 and closes the activity.
     */
    public synchronized void BackPressed_not_by_user(){



        nativeEndGame(score_black_tapped, event_song_type_end, numberOfNotes , attemps);
        super.onBackPressed();
        finish();
    }

    @Override
    public synchronized void BackPressed() {
        nativeEndGame(score_black_tapped, event_song_type_user_quit, numberOfNotes , attemps);
        super.onBackPressed();
        finish();
    }


    /**
     * Cancels the pending dialog runnable and returns the score, note count, retry type and God
     * Mode flag as a RESULT_OK intent before closing.
     */
    public void endGame() {

        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }


        Intent returnIntent = new Intent();
        returnIntent.putExtra("numberOfNotes", numberOfNotes);
        returnIntent.putExtra("score_black_tapped", score_black_tapped);
        returnIntent.putExtra("retryType", retryType);
        returnIntent.putExtra("isBuyGodMode", isBuyGodMode);
        setResult(Activity.RESULT_OK, returnIntent);

        super.onBackPressed();
        finish();


    }

    @Override
    public void onTouch(float TouchX, float TouchY, MotionEvent event, boolean isPressed_) {


        // UP events are ignored. DOWN, POINTER_DOWN, MOVE and SCROLL all count as taps, so sliding
        // a finger across blocks taps each one it reaches.
        if (state == GAMEPLAY && event.getActionMasked() != MotionEvent.ACTION_UP) {

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN ||
                    event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN||
                    event.getActionMasked() == MotionEvent.ACTION_MOVE ||
                    event.getActionMasked() == MotionEvent.ACTION_SCROLL) {


                // The first touch starts the game.
                if (notstarted) {
                    notstarted = false;//start the game on tap
                }


                // While a retry dialog is pending, the touch pauses the game again and is ignored.
                if (isDialogShown) {
                    notstarted = true;

                    return;
                }


                // Rows are scanned in list order. The first black or grey hit sets blackFound and
                // ends the scan, so one event scores at most one block.
                for (int row = 0; row < BlockGenerator.BlocksOnScreen.size(); row++) {
                    boolean blackFound = false;
                    for (int i = 0; i < 4; i++) {
                        int isTouch = BlockGenerator.BlocksOnScreen.get(row)[i].isTouched(event);

                        // easyMode is true as initialized. A touch on row r then also counts for a
                        // black block in the same column up to four rows earlier in the list,
                        // checked from r-4 to r-1 before the touched block itself. For example, a
                        // touch on row 5 column 2 with a black block at row 1 column 2 plays and
                        // scores row 1.
                        if (easyMode) {

                            // The row checks require row to be at least 4, so row - 4 is a valid
                            // index.
                            if (row - 3 != 0 && row - 2 != 0 && row - 1 != 0 && row != 0 && isTouch > 0
                                    && BlockGenerator.BlocksOnScreen.get(row - 4)[i].type == Block.Black) {
                                BlockGenerator.BlocksOnScreen.get(row - 4)[i].lowLight();

                                // Every accepted black tap runs the same end-of-song check before
                                // playing: Classic reports the song's end and stops, and the other
                                // modes wrap the note index to 0.
                                if (currentNoteIndex >= managerResourceMidi.myCombineNoteList.size()) {
                                    if (gameMode == Classic) {

                                        currentNoteIndex = 0;
                                        BackPressed_not_by_user();
                                        notstarted = true;
                                        return;
                                    }else{
                                        currentNoteIndex = 0;
                                    }
                                }


                                // One block can carry several notes, and all of them are played
                                // for a single tap.
                                for (int j = 0; j < BlockGenerator.BlocksOnScreen.get(row - 4)[i].noteList.size(); j++) {
                                    NoteMeta noteMeta = BlockGenerator.BlocksOnScreen.get(row - 4)[i].noteList.get(j);
                                    this.playSound(noteMeta);
                                }
                                // Each accepted tap counts one note, updates the tempo and adds
                                // one to the score. The break ends the column loop, and blackFound
                                // ends the row loop.
                                currentNoteIndex++;
                                checkUpdateTempo() ;



                                score_black_tapped++;
                                blackFound = true;
                                break ;
                            }

                            // Same handling for a black block three rows earlier, which requires
                            // row to be at least 3.
                            if (row - 2 != 0 && row - 1 != 0 && row != 0 && isTouch > 0
                                    && BlockGenerator.BlocksOnScreen.get(row - 3)[i].type == Block.Black) {
                                BlockGenerator.BlocksOnScreen.get(row - 3)[i].lowLight();

                                if (currentNoteIndex >= managerResourceMidi.myCombineNoteList.size()) {
                                    if (gameMode == Classic) {


                                        currentNoteIndex = 0;
                                        BackPressed_not_by_user();
                                        notstarted = true;
                                        return;
                                    }else{
                                        currentNoteIndex = 0;
                                    }
                                }


                                for (int j = 0; j < BlockGenerator.BlocksOnScreen.get(row - 3)[i].noteList.size(); j++) {
                                    NoteMeta noteMeta = BlockGenerator.BlocksOnScreen.get(row - 3)[i].noteList.get(j);
                                    this.playSound(noteMeta);
                                }

                                currentNoteIndex++;
                                checkUpdateTempo() ;


                                score_black_tapped++;
                                blackFound = true;
                                break ;
                            }

                            // Same handling two rows earlier, which requires row to be at least 2.
                            if (row != 0 && row - 1 != 0 && isTouch > 0
                                    && BlockGenerator.BlocksOnScreen.get(row - 2)[i].type == Block.Black) {
                                Log.d("telvenia", "turning grey -2  ");
                                BlockGenerator.BlocksOnScreen.get(row - 2)[i].lowLight();


                                if (currentNoteIndex >= managerResourceMidi.myCombineNoteList.size()) {
                                    if (gameMode == Classic) {

                                        currentNoteIndex = 0;
                                        BackPressed_not_by_user();
                                        notstarted = true;
                                        return;
                                    }else{
                                        currentNoteIndex = 0;
                                    }
                                }

                                for (int j = 0; j < BlockGenerator.BlocksOnScreen.get(row - 2)[i].noteList.size(); j++) {
                                    NoteMeta noteMeta = BlockGenerator.BlocksOnScreen.get(row - 2)[i].noteList.get(j);
                                    this.playSound(noteMeta);

                                }
                                currentNoteIndex++;
                                checkUpdateTempo() ;


                                score_black_tapped++;
                                blackFound = true;
                                break ;
                            }

                            // Same handling one row earlier, which requires row to be at least 1.
                            if (row != 0 && isTouch > 0
                                    && BlockGenerator.BlocksOnScreen.get(row - 1)[i].type == Block.Black) {
                                BlockGenerator.BlocksOnScreen.get(row - 1)[i].lowLight();


                                if (currentNoteIndex >= managerResourceMidi.myCombineNoteList.size()) {
                                    if (gameMode == Classic) {
                                        currentNoteIndex = 0;
                                        BackPressed_not_by_user();
                                        notstarted = true;
                                        return;
                                    }else{
                                        currentNoteIndex = 0;
                                    }
                                }


                                for (int j = 0; j < BlockGenerator.BlocksOnScreen.get(row - 1)[i].noteList.size(); j++) {
                                    NoteMeta noteMeta = BlockGenerator.BlocksOnScreen.get(row - 1)[i].noteList.get(j);
                                    this.playSound(noteMeta);
                                }

                                currentNoteIndex++;
                                checkUpdateTempo() ;


                                score_black_tapped++;
                                blackFound = true;
                                break ;
                            }
                        }



                        // A direct hit on the touched row itself.
                        if (isTouch > 0) {
                            if (BlockGenerator.BlocksOnScreen.get(row)[i].type == Block.Black) {
                                BlockGenerator.BlocksOnScreen.get(row)[i].lowLight();


                                if (currentNoteIndex >= managerResourceMidi.myCombineNoteList.size()) {
                                    if (gameMode == Classic) {
                                        currentNoteIndex = 0;
                                        BackPressed_not_by_user();
                                        notstarted = true;
                                        return;
                                    }else{
                                        currentNoteIndex = 0;
                                    }
                                }


                                for (int j = 0; j < BlockGenerator.BlocksOnScreen.get(row)[i].noteList.size(); j++) {

                                    NoteMeta noteMeta = BlockGenerator.BlocksOnScreen.get(row)[i].noteList.get(j);
                                    this.playSound(noteMeta);

                                }

                                currentNoteIndex++;
                                checkUpdateTempo() ;


                                score_black_tapped++;

                                blackFound = true;
                                break ;

                            }
                            else if (BlockGenerator.BlocksOnScreen.get(row)[i].type == Block.Grey) {
                                // A grey block ends the scan with no score and no penalty.
                                blackFound = true;
                                break ;
                            }
                            else if(BlockGenerator.BlocksOnScreen.get(row)[i].type == Block.White) {
                                //a dark block nearby in the same column, or a repeated press, is not a wrong tap
                                if (isPressed_
                                        || (BlockGenerator.BlocksOnScreen.size() != row + 1 && BlockGenerator.BlocksOnScreen.get(row + 1)[i].type != Block.White && BlockGenerator.BlocksOnScreen.get(row + 1)[i].type != Block.Red)
                                        || (BlockGenerator.BlocksOnScreen.size() > row + 2 && BlockGenerator.BlocksOnScreen.get(row + 2)[i].type != Block.White && BlockGenerator.BlocksOnScreen.get(row + 2)[i].type != Block.Red)
                                        || (row != 0 && BlockGenerator.BlocksOnScreen.get(row - 1)[i].type != Block.White && BlockGenerator.BlocksOnScreen.get(row - 1)[i].type != Block.Red)
                                        || (row - 2 > -1 && BlockGenerator.BlocksOnScreen.get(row - 2)[i].type != Block.White && BlockGenerator.BlocksOnScreen.get(row - 2)[i].type != Block.Red)
                                        || BlockGenerator.BlocksOnScreen.get(row)[i].notFirstBlock) {
                                    // A tolerated white tap only leaves the column loop, and the
                                    // scan goes on with the next row. For example, a white block
                                    // at row 2 column 1 with a black block at row 3 column 1 is
                                    // not a mistake.
                                    break;
                                }

                                // Only a white tap that passes every tolerance check turns red.
                                BlockGenerator.BlocksOnScreen.get(row)[i].ChangeRed();//wrong tap


                                // In Classic, each wrong tap uses one attempt. At zero, showRetry
                                // is called directly here, whereas Step posts it to the UI thread.
                                if (gameMode == Classic) {

                                    if (!notstarted) {
                                        if (!isDialogShown) {
                                            if (attemps > 0) {
                                                attemps--;

                                                break;
                                            } else {
                                                isDialogShown = true;
                                                showRetry();

                                                break ;
                                            }
                                        }
                                        // A wrong tap while a dialog is pending returns without
                                        // pumping the audio engine.
                                        return;
                                    }
                                } else if (gameMode == Arcade) {
                                    // In Arcade, a wrong tap pauses the game until the next touch.
                                    if (!notstarted) {
                                        notstarted = true;
                                    }


                                } else if (gameMode == Zen) {
                                    // In Zen, a wrong tap ends the game as a user quit.
                                    BackPressed();

                                }
                            }
                        }
                    }

                    if (blackFound){
                        break ;
                    }
                }
            }


            Ck.update();

        }
    }





    //
    int holdDelay = 0;
    //
    //

    int firstRawNoteNumber = 36;
    int trackNumber = 0;
    /**
     * Scratch index used by playSound. It holds the note minus 36, then possibly lowered by an
     * octave.
     */
    int midiNoteIndex = 0;
    int songType = 0;

    int originalSongType = 0;
    boolean displayDefaultImage = false;
    String imgLink = "";
    String midiPath = "";
    /**
     * Built with this activity as its context when the activity is constructed. It holds the
     * parsed note, tick, tempo and BPM lists that the game reads.
     */
    ManagerResourceMidi managerResourceMidi = new ManagerResourceMidi(this);


    /**
     * Resets one round: tempo position, retry counters, camera, pause flag and clock ticks. It
     * gives attemps the value of testRetry and sets blockHeight to a quarter of the screen. It
     * must run after Start has created BlockGenerator.
     */
    public void StartGame() {
        fps = 0;
        currentTempoIndex = 0;
        currentTempoTick = 0;
        this.tempoListIndex = 0;
        isScoreDialogShown = false;

        isPressed = false;
        is_first_retry = true;
        attemps = testRetry;
        numberOfAttemptsPrompt = 0;
        retryType = 0;
        cameraY = 0;
        cameraX = 0;
        notstarted = true;
        game_over = false;
        state = GAMEPLAY;
        blockHeight = screen.ScreenHeight() / 4;
        gameover_counter = 0;


        lastTick = SystemClock.elapsedRealtime();
        holdTick = SystemClock.elapsedRealtime();

        if (GamePlayMode == GAMEPLAY) {

            BlockGenerator.loop(true);

            score_black_tapped = 0;


            // The pattern is sized by the note count. The generator keeps the same combined note
            // list that Step and onTouch compare currentNoteIndex against.
            BlockGenerator.setPettern(StructTrack.patterns, managerResourceMidi.myCombineNoteList.size());
            BlockGenerator.myCombineNoteList = managerResourceMidi.myCombineNoteList;

        }

        // The generator is restarted in every GamePlayMode, even when the pattern and score were
        // not reset.
        BlockGenerator.restart();

    }

    private void playSound(NoteMeta noteMeta) {

        // Notes marked not to play are skipped silently.
        if (noteMeta.isPlay) {
            // For example, note 60 gives index 24, and drum note 42 gives index 6.
            midiNoteIndex = noteMeta.noteNumber - firstRawNoteNumber;

            // The bound is the piano list's 83 entries, so only notes 36 to 118 play and anything
            // outside is silent. Drum notes past the 64-entry drum list go to the piano list.
            if (midiNoteIndex >= 0 && midiNoteIndex < soundList_piano.size()) {

                // Channel 9 is the General MIDI percussion channel. Drum notes 36 to 38 hit the
                // null placeholders and fall through to the guitar or piano lists.
                if (noteMeta.channel == 9 && midiNoteIndex < soundList_drum.size() && soundList_drum.get(midiNoteIndex) != null) {
                    soundList_drum.get(midiNoteIndex).play();
                } else if (noteMeta.isGuitar && soundList_guitar.get(midiNoteIndex) != null) {
                    soundList_guitar.get(midiNoteIndex).play();
                } else {



                    // Piano notes above index 12 are played one octave lower. For example, note 60
                    // (index 24) plays piano48. Note 48 (index 12) stays itself, and note 49
                    // (index 13) plays piano37.
                    if (midiNoteIndex - 12 > 0){
                        midiNoteIndex = midiNoteIndex - 12;
                    }
                    soundList_piano.get(midiNoteIndex).play();



                }
            }


        }
    }




    /**
     * Renders the game into an off-screen bitmap the size of the screen and hands it to Share.
     * state is forced to GAMEPLAY only for the Draw call, so the board is drawn even after game
     * over, and is then restored.
     */
    public void share() {



        Share sharer = new Share();

        Bitmap screenshot = Bitmap.createBitmap(ScreenWidth(),ScreenHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();

        canvas.setBitmap(screenshot);
        int temp_state = state;
        state = GAMEPLAY;
        this.Draw(canvas);
        state = temp_state;


        sharer.share_screenshot(this,screenshot);



    }


    public synchronized void GameOver() {

        state = GAMEOVER;

    }

    /**
     * Divides milliseconds by 1000.0 and appends a backslash. For example, 1500 gives "1.5\".
     * IntegerToScore formats any int the same way.
     */
    public String scoreTime() {
        return score_time / 1000.0 + "\\";
    }

    public String IntegerToScore(int score) {
        return score / 1000.0 + "\\";
    }

    @Override
    public void Draw(Canvas canvas) {

        if (state == GAMEPLAY) {
            // improve_perf replaces the background image with a plain white fill.
            if (improve_perf){
                canvas.drawColor(white);
            }

            if (!improve_perf) {
                Rect bounds = canvas.getClipBounds();
                mCustomImage.setBounds(bounds);
                mCustomImage.draw(canvas);
            }

            //Draw all the blocks.
            BlockGenerator.draw(canvas);


            // The score and the retry and BPM line are each drawn outline first and fill second.
            if (isShowText) {
                //Draw the number of black blocks tapped.
                canvas.drawText(score_black_tapped + "", text_score_x, text_score_y, textBorderPaint);
                canvas.drawText(score_black_tapped + "", text_score_x, text_score_y, Score_Paint);



                canvas.drawText("Retry : " + attemps + " , BPM : " + bpm, text_retry_x, text_retry_y, textBorderPaint_retry);
                canvas.drawText("Retry : " + attemps + " , BPM : " + bpm, text_retry_x, text_retry_y, retry_Paint);




            }
        } else if (state == GAMEOVER) {

        }
        // Screen's own drawing goes on top of the board, and the debug FPS line goes last of all.
        super.Draw(canvas);
        if (debug_mode) {
            canvas.drawText("FPS: " + this.fps, 5, this.dpToPx(20) * 3 + 5, debug_paint);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //
    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Removes pending dialog callbacks and clears the image cache. The static sound lists and the
     * bank stay loaded, so a later game with the same audio file reuses them through loadSound's
     * name check.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (imageLoader != null){
            imageLoader.clearCache();
        }

        Log.i("qqqq MainGame","onDestroy");




    }

    /**
     * Destroys every loaded sound and the bank, then shuts the audio engine down. Null drum
     * placeholders are skipped. The stored name is cleared, so the next loadSound loads again.
     */
    public static void unloadSound(){
        int i;
        Log.i("qqqq unloadSound","start");
        for ( i = 0; i < soundList_piano.size(); i++) {
            if (soundList_piano.get(i) != null) {
                soundList_piano.get(i).destroy();
            }
        }
        soundList_piano.clear();
        for ( i = 0; i < soundList_drum.size(); i++) {
            if (soundList_drum.get(i) != null) {
                soundList_drum.get(i).destroy();
            }
        }
        soundList_drum.clear();
        for ( i = 0; i < soundList_guitar.size(); i++) {
            if (soundList_guitar.get(i) != null) {
                soundList_guitar.get(i).destroy();
            }
        }
        soundList_guitar.clear();
        if (bank != null) {
            bank.destroy();
        }
        // Ends the engine started by Ck.init in loadSound.
        Ck.shutdown();
        previous_sound_file_name = "";
    }

}
