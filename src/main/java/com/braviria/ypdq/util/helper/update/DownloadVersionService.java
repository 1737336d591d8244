/*
 * Runs on the IntentService worker thread. It checks connectivity, posts a version query with
 * OkGo, and parses the JSON reply with Gson. When the server's version code is above the installed
 * one, it requests storage permission through the main activity. On grant, the version, download
 * URL, update info and force flag go to UpdateAppUtils. On a permanent denial, the user is offered
 * the permission settings page. The main activity instance from getMainInstance serves as the
 * request tag, the permission host and the update builder's context.
 */
package com.braviria.ypdq.util.helper.update;

import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.android.library.util.DialogUtil;
import com.android.library.util.permission.Permission;
import com.android.library.util.permission.PermissionUtil;
import com.android.library.util.permission.callback.Action;
import com.android.library.util.permission.callback.SettingService;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.braviria.ypdq.R;
import com.braviria.ypdq.bean.UpdateAppBean;
import com.braviria.ypdq.ui.activity.MainActivity;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.NetworkUtils;
import com.braviria.ypdq.util.helper.ToastUtils;

import java.util.List;

public class DownloadVersionService extends IntentService {
    /**
     * This is the only type that updateApp acts on, and checkAppVersion always passes it.
     */
    public static final int STATUS = 1;

    public DownloadVersionService() {
        super("DownloadVersionService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // With no connection, a toast is shown and no request is sent.
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.Companion.getInstance().showToast(getApplicationContext(), getString(R.string.no_intent));
            return;
        }
        // Read before the asynchronous request and kept final so the anonymous callback can
        // compare against the installed version code.
        final int appVersionCode = AppUtils.getAppVersionCode(DownloadVersionService.this);
        // The request is tagged with the main activity instance so OkGo can cancel it by that tag;
        // the reply is handled in onSuccess.
        OkGo.<String>post("https://update.example/api/index.php?m=version")
                .tag(MainActivity.Companion.getMainInstance())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A malformed body, a missing result or a non-numeric version, which makes
                        // parseInt throw, is caught and only logged, so no update is offered.
                        try {
                            UpdateAppBean updateAppBean = new Gson().fromJson(response.body(), UpdateAppBean.class);
                            UpdateAppBean.ResultBean result = updateAppBean.getResult();
                            int serverVersion = Integer.parseInt(result.getVersion());
                            // For example, server version 12 against installed 11 continues, while
                            // 11 or lower does nothing.
                            if (serverVersion > appVersionCode) {
                                String downloadAppUrl = result.getUrl();
                                String updateInfo = "";
                                boolean isForce = result.isIs_force();
                                checkAppVersion(serverVersion, downloadAppUrl, updateInfo, isForce);
                            }
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage());
                        }
                    }
                });
    }

    private void checkAppVersion(final int serverVersion, final String downloadAppUrl, final String updateInfo, final boolean isForce) {
        // the permission request and its dialog need an activity's window, not the service's context
        final MainActivity activity = MainActivity.Companion.getMainInstance();
        // Without a live main activity, the update check ends silently.
        if (activity == null) {
            return;
        }
        PermissionUtil.with(activity)
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        updateApp(STATUS, serverVersion, downloadAppUrl, updateInfo, isForce);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The settings dialog appears only for a permanent denial; an ordinary
                        // denial ends here without asking again.
                        if (PermissionUtil.hasAlwaysDeniedPermission(activity, permissions)) {
                            final SettingService settingService = PermissionUtil.permissionSetting(activity);
                            DialogUtil.showDialog(activity
                                    , getResources().getString(R.string.permission_access_fine_save_hint)
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The positive button opens the app's permission
                                            // settings, and the negative button cancels that
                                            // settings request.
                                            settingService.execute();
                                        }
                                    }
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            settingService.cancel();
                                        }
                                    });
                        }
                    }
                }).start();
    }


    private void updateApp(int type, int serverVersionCode, String apkPath, String updateInfo, boolean isForce) {
        // Any other type value is ignored.
        if (type == STATUS) {
            UpdateAppUtils.from(MainActivity.Companion.getMainInstance())
                    .serverVersionCode(serverVersionCode)
                    .apkPath(apkPath)
                    .updateInfo(updateInfo)
                    .isForce(isForce)
                    .update();
        }
    }

}
