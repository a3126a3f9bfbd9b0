/*
 * Handles app updates: it parses dotted version strings into numbers, schedules a periodic
 * background check that a preference can switch off, and posts a notification that opens the
 * download link. The static methods share no state. Scheduling always uses the work name
 * update-check, and notifications always use the updates channel and id 7, so repeated calls reuse
 * the same work and the same notification slot.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import in.jalvotro.budget_meal_planner.R;
import in.jalvotro.budget_meal_planner.UpdateWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class UpdateHelper {

    /**
     * Splits on dots, keeps only the digits of each part and parses them, so 1.10b.x becomes [1,
     * 10, 0]; a part with no digits, or one too large for an int, becomes 0.
     */
    public static final ArrayList parseVersionParts(String version) throws IOException {
        List<String> parts = TextSplitter.split(version, ".");
        ArrayList arrayList = new ArrayList(parts.size());
        for (String part : parts) {
            StringBuilder sb = new StringBuilder();
            int length = part.length();
            for (int i = 0; i < length; i++) {
                char charAt = part.charAt(i);
                if (Character.isDigit(charAt)) {
                    sb.append(charAt);
                }
            }
            String digits = sb.toString();
            int digitsLength = digits.length();
            Integer num = null;
            // Parses like Kotlin's toIntOrNull(), accumulating the value as a negative number
            parse:
            if (digitsLength != 0) {
                char first = digits.charAt(0);
                int limit = -Integer.MAX_VALUE;
                int start = 0;
                boolean negative = false;
                if (first < '0') {
                    if (digitsLength == 1) {
                        break parse;
                    }
                    if (first == '+') {
                        start = 1;
                    } else if (first == '-') {
                        limit = Integer.MIN_VALUE;
                        start = 1;
                        negative = true;
                    } else {
                        break parse;
                    }
                }
                // Once the total falls below this bound, the bound is narrowed to limit / 10; a
                // total still below that would overflow when multiplied by 10, so parsing stops.
                int limitBeforeMultiply = Integer.MIN_VALUE / 36;
                int result = 0;
                for (int i = start; i < digitsLength; i++) {
                    int digit = Character.digit(digits.charAt(i), 10);
                    if (digit < 0) {
                        break parse;
                    }
                    if (result < limitBeforeMultiply) {
                        if (limitBeforeMultiply != Integer.MIN_VALUE / 36) {
                            break parse;
                        }
                        limitBeforeMultiply = limit / 10;
                        if (result < limitBeforeMultiply) {
                            break parse;
                        }
                    }
                    result *= 10;
                    // Rejects the digit if subtracting it would go past limit; for 12 the total
                    // runs 0, -1, -10, -12 and is then negated to 12.
                    if (result < limit + digit) {
                        break parse;
                    }
                    result -= digit;
                }
                num = Integer.valueOf(negative ? result : -result);
            }
            // A failed parse counts as 0, so every part still takes one slot in the list.
            arrayList.add(Integer.valueOf(num != null ? num.intValue() : 0));
        }
        return arrayList;
    }

    public static void scheduleUpdateCheck(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        // The switch defaults to on; turning it off cancels any scheduled check.
        if (!context.getSharedPreferences("jalvotro_updates", Context.MODE_PRIVATE).getBoolean("on", true)) {
            workManager.cancelUniqueWork("update-check");
            return;
        }
        // Runs every 12 hours, and only while a network connection is available.
        PeriodicWorkRequest build = new PeriodicWorkRequest.Builder(UpdateWorker.class, 12L, TimeUnit.HOURS).setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        // KEEP leaves an already enqueued check and its timing in place, so calling this at each
        // start does not reset the period.
        workManager.enqueueUniquePeriodicWork("update-check", ExistingPeriodicWorkPolicy.KEEP, build);
    }

    public static void showUpdateNotification(Context context, String versionName, String message, String downloadUrl) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.prepare();
            // Creating a channel that already exists leaves it unchanged, so this can run for
            // every notification.
            NotificationChannel notificationChannel = new NotificationChannel("updates", "New versions", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("When a new version of Mealbox is out");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // FLAG_UPDATE_CURRENT lets a later notice with request code 7 replace the link held by the
        // existing PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 7, new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (message == null) {
            message = "Tap to download the update.";
        }
        // Before Android O, builders take no channel id.
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "updates") : new Notification.Builder(context)).setSmallIcon(R.drawable.ic_notification);
        builder.setColor(0xFF2F6B4F);
        builder.setContentTitle("Mealbox " + versionName + " is out").setContentText(message);
        builder.setStyle(new Notification.BigTextStyle().bigText(message + "\nTap to download."));
        builder.setContentIntent(contentIntent).setAutoCancel(true);
        // The fixed id 7 makes a newer update notice replace an older one instead of stacking.
        notificationManager.notify(7, builder.build());
    }
}
