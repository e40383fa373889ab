/*
 * Drives GameActivity under Robolectric and checks its fields, stored preferences, sounds, views
 * and drawn pixels. launch() writes settings into GamePrefs, sets the activity up, idles the main
 * looper and keeps the court view, which is the first child of gameLayout. After that, every
 * frame() draws the court into a bitmap, and each draw is what lets the game react to changes. The
 * other helpers change game state directly: they set the ball, set the scores, or move a clock
 * field into the past, and most of them then draw a frame. They all use game and court, so each
 * test must call launch() before any of them.
 */
package jalvavio.consult.tennishd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs GameActivity as the manifest starts it, with its settings put into GamePrefs first. The
 * game's clocks are real time, so a test moves a clock field back rather than wait.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    /**
     * Kept so tests can drive lifecycle steps such as pause, resume and destroy on the same
     * activity instance.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    /**
     * All drawing and all touch events in these tests go to this view, not to the activity.
     */
    private View court;

    /**
     * Settings are read from and results written to this file, so tests read it again after a game
     * ends.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
    }

    /** Writes the settings (name, value pairs) into GamePrefs, launches the game and draws its first frame. */
    private void launch(Object... settings) {
        SharedPreferences.Editor editor = prefs().edit();
        // Settings are taken as name and value pairs. An odd count throws on settings[i + 1], and
        // a value that is neither a String nor an Integer fails the cast. Keys are never cleared,
        // so a second launch in the same test still sees the values written by the first.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof String) {
                editor.putString((String) settings[i], (String) settings[i + 1]);
            } else {
                editor.putInt((String) settings[i], (Integer) settings[i + 1]);
            }
        }
        // commit() writes synchronously, so the values are stored before setup() creates the
        // activity that reads them.
        editor.commit();
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle call then runs anything those steps posted to the main looper.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        game = controller.get();
        // Taken after the looper has idled, so the court view is present and has been laid out.
        court = game.gameLayout.getChildAt(0);
        frame();
    }

    /**
     * The bitmap takes the court's current size. Bitmap.createBitmap throws on a zero width or
     * height, so this only works once the court has been laid out.
     */
    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(court.getWidth(), court.getHeight(), Bitmap.Config.ARGB_8888);
        court.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sends one touch event with a pointer at each (x, y) pair. */
    private void touch(int action, float... xy) {
        // The count is xy.length / 2, so a trailing unpaired value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids run 0 to count - 1, so each pointer's id equals its index in the event.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0, and there is no meta state, button state or edge
        // flag. The event goes straight to the court view.
        court.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Passes the delay after the last point, so the next frame starts a rally or ends the game. */
    private void afterDelay() {
        // Moving ballTime back by startDelay + 1 makes the time since the last point one
        // millisecond longer than startDelay, so the next frame counts the delay as over.
        game.ballTime -= GameActivity.startDelay + 1;
        frame();
    }

    /** Puts the ball at (x, y) with a velocity in px per ms, 20 ms before the next frame. */
    private void ball(float x, float y, float velX, float velY) {
        game.ballStartX = x;
        game.ballStartY = y;
        game.ballVelX = velX;
        game.ballVelY = velY;
        // With ballTime set 20 ms in the past, the next frame moves the ball about 20 times its
        // velocity. For example, velY = -1 from y = 2 takes it to about y = -18, past the top
        // baseline.
        game.ballTime = System.currentTimeMillis() - 20;
        frame();
    }

    /** Serves and sends the ball past the top (a point for the bottom) or the bottom baseline. */
    private void point(boolean forBottom) {
        afterDelay();
        // The serve starts 2 px inside a baseline at 1 px per ms, so the 20 ms step in ball()
        // carries it out on the first frame.
        ball(game.screenW2, forBottom ? 2 : game.screenH - 2, 0, forBottom ? -1 : 1);
    }

    /** Ends the game on time with the given score. */
    private void endGame(int top, int bottom) {
        game.scoreTop = top;
        game.scoreBottom = bottom;
        // A gameEndTime of 0 is already in the past, so after the delay the next frame ends the
        // game.
        game.gameEndTime = 0;
        afterDelay();
    }

    private boolean played(int sound) {
        // The shadow records raw resource ids, so this only sees sounds that were loaded from
        // R.raw.
        return shadowOf(game.soundPool).wasResourcePlayed(sound);
    }

    private String text(int id) {
        return game.getString(id);
    }

    /**
     * A colour passes when each RGB channel is within 8 of the expected value. Alpha is not
     * compared.
     */
    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 9
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 9
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9);
    }

    @Test
    public void startShowsTheCourtAndSetsUpTheGame() {
        // A stale Feedback value is stored first so the test can check that starting a game clears
        // it to an empty string.
        prefs().edit().putString("Feedback", "old").commit();
        launch("Volume", 2, "Duration", 3);
        assertEquals("", prefs().getString("Feedback", null));
        // Volume setting 2 gives 0.25, and Duration setting 3 gives two minutes. The end time
        // therefore lies more than 110 s ahead.
        assertEquals(0.25f, game.volume, 0);
        assertEquals(2 * 60 * 1000, game.gameDuration);
        assertTrue(game.gameEndTime > System.currentTimeMillis() + 110 * 1000);
        frame();
        assertEquals(0, game.scoreTop);
        assertEquals(0, game.scoreBottom);
        // Each bat starts one outer radius plus the edge offset from its own baseline, checked to
        // within half a pixel.
        assertEquals(game.playerOuterRadScaled + game.edgeLocScaledH, game.batTopCenterY, 0.5f);
        assertEquals(game.screenH - game.playerOuterRadScaled - game.edgeLocScaledH, game.batBottomCenterY, 0.5f);
        assertTrue(game.soundWall != game.soundPlayer && game.soundPlayer != game.soundGoal && game.soundGoal > 0);
        assertEquals(View.GONE, game.resultsLayout.getVisibility());
        assertTrue(game.findViewById(R.id.adView).getHeight() > 0);
        // The screen-off receiver is registered at start. resultsPanelPlayAgainAndMenu checks that
        // it is gone after destroy.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void courtBatsAndBallFollowThemeAndColours() {
        launch("Theme", 1, "ColourTop", 2, "ColourBottom", 3);
        assertColour(0xff007f00, frame().getPixel(game.screenW / 4, game.screenH / 5));
        assertColour(GameActivity.colourSet[2], game.topBitmap.getPixel(game.playerWidth / 2, game.playerHeight / 2));
        assertColour(GameActivity.colourSet[3], game.bottomBitmap.getPixel(game.playerWidth / 2, game.playerHeight / 2));
        assertColour(0xffffff00, game.ballBitmap.getPixel(game.ballDia / 2, game.ballDia / 2));
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void landscapeTurnsTheCourt() {
        launch("Theme", 0, "ColourTop", 2, "ColourBottom", 3);
        Bitmap screen = frame();
        // In landscape the game still keeps screenW as the short side, so screenW equals the
        // bitmap's height.
        assertEquals(1, game.landscape);
        assertEquals(screen.getHeight(), game.screenW);
        // The top player's band runs along the left half of the long side, the bottom's along the right.
        assertColour(GameActivity.colourSet[2], screen.getPixel(screen.getWidth() / 4, 1));
        assertColour(GameActivity.colourSet[3], screen.getPixel(screen.getWidth() * 3 / 4, 1));
        assertColour(0xffd2691e, game.ballBitmap.getPixel(game.ballDia / 2, game.ballDia / 2));
    }

    @Test
    public void playAgainstTheAi() {
        launch("Players", 0);
        afterDelay();
        // A gameEnded of -1 marks a rally in progress.
        assertEquals(-1, game.gameEnded);

        // The top AI follows a ball in its half, from where the last frame left it.
        ball(game.screenW / 4f, game.screenH / 4f, 0, -0.01f);
        frame();
        assertTrue(game.batTopGoX < game.screenW2);

        // A ball just above the bottom bat and moving down is hit back up.
        ball(game.batBottomCenterX, game.batBottomCenterY - 5, 0, 0.5f);
        assertTrue(game.ballVelY < 0);
        assertTrue(played(R.raw.snd_player));

        // The ball starts 2 px short of the right wall's contact point and moves right at 1 px per
        // ms. The 20 ms step would carry it 20 px, so it hits the wall and its horizontal velocity
        // turns negative.
        ball(game.screenW - game.edgeLocScaledW - game.ballRadScaled - 2, game.screenH2 + 40, 1, 0);
        assertTrue(game.ballVelX < 0);
        assertTrue(played(R.raw.snd_edge));

        // A touch in the bottom half steers the player's bat.
        touch(MotionEvent.ACTION_DOWN, 50, game.screenH - 60);
        assertEquals(50, game.batBottomGoX, 0);
        assertEquals(game.screenH - 60, game.batBottomGoY, 0);

        // Drawn before the point so the score strip can be compared before and after.
        Bitmap before = frame();
        ball(game.screenW2, game.screenH - 2, 0, 1);
        assertEquals(1, game.scoreTop);
        // A gameEnded of 0 follows a point, whereas -1 marks a rally in play.
        assertEquals(0, game.gameEnded);
        assertTrue(played(R.raw.snd_goal));
        // The strip is screenW / 10 high, ends at three eighths of the screen height and covers
        // the right half of the width. It changes when the top score goes from 0 to 1.
        int y = game.screenH * 3 / 8 - game.screenW / 10;
        Bitmap after = frame();
        assertFalse(Bitmap.createBitmap(before, game.screenW / 2, y, game.screenW / 2, game.screenW / 10)
                .sameAs(Bitmap.createBitmap(after, game.screenW / 2, y, game.screenW / 2, game.screenW / 10)));
    }

    @Test
    public void twoPlayersSteerTheirOwnHalves() {
        launch("Players", 2);
        afterDelay();
        // One move event with two pointers, one in each half, sets both bats' targets.
        touch(MotionEvent.ACTION_MOVE, 40, 50, game.screenW - 40, game.screenH - 50);
        assertEquals(40, game.batTopGoX, 0);
        assertEquals(50, game.batTopGoY, 0);
        assertEquals(game.screenW - 40, game.batBottomGoX, 0);
        assertEquals(game.screenH - 50, game.batBottomGoY, 0);
        frame();
        assertTrue(game.batTopCenterX < game.screenW2);
        assertTrue(game.batBottomCenterX > game.screenW2);
    }

    @Test
    public void aiAgainstAiPlaysOnPastTheEndTime() throws InterruptedException {
        launch("Players", 3);
        // The end time has passed, yet with Players 3 play goes on. The loop draws frames for up
        // to 5 s of real time until a bat hit sounds.
        game.gameEndTime = 0;
        afterDelay();
        long end = System.currentTimeMillis() + 5000;
        while (!played(R.raw.snd_player) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            frame();
        }
        assertTrue(played(R.raw.snd_player));
        assertEquals(-1, game.gameEnded);
        assertEquals(0, prefs().getInt("GameOver", 0));
    }

    @Test
    public void tapOnTheNetPausesAndResumes() throws InterruptedException {
        launch("Theme", 0);
        afterDelay();
        // A tap on the net line pauses the game and sets paused to 1. While paused, the centre
        // pixel shows the field colour and a pixel just left of centre shows the score colour.
        touch(MotionEvent.ACTION_DOWN, game.screenW / 4f, game.screenH2);
        assertEquals(1, game.paused);
        Bitmap screen = frame();
        assertEquals(game.dataColors[GameActivity.fieldColor], screen.getPixel(game.screenW / 2, game.screenH / 2));
        assertEquals(game.dataColors[GameActivity.scoreColor], screen.getPixel(game.screenW * 445 / 1000, game.screenH / 2));
        // Ball target and ball clock are read, then read again after 30 ms, to show that frames do
        // not move a paused ball.
        float ballY = game.ballGoY;
        long ballTime = game.ballTime;
        Thread.sleep(30);
        frame();
        assertEquals(ballY, game.ballGoY, 0);
        assertEquals(ballTime, game.ballTime);

        // A second tap sets paused to 2, which lasts until paused2Time is more than startDelay in
        // the past. Only then does the game return to 0.
        touch(MotionEvent.ACTION_DOWN, game.screenW / 4f, game.screenH2);
        assertEquals(2, game.paused);
        frame();
        assertEquals(2, game.paused);
        game.paused2Time -= GameActivity.startDelay + 1;
        frame();
        assertEquals(0, game.paused);
    }

    @Test
    public void pauseShiftsTheClocksByTheTimeAway() throws InterruptedException {
        launch("Duration", 2);
        afterDelay();
        frame();
        // The time left, measured against the game's own currentTime, stays the same across the 50
        // ms pause, so the end time moves forward by the time spent paused.
        long remaining = game.gameEndTime - game.currentTime;
        touch(MotionEvent.ACTION_DOWN, game.screenW / 4f, game.screenH2);
        Thread.sleep(50);
        touch(MotionEvent.ACTION_DOWN, game.screenW / 4f, game.screenH2);
        assertEquals(remaining, game.gameEndTime - game.currentTime);
        game.paused2Time -= GameActivity.startDelay + 1;
        frame();
        assertEquals(0, game.paused);
        assertEquals(remaining, game.gameEndTime - game.currentTime);

        // Screen off and on do the same, and so do onPause and onResume; play stays paused.
        remaining = game.gameEndTime - game.currentTime;
        // Screen off pauses the game. Screen on shifts the clocks but leaves paused at 1, and so
        // do onPause and onResume.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, game.paused);
        Thread.sleep(50);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(remaining, game.gameEndTime - game.currentTime);
        assertEquals(1, game.paused);
        Thread.sleep(50);
        controller.pause();
        controller.resume();
        assertEquals(remaining, game.gameEndTime - game.currentTime);
        assertEquals(1, game.paused);
    }

    @Test
    public void gameEndsOnPointsAndSavesTheResult() {
        launch("Players", 0, "Duration", 0);
        // Duration 0 plays to points. A bottom score of 10 plus this point makes 11, which ends
        // the game by setting gameEndTime to 0.
        game.scoreBottom = 10;
        point(true);
        assertEquals(11, game.scoreBottom);
        assertEquals(0, game.gameEndTime);
        // "Game Over" is drawn over the court once the time is up.
        Bitmap over = frame();
        // With the end time pushed far into the future, the Game Over drawing is absent, so this
        // frame differs from the one before.
        game.gameEndTime = Long.MAX_VALUE;
        assertFalse(over.sameAs(frame()));
        game.gameEndTime = 0;
        // After the delay the result is saved: GameOver is 2 and gameEnded is 4. This is one win
        // out of one game, so the rate shown is 100%, and YWinEasy is counted.
        afterDelay();
        assertEquals(2, prefs().getInt("GameOver", 0));
        assertEquals(4, game.gameEnded);
        String feedback = text(R.string.you_win) + text(R.string.you_win2) + " 100%";
        assertEquals(feedback, prefs().getString("Feedback", null));
        assertEquals(1, prefs().getInt("YWinEasy", 0));
        assertEquals(0, prefs().getInt("AWinEasy", 0));
    }

    @Test
    public void pointsRuleNeedsElevenOrTwentyOne() {
        launch("Duration", 0);
        // With Duration 0 a score of 10 does not end the game and 11 does. With Duration 1 a score
        // of 20 does not end it and 21 does.
        game.scoreTop = 9;
        point(false);
        assertNotEquals(0, game.gameEndTime);
        point(false);
        assertEquals(0, game.gameEndTime);

        launch("Duration", 1);
        game.scoreBottom = 19;
        point(true);
        assertNotEquals(0, game.gameEndTime);
        point(true);
        assertEquals(0, game.gameEndTime);

        // A timed game goes on past 11 points until its time runs out.
        launch("Duration", 4);
        game.scoreTop = 10;
        point(false);
        assertTrue(game.gameEndTime > System.currentTimeMillis() + 4 * 60 * 1000);
        afterDelay();
        assertEquals(-1, game.gameEnded);
    }

    @Test
    public void resultsPanelPlayAgainAndMenu() {
        launch("Players", 1, "Duration", 2);
        // Here the top leads 3 to 1, which is stored as GameOver 1 and worded as you_win.
        // resultTextAndWinShare shows the same Players setting worded as i_win when the bottom
        // leads.
        endGame(3, 1);
        assertEquals(1, prefs().getInt("GameOver", 0));
        // Any touch after the end shows the results panel in place of the game, with the stored
        // feedback text.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, game.resultsLayout.getVisibility());
        assertEquals(View.GONE, game.gameLayout.getVisibility());
        assertEquals(prefs().getString("Feedback", null),
                ((TextView) game.findViewById(R.id.textView_Feedback2)).getText().toString());
        assertTrue(prefs().getString("Feedback", "").startsWith(text(R.string.you_win)));

        // Play again stores GameOver 0, zeroes both scores and gameEnded, and sets a new end time.
        game.findViewById(R.id.Button_Play2).performClick();
        assertEquals(0, prefs().getInt("GameOver", -1));
        assertEquals(View.GONE, game.resultsLayout.getVisibility());
        assertEquals(View.VISIBLE, game.gameLayout.getVisibility());
        assertEquals(0, game.scoreTop + game.scoreBottom + game.gameEnded);
        assertTrue(game.gameEndTime > System.currentTimeMillis() + 50 * 1000);

        // Menu finishes the activity. Destroying it sends the ENDED broadcast and unregisters the
        // screen-off receiver.
        game.findViewById(R.id.Button_Menu2).performClick();
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "jalvavio.consult.tennishd.intent.action.ENDED".equals(intent.getAction())));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void resultTextAndWinShare() {
        // 3 of 7 games won against the AI at this difficulty is 42%.
        launch("Players", 0, "AWinEasy", 4, "YWinEasy", 2);
        // Adding this win to the stored counts makes 3 player wins in 7 games. 300 / 7 is 42.86,
        // and the text shows 42.
        endGame(0, 1);
        assertEquals(text(R.string.you_win) + text(R.string.you_win2) + " 42%", prefs().getString("Feedback", null));

        // Difficulty 1 counts under the Medium keys. The player has no Medium wins, so the rate is
        // 0%.
        launch("Players", 1, "Difficulty", 1);
        endGame(0, 2);
        assertEquals(text(R.string.i_win) + text(R.string.you_win2) + " 0%", prefs().getString("Feedback", null));
        assertEquals(1, prefs().getInt("AWinMedium", 0));

        launch("Players", 0, "Difficulty", 2, "YWinHard", 1);
        // A 2 to 2 draw stores GameOver 3 and the draw text. The rate of 100% comes from the
        // single stored YWinHard win, and AWinHard is left unchanged.
        endGame(2, 2);
        assertEquals(3, prefs().getInt("GameOver", 0));
        assertEquals(text(R.string.draw) + text(R.string.you_win2) + " 100%", prefs().getString("Feedback", null));
        assertEquals(0, prefs().getInt("AWinHard", 0));

        // Two players get the winning side and no tallies.
        launch("Players", 2);
        endGame(5, 4);
        assertEquals(text(R.string.winner_left_top), game.feedback);
        assertEquals("", prefs().getString("Feedback", null));
        launch("Players", 2);
        endGame(4, 5);
        assertEquals(text(R.string.winner_right_bottom), game.feedback);
        // YWinHard is still the 1 written by an earlier launch in this test, so the two-player
        // games did not change it.
        assertEquals(1, prefs().getInt("YWinHard", 0));
    }

    @Test
    public void tournamentWinMovesOneLevelUp() {
        // A Level setting overrides the Players and Duration settings. Level 2 gives difficulty 1,
        // no timed end and a theme from 0 to 3.
        launch("Level", 2, "HLevel", 2, "Players", 2, "Duration", 3);
        assertEquals(0, game.players);
        assertEquals(1, game.difficulty);
        assertEquals(6000000000000L, game.gameDuration);
        assertTrue(game.theme >= 0 && game.theme < 4);
        endGame(0, 1);
        // Winning at level 2 stores 3 as both Level and HLevel, and the next game is played at
        // difficulty 2.
        assertEquals(3, prefs().getInt("Level", 0));
        assertEquals(3, prefs().getInt("HLevel", 0));
        assertEquals(text(R.string.you_win) + " " + text(R.string.feedback_t1) + " 3" + text(R.string.feedback_t2) + " 3",
                game.feedback);
        game.findViewById(R.id.Button_Play2).performClick();
        assertEquals(2, game.difficulty);
    }

    @Test
    public void tournamentLossGoesBackToLevelOne() {
        launch("Level", 4, "HLevel", 6, "Players", 1);
        // A draw keeps Level at 4, while the loss that follows stores Level 1 and leaves HLevel at
        // 6.
        endGame(2, 2);
        assertEquals(4, prefs().getInt("Level", 0));
        game.findViewById(R.id.Button_Play2).performClick();
        frame();
        endGame(1, 3);
        assertEquals(1, prefs().getInt("Level", 0));
        assertEquals(6, prefs().getInt("HLevel", 0));

        // Past level 6 the difficulty stays at 5 and each game shrinks the bat.
        launch("Level", 8);
        assertEquals(5, game.difficulty);
        // At Level 8 the bat size for difficulty 5 is 0.8 × 0.99.
        assertEquals(0.8f * 0.99f, game.relBatSize[5], 1e-6f);
    }

    @Test
    public void initColoursReplacesTheMarkers() {
        // The chosen colours fill the edge entries of theme 0. Theme 2's blur entries hold masked
        // copies of them, and theme 3's edge entries hold other fixed values.
        launch("ColourTop", 3, "ColourBottom", 6);
        int orange = GameActivity.colourSet[3];
        int purple = GameActivity.colourSet[6];
        // Entries are found at theme × colorsNo plus the slot index. Slots without a marker keep
        // their baseColors value, as the theme 2 line colour shows.
        int[] colours = game.dataColors;
        int theme2 = 2 * GameActivity.colorsNo;
        int theme3 = 3 * GameActivity.colorsNo;
        assertEquals(orange, colours[GameActivity.edgeTopColor]);
        assertEquals(purple, colours[GameActivity.edgeBottomColor]);
        assertEquals(orange & 0xafffffff, colours[theme2 + GameActivity.edgeTopBlurColor]);
        assertEquals(purple & 0xafffffff, colours[theme2 + GameActivity.edgeBottomBlurColor]);
        assertEquals(0xff7f4000, colours[theme3 + GameActivity.edgeTopColor]);
        assertEquals(0xff4d187f, colours[theme3 + GameActivity.edgeBottomColor]);
        assertEquals(game.baseColors[theme2 + GameActivity.lineColor], colours[theme2 + GameActivity.lineColor]);

        // A stored top colour of 0 and 1 swap.
        launch("ColourTop", 0);
        assertEquals(GameActivity.colourSet[1], game.dataColors[GameActivity.edgeTopColor]);
        launch("ColourTop", 1);
        assertEquals(GameActivity.colourSet[0], game.dataColors[GameActivity.edgeTopColor]);
    }

    @Test
    public void unknownVolumeAndDurationFallBack() {
        // Unknown settings fall back to a volume of 0 and a one-minute game.
        launch("Volume", 9, "Duration", 9);
        assertEquals(0f, game.volume, 0);
        assertEquals(60 * 1000, game.gameDuration);
    }
}
