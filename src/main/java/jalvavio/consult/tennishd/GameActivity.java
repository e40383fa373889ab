/*
 * Runs one match of a top-versus-bottom bat-and-ball game. onCreate reads the stored settings,
 * builds the colour table and adds the PlayGame view. That view's onDraw is the game loop: it
 * moves bats and ball by elapsed milliseconds, detects wall bounces, bat hits and points, draws
 * the frame and calls invalidate to ask for the next one. Positions live in a portrait-shaped game
 * space whose width is the screen's short side, and getcoords swaps x and y on the way to the
 * screen in landscape. Court art comes from the dataLines, dataCircles and dataQuads tables on a
 * 0..1000 grid and is rendered once into a background bitmap. Pausing (a tap on the net, onPause
 * or screen-off) snapshots the clock fields so that resuming shifts ballTime and gameEndTime and
 * the pause is never counted; when the match ends, onDraw writes the result to SharedPreferences
 * once.
 */
package jalvavio.consult.tennishd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Holds all game state as fields shared by the activity, the inner PlayGame view and
 * ScreenReceiver; methods pass nothing as arguments, so each one relies on the fields that earlier
 * steps set.
 */
public class GameActivity extends CommonActivity {
    /**
     * Pro tables copied over slots 0..2 of relBatSize, relGoalSize, relVel and relVelBat in
     * onCreate when gameType is pro; each entry multiplies a base size or speed for one
     * difficulty.
     */
    static float relBatSizePro[] = {1.0f, 0.9f, 0.8f};
    static float relGoalSizePro[] = {1.0f, 1.0f, 1.0f};
    static float relBallSizePro[] = {1.0f, 0.8f, 0.6f};
    static float relVelPro[] = {0.6f, 0.85f, 1.2f};

    /**
     * Used as screenW / velMax, so velMaxScaled is in pixels per millisecond: at relVel 1.0 the
     * ball's top speed crosses the game width in 400 ms, e.g. 720 / 400 = 1.8 px/ms.
     */
    static float velMax = 400.0f;              //ball game velocity (proportion of screen width)
    /**
     * Human-controlled bats get screenW / 150 px/ms, e.g. 4.8 px/ms at 720 px, so they follow a
     * finger drag closely; AI sides are switched to velMaxBatScaled in setBitmaps.
     */
    static float velMaxPlayer = 150.0f;           //player movement velocity (proportion of screen width)
    /**
     * Gives velMinScaled = screenW / 20000, e.g. 0.036 px/ms at 720 px, the threshold tested after
     * a side-wall bounce.
     */
    static float velMin = 20000.0f;            //minimum ball velocity (proportion of screen width)
    static float velHitMax = 1.4f;
    /**
     * Scaled by screenW for the side bands and by screenH for the end bands; the bats are clamped
     * inside these bands and the ball bounces off the side ones.
     */
    static float edgeLoc = 0.03f;               //side and edge location (proportion of screen size)
    /**
     * goalWidthScaled bounds the random aim point chosen at each serve: goalOffset falls within
     * half of it either side of the centre.
     */
    static float goalWidth = 0.2f;             //goal width (proportion of screen width)
    /**
     * The bat is drawn as three concentric circles; the outer radius alone sets hit width, edge
     * clamping and the net band used by touches and the AI.
     */
    static float ballRad = 0.045f;              //ball radius (proportion of screen width)
    static float playerMiddleRad = 0.06f;       //player central circle radius (proportion of screen width)
    static float playerOuterRad = 0.09f;         //player outer circle radius (proportion of screen width)
    static float playerInnerRad = 0.03f;       //player inner circle radius (proportion of screen width)

    /**
     * Fraction of each velocity component kept after a side-wall bounce.
     */
    static float decelHit = 0.7f;
    /**
     * Used twice: the wait after a point or start before the next serve, and the countdown after
     * unpausing before play runs again.
     */
    static long startDelay = 1000;             //start delay (ms) after restart
    /**
     * After doubleDelay ms without a refresh of doubleTime, an AI chases the ball in its half
     * whatever its direction, and a hitFlag older than this clears.
     */
    static long doubleDelay = 2000;            //delay before non-touch goal tracking (ms)

    /**
     * Eight player colours indexed by colourTop and colourBottom, the same 0..7 index that picks
     * the player image in setBitmaps; initColours writes them into the theme colour blocks.
     */
    static int[] colourSet =
            {0xffff0000, 0xff0000ff, 0xffffff00, 0xffff8000, 0xffffffff, 0xffffaeb9, 0xff9b30ff, 0xff00ffff};
    //                        0                   1                    2                   3                   4                   5                   6                  7

    static int[] dataLines =
            {
                    //left edge
                    30, 30, 30, 970,
                    16, 1, 0,

                    //right edge
                    970, 30, 970, 970,
                    16, 1, 0,

                    //top edge
                    30, 30, 970, 30,
                    16, 1, 0,

                    //bottom edge
                    30, 970, 970, 970,
                    16, 1, 0,

                    //service line, top
                    30, 265, 970, 265,
                    8, 1, 0,

                    //service line, bottom
                    30, 735, 970, 735,
                    8, 1, 0,

                    //centre service line
                    500, 265, 500, 735,
                    8, 1, 0,

                    //racket strings, drawn onto the head bitmap
                    40, 499, 965, 499,
                    1, 24, 0,

                    48, 416, 950, 403,
                    1, 24, 0,

                    75, 320, 918, 309,
                    1, 24, 0,

                    138, 211, 850, 205,
                    1, 24, 0,

                    48, 582, 950, 595,
                    1, 24, 0,

                    75, 678, 918, 688,
                    1, 24, 0,

                    138, 786, 850, 793,
                    1, 24, 0,

                    170, 187, 170, 810,
                    1, 24, 0,

                    251, 124, 251, 874,
                    1, 24, 0,

                    326, 87, 326, 911,
                    1, 24, 0,

                    397, 63, 397, 935,
                    1, 24, 0,

                    469, 59, 469, 939,
                    1, 24, 0,

                    536, 61, 536, 937,
                    1, 24, 0,

                    610, 68, 610, 930,
                    1, 24, 0,

                    691, 96, 691, 902,
                    1, 24, 0,

                    779, 146, 779, 852,
                    1, 24, 0,

                    874, 231, 874, 767,
                    1, 24, 0,
            };                //x1, y1, x2, y2, width, colour, blur

    /**
     * Seven ints per circle, with the centre on the 0..1000 grid and the radius scaled by canvas
     * width. Records 0..5 are blurred glows drawn from offset 0, and records 6..11 are solid caps
     * drawn from offset 42 = 6 x 7.
     */
    static int[] dataCircles =
            {
                    //top left
                    0, 0, 170,
                    1, 1, 19, 1,

                    //bot left
                    0, 1000, 170,
                    1, 1, 19, 1,

                    //top right
                    1000, 0, 170,
                    1, 1, 19, 1,

                    //bot right
                    1000, 1000, 170,
                    1, 1, 19, 1,

                    //left centre
                    0, 500, 170,
                    1, 1, 19, 1,

                    //right centre
                    1000, 500, 170,
                    1, 1, 19, 1,

                    //top left
                    0, 0, 30,
                    1, 1, 18, 0,

                    //bot left
                    0, 1000, 30,
                    1, 1, 18, 0,

                    //top right
                    1000, 0, 30,
                    1, 1, 18, 0,

                    //bot right
                    1000, 1000, 30,
                    1, 1, 18, 0,

                    //left centre
                    0, 500, 30,
                    1, 1, 18, 0,

                    //right centre
                    1000, 500, 30,
                    1, 1, 18, 0,
            };                //x, y, radius, fill, width, colour, blur

    /**
     * Twelve ints per quad. onDraw addresses records by offset 12 x record number: 12 for the
     * blurred edges, 84 for the solid edges, 0 for the net outline, 156 for the portrait pause
     * sign and 192 for the landscape one.
     */
    static int[] dataQuads =
            {
                    //net outline
                    30, 475, 970, 475, 970, 525, 30, 525,
                    0, 10, 25, 0,

                    //top edge, blur
                    0, 0, 1000, 0, 1000, 60, 0, 60,
                    1, 1, 21, 1,

                    //bottom edge, blur
                    0, 1000, 1000, 1000, 1000, 940, 0, 940,
                    1, 1, 23, 1,

                    //left edge top half, blur
                    0, 0, 0, 500, 60, 500, 60, 0,
                    1, 1, 5, 1,

                    //right edge top half, blur
                    1000, 0, 1000, 500, 940, 500, 940, 0,
                    1, 1, 5, 1,

                    //left edge bottom half, blur
                    0, 1000, 0, 500, 60, 500, 60, 1000,
                    1, 1, 7, 1,

                    //right edge bottom half, blur
                    1000, 1000, 1000, 500, 940, 500, 940, 1000,
                    1, 1, 7, 1,

                    //top edge
                    0, 0, 1000, 0, 1000, 30, 0, 30,
                    1, 1, 20, 0,

                    //bottom edge
                    0, 1000, 1000, 1000, 1000, 970, 0, 970,
                    1, 1, 22, 0,

                    //left edge top half
                    0, 0, 0, 500, 30, 500, 30, 0,
                    1, 1, 4, 0,

                    //right edge top half
                    1000, 0, 1000, 500, 970, 500, 970, 0,
                    1, 1, 4, 0,

                    //left edge bottom half
                    0, 1000, 0, 500, 30, 500, 30, 1000,
                    1, 1, 6, 0,

                    //right edge bottom half
                    1000, 1000, 1000, 500, 970, 500, 970, 1000,
                    1, 1, 6, 0,

                    //pause sign portrait, background
                    390, 390, 610, 390, 610, 610, 390, 610,
                    1, 1, 0, 0,

                    //pause sign portrait, left bar
                    400, 400, 490, 400, 490, 600, 400, 600,
                    1, 1, 2, 0,

                    //pause sign portrait, right bar
                    600, 400, 510, 400, 510, 600, 600, 600,
                    1, 1, 2, 0,

                    //pause sign landscape, background
                    390, 390, 390, 610, 610, 610, 610, 390,
                    1, 1, 0, 0,

                    //pause sign landscape, first bar
                    400, 400, 400, 490, 600, 490, 600, 400,
                    1, 1, 2, 0,

                    //pause sign landscape, second bar
                    400, 600, 400, 510, 600, 510, 600, 600,
                    1, 1, 2, 0,
            };                //four corner points, fill, width, colour, blur

    /**
     * Colours per theme: colour n of theme t is dataColors[t * 26 + n], so the four themes use 104
     * entries, the range initColours walks.
     */
    static int colorsNo = 26;
    /**
     * Offsets within a theme block, read by onDraw; records in the shape tables carry their own
     * offset in their colour field instead.
     */
    static int fieldColor = 0;
    static int lineColor = 1;
    static int scoreBlurColor = 3;
    static int scoreColor = 2;

    static int edgeTopColor = 4;
    static int edgeTopBlurColor = 5;
    static int edgeBottomColor = 6;
    static int edgeBottomBlurColor = 7;
    static int ballColor = 8;
    static int ballBlurColor = 9;
    static int playerTopBlurColor = 10;
    static int playerTopOuterColor = 11;
    static int playerTopMiddleColor = 12;
    static int playerTopInnerColor = 13;
    static int playerBottomBlurColor = 14;
    static int playerBottomOuterColor = 15;
    static int playerBottomMiddleColor = 16;
    static int playerBottomInnerColor = 17;


    /**
     * Scratch fields shared by onCreate, initColours, setBitmaps, onTouchEvent and the draw
     * helpers. index is also the loop counter inside drawlines, drawquads and drawcircles, so none
     * of these may be called from a loop that itself runs on index or the temp fields.
     */
    int index, coordX, coordY, temp1, temp2, temp3, temp4, temp5;
    /**
     * screenW and screenH describe game space, whose width is the screen's shorter side because
     * onSizeChanged swaps them in landscape. canvasW and canvasH are the size of whatever
     * drawCanvas the draw helpers are currently scaling to.
     */
    int canvasW, canvasH, screenW, screenW2, screenH, screenH2;
    int headH, headW, playerWidth, playerHeight;
    int ballDia;
    int soundGoal, soundWall, soundPlayer, soundGoalAct, soundWallAct, soundPlayerAct;
    int colourTop, colourBottom;
    /**
     * Untouched colour template for four themes; initColours rebuilds dataColors from it on every
     * call, so an earlier player-colour substitution never carries into a new choice.
     */
    int[] baseColors = {-16744704, -1, -1, -16777216, -16776961, 255, -65536, 16711680, 0, 8355711, 255, 0, 0, 0,
            16711680, 0, 0, 0, 0, 0, -16776961, 255, -65536, 16711680, -1, -1, -16744704, -1, -1, -16777216, -16744704,
            0, -16744704, 0, 0, 8355711, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -16744704, 0, -16744704, 0, -1, -1, -16777216,
            -8421505, -1052689, -16777216, -269488145, -1358954241, -269488145, -1342242816, 0, -1349546097,
            -1349546097, 0, 0, 0, -1349546097, 0, 0, 0, -275804273, -1349546097, -269488145, -1358954241, -269488145,
            -1342242816, -1, -1, -16777216, -8421505, -1052689, -16777216, -16777089, 0, -8454144, 0, 0, -1349546097,
            -1349546097, 0, 0, 0, -1349546097, 0, 0, 0, -275804273, -1349546097, -16777089, 0, -8454144, 0, -1, -1};
    /**
     * Working colour table read by all drawing code; it starts equal to the template and is
     * rewritten by initColours.
     */
    int[] dataColors = {-16744704, -1, -1, -16777216, -16776961, 255, -65536, 16711680, 0, 8355711, 255, 0, 0, 0,
            16711680, 0, 0, 0, 0, 0, -16776961, 255, -65536, 16711680, -1, -1, -16744704, -1, -1, -16777216, -16744704,
            0, -16744704, 0, 0, 8355711, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -16744704, 0, -16744704, 0, -1, -1, -16777216,
            -8421505, -1052689, -16777216, -269488145, -1358954241, -269488145, -1342242816, 0, -1349546097,
            -1349546097, 0, 0, 0, -1349546097, 0, 0, 0, -275804273, -1349546097, -269488145, -1358954241, -269488145,
            -1342242816, -1, -1, -16777216, -8421505, -1052689, -16777216, -16777089, 0, -8454144, 0, 0, -1349546097,
            -1349546097, 0, 0, 0, -1349546097, 0, 0, 0, -275804273, -1349546097, -16777089, 0, -8454144, 0, -1, -1};

    Matrix matrix;
    SoundPool soundPool;
    SharedPreferences gGameSettings;
    TextView gameMessage;
    Bitmap bgndBitmap, stringBitmap, topBitmap, bottomBitmap, ballBitmap;
    Canvas stringCanvas, drawCanvas;
    Paint paint, paintBlur;
    Path path;

    /**
     * Implicit arguments of the draw helpers: the paint picked per record, the offset of the first
     * record and how many records to draw. The helpers advance drawStart past what they draw, so
     * callers set it before each call.
     */
    Paint drawPaint;
    int drawStart, drawNo;


    String textTop, textBottom;
    String gameType;
    int scoreTop, scoreBottom;
    float edgeLocScaledW, edgeLocScaledH, goalWidthScaled, ballRadScaled, playerMiddleRadScaled, playerOuterRadScaled, playerInnerRadScaled;
    /**
     * All speeds are pixels per millisecond of game space; velMaxTop and velMaxBottom cap how far
     * each bat may move per ms.
     */
    float velMaxScaled, velMaxBatScaled, velMinScaled, velMaxTop, velMaxBottom;
    /**
     * Ball position this frame (Go), position last frame (Start) and velocity; each frame the ball
     * moves to start + velocity x (currentTime - ballTime).
     */
    float ballGoX, ballGoY, ballVelX, ballVelY, ballStartX, ballStartY;
    /**
     * For each bat, Go is the target from a touch or the AI, Start is the centre drawn last frame,
     * and Center is where the bat gets to this frame after the speed cap.
     */
    float batTopVel, batTopGoX, batTopGoY, batTopStartX, batTopStartY, batTopVelX, batTopVelY, batTopCenterX, batTopCenterY;
    float batBottomVel, batBottomGoX, batBottomGoY, batBottomStartX, batBottomStartY, batBottomVelX, batBottomVelY, batBottomCenterX, batBottomCenterY;
    float deltaX, deltaY, scale, batHitX, ballHitX, ballVel, batVelocity, spin, volume;
    float ballGo2X, ballGo2Y, spare1, spare2, spare3, spare4, spare5, spare6;
    /**
     * Pro AI speed table, copied into relVelBat slots 0..2 when gameType is pro.
     */
    float[] relVelBatPro = {0.45f, 0.9f, 1.5f};                        //ai velocity towards ball, multipled by screen width (px)
    /**
     * Per-difficulty multipliers indexed 0..5 by difficulty; slots 3..5 are reached only in
     * tournament play, where difficulty is level - 1 capped at 5.
     */
    float[] relBatSize =
            {1.0f, 0.9f, 0.8f, 1.0f, 0.9f, 0.8f};  //difficulty affects bat size
    float[] relGoalSize = {1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};  //difficulty: affects how wide goal is
    float[] relBallSize = {1.0f, 0.85f, 0.7f, 1.0f, 0.8f, 0.6f};  //difficulty affects ball size
    float[] relVel = {0.6f, 0.8f, 1.0f, 0.6f, 0.85f, 1.2f};
    float[] relVelBat = {0.39f, 0.7f, 1.3f, 0.45f, 0.9f, 1.5f};

    RelativeLayout gameLayout;
    LinearLayout resultsLayout;
    private AdView mAdView;
    private BroadcastReceiver mReceiver;

    /**
     * paused is 0 while running, 1 while paused and frozen, and 2 while counting startDelay before
     * running again. players is 0 for an AI top bat, 1 for an AI bottom bat and 3 for both AI;
     * with 2 neither AI block runs, so both bats follow touches.
     */
    int players, difficulty, paused = 0, level;
    int theme = 0, landscape, soundSet;
    /**
     * gameEnded is 0 between rallies with the ball hidden, -1 while a rally is in play, 1 when top
     * won, 2 when bottom won, 3 for a draw, and 4 once feedback is written. Setting bgndLoaded to
     * 0 makes onDraw rebuild sizes and the background.
     */
    int backEnded = 0, gameEnded = 0, bgndLoaded = 0, soundLoaded = 1, useSound = 0, gamePlaying = 0;
    int backgroundW = 0, backgroundH = 0;
    /**
     * Wall-clock milliseconds; pausedTime, pausedBallTime and pausedGameEndTime snapshot the clock
     * at a pause so that resuming can shift ballTime and gameEndTime by the time spent paused.
     */
    long currentTime, ballTime, gameEndTime, gameDuration, hitTime, doubleTime, pausedGameEndTime, pausedBallTime, pausedTime, paused2Time;
    int hitFlag;  //set when a bat hits the ball
    /**
     * X position on the far baseline that an AI lines up with the ball, picked at each serve.
     */
    float goalOffset;
    int gameResult, winI, winYou, hLevel;
    String feedback;


    /**
     * Reads settings, picks colours and difficulty tables, then adds the game view; all of this
     * must be in place before the view's first onSizeChanged uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("jalvavio", "oncreate for Playgame");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game);

        gGameSettings = getSharedPreferences("GamePrefs", MODE_PRIVATE);                   //initiate Global variables
        difficulty = gGameSettings.getInt("Difficulty", 0);
        players = gGameSettings.getInt("Players", 0);
        theme = gGameSettings.getInt("Theme", 0);

        // Volume settings 0..4 map to 0.99, 0.5, 0.25, 0.125 and silence; any other value also
        // mutes.
        soundSet = gGameSettings.getInt("Volume", 0);
        SharedPreferences.Editor editor = gGameSettings.edit();
        // Clears feedback left by an earlier match, so the results text stays empty until this
        // match ends.
        editor.putString("Feedback", "");
        editor.commit();
        switch (soundSet) {            //   global sound or no sound
            case 0:
                volume = 0.99f;
                break;
            case 1:
                volume = 0.5f;
                break;
            case 2:
                volume = 0.25f;
                break;
            case 3:
                volume = 0.125f;
                break;
            case 4:
                volume = 0;
                break;
            default:
                volume = 0;
                break;
        }

        // Settings 0 and 1 give spans so long they never run out; the goal code uses them as
        // first-to-11 and first-to-21 modes by zeroing gameEndTime once a score passes 10 or 20.
        // Settings 2..6 are 1, 2, 5, 10 and 20 minutes in ms, e.g. 2 x 60 x 1000 = 120000.
        index = gGameSettings.getInt("Duration", 0);                            //game duration
        switch (index) {
            case 0:
                gameDuration = 6000000000000L;
                break;
            case 1:
                gameDuration = 12000000000000L;
                break;
            case 2:
                gameDuration = 1 * 60 * 1000;
                break;
            case 3:
                gameDuration = 2 * 60 * 1000;
                break;
            case 4:
                gameDuration = 5 * 60 * 1000;
                break;
            case 5:
                gameDuration = 10 * 60 * 1000;
                break;
            case 6:
                gameDuration = 20 * 60 * 1000;
                break;
            default:
                gameDuration = 1 * 60 * 1000;
                break;
        }
        // All-AI play gets an unending match; the serve and game-over checks in onDraw also skip
        // the time limit when players is 3.
        if (players == 3) {
            gameDuration = 5000000000000L;
        }

        // The string resource marks the pro build, which hides the ad container and takes the pro
        // difficulty tables.
        gameType = getResources().getString(R.string.game_type1);

        paint = new Paint();                                                //set up paints
        paintBlur = new Paint();
        path = new Path();

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);        //remove adview for Pro version
        if (gameType.equals("pro")) {
            // A zero height collapses the ad container, so no ad is requested or shown.
            mainLayout.getLayoutParams().height = 0;
        } else {
            mAdView = findViewById(R.id.adView);                     //  start   AdMobs inserted code

            AdRequest.Builder builder = new AdRequest.Builder();
            mAdView.loadAd(builder.build());
        }       //  end     AdMobs inserted code

        gameMessage = findViewById(R.id.textView_Feedback2);
        resultsLayout = findViewById(R.id.layoutResults);
        resultsLayout.setVisibility(View.GONE);
        // The button listeners only read fields when pressed, so they can be wired before the view
        // and sizes exist.
        initPlay();                                                         //  set touch event watcher buttons
        initMenu();

        colourTop = gGameSettings.getInt("ColourTop", 0);                       //top player bat
        colourBottom = gGameSettings.getInt("ColourBottom", 0);              //bottom player bat
        // A stored top colour of 0 becomes 1 and 1 becomes 0; other indices pass through
        // unchanged, staying within colourSet's 0..7.
        if (colourTop == 0) {
            colourTop = 1;
        } else if (colourTop == 1) {
            colourTop = 0;
        }
        // Must run after both colour indices are final, because it copies their colours into
        // dataColors.
        initColours();

        // In tournament mode (level above 0), any setting other than players 1 becomes 0, so
        // exactly one bat is AI. The mode also forces a first-to-11 match and clears gameType, so
        // the pro tables below are never applied.
        level = gGameSettings.getInt("Level", 0);
        if (level > 0 && players != 1) {
            players = 0;
        }
        if (level > 0) {
            gameType = "";
            gameDuration = 6000000000000L;
            iniTournament();
        }
        // Only slots 0..2 are replaced, the ones a non-tournament match selects.
        if (gameType.equals("pro")) {
            for (index = 0; index < 3; index++) {
                relBatSize[index] = relBatSizePro[index];
                relGoalSize[index] = relGoalSizePro[index];
                relVel[index] = relVelPro[index];
                relVelBat[index] = relVelBatPro[index];
            }
        }

        gameLayout = findViewById(R.id.layoutGame);
        // PlayGame computes its sizes in onSizeChanged and builds its bitmaps there and again in
        // its first onDraw.
        View viewGame = new PlayGame(this);
        viewGame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gameLayout.addView(viewGame);

        // Sound cool-down counters start idle so the first effect of each kind plays at once.
        soundGoalAct = 0;
        soundWallAct = 0;
        soundPlayerAct = 0;
        // Up to 10 streams on the music stream; the three load ids are kept for the sound helpers
        // to play.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundWall = soundPool.load(this, R.raw.snd_edge, 1);
        soundPlayer = soundPool.load(this, R.raw.snd_player, 1);
        soundGoal = soundPool.load(this, R.raw.snd_goal, 1);

        // Screen on and off broadcasts pause the game and rebase its clock through ScreenReceiver;
        // the receiver is unregistered in onDestroy.
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, screenStateFilter);
    }


    /**
     * Replay button: hides the results, shows the court, and resets scores, clock and bat homes.
     * gameEnded 0 makes onDraw wait startDelay from ballTime before serving.
     */
    private void initPlay() {
        final Button setPlay = findViewById(R.id.Button_Play2);
        setPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("jalvavio", "GAME play button pressed");
                SharedPreferences.Editor editor = gGameSettings.edit();
                // GameOver 0 records that no finished result is pending.
                editor.putInt("GameOver", 0);
                editor.commit();
                resultsLayout.setVisibility(View.GONE);
                gameLayout.setVisibility(View.VISIBLE);

                gamePlaying = 0;
                gameEnded = 0;
                backEnded = 0;

                currentTime = System.currentTimeMillis();
                ballTime = currentTime;
                // A fresh match lasts gameDuration from now; in the first-to-N modes the end stays
                // far in the future until a score zeroes it.
                gameEndTime = gameDuration + currentTime;
                scoreTop = 0;
                scoreBottom = 0;
                paused = 0;
                batTopCenterX = batTopStartX = batTopGoX = screenW2;
                batTopCenterY = batTopStartY = batTopGoY = playerOuterRadScaled + edgeLocScaledH;
                batBottomCenterX = batBottomStartX = batBottomGoX = screenW2;
                batBottomCenterY = batBottomStartY = batBottomGoY = screenH - playerOuterRadScaled - edgeLocScaledH;
                // For the next tournament game, iniTournament picks a new theme and AI colour and
                // clears bgndLoaded, so the next onDraw rebuilds the background and bitmaps.
                if (level > 0) iniTournament();       //set up the next tournament game

            }
        });
    }

    private void initMenu() {
        final Button setMenu = findViewById(R.id.Button_Menu2);
        setMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("jalvavio", "GAME menu button pressed");
                finish();
            }
        });
    }

    /**
     * Difficulty follows the level, capped at slot 5. Each call at level 7 or above shrinks slot
     * 5's bat by 1% and raises its ball and AI speeds by 5%, compounding across games; e.g. two
     * calls take a 0.8 bat factor to 0.8 x 0.99 x 0.99, about 0.784.
     */
    private void iniTournament() {  // choose new theme, colours and difficulty for a new game
        difficulty = level - 1;
        if (difficulty > 5) {
            difficulty = 5;
            relBatSize[difficulty] = relBatSize[difficulty] * 0.99f;
            relVel[difficulty] = relVel[difficulty] * 1.05f;
            relVelBat[difficulty] = relVelBat[difficulty] * 1.05f;
        }
        // Theme 0..3 picks the colour block; clearing bgndLoaded makes onDraw redraw the court in
        // the new theme.
        theme = (int) (Math.random() * 4);
        bgndLoaded = 0;
        // Only the AI side's colour is randomised: the top bat when players is 0, otherwise the
        // bottom bat.
        if (players == 0) {
            colourTop = (int) (Math.random() * 8);
        } else {
            colourBottom = (int) (Math.random() * 8);
        }
        initColours();
    }

    /**
     * Rebuilds all 104 colours from baseColors, replacing matching values with the chosen player
     * colours. Exact matches take the colour as is, the translucent cases take it with alpha 0xaf,
     * and the dark cases take it at half brightness.
     */
    private void initColours() {
        for (index = 0; index < colorsNo * 4; index++) {
            switch (baseColors[index]) {
                case 0xffff0000:
                    dataColors[index] = colourSet[colourBottom];      //player bat bottom colour
                    break;
                case 0xff0000ff:
                    dataColors[index] = colourSet[colourTop];     //player bat top colour
                    break;
                case 0xaf0000ff:
                    // ANDing with 0xafffffff keeps the RGB and turns the opaque alpha 0xff into
                    // 0xaf.
                    dataColors[index] = colourSet[colourTop] & 0xafffffff;    //player top colour, translucent
                    break;
                case 0xafff0000:
                    dataColors[index] = colourSet[colourBottom] & 0xafffffff;   //player bottom colour, translucent
                    break;
                case 0xff00007f:
                    // Halves each channel on its own, because the mask after each division drops
                    // the bit that shifts down from the channel above. E.g. 0xffffff00 gives blue
                    // 0, green 0x7f00 and red 0x7f0000, so 0xff7f7f00 with full alpha.
                    temp1 = (colourSet[colourTop] & 0x000000ff) / 2;
                    temp2 = ((colourSet[colourTop] & 0x0000ff00) / 2) & 0x0000ff00;
                    temp3 = ((colourSet[colourTop] & 0x00ff0000) / 2) & 0x00ff0000;
                    dataColors[index] = temp1 + temp2 + temp3 | 0xff000000;
                    break;
                case 0xff7f0000:
                    temp1 = (colourSet[colourBottom] & 0x000000ff) / 2;
                    temp2 = ((colourSet[colourBottom] & 0x0000ff00) / 2) & 0x0000ff00;
                    temp3 = ((colourSet[colourBottom] & 0x00ff0000) / 2) & 0x00ff0000;
                    dataColors[index] = temp1 + temp2 + temp3 | 0xff000000;
                    break;
                default:
                    dataColors[index] = baseColors[index];       //all other colours except top & bottom player colours
            }
        }
    }


    /**
     * The screen receiver is unregistered, the bitmaps and sounds are released, and the ENDED
     * broadcast is sent as the activity closes.
     */
    public void onDestroy() {
        super.onDestroy();
        Log.d("jalvavio", "ondestroy for Playgame");
        unregisterReceiver(mReceiver);

        if (!gameType.equals("pro")) {
            if (mAdView != null) {
                mAdView.destroy();
            }
        }
        if (bgndBitmap != null) {
            bgndBitmap.recycle();
        }
        if (stringBitmap != null) {
            stringBitmap.recycle();
        }
        if (topBitmap != null) {
            topBitmap.recycle();
        }
        if (bottomBitmap != null) {
            bottomBitmap.recycle();
        }
        if (ballBitmap != null) {
            ballBitmap.recycle();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        System.gc();
        sendBroadcast(new Intent("jalvavio.consult.tennishd.intent.action.ENDED"));
        if (backEnded == 0) {
        }
    }

    /**
     * Snapshots the clock only while running, so a pause already in effect keeps its first
     * snapshot. paused 1 also stops onDraw's invalidate loop, and play continues only after a tap
     * on the net.
     */
    public void onPause() {
        super.onPause();
        Log.d("jalvavio", "onPause for Playgame");
        if (paused == 0) {
            pausedTime = currentTime;
            pausedBallTime = ballTime;
            pausedGameEndTime = gameEndTime;
            paused = 1;
        }
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * Shifts ballTime and gameEndTime forward by the time since the snapshot, so time in the
     * background is never counted. E.g. paused at 10000 with gameEndTime 70000 and resumed at
     * 15000 gives 75000.
     */
    public void onResume() {
        super.onResume();
        Log.d("jalvavio", "onresume for Playgame");
        paused2Time = System.currentTimeMillis();
        currentTime = paused2Time;
        ballTime = pausedBallTime - pausedTime + currentTime;
        gameEndTime = pausedGameEndTime - pausedTime + currentTime;
        RelativeLayout inLayout = findViewById(R.id.layoutGame);
        inLayout.invalidate();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * The game surface: onSizeChanged supplies its sizes, touches set bat targets or toggle pause,
     * and each onDraw call runs one game step.
     */
    class PlayGame extends View {

        public PlayGame(Context context) {
            super(context);
            Log.d("jalvavio", "Playgame");
        }

        /**
         * Derives every size and speed from screenW and the difficulty, and decodes the bat and
         * ball images at a sample factor that fits them. It also resets scores, clock and bat
         * positions, so any call restarts the match timing.
         */
        public void setBitmaps() {

            edgeLocScaledW = edgeLoc * screenW;
            edgeLocScaledH = edgeLoc * screenH;

            // E.g. screenW 720 at difficulty 0 gives a 144 px goal, a 32.4 px ball radius, a 64.8
            // px outer bat radius, a ball cap of 720 / 400 x 0.6 = 1.08 px/ms and an AI bat cap of
            // 720 / 400 x 0.39, about 0.70 px/ms.
            goalWidthScaled = goalWidth * screenW * relGoalSize[difficulty];
            ballRadScaled = ballRad * screenW * relBallSize[difficulty];
            playerMiddleRadScaled = playerMiddleRad * screenW * relBatSize[difficulty];
            playerOuterRadScaled = playerOuterRad * screenW * relBatSize[difficulty];
            playerInnerRadScaled = playerInnerRad * screenW * relBatSize[difficulty];
            velMaxScaled = screenW / velMax * relVel[difficulty];
            velMaxBatScaled = screenW / velMax * relVelBat[difficulty];
            // Both bats start with the fast human cap; the AI sides are lowered just below.
            velMaxBottom = velMaxTop = screenW / velMaxPlayer;
            velMinScaled = screenW / velMin;

            batTopCenterX = batTopStartX = batTopGoX = screenW2;
            batTopCenterY = batTopStartY = batTopGoY = playerOuterRadScaled + edgeLocScaledH;
            batBottomCenterX = batBottomStartX = batBottomGoX = screenW2;
            batBottomCenterY = batBottomStartY = batBottomGoY = screenH - playerOuterRadScaled + edgeLocScaledH;

            screenH2 = screenH / 2;
            screenW2 = screenW / 2;

            //AI players move at the AI bat speed
            if (players == 0 || players == 3) {
                velMaxTop = velMaxBatScaled;
            }
            if (players == 1 || players == 3) {
                velMaxBottom = velMaxBatScaled;
            }

            //Player bitmap top
            BitmapFactory.Options options = new BitmapFactory.Options();        //set optimal scalling for Bitmap images
            // The first decode reads only the head image's size, to choose inSampleSize.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.head, options);
            index = options.outWidth;
            temp2 = options.outHeight;
            // The sample factor keeps the decoded head no wider than the bat's outer diameter.
            // E.g. a 512 px wide image and a 129 px diameter give 512 / 129 + 1 = 4, about 128 px.
            temp1 = index / (int) (playerOuterRadScaled * 2) + 1;
            if (temp1 < 1) {
                temp1 = 1;
            }
            options.inSampleSize = temp1;
            // This second bounds-only decode reports the sampled head size, which sizes the
            // strings bitmap in onDraw.
            BitmapFactory.decodeResource(getResources(), R.drawable.head, options);  //dummy to get new dimension for betmap
            headW = options.outWidth;
            headH = options.outHeight;
            // The same options decode the player images, so they get the head's sample factor;
            // colour index 0..7 picks one of eight images, and any other index decodes nothing.
            options.inJustDecodeBounds = false;
            switch (colourTop) {
                case 0:
                    topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerred, options);
                    break;
                case 1:
                    topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerblue, options);
                    break;
                case 2:
                    topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playeryellow, options);
                    break;
                case 3:
                    topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerorange, options);
                    break;
                case 4:
                    topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerwhite, options);
                    break;
                case 5:
                    topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerpink, options);
                    break;
                case 6:
                    topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerpurple, options);
                    break;
                case 7:
                    topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playercyan, options);
                    break;
            }
            switch (colourBottom) {
                case 0:
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerred, options);
                    break;
                case 1:
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerblue, options);
                    break;
                case 2:
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playeryellow, options);
                    break;
                case 3:
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerorange, options);
                    break;
                case 4:
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerwhite, options);
                    break;
                case 5:
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerpink, options);
                    break;
                case 6:
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playerpurple, options);
                    break;
                case 7:
                    bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playercyan, options);
                    break;
            }
            // playerWidth and playerHeight centre the images on the bat in onDraw; they are worked
            // out from the original size divided by the sample factor.
            if (landscape == 0) {
                playerWidth = index / temp1;
                playerHeight = temp2 / temp1;
            } else {
                // Game space is drawn transposed in landscape, so the images are rotated 90
                // degrees and the two sizes swap. ballBitmap briefly holds each unrotated image so
                // it can be recycled, and is replaced by the ball image below.
                matrix = new Matrix();
                matrix.postRotate(90);
                ballBitmap = topBitmap;
                topBitmap = Bitmap.createBitmap(ballBitmap, 0, 0, ballBitmap.getWidth(), ballBitmap.getHeight(), matrix, true);
                ballBitmap.recycle();
                ballBitmap = bottomBitmap;
                bottomBitmap = Bitmap.createBitmap(ballBitmap, 0, 0, ballBitmap.getWidth(), ballBitmap.getHeight(), matrix, true);
                ballBitmap.recycle();
                playerWidth = temp2 / temp1;
                playerHeight = index / temp1;
            }

            // balls image
            BitmapFactory.Options options2 = new BitmapFactory.Options();        //set optimal scalling for Bitmap images
            options2.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.ballbr, options2);
            index = options2.outHeight;
            // The ball image is sampled against the ball diameter by its height, the same way the
            // head is sampled.
            temp1 = index / (int) (ballRadScaled * 2) + 1;
            if (temp1 < 1) {
                temp1 = 1;
            }
            options2.inSampleSize = temp1;
            options2.inJustDecodeBounds = false;
            // Theme 1 takes the alternative ball image; every other theme uses the same one.
            if (theme == 1) {
                ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bally, options2);
            } else {
                ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ballbr, options2);
            }
            // ballDia centres the ball image on the ball position in onDraw.
            ballDia = ballBitmap.getWidth();

            paint.setAntiAlias(true);         //Set up paints for canvas
            paintBlur.setAntiAlias(true);
            paintBlur.setStyle(Paint.Style.FILL);
            // The blur radius is the bat's middle radius, so every blurred line, quad, glow and
            // bat halo softens by the same amount.
            paintBlur.setMaskFilter(new BlurMaskFilter(playerMiddleRadScaled, BlurMaskFilter.Blur.NORMAL));

            // The restart: serving waits startDelay from this ballTime, and timed matches end
            // gameDuration from now.
            currentTime = System.currentTimeMillis();
            ballTime = currentTime;                              //initialise ball and bats
            gameEndTime = gameDuration + currentTime;
            scoreTop = 0;
            scoreBottom = 0;
            paused = 0;
            batTopCenterX = batTopStartX = batTopGoX = screenW2;
            batTopCenterY = batTopStartY = batTopGoY = playerOuterRadScaled + edgeLocScaledH;
            batBottomCenterX = batBottomStartX = batBottomGoX = screenW2;
            batBottomCenterY = batBottomStartY = batBottomGoY = screenH - playerOuterRadScaled - edgeLocScaledH;
            System.gc();
        }

        /**
         * Records the screen size and locks the orientation it started in. In landscape, width and
         * height are swapped so game logic always treats the short side as width, and landscape 1
         * makes getcoords and the draw helpers transpose their output.
         */
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {        //On screen resize & load
            super.onSizeChanged(w, h, oldw, oldh);
            screenW = w;
            screenH = h;
            if (w < h) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                landscape = 0;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                screenH = w;
                screenW = h;
                landscape = 1;
            }
            // Recomputes all scaled sizes; onDraw then finds screenW and screenH different from
            // backgroundW and backgroundH and rebuilds the background too.
            setBitmaps();
        }

        /**
         * Once the match is over, a first touch swaps the court for the results panel; otherwise
         * each pointer steers a bat or toggles pause.
         */
        @Override
        public synchronized boolean onTouchEvent(MotionEvent event) {  // Move my player left or right, up or down
            super.onTouchEvent(event);
            int eventaction = event.getAction();
            // backEnded records that the results panel was opened by a touch.
            if (eventaction == MotionEvent.ACTION_DOWN && gameEnded > 0) {
                backEnded = 1;
                gameLayout.setVisibility(View.GONE);
                resultsLayout.setVisibility(View.VISIBLE);
            } else {

                // Every pointer is handled, so two players can drag their bats at once; getcoords
                // turns each screen point into game space.
                index = event.getPointerCount();
                for (temp1 = 0; temp1 < index; temp1++) {
                    coordX = (int) event.getX(temp1);
                    coordY = (int) event.getY(temp1);
                    getcoords();

                    // Touches beyond the net band set a bat's target, but only while a rally is
                    // live and not paused; onDraw then moves the bat there at its speed cap. On an
                    // AI side, onDraw's AI block also writes the target each frame.
                    if (coordY < screenH2 - playerOuterRadScaled - ballRadScaled + 1 && gameEnded < 0) {
                        if (paused == 0) {
                            batTopGoX = coordX;
                            batTopGoY = coordY;
                        }
                    } else if (coordY > screenH2 + playerOuterRadScaled + ballRadScaled - 1 && gameEnded < 0) {
                        if (paused == 0) {
                            batBottomGoX = coordX;
                            batBottomGoY = coordY;
                        }
                    } else {
                        // A touch-down within half the band of the centre line toggles pause. E.g.
                        // screenH 1280 with radii 64.8 and 32.4 gives 640 ± 48.6. Unpausing
                        // rebases the times, sets state 2 for the startDelay countdown, and calls
                        // invalidate because the loop stopped while in state 1.
                        if (eventaction == MotionEvent.ACTION_DOWN) {
                            if (coordY < screenH2 + (playerOuterRadScaled + ballRadScaled) / 2 && coordY > screenH2 - (playerOuterRadScaled + ballRadScaled) / 2) {
                                if (paused == 0) {
                                    pausedTime = currentTime;
                                    pausedBallTime = ballTime;
                                    pausedGameEndTime = gameEndTime;
                                    paused = 1;
                                } else if (paused == 1) {
                                    paused2Time = System.currentTimeMillis();
                                    currentTime = paused2Time;
                                    ballTime = pausedBallTime - pausedTime + currentTime;
                                    gameEndTime = pausedGameEndTime - pausedTime + currentTime;
                                    paused = 2;
                                    invalidate();
                                }
                            }
                        }
                    }
                }
            }
            // Returning true consumes the gesture, so later move events keep arriving.
            return true;
        }


        /**
         * One game step per call. In order, it rebuilds the background if needed, ticks the sound
         * cool-downs, advances or freezes the clock, moves and draws the bats, runs the rally,
         * draws the ball, scores and overlays, and then either writes the result or requests the
         * next frame.
         */
        @Override
        public void onDraw(Canvas canvas) {

            super.onDraw(canvas);
            // A size change since the last build forces a rebuild.
            if (screenW != backgroundW || screenH != backgroundH) {
                bgndLoaded = 0;
            }
            // The rebuild rescales everything through setBitmaps, which also resets scores and
            // clock, then renders the court into an opaque RGB_565 bitmap at real screen size;
            // getcoords swaps the game size back in landscape.
            if (bgndLoaded == 0) {
                bgndLoaded = 1;
                setBitmaps();
                if (bgndBitmap != null) {
                    bgndBitmap.recycle();
                    System.gc();
                }
                canvasW = coordX = backgroundW = screenW;
                canvasH = coordY = backgroundH = screenH;
                getcoords();
                bgndBitmap = Bitmap.createBitmap(coordX, coordY, Bitmap.Config.RGB_565);
                Canvas startCanvas = new Canvas(bgndBitmap);
                // The whole bitmap starts as the theme's field colour, offset 0 of its block.
                startCanvas.drawColor(dataColors[theme * colorsNo]);
                drawCanvas = startCanvas;

                // Layers go court lines, blurred edges, corner glows, net hatching, solid edges,
                // net outline and solid corner caps, each later layer painting over the earlier
                // ones.
                drawStart = 0;
                drawNo = 7;         //court lines
                drawlines();
                drawStart = 12;
                drawNo = 6;         //blurred edge bands
                drawquads();
                drawStart = 0;
                drawNo = 6;         //blurred circles at corners and sides of court
                drawcircles();

                paint.setStyle(Paint.Style.STROKE);                 //cross-hatch the net
                paint.setColor(dataColors[theme * colorsNo + 25]);
                paint.setStrokeWidth(1);
                // The net spans y 475..525 of 1000, read from the first and third corners of the
                // outline quad, e.g. 608..672 px for screenH 1280. Both diagonals, each 40 px
                // wide, are drawn every 10 px from x -40 to screenW + 40, so the hatching reaches
                // both sides.
                temp3 = dataQuads[1] * screenH / 1000;
                temp4 = dataQuads[5] * screenH / 1000;
                for (temp2 = -40; temp2 < screenW + 40; temp2 += 10) {
                    coordX = temp2;
                    coordY = temp3;
                    getcoords();
                    index = coordX;
                    temp1 = coordY;
                    coordX = temp2 + 40;
                    coordY = temp4;
                    getcoords();
                    startCanvas.drawLine(index, temp1, coordX, coordY, paint);

                    coordX = temp2;
                    coordY = temp4;
                    getcoords();
                    index = coordX;
                    temp1 = coordY;
                    coordX = temp2 + 40;
                    coordY = temp3;
                    getcoords();
                    startCanvas.drawLine(index, temp1, coordX, coordY, paint);
                }

                drawStart = 84;
                drawNo = 6;         //edge bands
                drawquads();
                drawStart = 0;
                drawNo = 1;         //net outline
                drawquads();

                drawStart = 42;
                drawNo = 6;         //drawing 6 circles around corners and sides of court
                drawcircles();

                //racket strings bitmap, sized like the player head
                coordX = canvasW = headW;
                coordY = canvasH = headH;
                getcoords();
                stringBitmap = Bitmap.createBitmap(coordX, coordY, Bitmap.Config.ARGB_8888);
                stringCanvas = new Canvas(stringBitmap);
                stringCanvas.drawColor(Color.TRANSPARENT);
                drawCanvas = stringCanvas;

                drawStart = 49;
                drawNo = 17;        //draw the strings onto the bitmap
                drawlines();
            }


            // The prebuilt court covers the whole frame, so nothing from the previous frame needs
            // clearing.
            canvas.drawBitmap(bgndBitmap, 0, 0, null);

            // Cool-downs tick down once per frame; a sound requested again before its counter
            // reaches 0 is skipped.
            if (soundPlayerAct > 0) soundPlayerAct--;
            if (soundWallAct > 0) soundWallAct--;
            if (soundGoalAct > 0) soundGoalAct--;

            // Helper calls later in this frame, such as the pause sign, draw straight onto the
            // screen canvas at screen size.
            drawCanvas = canvas;
            canvasW = screenW;
            canvasH = screenH;

            // While paused, currentTime does not advance, so recomputing from the snapshot keeps
            // ballTime and gameEndTime fixed. In state 1, paused2Time follows the clock; in state
            // 2, play resumes once startDelay has passed since the unpause, with the times rebased
            // to that moment.
            if (paused > 0) {                      //pause game
                ballTime = pausedBallTime - pausedTime + currentTime;
                gameEndTime = pausedGameEndTime - pausedTime + currentTime;
                if (paused == 1) {
                    paused2Time = System.currentTimeMillis();
                }
                if (paused == 2 && System.currentTimeMillis() > paused2Time + startDelay) {
                    paused = 0;
                    currentTime = System.currentTimeMillis();
                    ballTime = pausedBallTime - pausedTime + currentTime;
                    gameEndTime = pausedGameEndTime - pausedTime + currentTime;
                }
            } else {

                currentTime = System.currentTimeMillis();
                // Keeps the elapsed time at least 1 ms, since the bat speeds below divide by it.
                if (currentTime == ballTime) ballTime--;     //protect against divide by zero

                // The ball is kept just inside the ends so the AI predictions below, which divide
                // by screenH - ballGoY and by ballGoY, never divide by zero.
                if (ballGoY <= 0) ballGoY = 1;    //error tracking
                if (ballGoY >= screenH) ballGoY = screenH - 1;

                // hitFlag keeps the AI from chasing straight after a hit. It clears after
                // doubleDelay ms, or, when it is 1 (top hit), once the ball is in the bottom half,
                // and when it is 2 (bottom hit), once it is in the top half.
                if (currentTime > hitTime + doubleDelay) hitFlag = 0;

                if (ballGoY < screenH2 && hitFlag == 2) hitFlag = 0;
                if (ballGoY > screenH2 && hitFlag == 1) hitFlag = 0;

//AI Top move
                if (players == 0 || players == 3) {

                    // The top AI chases when the ball heads up (ballVelY <= 0) and it has not just
                    // hit it, or when doubleTime is stale by doubleDelay. In either case the ball
                    // must be in the top half of a live rally.
                    if (((ballVelY <= 0 && hitFlag == 0) || currentTime > doubleTime + doubleDelay) && ballGoY <= screenH2 && gameEnded < 0) {

                        // Places the bat on the straight line from the aim point (goalOffset,
                        // screenH) through the ball, so a hit sends the ball back toward that
                        // point. E.g. aim 396, ball at (300, 400), bat Y 100 and screenH 1280 give
                        // 396 - 96 x 1180 / 880, about 267.3.
                        batTopGoX = goalOffset + (ballGoX - goalOffset) * (screenH - batTopGoY) / (screenH - ballGoY);

                        // Once the ball is clear of the net band, doubleTime is refreshed while
                        // the ball still heads up, and the target Y is one ball radius past the
                        // ball on the side away from the bat, so the bat sweeps through it.
                        if (ballGoY <= screenH2 - playerOuterRadScaled - ballRadScaled + 1) {     // tracking ball
                            if (ballVelY <= 0) {
                                doubleTime = currentTime;
                            }
                            if (ballGoY >= batTopCenterY) {
                                batTopGoY = ballGoY + ballRadScaled;
                            } else {
                                batTopGoY = ballGoY - ballRadScaled;
                            }
                        }

                    } else {                  // Ai player to sit at center
                        // Otherwise the bat goes back to its home spot at the top centre.
                        batTopGoX = screenW2;
                        batTopGoY = playerOuterRadScaled + edgeLocScaledH;
                    }
                }

                //AI Bottom move
                if (players == 1 || players == 3) {
                    // Mirrors the top AI for the bottom bat, which chases balls heading down in
                    // the bottom half.
                    if (((ballVelY >= 0 && hitFlag == 0) || currentTime > doubleTime + doubleDelay) && ballGoY >= screenH2 && gameEnded < 0) {

                        // Uses the line from the aim point (goalOffset, 0) through the ball,
                        // extended to the bat's Y.
                        batBottomGoX = goalOffset + (ballGoX - goalOffset) * batBottomGoY / ballGoY;

                        if (ballGoY >= screenH2 + playerOuterRadScaled + ballRadScaled - 1) {     // tracking ball
                            if (ballVelY >= 0) {
                                doubleTime = currentTime;
                            }
                            // Aims 5 px past the ball rather than one ball radius.
                            if (ballGoY <= batBottomCenterY) {
                                batBottomGoY = ballGoY - 5;
                            } else {
                                batBottomGoY = ballGoY + 5;
                            }
                        }

                    } else {                  // Ai player to sit at center
                        batBottomGoX = screenW2;
                        batBottomGoY = screenH - playerOuterRadScaled - edgeLocScaledH;
                    }
                }

/*
                 batStart = where the bat was at the last cycle time
                 batGo = the bat target this timeframe, batCenter = where the bat gets to, limited by its speed

                 ballStart = where the ball was at the last cycle time
                 ballGo = the ball target this timeframe
*/
                deltaX = (batTopGoX - batTopStartX) / (currentTime - ballTime);
                // The speed needed to reach the target in this frame's elapsed ms; above the cap
                // the bat covers only velMax / scale of the way. E.g. 100 px in 16 ms is 6.25
                // px/ms, so with a 4.8 px/ms cap the bat moves 76.8 px this frame.
                deltaY = (batTopGoY - batTopStartY) / (currentTime - ballTime);
                // The tiny addition keeps scale above zero for the division in the capped branch.
                scale = (float) Math.sqrt(deltaY * deltaY + deltaX * deltaX) + 0.000001f;
                if (scale <= velMaxTop) {
                    batTopCenterX = batTopGoX;
                    batTopCenterY = batTopGoY;
                } else {
                    batTopCenterX = batTopStartX + (batTopGoX - batTopStartX) * velMaxTop / scale;
                    batTopCenterY = batTopStartY + (batTopGoY - batTopStartY) * velMaxTop / scale;
                }

                // Same speed cap for the bottom bat, with its own limit.
                deltaX = (batBottomGoX - batBottomStartX) / (currentTime - ballTime);
                deltaY = (batBottomGoY - batBottomStartY) / (currentTime - ballTime);
                scale = (float) Math.sqrt(deltaY * deltaY + deltaX * deltaX) + 0.000001f;
                if (scale <= velMaxBottom) {
                    batBottomCenterX = batBottomGoX;
                    batBottomCenterY = batBottomGoY;
                } else {
                    batBottomCenterX = batBottomStartX + (batBottomGoX - batBottomStartX) * velMaxBottom / scale;
                    batBottomCenterY = batBottomStartY + (batBottomGoY - batBottomStartY) * velMaxBottom / scale;
                }

                //here is min, max of adjusted batCenter test
                if (batBottomCenterY + playerOuterRadScaled > screenH - edgeLocScaledH) {
                    batBottomCenterY = screenH - edgeLocScaledH - playerOuterRadScaled;
                }
                // Together with the end check above, keeps each bat's outer circle inside the side
                // bands and its own end band.
                if (batBottomCenterX + playerOuterRadScaled > screenW - edgeLocScaledW) {      // Right side
                    batBottomCenterX = screenW - edgeLocScaledW - playerOuterRadScaled;
                }
                if (batBottomCenterX - playerOuterRadScaled < edgeLocScaledW) {   // Left side
                    batBottomCenterX = edgeLocScaledW + playerOuterRadScaled;
                }
                if (batTopCenterY - playerOuterRadScaled < edgeLocScaledH) {
                    batTopCenterY = edgeLocScaledH + playerOuterRadScaled;
                }
                if (batTopCenterX + playerOuterRadScaled > screenW - edgeLocScaledW) {
                    batTopCenterX = screenW - edgeLocScaledW - playerOuterRadScaled;
                }
                if (batTopCenterX - playerOuterRadScaled < edgeLocScaledW) {
                    batTopCenterX = edgeLocScaledW + playerOuterRadScaled;
                }

            }


            // Each bat is drawn as a blurred halo at 5/4 of the outer radius, then the outer and
            // middle discs, then the strings bitmap and the player image centred on it.
            paint.setStyle(Paint.Style.FILL);                 //go to special fill for drawing circles

            coordX = (int) batTopCenterX;
            coordY = (int) batTopCenterY;
            getcoords();
            paintBlur.setColor(dataColors[theme * colorsNo + playerTopBlurColor]);
            canvas.drawCircle(coordX, coordY, playerOuterRadScaled * 5 / 4, paintBlur);
            paint.setColor(dataColors[theme * colorsNo + playerTopOuterColor]);
            canvas.drawCircle(coordX, coordY, playerOuterRadScaled, paint);
            paint.setColor(dataColors[theme * colorsNo + playerTopMiddleColor]);
            canvas.drawCircle(coordX, coordY, playerMiddleRadScaled, paint);
            canvas.drawBitmap(stringBitmap, coordX - playerWidth / 2, coordY - playerHeight / 2, null);
            canvas.drawBitmap(topBitmap, coordX - playerWidth / 2, coordY - playerHeight / 2, null);

            coordX = (int) batBottomCenterX;
            coordY = (int) batBottomCenterY;
            getcoords();
            paintBlur.setColor(dataColors[theme * colorsNo + playerBottomBlurColor]);
            canvas.drawCircle(coordX, coordY, playerOuterRadScaled * 5 / 4, paintBlur);
            paint.setColor(dataColors[theme * colorsNo + playerBottomOuterColor]);
            canvas.drawCircle(coordX, coordY, playerOuterRadScaled, paint);
            paint.setColor(dataColors[theme * colorsNo + playerBottomMiddleColor]);
            canvas.drawCircle(coordX, coordY, playerMiddleRadScaled, paint);
            canvas.drawBitmap(stringBitmap, coordX - playerWidth / 2, coordY - playerHeight / 2, null);
            canvas.drawBitmap(bottomBitmap, coordX - playerWidth / 2, coordY - playerHeight / 2, null);

            // Game logic runs only while running; paused frames just redraw the frozen state.
            if (paused == 0) {
                if (gameEnded <= 0) {                    // PROCESS MAIN PLAY
                    // Between rallies the ball is parked off-screen at x = -screenW and both bats
                    // go home. After startDelay from the point, either a new rally is served or,
                    // if time is up, the result is recorded.
                    if (gameEnded == 0) {                 //reset ball position, remove ball
                        ballGoX = -screenW;
                        batTopCenterX = batTopStartX = batTopGoX = screenW2;
                        batTopCenterY = batTopStartY = batTopGoY = playerOuterRadScaled + edgeLocScaledH;
                        batBottomCenterX = batBottomStartX = batBottomGoX = screenW2;
                        batBottomCenterY = batBottomStartY = batBottomGoY = screenH - playerOuterRadScaled - edgeLocScaledH;

                        if (currentTime > ballTime + startDelay) {                      //delay replay for a second

                            // Serve: the aim point is random within half the goal width of centre,
                            // e.g. (720 + 2 x 144 x 0.25) / 2 = 396 for a random 0.75. The ball
                            // rests 3 outer radii from a random end with no velocity, so it moves
                            // only when a bat sweeps through it.
                            if (players == 3 || currentTime <= gameEndTime) {        //start a new rally
                                gameEnded = -1;
                                ballTime = currentTime;
                                doubleTime = ballTime;
                                hitFlag = 0;
                                gamePlaying = 1;
                                goalOffset = (screenW + 2 * goalWidthScaled * (float) (Math.random() - 0.5)) / 2;
                                if (Math.random() < 0.5) {
                                    ballGoY = playerOuterRadScaled * 3 + edgeLocScaledH;
                                    if (players == 0 || players == 3) {
                                        batTopGoX = screenW2 + goalOffset;
                                    }
                                } else {
                                    ballGoY = screenH - playerOuterRadScaled * 3 - edgeLocScaledH;
                                    if (players == 1 || players == 3) {
                                        batBottomGoX = screenW2 + goalOffset;
                                    }
                                }
                                ballGoX = screenW2;
                                ballStartX = ballGoX;
                                ballStartY = ballGoY;
                                ballVelX = 0;
                                ballVelY = 0;
                                coordX = (int) ballGoX;
                                coordY = (int) ballGoY;
                                getcoords();
                                paint.setAntiAlias(true);
                                paint.setColor(dataColors[theme * colorsNo + ballColor]);
                                canvas.drawCircle(coordX, coordY, ballRadScaled, paint);
                            } else {
                                // Time is up: the higher score gives 1 (top) or 2 (bottom), equal
                                // scores give 3, and the code is stored as GameOver for the
                                // feedback step below.
                                if (scoreTop == scoreBottom) {
                                    gameEnded = 3;
                                } else if (scoreTop > scoreBottom) {
                                    gameEnded = 1;
                                } else {
                                    gameEnded = 2;
                                }
                                SharedPreferences.Editor editor = gGameSettings.edit();     //ran out of time
                                editor.putInt("GameOver", gameEnded);
                                editor.commit();
                            }
                        }
                    } else {
                        // Advances the ball along its velocity for the ms elapsed since the last
                        // frame.
                        ballGoX = (currentTime - ballTime) * ballVelX + ballStartX;     //make ball move this timeframe path
                        ballGoY = (currentTime - ballTime) * ballVelY + ballStartY;

                        if (currentTime == ballTime) ballTime--;           //protect against future divide by zero

                        // A ball past the bottom end scores for the top player, and one past the
                        // top end for the bottom. In the first-to-N modes, the 11th or 21st point
                        // zeroes gameEndTime so the next serve check ends the match, e.g. scoreTop
                        // going from 10 to 11 passes > 10.
                        if (ballGoY > screenH) {         //goal scored top, ball reset since scoring
                            gameEnded = 0;
                            ballTime = currentTime;
                            scoreTop++;
                            if (scoreTop > 10 && gameDuration == 6000000000000L) gameEndTime = 0;
                            if (scoreTop > 20 && gameDuration == 12000000000000L) gameEndTime = 0;
                            soundgoal();
                        }
                        if (ballGoY < 0) {              //goal scored bottom, ball reset
                            gameEnded = 0;
                            ballTime = currentTime;
                            scoreBottom++;
                            if (scoreBottom > 10 && gameDuration == 6000000000000L) gameEndTime = 0;
                            if (scoreBottom > 20 && gameDuration == 12000000000000L) gameEndTime = 0;
                            soundgoal();
                        }

                        // Side-wall bounce: the ball is put back 1 px inside the band, its X
                        // velocity is reversed, and both components drop to 70%.
                        if (ballGoX + ballRadScaled >= screenW - edgeLocScaledW) {    //hits right -side wall
                            ballGoX = screenW - edgeLocScaledW - ballRadScaled - 1;
                            ballVelX = -ballVelX * decelHit;
                            ballVelY = ballVelY * decelHit;
                            soundwall();
                            if (ballVelX + ballVelY < velMinScaled) {   //ball not going fast enough, speed up a bit
                                ballVelX = 1.2f * ballVelX;
                                ballVelY = 1.2f * ballVelY;
                            }
                        }
                        if (ballGoX - ballRadScaled <= edgeLocScaledW) {               //hits left-side wall
                            ballGoX = edgeLocScaledW + ballRadScaled + 1;
                            ballVelX = -ballVelX * decelHit;
                            ballVelY = ballVelY * decelHit;
                            soundwall();
                            if (ballVelX + ballVelY < velMinScaled) {  //ball not going fast enough, speed up a bit
                                ballVelX = 1.2f * ballVelX;
                                ballVelY = 1.2f * ballVelY;
                            }
                        }

                        // Top bat hit test: the ball crossed the bat's line this frame, having
                        // been below the bat's old centre and now at or above its new one. scale
                        // is the fraction of the frame at the crossing and gives both X positions
                        // at that moment; a hit needs them within the outer radius.
                        if (ballStartY > batTopStartY && ballGoY <= batTopCenterY) {  //hits bat
                            deltaX = ballStartY - batTopStartY;  //distance from last point ball was at, to end bat location
                            deltaY = -ballGoY + batTopCenterY;  //from dest of ball to end bat location
                            scale = deltaX / (deltaX + deltaY);
                            batHitX = (batTopCenterX - batTopStartX) * scale + batTopStartX;
                            ballHitX = (ballGoX - ballStartX) * scale + ballStartX;
                            if (ballHitX > batHitX - playerOuterRadScaled && ballHitX < batHitX + playerOuterRadScaled) {
                                ballGo2X = ballGoX;
                                // Reflects the overshoot past the crossing: a ball going from 200
                                // to 130 past a bat at 150 gives scale 50 / 70 and 200 - 70 x 0.43
                                // = 170, 20 px below the bat just as it ended 20 px above.
                                ballGo2Y = ballStartY + (ballGoY - ballStartY) * (2 * scale - 1);     //bounce back from the bat
                                soundplayer();             //play sound if touched by player

                                ballVel = (float) Math.sqrt(ballVelX * ballVelX + ballVelY * ballVelY);
                                // Only the bat's motion toward the net (down for the top bat) adds
                                // speed; motion away counts as 0.
                                batVelocity = (batTopCenterY - batTopStartY) / (currentTime - ballTime);   //bat velocity this timeframe, + is down
                                if (batVelocity < 0) {
                                    batVelocity = 0;
                                }
                                // Off-centre hits angle the ball: a hit half a radius right of the
                                // bat centre adds half the new |ballVelY| to the X velocity, plus
                                // spin from the bat's push.
                                spin = (ballHitX - batHitX) / playerOuterRadScaled * batVelocity;

                                ballVelY = -ballVelY + batVelocity;   //moving up gets faster
                                ballVelX = ballVelX + (ballHitX - batHitX) / playerOuterRadScaled * Math.abs(ballVelY) + spin;

                                ballVel = (float) Math.sqrt(ballVelX * ballVelX + ballVelY * ballVelY);
                                // The speed is capped at velMaxScaled with the direction kept.
                                if (ballVel > velMaxScaled) {
                                    ballVelX = ballVelX * velMaxScaled / ballVel;
                                    ballVelY = ballVelY * velMaxScaled / ballVel;
                                }

                                ballGoX = ballGo2X;    //object has bounced, send ball in new directions
                                ballGoY = ballGo2Y;
                                // hitFlag 1 stops the top AI chasing again until the ball reaches
                                // the bottom half or doubleDelay passes.
                                hitFlag = 1;
                                hitTime = currentTime;
                            }
                        }

                        // Mirror of the top hit test for the bottom bat, for a ball crossing its
                        // line downward.
                        if (ballStartY < batBottomStartY && ballGoY >= batBottomCenterY) {  //hits bat
                            deltaX = -ballStartY + batBottomStartY; //distance from last point ball was at, to end bat location
                            deltaY = ballGoY - batBottomCenterY;    //from dest of ball to end bat location
                            scale = deltaX / (deltaX + deltaY);
                            batHitX = (batBottomCenterX - batBottomStartX) * scale + batBottomStartX;
                            ballHitX = (ballGoX - ballStartX) * scale + ballStartX;
                            if (ballHitX > batHitX - playerOuterRadScaled && ballHitX < batHitX + playerOuterRadScaled) {
                                ballGo2X = ballGoX;
                                ballGo2Y = ballStartY + (ballGoY - ballStartY) * (2 * scale - 1);     //bounce back from the bat
                                soundplayer();             //play sound if touched by player

                                ballVel = (float) Math.sqrt(ballVelX * ballVelX + ballVelY * ballVelY);
                                batVelocity = (batBottomCenterY - batBottomStartY) / (currentTime - ballTime);   //bat velocity this timeframe, + is down
                                // For the bottom bat only upward motion counts, so batVelocity is
                                // 0 or negative and spin's sign is flipped to match the top bat.
                                if (batVelocity > 0) {
                                    batVelocity = 0;
                                }
                                spin = -(ballHitX - batHitX) / playerOuterRadScaled * batVelocity;

                                ballVelY = -ballVelY + batVelocity;   //moving up gets faster
                                ballVelX = ballVelX + (ballHitX - batHitX) / playerOuterRadScaled * Math.abs(ballVelY) + spin;

                                ballVel = (float) Math.sqrt(ballVelX * ballVelX + ballVelY * ballVelY);
                                if (ballVel > velMaxScaled) {  //limit ball speed
                                    ballVelX = ballVelX * velMaxScaled / ballVel;
                                    ballVelY = ballVelY * velMaxScaled / ballVel;
                                }
                                ballGoX = ballGo2X;    //object has bounced, send ball in new directions
                                ballGoY = ballGo2Y;
                                hitFlag = 2;
                                hitTime = currentTime;
                            }
                        }
                        // The next frame measures its elapsed time from here.
                        ballTime = currentTime;
                    }
                } else {
                    // After the match ends, the ball stays off-screen.
                    ballGoX = -screenW;
                }
                // This frame's positions become the next frame's start points for hit tests and
                // speed caps.
                ballStartX = ballGoX;           //last location, replace last ball location with current
                ballStartY = ballGoY;
                batTopStartX = batTopCenterX;
                batBottomStartX = batBottomCenterX;   //last location, replace last bat position with current
                batTopStartY = batTopCenterY;
                batBottomStartY = batBottomCenterY;

            }

            // The ball is drawn as a blurred glow at 7/4 of its radius, a solid disc, then the
            // ball image centred by its width.
            coordX = (int) ballGoX;
            coordY = (int) ballGoY;
            getcoords();
            paint.setAntiAlias(true);

            paintBlur.setColor(dataColors[theme * colorsNo + ballBlurColor]);
            canvas.drawCircle(coordX, coordY, ballRadScaled * 7 / 4, paintBlur);
            paint.setColor(dataColors[theme * colorsNo + ballColor]);
            canvas.drawCircle(coordX, coordY, ballRadScaled, paint);
            canvas.drawBitmap(ballBitmap, coordX - ballDia / 2, coordY - ballDia / 2, null);

            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // Text size is a tenth of the game width.
            paint.setTextSize(screenW / 10);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.LEFT);

//draw score
            paint.setColor(dataColors[theme * colorsNo + scoreColor]);

            paint.setTextAlign(Paint.Align.RIGHT);
            // In landscape, screenH2 is the real screen's horizontal centre and screenW / 8 is 1/8
            // of the way down, so the two scores sit either side of centre, padded with spaces. In
            // portrait they are right-aligned at 3/8 and 5/8 of the height.
            if (landscape == 1) {
                canvas.drawText(Integer.toString(scoreTop) + "      ", screenH2, screenW / 8, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText("      " + Integer.toString(scoreBottom), screenH2, screenW / 8, paint);
            } else {
                canvas.drawText(Integer.toString(scoreTop) + "  ", screenW, screenH * 3 / 8, paint);
                canvas.drawText(Integer.toString(scoreBottom) + "  ", screenW, screenH * 5 / 8, paint);
            }

            // When time runs out mid-rally, the rally is stopped by moving from -1 to 0, so the
            // serve branch records the result after startDelay.
            if (players != 3 && currentTime > gameEndTime) {
                if (gameEnded == -1) {
                    gameEnded = 0;
                }
                // Four copies offset by 3 px in fieldColor give the text an outline before the main
                // copy is drawn in scoreColor.
                paint.setColor(dataColors[theme * colorsNo + fieldColor]);    //draw Game Over with an outline
                paint.setTextAlign(Paint.Align.CENTER);
                coordX = screenW / 2;
                coordY = screenH / 2;
                getcoords();
                canvas.drawText(getResources().getString(R.string.game_over), coordX - 3, coordY - 3, paint);
                canvas.drawText(getResources().getString(R.string.game_over), coordX - 3, coordY + 3, paint);
                canvas.drawText(getResources().getString(R.string.game_over), coordX + 3, coordY - 3, paint);
                canvas.drawText(getResources().getString(R.string.game_over), coordX + 3, coordY + 3, paint);
                paint.setColor(dataColors[theme * colorsNo + scoreColor]);
                canvas.drawText(getResources().getString(R.string.game_over), coordX, coordY, paint);
            }

            // Offsets 192 and 156 are the three quads of the landscape and portrait pause signs.
            if (paused == 1) {                      //draw paused sign in center of screen
                if (landscape == 1) {
                    drawStart = 192;
                    drawNo = 3;
                    drawquads();
                } else {
                    drawStart = 156;
                    drawNo = 3;
                    drawquads();
                }
            }
            if (paused == 2) {                 //half way through delayed start of game resume

            }

            // Runs once per finished match: it reads the stored result, builds the message,
            // updates statistics or the tournament level, and sets state 4, which also skips the
            // invalidate below so animation stops.
            if (gameEnded > 0 && gameEnded < 4) {   //game finished: work out and save feedback
                gGameSettings = getSharedPreferences("GamePrefs", MODE_PRIVATE);
                gameResult = gGameSettings.getInt("GameOver", 0);
                difficulty = gGameSettings.getInt("Difficulty", 0);
                hLevel = gGameSettings.getInt("HLevel", 0);

                winYou = 0;
                winI = 0;
                Log.d("jalvavio", "result = " + gameResult);
                // Result 1 is a top win. With players 1 the top bat is the human's, with 0 it is
                // the AI's; two-player games name the winning side instead.
                if (gameResult == 1) {
                    if (players >= 2) {
                        feedback = getResources().getString(R.string.winner_left_top);
                    } else {
                        if (players == 1) {
                            feedback = getResources().getString(R.string.you_win);
                            winYou++;
                        } else {
                            feedback = getResources().getString(R.string.i_win);
                            winI++;
                        }
                    }
                } else {
                    if (gameResult == 2) {
                        if (players >= 2) {
                            feedback = getResources().getString(R.string.winner_right_bottom);
                        } else {
                            if (players == 0) {
                                feedback = getResources().getString(R.string.you_win);
                                winYou++;
                            } else {
                                feedback = getResources().getString(R.string.i_win);
                                winI++;
                            }
                        }
                    } else if (gameResult == 3) {
                        feedback = getResources().getString(R.string.draw);
                    } else {
                        feedback = "";
                    }
                }
                Log.d("jalvavio", "" + feedback);

                // Outside tournaments, one-player results add to stored win counts for
                // difficulties 0..2, and the human's share is appended. E.g. 3 human wins and 1 AI
                // win give 3 x 100 / 4 = 75%.
                if (level == 0) {
                    if (players < 2) {
                        feedback = feedback + getResources().getString(R.string.you_win2);
                        if (difficulty == 0) {
                            winI = winI + gGameSettings.getInt("AWinEasy", 0);
                            winYou = winYou + gGameSettings.getInt("YWinEasy", 0);
                            SharedPreferences.Editor editor = gGameSettings.edit();
                            editor.putInt("AWinEasy", winI);
                            editor.putInt("YWinEasy", winYou);
                            editor.commit();
                        } else {
                            if (difficulty == 1) {
                                winI = winI + gGameSettings.getInt("AWinMedium", 0);
                                winYou = winYou + gGameSettings.getInt("YWinMedium", 0);
                                SharedPreferences.Editor editor = gGameSettings.edit();
                                editor.putInt("AWinMedium", winI);
                                editor.putInt("YWinMedium", winYou);
                                editor.commit();
                            } else {
                                if (difficulty == 2) {
                                    winI = winI + gGameSettings.getInt("AWinHard", 0);
                                    winYou = winYou + gGameSettings.getInt("YWinHard", 0);
                                    SharedPreferences.Editor editor = gGameSettings.edit();
                                    editor.putInt("AWinHard", winI);
                                    editor.putInt("YWinHard", winYou);
                                    editor.commit();
                                }
                            }
                        }

                        // With no wins counted, 0% is shown instead of dividing by zero.
                        if (winYou + winI == 0) {
                            feedback = feedback + " " + 0 + "%";
                        } else {
                            feedback = feedback + " " + (winYou * 100 / (winYou + winI)) + "%";
                        }
                        Log.d("jalvavio", "" + feedback);
                        SharedPreferences.Editor editor = gGameSettings.edit();
                        editor.putString("Feedback", feedback);
                        editor.commit();
                    }
                } else {
                    // Tournament: an AI win restarts at level 1, a human win moves up one, and a
                    // draw keeps the level. hLevel keeps the best level reached, e.g. a win at
                    // level 3 with hLevel 3 stores level 4 and hLevel 4.
                    if (level > hLevel) {
                        hLevel = level;
                    }
                    if (winI == 1) {
                        level = 1;
                    } else {
                        if (winYou == 1) {
                            level++;
                        }
                        if (level > hLevel) {
                            hLevel = level;
                        }

                        feedback = feedback + " " + getResources().getString(R.string.feedback_t1) + " " + level;
                        feedback = feedback + getResources().getString(R.string.feedback_t2) + " " + hLevel;
                    }
                    SharedPreferences.Editor editor = gGameSettings.edit();
                    editor.putInt("Level", level);
                    editor.putInt("HLevel", hLevel);
                    editor.commit();
                }

                // The text appears on the results panel, which a touch or a screen-off brings up.
                gameMessage.setText(feedback);
                gameEnded = 4;
            } else if (paused != 1) {
                invalidate();   //keep animating unless paused
            }
        }



        private void drawlines() {        //write a set of lines, using values from lines database
            for (index = 0; index < drawNo; index++) {
                // Record layout is x1, y1, x2, y2, width, colour, blur. The blur flag, the seventh
                // int, picks paintBlur and is read before drawStart moves.
                if (dataLines[drawStart + 6] == 0) {
                    drawPaint = paint;
                } else {
                    drawPaint = paintBlur;
                }
                // Grid values scale to the canvas, e.g. x 500 on a 720-wide canvas is 360. In
                // landscape the game-space x becomes the canvas y, so the portrait layout is
                // transposed.
                if (landscape == 1) {    //swap width and heights in landscape
                    temp2 = dataLines[drawStart++] * canvasW / 1000;
                    temp1 = dataLines[drawStart++] * canvasH / 1000;
                    temp4 = dataLines[drawStart++] * canvasW / 1000;
                    temp3 = dataLines[drawStart++] * canvasH / 1000;
                } else {
                    temp1 = dataLines[drawStart++] * canvasW / 1000;
                    temp2 = dataLines[drawStart++] * canvasH / 1000;
                    temp3 = dataLines[drawStart++] * canvasW / 1000;
                    temp4 = dataLines[drawStart++] * canvasH / 1000;
                }
                // Width is in thousandths of canvas width, using integer arithmetic, e.g. 16 on a
                // 720-wide canvas is 11 px.
                drawPaint.setStrokeWidth(canvasW * dataLines[drawStart++] / 1000);
                // The record's colour is an offset within the current theme's block.
                drawPaint.setColor(dataColors[theme * colorsNo + dataLines[drawStart++]]);
                drawPaint.setStyle(Paint.Style.STROKE);
                drawStart++;                                      //skip blur value, already used above
                path.reset();
                path.moveTo(temp1, temp2);
                path.lineTo(temp3, temp4);
                drawCanvas.drawPath(path, drawPaint);
            }
        }

        private void drawquads() {        //write a set of quads, using values from quads database
            for (index = 0; index < drawNo; index++) {
                if (dataQuads[drawStart + 11] == 0) {
                    drawPaint = paint;
                } else {
                    drawPaint = paintBlur;
                }
                // Fill flag 0 strokes the outline; any other value fills it.
                temp4 = dataQuads[drawStart + 8];
                if (temp4 == 0) {
                    drawPaint.setStyle(Paint.Style.STROKE);
                } else {
                    drawPaint.setStyle(Paint.Style.FILL);
                }
                drawPaint.setStrokeWidth(canvasW * dataQuads[drawStart + 9] / 1000);
                drawPaint.setColor(dataColors[theme * colorsNo + dataQuads[drawStart + 10]]);
                // The path starts at the fourth corner and then visits all four, ending where it
                // began, so the outline is closed.
                if (landscape == 1) {
                    temp2 = dataQuads[drawStart + 6] * canvasW / 1000;  //swap height, width for for landscape
                    temp1 = dataQuads[drawStart + 7] * canvasH / 1000;
                } else {
                    temp1 = dataQuads[drawStart + 6] * canvasW / 1000;
                    temp2 = dataQuads[drawStart + 7] * canvasH / 1000;
                }
                path.reset();
                path.moveTo(temp1, temp2);
                for (temp5 = 0; temp5 < 4; temp5++) {
                    if (landscape == 1) {    //swap height, width for for landscape
                        temp4 = dataQuads[drawStart++] * canvasW / 1000;
                        temp3 = dataQuads[drawStart++] * canvasH / 1000;
                    } else {
                        temp3 = dataQuads[drawStart++] * canvasW / 1000;
                        temp4 = dataQuads[drawStart++] * canvasH / 1000;
                    }
                    path.lineTo(temp3, temp4);
                }
                drawCanvas.drawPath(path, drawPaint);
                // Skips the fill, width, colour and blur ints after the eight coordinates, leaving
                // drawStart on the next record.
                drawStart += 4;                                      //skip fill, width, colour and blur values
            }
        }

        private void drawcircles() {        //write a set of circles, using values from circles database
            for (index = 0; index < drawNo; index++) {
                if (dataCircles[drawStart + 6] == 0) {
                    drawPaint = paint;
                } else {
                    drawPaint = paintBlur;
                }
                if (landscape == 1) {
                    temp2 = dataCircles[drawStart++] * canvasW / 1000;  //swap width and height for landscape
                    temp1 = dataCircles[drawStart++] * canvasH / 1000;
                } else {
                    temp1 = dataCircles[drawStart++] * canvasW / 1000;
                    temp2 = dataCircles[drawStart++] * canvasH / 1000;
                }
                // The radius scales by canvas width only, so circles stay round in either
                // orientation, e.g. 170 on 720 px is 122 px.
                temp3 = dataCircles[drawStart++] * canvasW / 1000;
                temp4 = dataCircles[drawStart++];
                if (temp4 == 0) {
                    drawPaint.setStyle(Paint.Style.STROKE);
                } else {
                    drawPaint.setStyle(Paint.Style.FILL);
                }
                drawPaint.setStrokeWidth(canvasW * dataCircles[drawStart++] / 1000);
                drawPaint.setColor(dataColors[theme * colorsNo + dataCircles[drawStart++]]);
                drawStart++;                                      //skip blur value, already used above
                drawCanvas.drawCircle(temp1, temp2, temp3, drawPaint);
            }
        }

        /**
         * Converts between game space and the screen by swapping coordX and coordY in landscape;
         * the swap is its own inverse, so the same call maps points and sizes both ways.
         */
        private void getcoords() {           //swap x and y values for landscape
            if (landscape == 1) {
                int temp = coordY;
                coordY = coordX;
                coordX = temp;
            }

        }

        /**
         * Setting the counter to 2 on every request means a sound requested on consecutive frames
         * plays only once; it can play again after a frame with no request.
         */
        private void soundwall() {
            if (soundLoaded > 0 && useSound == 0) {
                if (soundWallAct == 0) {                              //avoid echo of start of sound with delay
                    soundPool.play(soundWall, volume, volume, 1, 0, 1);
                }
                soundWallAct = 2;
            }
        }

        /**
         * Same cool-down as soundwall, for bat hits.
         */
        private void soundplayer() {
            if (soundLoaded > 0 && useSound == 0) {
                if (soundPlayerAct == 0) {                              //avoid echo of start of sound with delay
                    soundPool.play(soundPlayer, volume, volume, 1, 0, 1);
                }
                soundPlayerAct = 2;
            }
        }

        /**
         * Same cool-down as soundwall, for points scored.
         */
        private void soundgoal() {
            if (soundLoaded > 0 && useSound == 0) {
                if (soundGoalAct == 0) {                              //avoid echo of start of sound with delay
                    soundPool.play(soundGoal, volume, volume, 1, 0, 1);
                }
                soundGoalAct = 2;
            }
        }

    }

    /**
     * Screen-off acts like onPause and also shows the results panel if the match is over;
     * screen-on rebases the clock from the snapshot without changing paused, so play resumes only
     * after a tap on the net.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for screen off and screen on only, so any other action
            // leaves the state unchanged.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                //the screen is turned off
                Log.d("jalvavio", "screen off");
                if (gameEnded > 0) {
                    gameLayout.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.VISIBLE);
                }
                if (paused == 0) {
                    pausedTime = currentTime;
                    pausedBallTime = ballTime;
                    pausedGameEndTime = gameEndTime;
                    paused = 1;
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {     //screen on

                Log.d("jalvavio", "screen on");
                // The times are shifted by how long the screen was off, the same way onResume
                // shifts them.
                paused2Time = System.currentTimeMillis();
                currentTime = paused2Time;
                ballTime = pausedBallTime - pausedTime + currentTime;
                gameEndTime = pausedGameEndTime - pausedTime + currentTime;
            }
        }

    }


}
