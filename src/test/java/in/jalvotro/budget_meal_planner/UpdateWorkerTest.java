/*
 * Runs the update check through WorkManager against a local HTTP server that serves a version
 * manifest, and checks when it notifies, retries or stays quiet. Setup points the manifest_url
 * preference at that server and grants the notification permission. It also gives the active
 * network the internet and validated capabilities and installs a test WorkManager. Each test sets
 * the reply's status and body, then reads the request count, the posted notifications and the
 * notified preference.
 */
package in.jalvotro.budget_meal_planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdateWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("jalvotro_updates", 0);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Atomic because the handler runs on the server's own thread.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /**
     * Volatile because the server thread reads status and body, which the test thread writes.
     */
    private volatile int status = 200;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below to build the url;
        // backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/version.json", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, so the reply is framed right for non-ASCII text
            // too.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        prefs.edit().putString("manifest_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/version.json").commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The check waits for a network, which a device on line has validated.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        WorkManagerHost.start(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Builds a manifest with a version, a url and two notes; the first test expects the first note
     * as the notification text.
     */
    private static String manifest(String version, String url) {
        return "{\"version\": \"" + version + "\", \"url\": \"" + url + "\","
                + " \"notes\": [\"Weekly plans\", \"Fixes\"]}";
    }

    /** Runs the check once more through WorkManager and tells how it ended. */
    private WorkInfo runOnce() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(UpdateWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        // Drains the main looper so anything posted there during the run is done before the state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
    }

    /**
     * A retry leaves the work enqueued again after one attempt.
     */
    private static void assertRetried(WorkInfo info) {
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertEquals(1, info.getRunAttemptCount());
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void scheduledCheckNotifiesOncePerNewVersion() throws Exception {
        body = manifest("1.1", "https://get.test/mealbox-1.1.apk");
        // With the network constraints met, scheduling and draining the looper is enough for the
        // first check to run and post under id 7.
        UpdateHelper.scheduleUpdateCheck(app);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Mealbox 1.1 is out", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Weekly plans", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://get.test/mealbox-1.1.apk", view.getDataString());
        // The notified preference keeps the version already announced.
        assertEquals("1.1", prefs.getString("notified", null));

        notifications.cancelAll();
        // A second run fetches again, two requests in all, yet posts nothing for the same version.
        assertEquals(WorkInfo.State.SUCCEEDED, runOnce().getState());
        assertEquals(2, requests.get());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void noNotificationForAnEqualOrOlderVersionOrAPlainLink() throws Exception {
        // Version 1.0 equals the installed version name, 0.9.9 is older, and 2.0 is newer but
        // behind a plain http link; each run succeeds and none notifies.
        for (String manifest : new String[] {manifest("1.0", "https://get.test/a.apk"),
                manifest("0.9.9", "https://get.test/b.apk"), manifest("2.0", "http://get.test/c.apk")}) {
            body = manifest;
            assertEquals(WorkInfo.State.SUCCEEDED, runOnce().getState());
        }
        assertEquals(3, requests.get());
        assertTrue(posted().isEmpty());
        assertNull(prefs.getString("notified", null));
    }

    @Test
    public void failedRepliesWaitOrRetry() throws Exception {
        // A server error ends as success with nothing done, so WorkManager does not retry it.
        status = 500;
        body = manifest("2.0", "https://get.test/a.apk");
        assertEquals(WorkInfo.State.SUCCEEDED, runOnce().getState());

        status = 200;
        // A cut-off body and a manifest with no url both end in a retry.
        body = "{\"version\": ";
        assertRetried(runOnce());
        body = "{\"version\": \"2.0\"}";
        assertRetried(runOnce());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void turnedOffDoesNothingAndCancelsTheSchedule() throws Exception {
        body = manifest("2.0", "https://get.test/a.apk");
        // With on set to false, scheduling cancels the unique work, and a direct run succeeds
        // without sending any request.
        prefs.edit().putBoolean("on", false).commit();

        UpdateHelper.scheduleUpdateCheck(app);
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("update-check").get().isEmpty());
        assertEquals(WorkInfo.State.SUCCEEDED, runOnce().getState());
        assertEquals(0, requests.get());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void versionPartsKeepDigitsAndOverflowToZero() throws Exception {
        // 1.2b.x gives 1, then 2 from the digits of 2b, then 0 for x; in 1.3000000000 the second
        // part is past the int range and becomes 0.
        assertEquals(Arrays.asList(1, 2, 0), UpdateHelper.parseVersionParts("1.2b.x"));
        assertEquals(Arrays.asList(1, 0), UpdateHelper.parseVersionParts("1.3000000000"));
    }
}
