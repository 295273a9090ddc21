/*
 * Shows one dialog for a recommended app, chosen in onCreate from the launching Intent: with no
 * network it toasts and finishes, if an APK named after app_title already exists in the
 * external-storage APK directory it offers to install that file, and otherwise it offers to
 * download from the Intent's URI. onCreate copies the Intent extras into fields that the dialog
 * builders and click listeners read later, so those fields are filled before showDialog runs. The
 * buttons and dismiss listeners call finish, so the activity lasts only as long as its dialog. The
 * download dialog reports events through UmengUtils and DownloadApkUtils, using code "8" for
 * shown, "9" for accepted and "10" for cancelled.
 */
package com.dalvono.cma.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.CustomAlertDialog;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.picwall.Constants;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.Utilities;

import java.io.File;

/**
 * App recommend download dialog activity; offers to download the recommended app,
 * or to install it when the APK is already on external storage.
 */
public class RecommendDownloadActivity extends Activity {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private final static int DIALOG_DOWNLOAD = 1;
    private final static int DIALOG_INSTALL = 2;
    private final static int DIALOG_ERROR_SEARCH = 3;
    private CustomAlertDialog dialogDownload;
    /**
     * These have the same values as the DIALOG_ ids; onCreate passes INSTALL (2), which matches
     * DIALOG_INSTALL and so builds the install dialog.
     */
    private static final int DOWNLOAD = 1;
    private static final int INSTALL = 2;
    private static final int ERROR_SEARCH = 3;

    /**
     * Absolute path of the APK already on storage; set only in onCreate's install branch and read
     * by the install button.
     */
    private String filePath = null;
    String downloadUri = null;
    String app_title = null;
    String category = null;
    String desc = null;
    /**
     * onCreate overwrites this with the Intent value, falling back to 0 rather than -1.
     */
    int appSize = -1;
    String appVersion = null;
    private long viewId = 0;
    private String appId = "null";
    /**
     * Selects the folder_ or plain event names and the category argument sent with each recommend
     * event.
     */
    private boolean mIsFolderRecommend = false;
    /**
     * Set only when the Intent carries icon bytes; otherwise the dialog keeps the image from its
     * layout.
     */
    Bitmap mAppIcon;
    private LayoutInflater mInflater;
    /**
     * Read only inside the icon branch, so without icon bytes it stays null when passed to
     * getFolderTypeName.
     */
    private String mFolderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Network is checked first; without it the activity toasts and finishes before any dialog
        // is shown.
        if(!DownloadApkUtils.isNetworkAvailable(this)){
            ToastMaster.makeText(this, R.string.str_recommend_net_error, Toast.LENGTH_LONG);
            finish();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                downloadUri = intent.getStringExtra("recommend_app");
            } else {
                finish();
            }
            mInflater = getLayoutInflater();
            app_title = intent.getStringExtra("app_title");
            category = intent.getStringExtra("app_category");
            desc = intent.getStringExtra("app_desc");
            viewId = getIntent().getLongExtra("view_id", 0L);
            appSize = intent.getIntExtra("app_size", 0);
            appVersion = intent.getStringExtra("app_version");
            appId = intent.getStringExtra("app_id");
            mIsFolderRecommend = intent.getBooleanExtra("folder_recommend", false);
            // The icon arrives as a serialized byte array; it is decoded to a Bitmap and then
            // passed through Utilities.createIconBitmap.
            final byte[] imageData = (byte[]) intent.getSerializableExtra("app_icon");
            if(imageData != null){
                mFolderType = intent.getStringExtra("folder_type");
                mAppIcon = Utilities.createIconBitmap(
                        BitmapFactory.decodeByteArray(imageData, 0, imageData.length), this, 1);
            }
            // The expected file is <external storage>/<APK_EXTERNALSTORAGE_DIR>/<app_title>.apk,
            // so a title of Foo is looked up as Foo.apk; downloadApk later receives the same
            // app_title.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator
                    + Constants.APK_EXTERNALSTORAGE_DIR + File.separator + app_title + ".apk");
            if (file.exists()) {
                // The APK was already downloaded, offer to install it.
                filePath = file.getAbsolutePath();
                showDialog(INSTALL, null);
            } else {
                // Below API 11 only one download is allowed at a time here: if mDownLoadUrls is
                // not empty, a busy toast is shown and the activity finishes.
                if(Build.VERSION.SDK_INT < 11){
                    if(DownloadApkUtils.mDownLoadUrls.size() > 0){
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.donwloadUtil_is_busy), Toast.LENGTH_SHORT).show();
                        finish();
                        // Returning keeps showDialog from running after finish has been called.
                        return;
                    }
                }
                showDialog(DIALOG_DOWNLOAD, null);
            }
        }
    }

    /**
     * Runs each time a dialog is shown; only the download dialog's button1 is restyled, using the
     * selector colour list.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
            case DIALOG_DOWNLOAD:
                Button button = (Button) dialog.findViewById(R.id.button1);
                button.setTextColor(getResources().getColorStateList(R.drawable.recommend_download_button_selector));
                break;
        }
    }

    /**
     * Creates each dialog once per id; later showDialog calls reuse it and pass it through
     * onPrepareDialog again.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case DIALOG_DOWNLOAD:
                if(mIsFolderRecommend) {
                    UmengUtils.UserEvent(RecommendDownloadActivity.this, "folder_recommend_download_dialog_show", app_title);
                } else {
                    UmengUtils.UserEvent(RecommendDownloadActivity.this, "recommend_download_dialog_show", app_title);
                }
                // Code "8" records that the dialog was shown; the last argument is the folder type
                // name for folder recommendations and "1" otherwise.
                DownloadApkUtils.executeRecommendUmengEvent(RecommendDownloadActivity.this, appId,
                        "8",
                        mIsFolderRecommend ? DownloadApkUtils.getFolderTypeName(mFolderType)
                                : "1");
                View downldoadview = mInflater.inflate(R.layout.recommend_dowload_view, null);
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                ImageView imageview = (ImageView) downldoadview.findViewById(R.id.download_icon);
                if(mAppIcon != null) {
                    imageview.setImageDrawable(new FastBitmapDrawable(mAppIcon));
                }
                View cancelBtn = downldoadview.findViewById(com.calrenor.elegant.R.id.cancel_download);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel sends the folder or plain cancel event and code "10", then ends
                        // the activity.
                        if(mIsFolderRecommend) {
                            UmengUtils.UserEvent(RecommendDownloadActivity.this, "folder_recommend_download_cancel", app_title);
                        } else {
                            UmengUtils.UserEvent(RecommendDownloadActivity.this, "recommend_download_cancel", app_title);
                        }
                        // User click to not download app.
                        DownloadApkUtils.executeRecommendUmengEvent(RecommendDownloadActivity.this, appId,
                                "10",
                                mIsFolderRecommend ? DownloadApkUtils.getFolderTypeName(mFolderType) : "1");
                        finish();
                    }
                });

                TextView title = (TextView) downldoadview.findViewById(com.calrenor.elegant.R.id.title);
                title.setText(app_title);
                // Size and version are filled in but set INVISIBLE, so they keep their layout
                // space without being seen.
                TextView size = (TextView) downldoadview.findViewById(R.id.size);
                size.setText(DownloadApkUtils.bytes2kb(appSize) + "");
                size.setVisibility(View.INVISIBLE);

                TextView version = (TextView) downldoadview.findViewById(R.id.version);
                version.setText(appVersion);
                version.setVisibility(View.INVISIBLE);

                TextView msg = (TextView) downldoadview.findViewById(com.calrenor.elegant.R.id.message);
                // Scrolling movement lets a long description scroll inside the message view.
                msg.setMovementMethod(ScrollingMovementMethod.getInstance());
                msg.setText(desc);
                dialogDownload = builder.setView(downldoadview).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Accepting sends code "9", starts the download and finishes; app_title is
                        // passed both as the name and as the title.
                        if(mIsFolderRecommend) {
                            UmengUtils.UserEvent(RecommendDownloadActivity.this, "folder_recommend_download_ok", app_title);
                        } else {
                            UmengUtils.UserEvent(RecommendDownloadActivity.this, "recommend_download_ok", app_title);
                        }
                        DownloadApkUtils.executeRecommendUmengEvent(RecommendDownloadActivity.this, appId,
                                "9", mIsFolderRecommend ? DownloadApkUtils.getFolderTypeName(mFolderType)
                                : "1");
                        DownloadApkUtils.downloadApk(
                                RecommendDownloadActivity.this,
                                app_title,
                                app_title,
                                downloadUri,
                                viewId,
                                mIsFolderRecommend,
                                appId,
                                DownloadApkUtils.getFolderTypeName(mFolderType));
                        finish();
                    }
                }).create();
                // Any dismissal, including back, ends the activity so no empty window stays behind
                // the dialog.
                dialogDownload.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog = dialogDownload;
                break;
            case DIALOG_INSTALL:
                dialog = DownloadApkUtils.showNoticeDialog(this, R.string.str_recommend_install_title,
                        R.string.str_recommend_install_des, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // filePath is set here because this dialog is shown only from the onCreate
                        // branch that assigned it.
                        DownloadApkUtils.installAppByFilePath(getApplicationContext(), filePath);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                break;
            case DIALOG_ERROR_SEARCH:
                 // This dialog gets no dismiss listener and a null negative listener, so only its
                 // positive button calls finish.
                 dialog = DownloadApkUtils.showNoticeDialog(this, R.string.str_recommend_error_title,
                            R.string.str_recommend_error_desc, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null);
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
            }
        return dialog;
    }

    /**
     * Reads versionCode from an APK archive without installing it, returning -1 when
     * getPackageArchiveInfo returns null, for example when the file cannot be parsed.
     */
    protected int getLocalVersion(File file) {
        PackageManager pm = getApplicationContext().getPackageManager();
        int versionCode = -1;
        PackageInfo pi = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (pi != null) {
            versionCode = pi.versionCode;
        }
        return versionCode;
    }
}
