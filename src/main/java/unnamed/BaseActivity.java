package unnamed;

import android.app.Activity;

/**
 * The Activity the app's screens build on; they use only Activity's own members through it.
 */
public class BaseActivity extends Activity {
}
