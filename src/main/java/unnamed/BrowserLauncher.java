package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserLauncher {
    private BrowserLauncher() {
    }

    /**
     * Views the url as a new task, since the caller may be a service, in the app pkg when one is
     * given.
     */
    public static void openUrl(Context context, String url, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (pkg != null && !pkg.isEmpty()) {
            intent.setPackage(pkg);
        }
        context.startActivity(intent);
    }
}
