package jalvavio.consult.tennishd;

import android.app.Activity;

/**
 * The base class of the game's screens. GameActivity uses only Activity's own members through it.
 */
public class CommonActivity extends Activity {
}
