/*
 * Each start replaces the ids, labels and urls lists and the pkg and current fields from the
 * intent extras, then posts an ongoing notification and puts the service in the foreground. The
 * first start also builds the overlay pill and adds it through WindowManager. Later starts reuse
 * that pill. When the overlay exists, the url at current is opened with BrowserLauncher and
 * updateBubbleText writes the title and subtitle from the same index. The touch and close
 * listeners both receive this service, so they share its fields.
 */
package in.jalvotro.budget_meal_planner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BooleanHolder;
import unnamed.BrowserLauncher;
import unnamed.BubbleTouchListener;
import unnamed.EmptyList;
import unnamed.FloatHolder;
import unnamed.ForegroundHelper;
import unnamed.IndexUtils;
import unnamed.IntHolder;
import unnamed.NotificationHelper;
import unnamed.StopClickListener;

/**
 * Foreground service that floats a bubble over other apps and steps through a
 * list of items, opening each item's link in turn.
 *
 * Receives parallel string lists via extras (ids, labels, urls) plus a
 * "package" and a "start" index. Stops itself when started without an intent
 * or when the overlay cannot be added.
 */
public final class BubbleService extends Service {

    /**
     * Used when the intent has no "start" extra.
     */
    public static final int DEFAULT_START = 0;

    public WindowManager wm;
    /**
     * Non-null only after wm.addView succeeded, so it also records whether the overlay is showing.
     */
    public LinearLayout bubble;
    public TextView title;
    public TextView sub;
    /**
     * Parallel lists read by position: only ids.size() is checked before labels and urls are
     * indexed, so both must be at least as long as ids.
     */
    public List ids;
    public List labels;
    public List urls;
    public String pkg;
    public int current;

    public BubbleService() {
        // The lists start out empty, so size checks work before the first start.
        EmptyList empty = EmptyList.INSTANCE;
        ids = empty;
        labels = empty;
        urls = empty;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there are no lists to show, so the service stops instead of running on
        // old state.
        if (intent == null) { stopSelf(); return START_NOT_STICKY; }

        // A missing extra becomes an empty list, which leads to the "All done" text and opens no
        // link.
        List<String> i = intent.getStringArrayListExtra("ids");
        ids = i != null ? i : new ArrayList<String>();
        List<String> l = intent.getStringArrayListExtra("labels");
        labels = l != null ? l : new ArrayList<String>();
        List<String> u = intent.getStringArrayListExtra("urls");
        urls = u != null ? u : new ArrayList<String>();
        pkg = intent.getStringExtra("package");

        // The index comes from IndexUtils.clampIndex, given the start extra and the id count;
        // later code still checks current < ids.size() before indexing.
        current = IndexUtils.clampIndex(
                intent.getIntExtra("start", DEFAULT_START), ids.size());

        NotificationManager nm = getSystemService(NotificationManager.class);
        // From API 26 a notification needs a channel, and the builder below uses the same
        // "ordering" id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.prepare();
            nm.createNotificationChannel(new NotificationChannel(
                    "ordering", "Ordering", NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping the notification opens MainActivity; SINGLE_TOP reuses an instance already on
        // top instead of stacking a new one.
        PendingIntent openApp = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE);
        Notification build = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, "ordering")
                : new Notification.Builder(this))
                .setSmallIcon(R.drawable.ic_stat_jalvotro)
                .setContentTitle("Ordering with Jalvotro")
                .setContentText("Tap the bubble after adding each item")
                .setContentIntent(openApp)
                .setOngoing(true)
                .build();
        // The service goes to the foreground on every start before the overlay can fail, because a
        // started foreground service must post its notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundHelper.start(this, build);
        } else {
            startForeground(1, build);
        }

        // The views and touch listener are built only once; later starts just update the fields
        // and the text.
        if (bubble == null) {
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            final int bg = Color.parseColor("#2F6B4F");

            final LinearLayout pill = new LinearLayout(this);
            pill.setOrientation(LinearLayout.HORIZONTAL);
            pill.setGravity(Gravity.CENTER_VERTICAL);
            pill.setPadding(dpToPx(16), dpToPx(10), dpToPx(8), dpToPx(10));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dpToPx(28));
            background.setColor(bg);
            background.setStroke(dpToPx(2), Color.parseColor("#E2A33B"));
            pill.setBackground(background);
            pill.setElevation(dpToPx(6));

            LinearLayout textBlock = new LinearLayout(this);
            textBlock.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(this);
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.getPaint().setFakeBoldText(true);
            sub = new TextView(this);
            sub.setTextColor(Color.parseColor("#E4EEE7"));
            sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textBlock.addView(title);
            textBlock.addView(sub);

            TextView close = new TextView(this);
            close.setText("✕");
            close.setContentDescription("Stop ordering");
            close.setTextColor(Color.WHITE);
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            close.setGravity(Gravity.CENTER);
            close.setPadding(dpToPx(12), dpToPx(8), dpToPx(8), dpToPx(8));

            close.setOnClickListener(new StopClickListener(this));

            pill.addView(textBlock);
            pill.addView(close);

            pill.setContentDescription("Next item");

            // TYPE_APPLICATION_OVERLAY is required from API 26 and TYPE_PHONE is used before that;
            // both need the draw-over-apps permission, and without it addView throws.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // With BOTTOM|END gravity, x and y are offsets from the end and bottom edges, so the
            // pill sits 12dp in from the side and 140dp above the bottom.
            lp.gravity = Gravity.BOTTOM | Gravity.END;
            lp.x = dpToPx(12);
            lp.y = dpToPx(140);

            final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
            // New holders for this pill, shared only with BubbleTouchListener together with lp, wm
            // and the slop in pixels.
            final FloatHolder downRawX = new FloatHolder();
            final FloatHolder downRawY = new FloatHolder();
            final IntHolder startX = new IntHolder();
            final IntHolder startY = new IntHolder();
            final BooleanHolder dragging = new BooleanHolder();

            // Touch handling for the text block.
            textBlock.setOnTouchListener(new BubbleTouchListener(
                    downRawX, downRawY, startX, lp, startY, dragging,
                    touchSlop, wm, pill, this));

            try {
                wm.addView(pill, lp);
                // Assigned only after addView succeeds, so a failure leaves bubble null.
                bubble = pill;
            } catch (RuntimeException e) {
                // The overlay could not be added.
                stopSelf();
            }
        }

        // Covers the failed addView case, so no link is opened after stopSelf.
        if (bubble == null) return START_NOT_STICKY;
        if (current < ids.size()) {
            // Open the current item's link.
            BrowserLauncher.openUrl(this, (String) urls.get(current), pkg);
        }
        // For example, with 3 ids and current 1, the title reads "Next item ›" and the subtitle
        // reads "Added <label>? · 2 of 3".
        updateBubbleText();
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        // removeView runs only for a pill that was added, and clearing bubble keeps a second call
        // from removing it again.
        if (bubble != null && wm != null) wm.removeView(bubble);
        bubble = null;
        super.onDestroy();
    }

    /**
     * The caller must ensure title and sub exist; onStartCommand calls this only after bubble is
     * set. When current is the last index the title is "Done ›", and when current is past the end
     * or the list is empty it shows the finished text.
     */
    public final void updateBubbleText() {
        if (current < ids.size()) {
            boolean last = (current == ids.size() - 1);
            title.setText(last ? "Done ›" : "Next item ›");
            sub.setText("Added " + labels.get(current) + "? · "
                    + (current + 1) + " of " + ids.size());
        } else {
            title.setText("All done ›");
            sub.setText("Back to Jalvotro");
        }
    }

    /**
     * applyDimension scales dp by the display density, and the cast truncates, so 10dp at density
     * 2.75 gives 27.5 and becomes 27.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
