/*
 * Drives the app's self-update flow: checkUpdate stores the server's version model and shows
 * either a confirm dialog or a no-update toast. Confirming starts an APK download into a folder on
 * external storage. Progress, success and failure are mirrored to a download notification keyed by
 * the URL. The model must be set through checkUpdate before the dialog or download can use it.
 */
package com.dalvono.cma.picwall;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.dalvono.cma.CustomAlertDialog;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.download.core.DownLoadListener;
import com.dalvono.cma.download.core.DownLoadNotify;
import com.dalvono.cma.download.core.DownLoadUtil;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.DesktopSettings;
import com.dalvono.launcherin.R;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;

public class UpdateManager {
    private Context mContext;
    /**
     * Set by checkUpdate; both the dialog text and the download URL come from it.
     */
    CheckVersionModel checkVersionModel;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * isUpdate chooses between the dialog and a long no-update toast; the model is stored either
     * way.
     */
    public void checkUpdate(Boolean isUpdate, CheckVersionModel model) {
        this.checkVersionModel = model;
        if (isUpdate) {
            showNoticeDialog();
        } else {
            Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Skips the dialog when the context is a CmaActivity that is finishing or flagged destroyed,
     * since a dialog needs a live window. Any other context always gets the dialog.
     */
    private void showNoticeDialog() {
        if ((mContext instanceof CmaActivity)) {
            CmaActivity act = (CmaActivity) mContext;
            if (act.isFinishing() || act.destroy) {
                return;
            }
        }

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
        builder.setTitle(R.string.str_apk_update_title).setMessage(checkVersionModel.getDesc())
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Analytics events fire only when the dialog was opened from
                        // DesktopSettings.
                        if (mContext instanceof DesktopSettings) {
                            UmengUtils.UserEvent(mContext, "desktop_settings_update_ok");
                        }
                        downloadApk();
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mContext instanceof DesktopSettings) {
                            UmengUtils.UserEvent(mContext, "desktop_settings_update_cancel");
                        }
                    }
                }).setCenterVerticalMsg(true).show();
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // The checks run in order: external storage, network, target folder, then duplicate
        // download. Each failure shows a toast and stops before any notification is registered or
        // any download starts.
        if (!DownloadApkUtils.isExternalStorageEnable()) {
            Toast.makeText(mContext, R.string.SdCard_Notexisting, Toast.LENGTH_LONG).show();
            return;
        }

        if (!DownloadApkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.str_recommend_net_error, Toast.LENGTH_LONG).show();
            return;
        }

        File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + Constants.APK_EXTERNALSTORAGE_DIR);
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                Toast.makeText(mContext, R.string.SdCard_Notexisting, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // A download already running for the same URL is not started a second time.
        if (DownLoadUtil.isDownLoading(checkVersionModel.getDownloadUrl())) {
            Toast.makeText(mContext, R.string.str_download_loading, Toast.LENGTH_SHORT).show();
            return;
        }

        // 下载通知条信息
        DownLoadNotify.registerDownLoadNotify(mContext,
                FileUtil.getFileKey(checkVersionModel.getDownloadUrl()), R.string.application_name);
        UmengUtils.UserEvent(mContext, "desktop_settings_update_download_start");
        DownLoadUtil.downLoadFile(mContext, R.string.application_name, checkVersionModel.getDownloadUrl(),
                fileDir.toString(), new DownLoadListener<File>() {
                    // Callbacks carry the key of whichever download they belong to, so comparing
                    // with this key ignores events from other downloads.
                    String urlKey = FileUtil.getFileKey(checkVersionModel.getDownloadUrl());

                    @Override
                    public void onSuccess(File result, String key) {
                        super.onSuccess(result, key);
                        if (key.equals(urlKey)) {
                            UmengUtils.UserEvent(mContext, "desktop_settings_update_download_success");
                            // The finished file is renamed to the application name plus .apk in
                            // the same folder, and the notification is handed that renamed path.
                            File rename = new File(fileDir.toString(), mContext.getResources().getString(
                                    R.string.application_name)
                                    + ".apk");
                            result.renameTo(rename);
                            DownLoadNotify.notifySuccess(key, rename);
                        }
                    }

                    @Override
                    public void onDownLoading(long totalSize, long loadedSize, String key) {
                        // 更新下载通知进度
                        super.onDownLoading(totalSize, loadedSize, key);
                        if (key.equals(urlKey)) {
                            // The percentage is computed in long before the cast; for example,
                            // 512000 of 2048000 bytes gives 25.
                            DownLoadNotify.notifyProgress(key, (int) (loadedSize * 100 / totalSize));
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String key) {
                        super.onFailure(errorNo, key);
                        if (key.equals(urlKey)) {
                            UmengUtils.UserEvent(mContext, "desktop_settings_update_download_failue");
                            DownLoadNotify.notifyFailure(key);
                        }
                    }

                });
    }
}
