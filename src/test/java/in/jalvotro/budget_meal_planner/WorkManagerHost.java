package in.jalvotro.budget_meal_planner;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

/**
 * Does under Robolectric the part that androidx.startup plays at app start on a device: gives the
 * app its WorkManager, here with executors that run in place and WorkManager's in-memory test
 * database, since its own database refuses the main thread. Robolectric keeps statics from test to
 * test, so each test hands in its own.
 */
final class WorkManagerHost {
    private WorkManagerHost() {
    }

    static void start(Context context) {
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run)
                .setTaskExecutor(Runnable::run)
                .build();
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }
}
