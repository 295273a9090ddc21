/*
 * Background version check: collects the app's version code and locale and passes them with the
 * check URL to CheckVersion, which fills a shared CheckVersionModel. Back on the UI thread, it
 * either hands the model to UpdateManager or reports the result. An optional loading dialog is
 * shown from the constructor and dismissed in onPostExecute. The isAuto flag decides whether
 * "already up to date" and network-failure results are shown to the user.
 */
package com.calrenor.goldlib.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.util.ToastMaster;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class CheckVersionTask extends AsyncTask<Void, Void, Void> {

	
	UpdateManager manager;
	/**
	 * When true, the toasts for the no-update and failure results are skipped.
	 */
	Boolean isAuto = true;// 是否自动检查版本更新
	String checkUrl;
	CheckVersionModel mCheckVersionModel;
    Context context;
    
    boolean showLoading = false;
    private Dialog mDialog;
    
	public CheckVersionTask(Context context, Boolean isAuto) {
		this.isAuto = isAuto;
		this.context = context;
		mCheckVersionModel = new CheckVersionModel();
		manager = new UpdateManager(context);
	}
	
	public CheckVersionTask(Context context, Boolean isAuto, boolean showLoading) {
		this.isAuto = isAuto;
		this.context = context;
		mCheckVersionModel = new CheckVersionModel();
		manager = new UpdateManager(context);
		
		this.showLoading = showLoading;
		
		// The dialog is shown as soon as the task object is built, before execute, so construction
		// has to happen on the UI thread.
		if (this.showLoading) {
			mDialog = new Dialog(context, R.style.LoadingDialogStyle);
			View view = View.inflate(context,
			        R.layout.layout_dialog_progress, null);
			mDialog.setContentView(view);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, String> Params = new HashMap<String, String>();
		
		PackageManager packageManager = context.getPackageManager();
		
		try {
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(
			        context.getPackageName(), 0);
			int versionCode = packInfo.versionCode;
			
			// 上传版本信息
			Params.put("appName", "goldenBox");
			Params.put("version", versionCode + "");
			Params.put("channel", "10000"); // 渠道号
			checkUrl = "https://id.api.example/sys/ver.do";

			// Language and country are URL-encoded as UTF-8 before being added to the parameters.
			if (Locale.getDefault().getLanguage() != null) {
				Params.put(
				        "language",
				        URLEncoder.encode(Locale.getDefault()
				                .getLanguage(), "UTF-8"));
			}
			if (Locale.getDefault().getCountry() != null) {
				Params.put(
				        "country",
				        URLEncoder.encode(Locale.getDefault()
				                .getCountry(), "UTF-8"));
			}
			
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// 判断是否需要下载更新包
		CheckVersion checkVersion = new CheckVersion();
		try {
			checkVersion.GetVersionCode(checkUrl, mCheckVersionModel, context, Params);
		} catch (JSONException e) {
			e.printStackTrace();	
		}
		return null;
	}

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        
        if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
			mDialog = null;
		}       
        
        // A null code means no usable response reached the model.
        if (null != mCheckVersionModel.getCode()) {
        
            // Only code "100" is treated as an available update; any other code counts as already
            // up to date.
            if (mCheckVersionModel.getCode().equals("100")) {            	
                // Passing true makes UpdateManager show the update dialog rather than the
                // no-update toast.
                manager.checkUpdate(true, mCheckVersionModel);
            } else {
            	if (!isAuto)
            		ToastMaster.makeText(context,
                        context.getString(R.string.picwall_the_newVersion), Toast.LENGTH_LONG);
            }
            
        } else {
        	if (!isAuto)
                ToastMaster.makeText(context,
                        context.getString(R.string.httperror_network), Toast.LENGTH_LONG);
        }
        
    }
}
