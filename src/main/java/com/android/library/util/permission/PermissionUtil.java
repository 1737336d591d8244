/*
 * Checks a set of runtime permissions and reports the outcome through two callbacks. start()
 * collects the permissions not yet held. If none are missing, or the context is not a
 * FragmentActivity, it reports at once; otherwise it adds a RequestFragment that asks the system
 * for the missing ones and keeps a reference back to this request. When the answer arrives, the
 * fragment removes itself and re-checks every permission, so the callback reflects the current
 * state rather than the result array. The static helpers detect permissions denied with "don't ask
 * again" and open the app's settings screen.
 */
package com.android.library.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.android.library.util.permission.callback.Action;
import com.android.library.util.permission.callback.SettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission request: with(context).permission(..).onGranted(..).onDenied(..).start().
 * Permissions not yet held are asked for through a headless fragment of the activity
 * (ActivityCompat.requestPermissions); its onRequestPermissionsResult answers onGranted when all
 * are held, else onDenied with those still missing. Without an activity nothing can be asked.
 */
public class PermissionUtil {
    private static final int REQUEST_CODE = 0x51;

    private final Context mContext;
    private String[] mPermissions = new String[0];
    private Action mGranted;
    private Action mDenied;

    private PermissionUtil(Context context) {
        mContext = context;
    }

    public static PermissionUtil with(Context context) {
        return new PermissionUtil(context);
    }

    public PermissionUtil permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionUtil onGranted(Action granted) {
        mGranted = granted;
        return this;
    }

    public PermissionUtil onDenied(Action denied) {
        mDenied = denied;
        return this;
    }

    public void start() {
        List<String> denied = denied();
        // With no activity to host the fragment, missing permissions go straight to onDenied. For
        // example, a Service context with one ungranted permission gets onDenied with just that
        // one.
        if (denied.isEmpty() || !(mContext instanceof FragmentActivity)) {
            deliver(denied);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mRequest = this;
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .add(fragment, "PermissionUtil").commitNowAllowingStateLoss();
        fragment.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            // This check also serves as the re-check after the dialog. A name repeated in
            // mPermissions is listed twice.
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void deliver(List<String> denied) {
        if (denied.isEmpty()) {
            if (mGranted != null) {
                // Passes the full requested list, not only the permissions that were just asked
                // for.
                mGranted.onAction(Arrays.asList(mPermissions));
            }
        } else if (mDenied != null) {
            mDenied.onAction(denied);
        }
    }

    /**
     * True when one of the denied permissions may no longer be asked for ("不再询问").
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        // Without an Activity the rationale check cannot run, so the answer is false.
        if (!(context instanceof Activity)) {
            return false;
        }
        for (String permission : deniedPermissions) {
            // The rationale check is also false for a permission that was never asked for, so pass
            // only permissions that were just denied.
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static SettingService permissionSetting(final Context context) {
        return new SettingService() {
            @Override
            public void execute() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                // Starting an activity from a context that is not an activity needs a new task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void cancel() {
            }
        };
    }

    /**
     * Holds one request while the system asks the user; removes itself once answered.
     */
    public static class RequestFragment extends Fragment {
        PermissionUtil mRequest;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (getFragmentManager() != null) {
                // The fragment serves one request and is removed as soon as its answer comes.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (mRequest != null) {
                // Ignores permissions and grantResults and checks with the system again. A
                // permission granted or revoked in the meantime is therefore counted as it stands
                // now.
                mRequest.deliver(mRequest.denied());
            }
        }
    }
}
