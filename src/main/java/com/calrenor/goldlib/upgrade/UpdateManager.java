/*
 * Drives the user-facing upgrade flow after a version check. checkUpdate stores the model and
 * shows a confirmation dialog with its description. Confirming starts an APK download whose
 * progress, success and failure update a download notification. The dialog and download steps both
 * read the stored model, so checkUpdate must run first. Files go to a folder on external storage,
 * and the finished file is renamed to the app name plus ".apk".
 */
package com.calrenor.goldlib.upgrade;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.activity.MainTabActivity;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.core.DownLoadListener;
import com.calrenor.goldlib.core.DownLoadNotify;
import com.calrenor.goldlib.core.DownLoadUtil;
import com.calrenor.goldlib.core.DownloadApkUtils;
import com.calrenor.goldlib.dialog.CustomDialog;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;

public class UpdateManager {

    private Context mContext;

    /**
     * Set by checkUpdate and null until then; showNoticeDialog and downloadApk both read it.
     */
    CheckVersionModel checkVersionModel;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void checkUpdate(Boolean CheckUpdate,
            CheckVersionModel mCheckVersionModel) {
        checkVersionModel = mCheckVersionModel;
        // False shows only a "no update" toast and opens no dialog.
        if (CheckUpdate) {
            showNoticeDialog();
        } else {
            Toast.makeText(mContext, R.string.soft_update_no,
                    Toast.LENGTH_LONG).show();
        }
    }

    // 提示新版本的对话框
    private void showNoticeDialog() {
        // Skips the dialog when the hosting MainTabActivity is finishing, because showing a dialog
        // on a finishing activity can fail.
        if (mContext instanceof MainTabActivity) {
            MainTabActivity act = (MainTabActivity)mContext;
            boolean finish = act.isFinishing(); 
            if (finish) {
                return;
            }
        }

        CustomDialog mDialog = new CustomDialog(mContext);
        mDialog.setTitle(R.string.str_apk_update_title);
        mDialog.setMessage(checkVersionModel.getDesc());
        mDialog.setListener(new CustomDialog.DialogListener() {

            @Override
            public void onOkClick() {
                downloadApk();
            }

            @Override
            public void onCancelClick() {

            }

        });
        mDialog.show();
    }
    
    /**
     * Checks run in order and each stops with a toast: storage, network, target folder, then
     * whether the same URL is already downloading. The last check keeps a second tap from starting
     * a duplicate download.
     */
    private void downloadApk() {
        if (!DownloadApkUtils.isExternalStorageEnable()) {
            Toast.makeText(mContext, R.string.SdCard_Notexisting,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!DownloadApkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.httperror_network,
                    Toast.LENGTH_LONG).show();
            return;
        }
        final File dirs = new File(Environment.getExternalStorageDirectory()
                + File.separator + Constants.FILEPATH_ADVERT_APK);
        // A failed mkdirs is reported with the same missing-storage message.
        if (!dirs.exists() && !dirs.mkdirs()) {
            Toast.makeText(mContext, R.string.SdCard_Notexisting,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (DownLoadUtil.isDownLoading(checkVersionModel.getDownloadUrl())) {
            Toast.makeText(mContext, R.string.str_download_loading,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The notification is registered under the URL's file key, the same key the callbacks
        // compare against.
        DownLoadNotify.registerDownLoadNotify(mContext,
                FileUtil.getFileKey(checkVersionModel.getDownloadUrl()),
                R.string.eaarn_app_name);
        DownLoadUtil.downLoadFile(mContext, R.string.eaarn_app_name,
                checkVersionModel.getDownloadUrl(), dirs.toString(),
                new DownLoadListener<File>() {
                    // Callbacks can report other downloads, so each handler acts only when the key
                    // matches this URL's key.
                    String urlKey = FileUtil.getFileKey(checkVersionModel
                            .getDownloadUrl());

                    @Override
                    public void onDownLoading(long count, long current,
                            String key) {
                        super.onDownLoading(count, current, key);
                        if (key.equals(urlKey)) {
                            // Example: current 512 of count 2048 gives 512*100/2048 = 25.
                            // Multiplying before dividing keeps integer precision; a zero count
                            // would throw ArithmeticException.
                            DownLoadNotify.notifyProgress(key,
                                    (int) (current * 100 / count));
                        }
                    }

                    @Override
                    public void onSuccess(File f, String key) {
                        super.onSuccess(f, key);
                        if (key.equals(urlKey)) {
                            File toFile = new File(dirs.toString(),
                                    mContext.getResources().getString(
                                            R.string.eaarn_app_name)
                                            + ".apk");
                            // The rename result is not checked; the success notification points at
                            // the renamed path either way.
                            f.renameTo(toFile);
                            DownLoadNotify.notifySuccess(key, toFile);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String key) {
                        super.onFailure(errorNo, key);
                        if (key.equals(urlKey)) {
                            // Only failures for this URL update the notification.
                            DownLoadNotify.notifyFailure(key);
                        }
                    }
                });
    }
}
