/*
 * Launches the main activity from the app's launch intent with a test WorkManager in place. It
 * then checks the app's package, the scheduled update check, and how permission results reach the
 * activity's callback. Before each test, a notification permission request goes out with code 41
 * and a callback that records every result it hears, in order.
 */
package in.jalvotro.budget_meal_planner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> heard = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void launch() {
        // Must come before the launch, which the first test expects to enqueue work.
        WorkManagerHost.start(app);
        activity = Robolectric.buildActivity(MainActivity.class, app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName())).setup().get();
        activity.permissionCallback = heard::add;
        activity.requestPermissions(NOTIFICATIONS, 41);
    }

    /** Delivers a permission result as Android does, the results saying granted whatever stands. */
    private void deliver(int requestCode) {
        // Since these results always say granted, a false the callback hears can only come from
        // the permission state the test sets.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, NOTIFICATIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {PackageManager.PERMISSION_GRANTED});
        // Goes through Activity's hidden dispatch method by reflection, the path the framework
        // takes to unpack these extras into onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void launchesWithTheAppsOwnManifestAndSchedulesTheUpdateCheck() throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals("in.jalvotro.budget_meal_planner", info.packageName);
        // Package and version name come from the app's own manifest.
        assertEquals("1.0", info.versionName);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("update-check").get();
        assertEquals(1, work.size());
        // Exactly one unique work named update-check, waiting to run.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void deniedPermissionIsHeardOnceAndOtherRequestsNotAtAll() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Code 40 was never requested, so nothing is heard. Two deliveries for 41 give a single
        // false, so the callback hears only once.
        deliver(40);
        assertEquals(List.of(), heard);
        deliver(41);
        deliver(41);
        assertEquals(List.of(false), heard);
    }

    @Test
    public void grantedPermissionIsHeard() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver(41);
        assertEquals(List.of(true), heard);
    }
}
