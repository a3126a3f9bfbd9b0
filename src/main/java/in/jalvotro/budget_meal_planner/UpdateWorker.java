/*
 * Checks run in order: the preference switch, then the notification permission, then an HTTP GET,
 * JSON parsing, and a comparison of at most three version parts. Paths that should wait for the
 * next scheduled run return success. Any exception returns retry. The "notified" preference holds
 * the last remote version that raised a notification and is written only after one is shown.
 */
package in.jalvotro.budget_meal_planner;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.Charsets;

import unnamed.Checks;
import unnamed.UpdateHelper;

/**
 * Version check. Fetches the remote version manifest and raises an update
 * notification when a newer version exists -- one notification per
 * remote version.
 *
 * The check can be turned off (SharedPreferences "jalvotro_updates", "on",
 * default true) and is skipped when notifications are not permitted.
 */
public final class UpdateWorker extends Worker {

    public UpdateWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        Context ctx = getApplicationContext();
        SharedPreferences prefs = ctx.getSharedPreferences("jalvotro_updates", Context.MODE_PRIVATE);
        // Disabled checks report success so WorkManager does not retry them.
        if (!prefs.getBoolean("on", true)) return Result.success();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
            return Result.success(); // notifications not permitted
        }

        try {
            // "manifest_url" in the same preferences points the check at another server.
            URL url = new URL(prefs.getString("manifest_url", "https://updates.example/version.json"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A timeout throws, reaches the outer catch and yields a retry.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            StringBuilder sb = new StringBuilder();
            try {
                // A non-200 reply returns success, not retry, so it waits for the next run.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    return Result.success();
                }
                try (BufferedReader r = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), Charsets.UTF_8))) {
                    char[] buf = new char[8192];
                    int n;
                    while ((n = r.read(buf)) >= 0) sb.append(buf, 0, n);
                }
            } catch (Throwable t) {
                // The connection is released on any failure before the error goes on to the outer
                // handler.
                conn.disconnect();
                throw t;
            }
            conn.disconnect();

            JSONObject json = new JSONObject(sb.toString());
            // getString throws when "version" or "url" is missing, which leads to a retry; notes
            // are optional and only the first one is used.
            String remote = json.getString("version");
            String link = json.getString("url");
            String note = null;
            JSONArray notes = json.optJSONArray("notes");
            if (notes != null && notes.length() > 0) note = notes.getString(0);

            String current = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).versionName;
            // A null versionName counts as "0", so any remote version with a positive part is
            // newer.
            if (current == null) current = "0";

            // Compare the first three numeric parts; missing parts count as 0.
            ArrayList remoteParts = UpdateHelper.parseVersionParts(remote);
            ArrayList currentParts = UpdateHelper.parseVersionParts(current);
            Integer zero = 0;
            boolean newer = false;
            // The first part that differs decides the result. If the parts parse to [1,4] and
            // [1,3,9], k=0 is equal and at k=1, 4>3 gives newer; parts after the third are
            // ignored.
            for (int k = 0; k < 3; k++) {
                int remotePart = ((Number) (k < remoteParts.size() ? remoteParts.get(k) : zero)).intValue();
                int currentPart = ((Number) (k < currentParts.size() ? currentParts.get(k) : zero)).intValue();
                if (remotePart == currentPart) continue;
                newer = remotePart > currentPart;
                break;
            }

            // A version already recorded in "notified" stays silent, and only an https link is
            // shown.
            if (newer
                    && !Checks.equal(prefs.getString("notified", null), remote)
                    && link.startsWith("https://")) {
                UpdateHelper.showUpdateNotification(ctx, remote, note, link);
                prefs.edit().putString("notified", remote).apply();
            }
        } catch (Exception e) {
            // Covers network, JSON and package-lookup failures.
            return Result.retry(); // network or parse failure: retry
        }
        return Result.success();
    }
}
