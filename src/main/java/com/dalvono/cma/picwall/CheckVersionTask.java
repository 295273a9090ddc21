package com.dalvono.cma.picwall;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.calrenor.goldlib.upgrade.CheckVersion;
import com.calrenor.goldlib.upgrade.CheckVersionModel;
import com.dalvono.cma.ToastMaster;
import com.dalvono.launcherin.DesktopSettings;
import com.dalvono.launcherin.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class CheckVersionTask extends AsyncTask<Void, Void, Void> {
	
	String checkUrl;
	Boolean isAuto = true;
	CheckVersionModel mCheckVersionModel;
	Context context;
	private Dialog mDialog;
	boolean showLoading = false;
	UpdateManager manager;

	public CheckVersionTask(Context context,Boolean isAuto) {
		this.isAuto = isAuto;
		this.context = context;
		mCheckVersionModel = new CheckVersionModel();
		manager = new UpdateManager(context);
	}

	/**
	 * With showLoading, the blocking dialog is shown here, before the task runs. It is dismissed
	 * in onPostExecute.
	 */
	public CheckVersionTask(Context context,Boolean isAuto, boolean showLoading) {
		this.isAuto = isAuto;
		this.context = context;
		mCheckVersionModel = new CheckVersionModel();
		manager = new UpdateManager(context);
		
		this.showLoading = showLoading;
		if(showLoading) {
			mDialog = new Dialog(context,R.style.LoadingDialogStyle);
			mDialog.setContentView(View.inflate(context, R.layout.layout_dialog_progress, null));
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		PackageInfo packInfo;
		HashMap<String, String> map = new HashMap<String, String>();
		// This local PackageManager hides the UpdateManager field of the same name within this
		// method.
		PackageManager manager = this.context.getPackageManager();
		
		int ver;
		
		try {
			packInfo = manager.getPackageInfo(this.context
					.getPackageName(), 0);
			ver = packInfo.versionCode;
			
			
			map.put("appName", "GoldenLauncher");
			map.put("version", ver + "");
			map.put("channel","10000");

			this.checkUrl = "https://update.vendor.example/sys/ver.do";
			// Language and country are URL-encoded before being sent as request values.
			if(Locale.getDefault().getLanguage()!=null)
				map.put("language", URLEncoder.encode(Locale.getDefault().getLanguage(),"UTF-8"));
			if(Locale.getDefault().getCountry()!=null)
				map.put("country", URLEncoder.encode(Locale.getDefault().getCountry(),"UTF-8"));
		} catch (PackageManager.NameNotFoundException e) {
			// Returning early leaves the model's code null, which onPostExecute reports with the
			// setnetwork message.
			e.printStackTrace();
			return null;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		CheckVersion checkVersion = new CheckVersion();
		try {
			checkVersion.GetVersionCode(this.checkUrl, mCheckVersionModel, this.context, map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);
		// The dialog is closed and DesktopSettings is re-enabled before any result handling,
		// whatever the outcome.
		if(mDialog != null){
			if(mDialog.isShowing()){
				mDialog.cancel();
			}
		}

		if(this.context instanceof DesktopSettings){
			((DesktopSettings)this.context).setClickable(true);
		}
		// A code of "100" passes the model to UpdateManager. Any other code, or no code, only
		// shows a toast, and only when the check is manual (isAuto false).
		if (this.mCheckVersionModel.getCode() != null) {
			if (this.mCheckVersionModel.getCode().equals("100")) {
				manager.checkUpdate(true,this.mCheckVersionModel);
			}else {
				if(!isAuto)
					ToastMaster.makeText(context,
							context.getString(R.string.picwall_the_newVersion),
							Toast.LENGTH_LONG);
			}
		} else {
			if(!isAuto)
				ToastMaster.makeText(context,
						context.getString(R.string.setnetwork),
						Toast.LENGTH_LONG);
		}

	}

}
