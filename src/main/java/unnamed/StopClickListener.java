package unnamed;

import android.view.View;

import in.jalvotro.budget_meal_planner.BubbleService;

/**
 * The bubble's close button: a click stops the service, whose onDestroy removes the bubble.
 */
public final class StopClickListener implements View.OnClickListener {
    public final BubbleService service;

    public StopClickListener(final BubbleService service) {
        this.service = service;
    }

    @Override
    public final void onClick(final View view) {
        this.service.stopSelf();
    }
}
