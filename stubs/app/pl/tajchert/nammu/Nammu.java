// Stand-in for the Nammu permission library (not the real library): asks through the platform and hands the answer to the callback.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Nammu {
    private static final int FIRST_REQUEST_CODE = 0x4e00;
    private static Context context;
    private static int nextRequestCode = FIRST_REQUEST_CODE;
    private static final Map<Integer, PermissionCallback> pending = new HashMap<>();

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permissions the app declares and holds. */
    public static ArrayList<String> getGrantedPermissions() {
        ArrayList<String> granted = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (checkPermission(permission)) granted.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return granted;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        askForPermission(activity, new String[]{permission}, callback);
    }

    /** Answers at once when every permission is held; otherwise the activity's onRequestPermissionsResult must pass the result on. */
    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        if (context == null) init(activity);
        boolean all = true;
        for (String permission : permissions) all &= checkPermission(permission);
        if (all) {
            callback.permissionGranted();
            return;
        }
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.remove(requestCode);
        // an interrupted request comes back with no results: neither granted nor refused
        if (callback == null || grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.permissionRefused();
                return;
            }
        }
        callback.permissionGranted();
    }
}
