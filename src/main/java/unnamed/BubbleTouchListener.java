/*
 * Drives a floating bubble view: dragging it past the touch slop moves the window, and a tap marks
 * the service's current item done and opens the next one. Position and drag state live in holder
 * objects passed to the constructor, so they persist between separate touch events. ACTION_DOWN
 * must arrive first, because it records the start points that ACTION_MOVE measures from. Each tap
 * advances the service's current index, and once the index passes the last id the listener opens
 * the main activity and stops the service.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import in.jalvotro.budget_meal_planner.BubbleService;
import in.jalvotro.budget_meal_planner.MainActivity;

import java.util.HashSet;
import java.util.Set;

public final class BubbleTouchListener implements View.OnTouchListener {
    /**
     * Screen coordinates of the finger at ACTION_DOWN; every MOVE delta is measured from rawX and
     * rawY.
     */
    public final FloatHolder rawX;
    public final FloatHolder rawY;
    /**
     * Window position at ACTION_DOWN, so each MOVE sets an absolute position rather than adding up
     * small steps.
     */
    public final IntHolder origX;
    public final WindowManager.LayoutParams lp;
    public final IntHolder origY;
    /**
     * True once the finger has moved more than slop pixels on either axis since ACTION_DOWN; it
     * turns the following UP into a drag end instead of a tap.
     */
    public final BooleanHolder dragging;
    public final int slop;
    public final WindowManager wm;
    public final LinearLayout view;
    public final BubbleService service;

    public BubbleTouchListener(final FloatHolder rawX, final FloatHolder rawY, final IntHolder origX, final WindowManager.LayoutParams lp, final IntHolder origY, final BooleanHolder dragging, final int slop, final WindowManager wm, final LinearLayout view, final BubbleService service) {
        this.rawX = rawX;
        this.rawY = rawY;
        this.origX = origX;
        this.lp = lp;
        this.origY = origY;
        this.dragging = dragging;
        this.slop = slop;
        this.wm = wm;
        this.view = view;
        this.service = service;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                this.rawX.value = motionEvent.getRawX();
                this.rawY.value = motionEvent.getRawY();
                this.origX.value = this.lp.x;
                this.origY.value = this.lp.y;
                // Cleared on every press so that an earlier drag cannot suppress this gesture's
                // tap.
                this.dragging.value = false;
                return true;
            }

            // Arrow cases do not fall through, so releasing after a drag skips this block and just
            // returns true at the end.
            case MotionEvent.ACTION_UP -> {
                // A tap (not a drag) marks the current item done and moves to the next one
                if (!this.dragging.value) {
                    // Keeps a tap made after the list is exhausted from indexing past the end of
                    // ids.
                    if (this.service.current < this.service.ids.size()) {
                        final String key = (String) this.service.ids.get(this.service.current);
                        final SharedPreferences prefs = this.service.getSharedPreferences("jalvotro_bubble", Context.MODE_PRIVATE);
                        final Set stored = prefs.getStringSet("done", EmptyCollections.SET);
                        // Copies into a new set before adding, since the set returned by
                        // getStringSet must not be changed in place; a null result falls back to
                        // the empty set.
                        final HashSet done = new HashSet<>(stored != null ? stored : EmptyCollections.SET);
                        done.add(key);
                        prefs.edit().putStringSet("done", done).apply();
                        this.service.current++;
                    }

                    if (this.service.current < this.service.ids.size()) {
                        // Opens the URL at the new index: with three ids and current moving from 0
                        // to 1, this is the second URL.
                        BrowserLauncher.openUrl(this.service, (String) this.service.urls.get(this.service.current), this.service.pkg);
                        this.service.updateBubbleText();
                        return true;
                    }

                    // NEW_TASK is required to start an activity from a service context; SINGLE_TOP
                    // reuses an instance already on top.
                    this.service.startActivity(new Intent(this.service, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    this.service.stopSelf();
                }
            }

            case MotionEvent.ACTION_MOVE -> {
                float dx = motionEvent.getRawX() - this.rawX.value;
                float dy = motionEvent.getRawY() - this.rawY.value;
                if (!this.dragging.value) {
                    if (Math.abs(dx) > this.slop || Math.abs(dy) > this.slop) {
                        this.dragging.value = true;
                    }
                }

                if (this.dragging.value) {
                    // The position is the start position minus the finger delta: a drag 40 px
                    // right and 10 px down from lp.x 100 and lp.y 200 gives 60 and 190.
                    this.lp.x = (int) (this.origX.value - dx);
                    this.lp.y = (int) (this.origY.value - dy);
                    this.wm.updateViewLayout(this.view, this.lp);
                }
            }

            // Other actions, such as ACTION_CANCEL, are not consumed.
            default -> {
                return false;
            }
        }
        return true;
    }
}
