/*
 * Drives the overlay service under Robolectric with a three-item list and checks what a start,
 * taps, a drag, the close button and odd starts leave behind. Each test builds the service from an
 * intent carrying ids, labels, urls, a package and a start index. Results are read through
 * shadows: the foreground notification, the overlay views, the next started activity and the done
 * set in shared preferences. Started activities queue in the shadow application, so tests drain
 * the launch a start makes before checking later ones.
 */
package in.jalvotro.budget_meal_planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BubbleServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Runs create and one start command with flags 0 and start id 1; the start index picks the
     * item opened first.
     */
    private ServiceController<BubbleService> start(int start) {
        Intent intent = new Intent(app, BubbleService.class)
                .putStringArrayListExtra("ids", list("a", "b", "c"))
                .putStringArrayListExtra("labels", list("Rice", "Milk", "Dal"))
                .putStringArrayListExtra("urls", list("https://shop.test/a", "https://shop.test/b", "https://shop.test/c"))
                .putExtra("package", "com.shop")
                .putExtra("start", start);
        return Robolectric.buildService(BubbleService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Down and event times are both now, x and y are view-local, and there is no meta state.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A down and an up at the same point with no move between, which the service should read as a
     * tap.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    /**
     * The views the service has added, as Robolectric's window manager shadow records them.
     */
    private static List<View> overlays(BubbleService service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.wm)).getViews();
    }

    /**
     * Taps and drags are sent to the title's parent block.
     */
    private static View textBlock(BubbleService service) {
        return (View) service.title.getParent();
    }

    /**
     * The launch must be flagged as a new task, since a service has no task of its own to start it
     * in.
     */
    private void assertOpened(String url) {
        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
        assertEquals("com.shop", opened.getPackage());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Null means nothing was ever marked, which the drag test and the start tests rely on.
     */
    private Set<String> done() {
        return app.getSharedPreferences("jalvotro_bubble", 0).getStringSet("done", null);
    }

    @Test
    public void startGoesForegroundAddsThePillAndOpensTheStartItem() {
        BubbleService service = start(1).get();

        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("ordering", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Exactly one overlay, the pill. Start index 1 opens the second url, and the sub line
        // counts from one, so it reads 2 of 3.
        assertEquals(Arrays.asList(service.bubble), overlays(service));
        assertOpened("https://shop.test/b");
        assertEquals("Next item ›", service.title.getText().toString());
        assertEquals("Added Milk? · 2 of 3", service.sub.getText().toString());
    }

    @Test
    public void tapsMarkEachItemDoneAndTheLastOpensTheApp() {
        BubbleService service = start(0).get();
        // Drops the launch the start made, so the first tap's launch comes next.
        shadowApp.getNextStartedActivity();

        tap(textBlock(service));
        assertEquals(Set.of("a"), done());
        assertOpened("https://shop.test/b");

        tap(textBlock(service));
        assertEquals(Set.of("a", "b"), done());
        assertOpened("https://shop.test/c");
        // On the last item the title turns to Done, and the service keeps running until that item
        // is tapped.
        assertEquals("Done ›", service.title.getText().toString());
        assertEquals("Added Dal? · 3 of 3", service.sub.getText().toString());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The last tap marks c, opens MainActivity as a new task and stops the service.
        tap(textBlock(service));
        assertEquals(Set.of("a", "b", "c"), done());
        Intent home = shadowApp.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dragPastTheSlopMovesThePillAndMarksNothing() {
        BubbleService service = start(0).get();
        shadowApp.getNextStartedActivity();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) service.bubble.getLayoutParams();
        int x = lp.x;
        int y = lp.y;
        int slop = ViewConfiguration.get(service).getScaledTouchSlop();

        touch(textBlock(service), MotionEvent.ACTION_DOWN, 100, 100);
        // A move of exactly the slop leaves the pill where it was.
        touch(textBlock(service), MotionEvent.ACTION_MOVE, 100 + slop, 100);
        assertEquals(x, lp.x);
        touch(textBlock(service), MotionEvent.ACTION_MOVE, 130 + slop, 90);
        touch(textBlock(service), MotionEvent.ACTION_UP, 130 + slop, 90);

        // The finger went from 100,100 to 130+slop,90 and the pill's x fell by 30+slop while its y
        // rose by 10. The pill moves opposite to the finger on both axes, and the whole move
        // counts once the drag starts, the first slop included.
        assertEquals(x - 30 - slop, lp.x);
        assertEquals(y + 10, lp.y);
        // A drag neither marks an item nor opens anything.
        assertNull(done());
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void closeStopsTheServiceAndDestroyRemovesThePill() {
        ServiceController<BubbleService> controller = start(0);
        BubbleService service = controller.get();
        ViewGroup pill = service.bubble;

        // The click on the pill's second child only asks the service to stop; the overlay goes
        // only once destroy runs.
        pill.getChildAt(1).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(overlays(service).isEmpty());
        // Destroy also drops the service's reference to the pill.
        assertNull(service.bubble);
    }

    @Test
    public void harmlessStarts() {
        // A null intent makes the service stop itself without adding a pill.
        BubbleService bare = Robolectric.buildService(BubbleService.class).create().get();
        bare.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(bare).isStoppedBySelf());
        assertNull(bare.bubble);

        // Start 7 is past the three items and is held at 3, the end, so the service shows the
        // all-done state and opens no url.
        BubbleService pastEnd = start(7).get();
        assertEquals(3, pastEnd.current);
        assertEquals("All done ›", pastEnd.title.getText().toString());
        assertEquals("Back to Jalvotro", pastEnd.sub.getText().toString());
        assertNull(shadowApp.getNextStartedActivity());

        // An intent with no lists reads as an empty list and also shows all done.
        BubbleService empty = Robolectric.buildService(BubbleService.class,
                new Intent(app, BubbleService.class)).create().startCommand(0, 1).get();
        assertEquals("All done ›", empty.title.getText().toString());
        assertNull(shadowApp.getNextStartedActivity());
    }
}
