/*
 * Passes the result of request code 41 to a one-shot PermissionCallback and then clears it, so it
 * can fire only once.
 */
package in.jalvotro.budget_meal_planner;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.PermissionCallback;
import unnamed.UpdateHelper;

public final class MainActivity extends BaseActivity {
  public static final int SETTING_DEFAULT = 0;

  public PermissionCallback permissionCallback;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UpdateHelper.scheduleUpdateCheck(this);
  }

  @Override
  public final void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 41 && permissionCallback != null) {
      // Reads the notification permission state again instead of using grantResults; below API 33
      // it counts as granted.
      boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
          || checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
              == PackageManager.PERMISSION_GRANTED;
      permissionCallback.onResult(granted);
      permissionCallback = null;
    }
  }
}
