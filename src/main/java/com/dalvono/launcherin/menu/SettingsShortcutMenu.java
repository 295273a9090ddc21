/*
 * Shows a quick-settings panel over a blurred wallpaper, with a grid of draggable switch tiles,
 * sliders for screen brightness and music volume, and a shortcut to the system Settings screen.
 * onCreate has to read the audio and brightness values and register the receiver (initData), fill
 * the grid, bind the views and sliders (initLayout), then apply the wallpaper and settings icon
 * (parseInput), because each step uses fields the earlier ones set. On resume, on focus change and
 * on broadcasts, both sliders are resynced from the system. User drags, row touches and volume
 * keys write their values back to the system.
 */
package com.dalvono.launcherin.menu;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.flashlight.FlashLightService;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.menu.bitmapfun.Utils;
import com.dalvono.launcherin.menu.switches.MoboSwitch;
import com.dalvono.launcherin.menu.switches.MoboSwitchesFactory;
import com.dalvono.launcherin.menu.switches.SwitchesDragGridAdapter;
import com.dalvono.launcherin.menu.switches.SwitchesDragGridView;

import java.util.ArrayList;
import java.util.List;

public class SettingsShortcutMenu extends CmaActivity {
	/**
	 * Public static flags shared with other classes; nothing in this class reads or writes them.
	 */
	public static boolean isEditer = false;
	public static final String KEY_BACKGROUND = "background";
	public static final String KEY_PHONE_SETTINGS_ICON = "phone_settings_icon";
	public static int SCROLL_HEIGHT = 0;
	/**
	 * Column count for the switch grid; each tile's height comes from the 1.2 item ratio set on
	 * the grid.
	 */
	private static final int NUM_OF_SWITCHES_IN_ROW = 4;

	/**
	 * Upper end of the brightness slider. It is also the fallback when the brightness setting
	 * can't be read, so a missing setting shows as full brightness.
	 */
	private static final int MAX_BRIGHT = 255;

	private View blurBg;
	private RelativeLayout mRlRootView;

	/**
	 * Set once in initData as the starting slider values; after that the sliders take their values
	 * straight from the system.
	 */
	private int mCurrentMedia = 0;
	private int mCurrentBright = 0;
	private int mMaxMedia = 0;
	private SeekBar mMediaSeekBar;
	private SeekBar mBrightSeekBar;
	private AudioManager mAudioManager;
	private SwitchesDragGridView mGridView;
	private SwitchBrightReceiver mBrightReceiver;
	private ContentResolver resolver;

	private TextView mPhoneSettingsTextView;
	private ImageView mPhoneSettingsImageView;

	public RelativeLayout getRootView() {
		return mRlRootView;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// screenNoLimit runs before setContentView, so it takes effect before the layout is
		// inflated.
		super.onCreate(savedInstanceState);
		DownloadApkUtils.screenNoLimit(this);
		setContentView(R.layout.switches_settings);
		initData();
		// Fills the grid before initLayout. parseInput must stay last because it uses blurBg and
		// mPhoneSettingsImageView, which only initLayout assigns.
		createSwtichs();
		initLayout();
		parseInput();
	}

	private void createSwtichs() {
		mGridView = (SwitchesDragGridView) findViewById(R.id.drag_grid);
		mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mGridView.setIsOnItemLongClickEnable(true);
		mGridView.setAdapter(new SwitchesDragGridAdapter(this, mGridView));
		mGridView.setNumColumns(NUM_OF_SWITCHES_IN_ROW);
		mGridView.setItemRatio(1.2f);
		// Spacing comes from dimension resources, so it is in pixels for the current density.
		mGridView.setHorizontalSpacing(getResources().getDimensionPixelSize(
				R.dimen.switch_gridview_horizontal_spacing));
		mGridView.setVerticalSpacing(getResources().getDimensionPixelSize(
				R.dimen.switch_gridview_vertical_spacing));
		initSwitches();
	}

	private void parseInput() {
		// Skipped when no Launcher exists, which leaves the layout's default background and icon.
		if (null != Launcher.getLauncher()) {
			blurBg.setBackgroundDrawable(WallPaperBlurManager
					.getDrawable(this));
			Bitmap appSetting = CustomMenu.CustomMenuUtils.getPhoneSettings(Launcher
					.getLauncher());
			if (appSetting != null) {
				mPhoneSettingsImageView.setImageDrawable(new FastBitmapDrawable(
						appSetting));
			}
		}
	}

	/**
	 * The receiver is registered here and unregistered in onDestroy, so the two calls stay paired
	 * for the activity's lifetime.
	 */
	private void initData() {
		mBrightReceiver = new SwitchBrightReceiver();
		IntentFilter switchPhoneRingIntentFilter = new IntentFilter();
		switchPhoneRingIntentFilter
				.addAction("com.dalvono.cma.battery.modeReceiver");
		switchPhoneRingIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		registerReceiver(mBrightReceiver, switchPhoneRingIntentFilter);
		resolver = this.getContentResolver();

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mMaxMedia = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurrentMedia = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Falls back to MAX_BRIGHT when the setting is missing.
		mCurrentBright = android.provider.Settings.System.getInt(
				getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS,
				MAX_BRIGHT);
	}

	private void initLayout() {
		mPhoneSettingsTextView = (TextView) findViewById(R.id.tv_phone_settings);
		mPhoneSettingsImageView = (ImageView) findViewById(R.id.iv_phone_settings);
		mRlRootView = (RelativeLayout) findViewById(R.id.rl_root_view);
		blurBg = findViewById(R.id.bg_blur);
		mBrightSeekBar = (SeekBar) findViewById(R.id.widget_switch_bright);
		RelativeLayout mRllayout = (RelativeLayout) findViewById(R.id.bright_seekbar_layout);
		// The touch listener sits on the slider's surrounding row, so touches anywhere in that row
		// move the bar.
		mRllayout.setOnTouchListener(new SeekbarTouch(mBrightSeekBar));

		mMediaSeekBar = (SeekBar) findViewById(R.id.widget_switch_media);
		mRllayout = (RelativeLayout) findViewById(R.id.media_seekbar_layout);
		mRllayout.setOnTouchListener(new SeekbarTouch(mMediaSeekBar));

		// From KitKat on, if a navigation bar is present, bottom padding equal to its height keeps
		// the content clear of it. Top padding is kept and left and right padding become zero.
		if (Utils.hasKitkat()) {
			if (DownloadApkUtils.hasNavigationBar()) {
				findViewById(R.id.switches_settings_content)
						.setPadding(0,
								findViewById(R.id.switches_settings_content).getPaddingTop(),
								0, DownloadApkUtils.getNavigationBarHeight(this));
			}
		}

		// On large screens the thumb and track drawables are loaded between restoreDefaultDpi and
		// adjustDisplayDpi, so they resolve at the default density. Each bar fetches its own pair.
		if (LauncherApplication.isScreenLarge()) {
			LauncherApplication.restoreDefaultDpi();
			Drawable thumb = this.getResources().getDrawable(R.drawable.seek_thumb);
			Drawable progressDrawable = this.getResources().getDrawable(R.drawable.switch_progress_drawable);
			mBrightSeekBar.setThumb(thumb);
			mBrightSeekBar.setProgressDrawable(progressDrawable);

			thumb = this.getResources().getDrawable(R.drawable.seek_thumb);
			progressDrawable = this.getResources().getDrawable(R.drawable.switch_progress_drawable);
			mMediaSeekBar.setThumb(thumb);
			mMediaSeekBar.setProgressDrawable(progressDrawable);
			LauncherApplication.adjustDisplayDpi();
		}

		mBrightSeekBar.setMax(MAX_BRIGHT);
		// setMax runs before setProgress so a stored value above the default maximum of 100 isn't
		// clipped.
		mBrightSeekBar.setProgress(mCurrentBright);
		mBrightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				UmengUtils.UserEvent(SettingsShortcutMenu.this, "widget_slide_quick_more_ring");
			}

			// This also fires for programmatic setProgress calls from the receiver and onResume,
			// so the window brightness is rewritten then too. Only user drags save the system
			// setting, turn off auto brightness and send the brightness broadcast.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				setBrightnesss(progress);
				if (fromUser) {
					setUserBrightness(progress);
				}
			}
		});

		mMediaSeekBar.setMax(mMaxMedia);
		mMediaSeekBar.setProgress(mCurrentMedia);
		mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				UmengUtils.UserEvent(SettingsShortcutMenu.this, "widget_slide_quick_more_media");
			}

			// Also runs for programmatic setProgress calls from the receiver and from resume. The
			// volume is set again without flags, then a zero-step adjustment shows the volume UI
			// and plays the feedback sound.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			}
		});
		mPhoneSettingsTextView.setText(CustomMenu.CustomMenuUtils.getPhoneSettingsAppLabel(this));

		// The whole settings row opens the system Settings screen, not just its icon or label.
		findViewById(R.id.lly_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPhoneSettings();
			}
		});
	}

	/**
	 * Asks the factory for every switch ID in declaration order, with the count set to the full
	 * list size.
	 */
	private void initSwitches() {
		ArrayList<MoboSwitchesFactory.MoboSwitchID> switchesIds = new ArrayList<MoboSwitchesFactory.MoboSwitchID>();
		for (MoboSwitchesFactory.MoboSwitchID id : MoboSwitchesFactory.MoboSwitchID.values()) {
			switchesIds.add(id);
		}
		List<DragGridItem> items = MoboSwitchesFactory
				.createSwitchesFromConfigure(this,
						MoboSwitch.SwitchMode.COMMON_SETTING, switchesIds,
						switchesIds.size());

		mGridView.addGridItems(items);

	}

	/**
	 * A torch already lit by FlashLightService counts as supported. Otherwise the camera is opened
	 * and is supported only if torch is its current flash mode or one of its supported modes. Any
	 * exception, including one from a null parameter or mode list, gives false, and the camera is
	 * released on both paths.
	 */
	private boolean isFlashEnable() {
		boolean supported = true;
		if (FlashLightService.isOpen) {
			supported = true;
		} else {
			Camera camera = null;
			try {
				camera = Camera.open();
				Camera.Parameters parameters = camera.getParameters();
				if (null == parameters) {
					supported = false;
				}
				List<String> flashModes = parameters.getSupportedFlashModes();
				if (null == flashModes) {
					supported = false;
				}
				String flashMode = parameters.getFlashMode();
				if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
						&& !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
					supported = false;
				if(null != camera) camera.release();
			} catch (Exception e) {
				supported = false;
				if (null != camera) camera.release();
			}
		}
		return supported;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBrightReceiver);
		// Also tells the grid to unregister the receivers its items registered.
		mGridView.unregisterItemsBroadcastReceiver();
	}

	/**
	 * Any action other than the volume change, which here means the battery mode action, is
	 * handled as a brightness refresh.
	 */
	private class SwitchBrightReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String browserIntentAction = intent.getAction();
			if (browserIntentAction
					.equals("android.media.VOLUME_CHANGED_ACTION")) {
				setMediaSeekBarVolume();
			} else {
				setBrightSeekBar(mBrightSeekBar);
			}
		}

		private void setBrightSeekBar(SeekBar seeBar) {
			int brightMode = DownloadApkUtils.getBrightnessMode(SettingsShortcutMenu.this);
			// Mode 0 (manual) shows the stored level. Mode 1 (automatic) parks the thumb at the
			// midpoint, 255/2 = 127. Any other value leaves the bar unchanged.
			if (brightMode == 0) {
				int currentBright = android.provider.Settings.System.getInt(
						getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS,
						MAX_BRIGHT);
				seeBar.setProgress(currentBright);
			} else if (brightMode == 1) {
				seeBar.setProgress(MAX_BRIGHT/2);
			}
		}
	}

	private void startPhoneSettings() {
		Intent intentPS = new Intent(Settings.ACTION_SETTINGS);
		// NEW_TASK opens Settings in its own task; RESET_TASK_IF_NEEDED resets that task if it is
		// already running.
		intentPS.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentPS);
	}

	@Override
	protected void onResume() {
		// The three update broadcasts ask other components to refresh their state. Then both
		// sliders are reread from the system. These setProgress calls reach onProgressChanged with
		// fromUser false, so only the window brightness changes and nothing is saved.
		rotationUpdate();
		gpsUpdate();
		brightUpdate();
		setBrightSeekBarVolume();
		setMediaSeekBarVolume();
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		rotationUpdate();
		gpsUpdate();
		brightUpdate();
		setBrightSeekBarVolume();
		setMediaSeekBarVolume();
	}

	private void brightUpdate() {
		Intent brightStateChangeintent = new Intent();
		brightStateChangeintent.setAction("com.android.change.bright");
		sendBroadcast(brightStateChangeintent);
	}

	private void gpsUpdate() {
		Intent brightStateChangeintent = new Intent();
		brightStateChangeintent.setAction("android.gps.change");
		sendBroadcast(brightStateChangeintent);
	}

	private void rotationUpdate() {
		Intent brightStateChangeintent = new Intent();
		brightStateChangeintent.setAction("com.android.rotation");
		sendBroadcast(brightStateChangeintent);
	}

	private void setMediaUp() {
		// Raises the music stream by one step with UI and sound, then moves the slider to the new
		// level.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE,
				AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		setMediaSeekBarVolume();
	}

	private void setMediaDown() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		setMediaSeekBarVolume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are always consumed and act on the music stream, whatever stream the system
		// would pick by default. Other keys go to the superclass.
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			setMediaUp();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			setMediaDown();
			break;

		default:
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	public void setBrightnesss(int bright) {
		WindowManager.LayoutParams layoutParm = getWindow().getAttributes();
		// Applies only to this window. Levels 0 and 1 are ignored and leave the window brightness
		// unchanged; for example, 128 becomes 128/255 ≈ 0.50.
		if (bright > 1) {
			layoutParm.screenBrightness = (float) bright / 255;
			getWindow().setAttributes(layoutParm);
		}
	}

	/** A level the user chose: saved in the system setting, auto brightness off, the broadcast sent. */
	private void setUserBrightness(int brightness) {
		saveBrightness(resolver, brightness);
		DownloadApkUtils.stopAutoBrightness(this);
		brightUpdate();
	}

	/**
	 * Writes the level to the brightness system setting, then notifies observers on that setting's
	 * URI so others see the change.
	 */
	public void saveBrightness(ContentResolver resolver, int brightness) {
		Uri uri = android.provider.Settings.System
				.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);
		android.provider.Settings.System.putInt(resolver,
				"screen_brightness", brightness);
		resolver.notifyChange(uri, null);
	}

	/**
	 * Slider progress comes from the stored setting, with the same MAX_BRIGHT fallback as
	 * initData.
	 */
	private void setBrightSeekBarVolume() {
		int currentBright = android.provider.Settings.System.getInt(
				getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS,
				MAX_BRIGHT);
		mBrightSeekBar.setProgress(currentBright);
	}

	private void setMediaSeekBarVolume() {
		int currentMusic = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mMediaSeekBar.setProgress(currentMusic);
	}

	/** Maps horizontal touch movement across the screen width onto the seek bar's range. */
	private class SeekbarTouch implements View.OnTouchListener {

		private SeekBar mSeekbar;

		public SeekbarTouch(SeekBar seekbar) {
			mSeekbar = seekbar;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// startX and endX are locals, reset on each event. The value ACTION_DOWN computes is
			// gone by the next call, so on a move startX is 0 and progress follows the touch x
			// within the row. For example, with width 1080 and max 255, rate ≈ 0.236 and x = 540
			// gives 127.
			boolean flag = false;
			int screenWidth = DownloadApkUtils.getScreenWidth(SettingsShortcutMenu.this);
			float startX = 0.0f;
			float endX = 0.0f;
			// Slider units per screen pixel, so crossing the full screen width spans the whole
			// range.
			float rate = mSeekbar.getMax() / (float) screenWidth;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = mSeekbar.getProgress() * screenWidth / mSeekbar.getMax();
				flag = true;
				break;
			// Only down and move are consumed. Up, cancel and other actions return false and are
			// passed on.
			case MotionEvent.ACTION_MOVE:
				endX = startX + event.getX();
				float length = getXDistance(startX, endX);
				mSeekbar.setProgress((int) (length * rate));
				// The brightness bar is also saved to the system on every move. The media bar
				// relies on its own change listener.
				if (mSeekbar == mBrightSeekBar) {
					setUserBrightness(mSeekbar.getProgress());
				}
				flag = true;
				
				break;
			}
			return flag;
		}

		private float getXDistance(float startX, float endX) {
			// Taking the absolute value means a negative x, left of the row, gives a positive
			// distance; setProgress clamps values past the maximum.
			return Math.abs(endX - startX);
		}

	}

}
