/*
 * Launcher widget that spins four slot-machine wheels when its cover image is tapped and, while
 * they spin, fetches a picture and sets it as the device wallpaper. A tap checks connectivity
 * first. With no network it goes to setInstalledWallPaper. On Wi-Fi it starts DownLoadTask at
 * once. On mobile data it asks through a dialog, unless a stored preference says not to ask. The
 * cover is made unclickable during the work, and mIsClicked marks that a download has been
 * started. The wheels are set up in onFinishInflate, the tap listener is attached in
 * onLauncherUiLoaded, and applyTheme swaps the cover between the wheel art and a templated icon.
 */
package com.dalvono.cma.wheelwidget;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.CustomAlertDialog;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.picwall.Constants;
import com.dalvono.cma.picwall.DownLoadPicModel;
import com.dalvono.cma.picwall.ImageGetFromHttp;
import com.dalvono.cma.picwall.WallPicModel;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.cma.wheel.widget.OnWheelChangedListener;
import com.dalvono.cma.wheel.widget.OnWheelScrollListener;
import com.dalvono.cma.wheel.widget.WheelView;
import com.dalvono.cma.wheel.widget.adapters.AbstractWheelAdapter;
import com.dalvono.launcherin.ICmaWidgetLayer;
import com.dalvono.launcherin.IconTemplate;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class wheelWidgetLayout extends LinearLayout implements ICmaWidgetLayer,View.OnClickListener{
	GridView gridView;
	LinearLayout view;
	WallpaperManager wallpaperManager;
	ImageView imageView;	
	/**
	 * Undecorated icon decoded in onFinishInflate; initBitmapResource reads it, so applyTheme
	 * needs inflation to have happened first.
	 */
	Bitmap wheelIconBitmap;
	/**
	 * Mirrors the dialog checkbox and is read only when the positive button is pressed, where true
	 * persists the do-not-ask preference.
	 */
	private Boolean isNoNeedNotify = false;
	
	public  static Boolean isChanging = false;
	public wheelWidgetLayout(Context context) {
		super(context);
	}
	/**
	 * True once a download task has been started from a tap or from the dialog. The dialog's
	 * dismiss listener uses it to tell a started download from a cancel, and DownLoadTask clears
	 * it when done.
	 */
	private boolean mIsClicked = false;
	static ArrayList<DownLoadPicModel> downLoadPicModels;
	
	public wheelWidgetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public wheelWidgetLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void applyTheme(IThemeApply.IThemeCallBack callback, IThemeApply.ThemeApplyResource themeResource) {
		initBitmapResource(callback);
	}
	
	/**
	 * Builds the templated icon from wheelIconBitmap, then applies the cover change through
	 * callback.updateUI; with a null callback nothing changes on screen.
	 */
	private void initBitmapResource(IThemeApply.IThemeCallBack callback) {
		Bitmap wheelIconBitmapNew = Utilities.createIconBitmap(new BitmapDrawable(getResources(),wheelIconBitmap),getContext(),2);
		if (callback != null) {
			callback.updateUI(new Runnable() {
				public void run() {
					// Default template: show the wheel row and the standard cover art. Customized
					// template: hide the row (INVISIBLE keeps its space) and show the templated
					// icon with no background.
					if(!IconTemplate.instance(getContext()).isCustomizedTemplate()){
						view.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.tiger_top_cover);
					}else{
						view.setVisibility(View.INVISIBLE);
						imageView.setImageBitmap(wheelIconBitmapNew);
						imageView.setBackgroundResource(0);				
					}				
				}
				
			});
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		UmengUtils.UserEvent(mContext, "icon_click_lucky_bg");
		// Disabling the cover first stops a second tap from starting another spin or download
		// while this one runs.
		imageView.setClickable(false);
		if(!DownloadApkUtils.isNetworkAvailable(getContext())){
			setInstalledWallPaper();
		}else{
				// Each wheel gets a different first argument (3000, 3400, 3800, 4000) and the same
				// 100000 second argument, both passed to WheelView.scroll.
				mixWheel(R.id.slot_1, 3000, 100000);
				mixWheel(R.id.slot_2, 3400, 100000);
				mixWheel(R.id.slot_3, 3800, 100000);
				mixWheel(R.id.slot_4, 4000, 100000);
			    if(!DownloadApkUtils.isWifiConnected(getContext())){
			    	// The dialog stores this preference as the string "true"; a missing key reads
			    	// as null and leads to the dialog.
			    	String isNoNeedToNotify = getContext().getSharedPreferences("isNoNeedToNotify", Context.MODE_PRIVATE).getString("isNoNeedToNotify", null);
			    	if(isNoNeedToNotify != null && isNoNeedToNotify.equals("true")){
			    		imageView.setClickable(false);
			    	    mIsClicked = true;
			    	    DownLoadTask downLoadTask=new DownLoadTask();
					    downLoadTask.execute();
			    	}else{
			    		showBackDialog();			    		
			    	}
			    }else{			   
					// On Wi-Fi the download starts without a prompt.
					mIsClicked = true;
					DownLoadTask downLoadTask=new DownLoadTask();
				    downLoadTask.execute();
			    }
		}
	}

	/**
	 * Asks before downloading over mobile data. The positive button starts DownLoadTask and
	 * remembers the choice if the checkbox was ticked. The negative button stops the wheels and
	 * re-enables the cover.
	 */
	public void showBackDialog() 
	{				
		CustomAlertDialog.Builder builder=new CustomAlertDialog.Builder(getContext());
	
		builder.setTitle(R.string.dialog_title_restart);
		LayoutInflater layoutInflater=LayoutInflater.from(getContext());
		View view=layoutInflater.inflate(R.layout.dialog_weel_waring, null);
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.dialog_checkbox);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isNoNeedNotify = true;
				}else{
					isNoNeedNotify = false;
				}
				
			}
		});
		
		builder.setView(view);
		builder.setPositiveButton(getContext().getString(R.string.live_wapaper_native_dialog_yes) ,new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The preference is written only on confirm, so ticking the box and then
				// cancelling stores nothing.
				if(isNoNeedNotify){
					SharedPreferences preferences = getContext().getSharedPreferences("isNoNeedToNotify", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor= preferences.edit();
					editor.putString("isNoNeedToNotify", "true");
					editor.commit();
				}
				dialog.dismiss();
				imageView.setClickable(false);
				// Marks a download as in progress; DownLoadTask's onPostExecute resets it.
				mIsClicked = true;
				DownLoadTask downLoadTask=new DownLoadTask();	
				downLoadTask.execute();		
			}
		});
		builder.setNegativeButton(getContext().getString(R.string.live_wapaper_native_dialog_no),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{	
				mIsClicked = false;
				dialog.dismiss();
				imageView.setClickable(true);
				stopWheel(R.id.slot_1);
				stopWheel(R.id.slot_2);
				stopWheel(R.id.slot_3);
				stopWheel(R.id.slot_4);	
			}
		});
		CustomAlertDialog dialog=builder.create();
		
		// Handles closing the dialog without a button, for example with the back key. If no
		// download was started, the wheels stop and the cover becomes clickable again; after the
		// negative button this repeats the same steps.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!mIsClicked){
					imageView.setClickable(true);
					stopWheel(R.id.slot_1);
					stopWheel(R.id.slot_2);
					stopWheel(R.id.slot_3);
					stopWheel(R.id.slot_4);	
				}				
			}
		});
		dialog.show();
	}


	public void setInstalledWallPaper() 
	{
		
			List<String> urls = null;
			if(urls!=null&&urls.size()>=1){
			Constants.wallPaperPosition %= urls.size();
			String curUrl = urls.get(Constants.wallPaperPosition);
			
			if (curUrl != null) {
				ChangeWallpaperTask task = new ChangeWallpaperTask(curUrl);
				DownloadApkUtils.asyncTaskExcute(task);
			}
			Constants.wallPaperPosition++;
			}else{
					// No task runs on this path, so the cover is re-enabled here to allow another
					// tap.
					Toast.makeText(mContext, mContext.getString(R.string.NoPicWALL), Toast.LENGTH_LONG).show();
					imageView.setClickable(true);
			}
			
	}
	
	/**
	 * Spins the wheels around a background step and stops them when it finishes; the cover is
	 * re-enabled 300 ms after the stop.
	 */
	public class ChangeWallpaperTask extends AsyncTask<Void, Void, Void> 
	{
		String filePath;
		public ChangeWallpaperTask(String path) 
		{
			filePath = path;
		}

		@Override
		protected void onPreExecute() 
		{
			mixWheel(R.id.slot_1, 3000, 100000);
			mixWheel(R.id.slot_2, 3400, 100000);
			mixWheel(R.id.slot_3, 3800, 100000);
			mixWheel(R.id.slot_4, 4000, 100000);
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			stopWheel(R.id.slot_1);
			stopWheel(R.id.slot_2);
			stopWheel(R.id.slot_3);
			stopWheel(R.id.slot_4);	
			// The 300 ms delay keeps the cover unclickable briefly after the wheels are told to
			// stop.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					imageView.setClickable(true);					
				}
			}, 300);	
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			File file = new File(filePath);
			file.exists();
			return null;
		}
	}

	
	/**
	 * Fetches the picture list, downloads the first entry and sets it as the wallpaper, then stops
	 * the wheels. A new instance
	 * is created per request because an AsyncTask runs only once.
	 */
	public class DownLoadTask extends AsyncTask<Void, Object, Void> {
		String urlString="http://api.wallpaper-service.example/client/jpcenter/jpwallpaper/paperList.do";
		SharedPreferences preferences;
		/**
		 * Id of the last picture set as wallpaper, read from the picWheel preferences and sent
		 * with the list request; null when none is stored or the last attempt failed.
		 */
		private String mLastId;
		ArrayList<WallPicModel> mModelsLists;
		
		File pic;
		public DownLoadTask() {
			super();			
			// The constructor runs on the thread that calls execute (the UI thread in onClick and
			// the dialog), so the preferences and WallpaperManager are ready before
			// doInBackground.
			wallpaperManager = WallpaperManager.getInstance(getContext());			
			preferences=mContext.getSharedPreferences("picWheel", Context.MODE_PRIVATE);
			mLastId=preferences.getString("lastPicId", null);
			// If subMitToServer throws JSONException, this empty list stays in place, so its size
			// is 0 and nothing is downloaded.
			mModelsLists=new ArrayList<WallPicModel>();
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			Toast.makeText(getContext(), getContext().getString(R.string.shortcut_wheel_title), Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			wheelPicHttp wheelPicHttp=new wheelPicHttp();
			try {
				mModelsLists = wheelPicHttp.subMitToServer(mLastId, urlString);
			} catch (JSONException e) {
				imageView.setClickable(true);
				e.printStackTrace();
			}
				// A null result or an empty list skips the download and leaves pic null, so
				// onPostExecute reports failure.
				if(mModelsLists!=null){
					if(mModelsLists.size()!=0){
						// Only the first model is used; its path is appended to the picture host.
						String wallPaperUrl = "http://d.picture-cdn.example"
								+ mModelsLists.get(0).getPath();
						pic= ImageGetFromHttp.downloadBitmap(mContext,wallPaperUrl);
						// The picture becomes the wallpaper here; a picture that cannot be set
						// counts as a failed fetch.
						if (pic != null && !setWallpaper(pic)) {
							pic = null;
						}
				}
			   }
			return null;
		}

		/**
		 * Returns true only when setStream completes. The stream is closed in finally on either
		 * outcome, and an IOException from opening, setting or closing gives false.
		 */
		private boolean setWallpaper(File file) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					wallpaperManager.setStream(in);
				} finally {
					in.close();
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Runs on the UI thread after doInBackground and stops the wheels whether or not the
		 * download succeeded.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			stopWheel(R.id.slot_1);
			stopWheel(R.id.slot_2);
			stopWheel(R.id.slot_3);
			stopWheel(R.id.slot_4);
			preferences=mContext.getSharedPreferences("picWheel", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=preferences.edit();
			// Success means the downloaded file exists (it is the wallpaper now). The file is
			// deleted, and the first model's id is stored for the next request.
			if (pic!=null&&pic.exists()) 
			{
				imageView.setClickable(true);				
				pic.delete();
				// pic can be non-null only when the list had at least one model, so get(0) has an
				// element here.
				editor.putString("lastPicId", mModelsLists.get(0).getId());
				editor.commit();
				mModelsLists.clear();	
				
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.picwall_load_fail), Toast.LENGTH_LONG).show();
				// Clearing the id means the next request is sent with no last id.
				editor.putString("lastPicId", null);
				editor.commit();
			}
			
			// Both outcomes end with the cover clickable and mIsClicked cleared, ready for the
			// next tap.
			mIsClicked = false;
			imageView.setClickable(true);				
		}
	}


	
	@Override
	public void onLauncherUiLoaded() {
		// Attaches the tap handler; until this runs, tapping the cover does not start a spin.
		imageView = (ImageView) findViewById(R.id.wheelCoverView);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onDeleteFromWorkspace() {
		UmengUtils.UserEvent(mContext, "icon_delete_lucky_bg");
	}
	
	@Override
	protected void onFinishInflate() 
	{	
		super.onFinishInflate();
		// The wheels are set up here because getWheel finds them with findViewById, which needs
		// the inflated children.
		initWheel(R.id.slot_1);
		initWheel(R.id.slot_2);
		initWheel(R.id.slot_3);
		initWheel(R.id.slot_4);
		view = (LinearLayout) findViewById(R.id.wheelLinearLayout);
		imageView = (ImageView) findViewById(R.id.wheelCoverView);		
		// Kept undecorated so initBitmapResource can rebuild the templated icon when the theme
		// changes.
		wheelIconBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.ic_menu_wheel);
		Bitmap wheelIconBitmapNew = Utilities.createIconBitmap(new BitmapDrawable(getResources(),wheelIconBitmap),getContext(),2);
		// This local shadows the field; both hold the same view.
		LinearLayout view = (LinearLayout)findViewById(R.id.wheelLinearLayout);
		if(IconTemplate.instance(getContext()).isCustomizedTemplate()){
			view.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(wheelIconBitmapNew);
			imageView.setBackgroundResource(0);				
		}
		// The context must be a Launcher, because the cast below throws otherwise; the launcher
		// then adjusts this label's padding.
		TextView textview = (TextView) findViewById(R.id.cm_name);
		((Launcher)getContext()).setViewPadding(textview,false);	
	}

	/**
	 * Passes round and time straight to WheelView.scroll; for example, slot_1 gets scroll(3000,
	 * 100000).
	 */
	private void mixWheel(int id,int round,int time) 
	{
		WheelView wheel = getWheel(id);
		wheel.scroll(round, time);
	}

	private void stopWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.stopScrolling();
	}

	/**
	 * Each wheel shows the four slot pictures starting at item 0, wraps around (cyclic), and is
	 * set disabled.
	 */
	private void initWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new SlotMachineAdapter(getContext()));
		wheel.setCurrentItem(0);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);
		wheel.setEnabled(false);
	}
	
	/**
	 * Shared by all four wheels: wheelScrolled is set true when any of them starts scrolling and
	 * false when any of them finishes.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() 
	{
		public void onScrollingStarted(WheelView wheel) 
		{
			wheelScrolled = true;
		}
		
		public void onScrollingFinished(WheelView wheel) 
		{
			wheelScrolled = false;
		}
	};
	
	private boolean wheelScrolled = false;
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) 
		{
		}
	};
	
	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}
	
	/**
	 * Supplies the four slot pictures, each scaled to an 8 dp square. The bitmaps are held by soft
	 * references so the garbage collector may free them, in which case getItem decodes them again.
	 */
	private class SlotMachineAdapter extends AbstractWheelAdapter {
		
		final private int[] items = new int[] { 
				R.drawable.tiger_heart,R.drawable.tiger_heart_desc,
				R.drawable.tiger_moon, R.drawable.tiger_star
				};
		
		private List<SoftReference<Bitmap>> images;

		private Context context;

		int IMAGE_WIDTH ;
		int IMAGE_HEIGHT;
		
		/**
		 * One LayoutParams object is shared by every item view.
		 */
		final LinearLayout.LayoutParams params;

		public SlotMachineAdapter(Context context) 
		{
			this.context = context;
			IMAGE_WIDTH   = DownloadApkUtils.dipToPixel(8);
			IMAGE_HEIGHT   = DownloadApkUtils.dipToPixel(8);
			params = new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
			images = new ArrayList<SoftReference<Bitmap>>(items.length);
			for (int id : items) 
			{
				images.add(new SoftReference<Bitmap>(loadImage(id)));
			}
		}

		/**
		 * Catching Error covers failures such as OutOfMemoryError. The result is then null if
		 * decoding failed, or the unscaled bitmap if only scaling failed.
		 */
		private Bitmap loadImage(int id) 
		{
			Bitmap bitmap = null;
			try 
			{
				bitmap = BitmapFactory.decodeResource(context.getResources(), id);
				bitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, true);
			} 
			catch (Error e) 
			{
				e.printStackTrace();
			}
			return bitmap;
		}
		
		public int getItemsCount() 
		{
			return items.length;
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) 
		{
			ImageView img = null;
			// An index outside 0..3 returns null instead of a view.
			if (index >= 0 && index < images.size()) 
			{
				if (cachedView != null) 
				{
					// Reuses the recycled view as an ImageView, the only view type this adapter
					// creates.
					img = (ImageView) cachedView;
				} 
				else 
				{
					img = new ImageView(context);
				}
				img.setLayoutParams(params);

				SoftReference<Bitmap> bitmapRef = images.get(index);
				Bitmap bitmap = bitmapRef.get();
				// The soft reference was cleared, so the image is decoded again and a fresh
				// reference is stored at the same index.
				if (bitmap == null) 
				{
					bitmap = loadImage(items[index]);
					images.set(index, new SoftReference<Bitmap>(bitmap));
				}
				img.setImageBitmap(bitmap);
			}
			return img;
		}
	}
	@Override
	public void onScreenOn() {
		
	}
	@Override
	public void onScreenOff() {
		
	}
	@Override
	public boolean isNotifyPageChange() {
		// Returns false; the page and screen callbacks in this class have empty bodies.
		return false;
	}
	@Override
	public void onPageVisible(int currentWorkspacePage, int pageid) {
		
	}
	@Override
	public void onPageInvisible(int currentWorkspacePage, int pageid) {
		
	}
	@Override
	public TextView getInnerTextViewForDockbar() {
		// Returns the same name label whose padding onFinishInflate adjusts.
		return (TextView) findViewById(R.id.cm_name);
	}
	@Override
	public boolean isPersistForDockbar() {
		return false;
	}
	

}
