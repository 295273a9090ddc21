/*
 * Draws a floating hint overlay on top of the system home-app chooser, pointing at this launcher's
 * entry and at the "use always" control, and places the hints by estimating the chooser's
 * geometry. showCling posts a delayed runnable that calls prepareCling, which detects the chooser
 * layout kind from the platform resolver resources once and caches that kind and the measured bar
 * heights in static fields. computeIndex then finds where this launcher sits in the sorted home
 * list, ClingInfo turns those values into pixel rectangles, prepareLayout builds one or two tip
 * views from them, and animShow adds them to the window manager. removeCling and the polling in
 * checkTopActivity take the overlay down, and clear resets the detected layout kind so the next
 * call detects it again.
 */
package com.dalvono.launcherin;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.Constant;
import com.dalvono.cma.utils.ReflectUtil;
import com.dalvono.launcherin.common.VersionManager;

import java.util.Collections;
import java.util.List;

public class ChoiceLauncherCling {

	public static final String BRAND_SAMSUNG = "samsung";
	public static final String BRAND_XIAOMI = "Xiaomi";
	public static final String BRAND_HUAWEI = "Huawei";
	public static final String BRAND_LENOVO = "Lenovo";
	public static final String BRAND_HTC = "htc";
	public static final String BRAND_LGE = "lge";
	private static final String STEP_1 = "step1";
	/**
	 * Layout-kind codes stored in layout: NONE means not yet detected, GRID and LIST match the
	 * resolver_grid and resolver_list chooser layouts, CHECK_BOX is the chooser with an
	 * always_use_checkbox row, and INVALID means no usable layout was found, so a toast is shown
	 * instead.
	 */
	private static final int LAYOUT_NONE = 0x21;
	private static final int LAYOUT_RESOLVER_GRID = 0x22;
	private static final int LAYOUT_RESOLVER_LIST = 0x23;
	private static final int LAYOUT_CHECK_BOX = 0x24;
	private static final int LAYOUT_INVALID = 0x25;
	/**
	 * Number of home activities found by computeIndex; ClingInfo copies it in its constructor, so
	 * computeIndex has to run first.
	 */
	private static int launcherCount;

	/**
	 * Cached across calls: prepareCling probes the platform resources only while this is
	 * LAYOUT_NONE, and clear() puts it back to that value.
	 */
	private static int layout = LAYOUT_NONE;
	/**
	 * Label of the platform's "use always" string, quoted into the tip texts; the check-box branch
	 * does not set it, and clear() resets it to null.
	 */
	private static String sAlwaysUse = null;

	/**
	 * Stays -1 until it is read from config_maxResolverActivityColumns; only getColumn reads it,
	 * and only for non-Xiaomi brands.
	 */
	private static int gridColumns = -1;

	/**
	 * A non-null callback means a show is pending or already done; showCling ignores calls while
	 * it is set, and removeCling cancels it and clears it.
	 */
	private static Handler handler;
	private static Runnable callback;

	private static View clingView;

	/**
	 * Sizes measured from platform layouts; zero means not measured, and the ClingInfo getters
	 * then fall back to per-device dp constants. clear() does not reset these.
	 */
	private static int sTitleBarHeight;
	private static int sButtonBarHeight;

	private static int sAlwaysBarHeight;

	private static int sItemHeight;

	private static int sItemWidth;

	/**
	 * Position in the sorted home list of the activity last chosen in the chooser, or -1; when it
	 * equals this launcher's index, prepareLayout shows only the "always" tip.
	 */
	private static int sSelectedIndex =-1;
	/**
	 * Snapshot of the screen size, the layout kind and this launcher's list position, from which
	 * init derives every spacing of the chooser dialog in pixels.
	 */
	public static class ClingInfo {

		Context context;
		int layoutType;
		int statusBarH;
		Resources res;
		int screenHeight;
		int screenWidth;
		int count;
		int column;
		int index;
		int mTitleBarHeight;
		int mAlwaysBarHeight;
		int mButtonBarHeight;
		int itemHeight;
		int itemWidth;
		int navigatHeight;
		int topSpace;
		int bottomSpace;
		int topMinSpace;
		int bottomMinSpace;
		int leftRightSpace;
		int centerPadding;
		int selectedIndex;

		public ClingInfo(Context context, int layout, int index) {
			super();
			this.context = context;
			layoutType = layout;
			this.index = index;
			// Read from the static count that computeIndex has just set.
			count = launcherCount;
			res = context.getResources();
			statusBarH = res.getDimensionPixelSize(R.dimen.status_bar_height);
			screenHeight = LauncherApplication.getsScreenHeight();
			screenWidth = LauncherApplication.getsScreenWidth();

			init();
		}

		/**
		 * Order matters here: getLeftRightSpace and getItemWidth read column, getBottomMinSpace
		 * reads topMinSpace, getItemWidth reads leftRightSpace and centerPadding, and
		 * getTopSpaceOfDialog needs every height above, including navigatHeight.
		 */
		private void init() {
			column = getColumn();

			mTitleBarHeight = getTitleBarHeight();

			mButtonBarHeight = getButtonBarHeight();

			mAlwaysBarHeight = getAlwaysBarHeight();

			leftRightSpace = getLeftRightSpace();

			topMinSpace = getTopMinSpace();

			bottomMinSpace = getBottomMinSpace();

			centerPadding = getCenterPadding();

			itemWidth = getItemWidth();

			itemHeight = getItemHeight();

			navigatHeight = getNavigatHeight();


			topSpace = getTopSpaceOfDialog();
		}

		/**
		 * Returns the rectangle for the tip on this launcher's item. Grid example: with 3 columns
		 * and index 4, left = leftRightSpace + 1 * itemWidth + centerPadding, position 5 gives row
		 * 2, and top = topSpace + title + padding + 1 * itemHeight. The final offset makes the
		 * rectangle span the item plus an icon-sized margin above and to the left.
		 */
		public Rect ClingOnItem() {
			int iconWidth = dip2Px(19);
			int iconHeight = dip2Px(28);

			Rect result = null;

			if (layoutType == LAYOUT_RESOLVER_GRID) {

				int left = leftRightSpace + index % column * itemWidth + centerPadding;

				int position = index + 1;
				// Row is position divided by column and rounded up, e.g. 2 columns: position 4
				// gives row 2 and position 5 gives row 3.
				int row = position % column == 0 ? position / column : position / column + 1;

				int top = topSpace + mTitleBarHeight + centerPadding + (row - 1) * itemHeight;

				int right = left + itemWidth + iconWidth;

				int bottom = top + itemHeight + iconHeight;

				result = new Rect(left, top, right, bottom);
			} else {

				// List layouts have one item per row, so the index alone gives the row.
				int left = leftRightSpace + centerPadding;

				int top = topSpace + mTitleBarHeight + centerPadding + index * itemHeight;

				int right = left + itemWidth + iconWidth;

				int bottom = top + itemHeight + iconHeight;

				result = new Rect(left, top, right, bottom);
			}

			// After this shift, left = item left - iconWidth, right = item right, top = item top -
			// iconHeight and bottom = item bottom.
			result.offset(-iconWidth, -iconHeight);
			return result;
		}

		/**
		 * Returns a rectangle whose top is measured up from the bottom of the screen;
		 * prepareLayout uses it as a bottom margin with Gravity.BOTTOM. The final offset moves it
		 * up by the bar height, so the bottom margin is (buttons + always bar + optional topSpace
		 * + nav) minus the bar. On a Xiaomi grid this leaves it just above the button bar, over
		 * the always row; on a centred dialog with no always row, the margin equals topSpace, so
		 * it sits on the button bar.
		 */
		public Rect clingOnAlways() {

			int iconWidth = dip2Px(19);
			int iconHeight = dip2Px(29);

			int left = leftRightSpace;

			int top = mButtonBarHeight + mAlwaysBarHeight;
			// When bottomMinSpace is positive the dialog is treated as centred, so its gap below
			// equals the gap above.
			if (bottomMinSpace > 0) {
				top += topSpace;
			}

			// Per-model corrections below shift the vertical position for the listed devices.
			top += navigatHeight;

			if ("HUAWEI MT1-U06".equalsIgnoreCase(Build.MODEL)) {
				top += dip2Px(33);
			} else if ("LG-D858".equalsIgnoreCase(Build.MODEL)) {
				top -= dip2Px(30);

			} else if ("N1T".equalsIgnoreCase(Build.MODEL)) {
				top += dip2Px(20);
			}

			int avaWidth = screenWidth - leftRightSpace * 2;
			int buttonCount = ("Lenovo S960".equalsIgnoreCase(Build.MODEL)) ? 3 : 2;
			// Without a separate always row, "always" is one of the buttons, so the tip spans one
			// button's share of the width: 2 buttons, or 3 on the one listed model.
			if (mAlwaysBarHeight <= 0) {
				avaWidth = avaWidth / buttonCount;
			}
			int right = left + avaWidth + iconWidth;

			int bottom = top + (mAlwaysBarHeight > 0 ? mAlwaysBarHeight : mButtonBarHeight) + iconHeight;

			Rect result = new Rect(left, top, right, bottom);
			result.offset(-iconWidth, iconHeight - result.height());

			return result;
		}

		/**
		 * Xiaomi uses 2 columns when exactly two launchers exist and 3 otherwise; other brands use
		 * the column count read from the platform config.
		 */
		private int getColumn() {
			int result = 2;
			String brand = Build.BRAND;

			if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
				result = count == 2 ? 2 : 3;

			} else {
				result = gridColumns;
			}
			return result;
		}

		/**
		 * Estimates the gap above the dialog. If the content fits, the leftover height goes half
		 * above (centred, bottomMinSpace > 0) or all above (bottom-anchored). Example: screen
		 * 1920, status 50, title 150, buttons 130, three 144px list rows with no padding gives
		 * total 432, leftover 1920 - 50 - (150 + 432 + 130) = 1158, and a centred top gap of 579.
		 */
		private int getTopSpaceOfDialog() {
			int result = topMinSpace;

			int avaHeight = screenHeight - topMinSpace - bottomMinSpace - mTitleBarHeight - mButtonBarHeight - mAlwaysBarHeight - (navigatHeight) - statusBarH;

			int totalHeight = 0;
			if (layoutType == LAYOUT_RESOLVER_GRID) {
				// Rows are count / column rounded up, e.g. 5 launchers in 3 columns gives 2 rows.
				int row = count % column == 0 ? count / column : count / column + 1;

				totalHeight = row * itemHeight + centerPadding * 2;
			} else {

				totalHeight = count * itemHeight + centerPadding * 2;
			}

			// If the content does not fit, the dialog is assumed to fill the screen, and the top
			// gap stays at topMinSpace.
			if (totalHeight < avaHeight) {
				avaHeight = screenHeight - navigatHeight - statusBarH - (mTitleBarHeight + totalHeight + mAlwaysBarHeight + mButtonBarHeight);

				if (bottomMinSpace > 0) {
					result = avaHeight / 2;
				} else {
					result = avaHeight;
				}
			}

			return result;
		}

		/**
		 * The title height measured in initViewDimens wins; otherwise a dp default chosen by
		 * layout kind, brand and model is used.
		 */
		private int getTitleBarHeight() {
			if (sTitleBarHeight > 0) {
				return sTitleBarHeight;
			}

			int result = dip2Px(64);

			String brand = Build.BRAND;
			String model = Build.MODEL;
			if (layoutType == LAYOUT_RESOLVER_GRID) {

				if (BRAND_SAMSUNG.equalsIgnoreCase(brand)) {
					result = dip2Px(50);
				} else if ("MI 4W".equalsIgnoreCase(model) || "MI 3".equalsIgnoreCase(Build.MODEL)) {
					result = dip2Px(56);
				}

			} else if (layoutType == LAYOUT_RESOLVER_LIST) {

				result = dip2Px(65);
			}
			return result;
		}

		/**
		 * The measured height wins; otherwise 48dp, taller on a Xiaomi grid, and 0 for the
		 * check-box layout, whose bar height comes from getAlwaysBarHeight.
		 */
		private int getButtonBarHeight() {
			if (sButtonBarHeight > 0)
				return sButtonBarHeight;

			int result = dip2Px(48);

			String brand = Build.BRAND;

			if (layoutType == LAYOUT_RESOLVER_GRID) {

				if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
					result = "MI 4W".equalsIgnoreCase(Build.MODEL) || "MI 3".equalsIgnoreCase(Build.MODEL) ? dip2Px(91) : dip2Px(100);
				}

			} else if (layoutType == LAYOUT_CHECK_BOX) {
				result = 0;
			}
			return result;
		}

		/**
		 * Nonzero only for a separate always row (Xiaomi grid or check-box layout); prepareLayout
		 * uses a positive value to number the always tip as step one.
		 */
		private int getAlwaysBarHeight() {
			if (sAlwaysBarHeight > 0) {
				return sAlwaysBarHeight;
			}

			int result = 0;

			String brand = Build.BRAND;
			if (layoutType == LAYOUT_RESOLVER_GRID) {

				if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
					result = dip2Px(48);
				}
			} else if (layoutType == LAYOUT_CHECK_BOX) {

				result = dip2Px(39);
			}
			return result;
		}

		/**
		 * Horizontal inset of the dialog, which depends on column. At density below 2 the result
		 * is halved: 30dp at density 1.5 is 45px, then 22px.
		 */
		private int getLeftRightSpace() {
			int result = dip2Px(16);

			String brand = Build.BRAND;

			Log.i("app2", "brand=" + brand + " model=" + Build.MODEL);

			if (layoutType == LAYOUT_RESOLVER_GRID) {

				if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
					result = dip2Px(6);
				} else {

					if (column == 2) {

						if ("Lenovo S960".equalsIgnoreCase(Build.MODEL)) {

							result = dip2Px(20);
						} else if ("Lenovo A850".equalsIgnoreCase(Build.MODEL)) {

							result = dip2Px(60);
						} else
							result = dip2Px(30);
					} else {
						result = 0;
					}
				}
			} else if (layoutType == LAYOUT_RESOLVER_LIST) {

				if (VersionManager.getCurrentSdkVersion() >= 19) {
					result = dip2Px(27);
				} else {

					result = dip2Px(25);
				}
			}
			if (result > 0 && LauncherApplication.getScreenDensity() < 2) {
				result /= 2;
			}
			return result;
		}

		/**
		 * Gap above the dialog when the content is tall; halved at low density like the side
		 * inset.
		 */
		private int getTopMinSpace() {
			int result = dip2Px(10);

			String brand = Build.BRAND;

			if (layoutType == LAYOUT_RESOLVER_GRID) {

				if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {

					result = dip2Px(29);
				} else if (BRAND_SAMSUNG.equalsIgnoreCase(brand)) {

					if ("GT-I8552".equalsIgnoreCase(Build.MODEL))
						result = 0;
					else
						result = dip2Px(10);
				}

			} else if (layoutType == LAYOUT_RESOLVER_LIST) {

				result = dip2Px(10);
				if ("LG-D802".equalsIgnoreCase(Build.MODEL)) {
					result = dip2Px(4);
				}
			} else if (layoutType == LAYOUT_CHECK_BOX) {

				if (VersionManager.isBeforeThanHoneyComb()) {

					result = dip2Px(30);
				} else {
					result = dip2Px(10);
				}
			}

			if (result > 0 && LauncherApplication.getScreenDensity() < 2) {
				result /= 2;
			}

			return result;
		}

		/**
		 * Same as the top gap, except 0 on a Xiaomi grid, which getTopSpaceOfDialog and
		 * clingOnAlways read as a dialog anchored to the bottom.
		 */
		private int getBottomMinSpace() {
			int result = topMinSpace;

			String brand = Build.BRAND;
			if (layoutType == LAYOUT_RESOLVER_GRID) {

				if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {

					result = 0;
				}
			}
			return result;
		}

		/**
		 * Inner padding around grid cells; 0 for list and check-box layouts.
		 */
		private int getCenterPadding() {
			int result = 0;

			String brand = Build.BRAND;
			if (layoutType == LAYOUT_RESOLVER_GRID) {

				if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {

					result = 0;
				} else if (BRAND_HUAWEI.equalsIgnoreCase(brand)) {
					result = dip2Px(20);
				} else {
					result = dip2Px(15);
				}
			}

			return result;
		}

		/**
		 * List and check-box items span the dialog, i.e. screen width minus both insets; a Xiaomi
		 * grid with at most two launchers uses half the screen minus padding.
		 */
		private int getItemWidth() {
			if (sItemWidth > 0) {
				return sItemWidth;
			}
			int result = dip2Px(128);

			String brand = Build.BRAND;

			if (layoutType == LAYOUT_RESOLVER_GRID) {

				if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
					result = count <= 2 ? screenWidth / 2 - centerPadding : dip2Px(118);
				} else if (BRAND_SAMSUNG.equalsIgnoreCase(brand)) {

					result = column == 2 ? dip2Px(138) : dip2Px(111);

				} else if (BRAND_LENOVO.equalsIgnoreCase(brand)) {

					result = "Lenovo S960".equalsIgnoreCase(Build.MODEL) ? dip2Px(145) : dip2Px(133);
				}

			} else if (layoutType == LAYOUT_RESOLVER_LIST) {

				result = screenWidth - leftRightSpace * 2;
			} else if (layoutType == LAYOUT_CHECK_BOX) {
				result = screenWidth - leftRightSpace * 2;
			}

			return result;
		}

		/**
		 * The list-item height measured in prepareCling (list and check-box layouts) wins over
		 * these constants.
		 */
		private int getItemHeight() {
			if (sItemHeight > 0) {
				return sItemHeight;
			}

			int result = dip2Px(115);

			String brand = Build.BRAND;

			if (layoutType == LAYOUT_RESOLVER_GRID) {
				if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
					result = "MI 4W".equalsIgnoreCase(Build.MODEL) || "MI 3".equalsIgnoreCase(Build.MODEL) ? dip2Px(103) : dip2Px(106);
				} else if (BRAND_SAMSUNG.equalsIgnoreCase(brand)) {

					result = dip2Px(115);
				} else if (BRAND_LENOVO.equalsIgnoreCase(brand)) {

					result = "Lenovo S960".equalsIgnoreCase(Build.MODEL) ? dip2Px(110) : dip2Px(125);
				} else if (BRAND_HUAWEI.equalsIgnoreCase(brand)) {

					result = "HUAWEI A199".equalsIgnoreCase(Build.MODEL) ? dip2Px(140) : dip2Px(120);
				}

			} else if (layoutType == LAYOUT_RESOLVER_LIST) {
				result = dip2Px(48);
			} else if (layoutType == LAYOUT_CHECK_BOX) {
				result = dip2Px(64);
			}

			return result;
		}

		/**
		 * Returns 0, so the navigation bar adds nothing to the sums above.
		 */
		private int getNavigatHeight() {
			int result = 0;

			return result;
		}
	}


	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 19dp at density 1.5 gives 28.5 + 0.5 =
	 * 29.
	 */
	public static int dip2Px(int dip) {
		float density = LauncherApplication.getScreenDensity();
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Forces layout detection to run again; measured sizes and gridColumns keep their values.
	 */
	public static void clear() {
		layout = LAYOUT_NONE;
		sAlwaysUse = null;
	}

	/**
	 * Measures with an exact width of 5000 and a height of at most 5000, so the measured height is
	 * the content height laid out on one wide line.
	 */
	private static void measureView(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
	}

	/**
	 * Inflates the platform alert-dialog layout (the holo variant on API 19+) and measures its
	 * title and button panels to fill sTitleBarHeight and sButtonBarHeight. Xiaomi skips this and
	 * keeps the per-model constants.
	 */
	private static void initViewDimens(Context context, Resources res) {

		if (isXiaoMi()) {
			return;
		}

		String layoutXmlName = "";
		if (VersionManager.getCurrentSdkVersion() >= 19) {
			layoutXmlName = "alert_dialog_holo";
		} else {
			layoutXmlName = "alert_dialog";
		}
		int id_layout = res.getIdentifier(layoutXmlName, "layout", "android");
		if (id_layout > 0) {
			LayoutInflater inflater = LayoutInflater.from(context);

			View dialogLayout = inflater.inflate(res.getLayout(id_layout), null);
			if (dialogLayout != null) {
				View title = dialogLayout.findViewById(res.getIdentifier("topPanel", "id", "android"));
				if (title != null) {
					View txt = title.findViewById(res.getIdentifier("alertTitle", "id", "android"));
					// Sample text gives the title a line of text whose height can be measured.
					if (txt instanceof TextView) {
						((TextView) txt).setText("A");
					}

					measureView(title);
					int height = title.getMeasuredHeight();
					// On Samsung the dialog's top padding is left out of the title height.
					sTitleBarHeight = height + (isSamsung() ? 0 : dialogLayout.getPaddingTop());

					if (isLge()) {
						sTitleBarHeight -= dip2Px(7);
					} else if ("Lenovo S960".equalsIgnoreCase(Build.MODEL)) {
						sTitleBarHeight -= dip2Px(18);
					} else if ("GT-I9500".equalsIgnoreCase(Build.MODEL)) {
						sTitleBarHeight -= dip2Px(10);
					}
				}

				// Reads the layout kind that prepareCling sets just before this call; the
				// check-box layout leaves sButtonBarHeight untouched here.
				if (layout != LAYOUT_CHECK_BOX) {
					View btnBar = dialogLayout.findViewById(res.getIdentifier("buttonPanel", "id", "android"));
					if (btnBar != null) {
						measureView(btnBar);
						sButtonBarHeight = btnBar.getMeasuredHeight();
					}
				}

				if ("LG-D858".equalsIgnoreCase(Build.MODEL)) {
					sButtonBarHeight = dip2Px(200);
				}
			}
		}
	}

	private static void toastChoice(Context context) {
		Toast.makeText(context, context.getString(R.string.toast_message_default_launcher_tips, context.getString(R.string.application_name)), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * On the first call, takes the platform ResolverActivity resources and picks the layout kind
	 * by which resources exist: resolver_grid (or any Xiaomi) gives GRID, resolver_list gives LIST
	 * except on one model, always_use_checkbox gives CHECK_BOX, and anything else gives INVALID.
	 * On every call it then computes this launcher's index and builds the tip views, or shows a
	 * toast and returns null for INVALID.
	 */
	private static ViewGroup prepareCling(Context context) {
		if (layout == LAYOUT_NONE) {

			PackageManager pm = context.getPackageManager();
			LayoutInflater inflater = LayoutInflater.from(context);
			Resources res = null;
			try {
				// A missing package leaves res null; the else branch below then shows a toast and
				// marks the layout kind INVALID.
				res = pm.getResourcesForActivity(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
			} catch (PackageManager.NameNotFoundException e) {

			}

			if (res != null) {

				int id_resolver = res.getIdentifier("resolver_grid", "layout", "android");
				if (id_resolver > 0 || isXiaoMi()) {

					layout = LAYOUT_RESOLVER_GRID;

					int col = res.getIdentifier("config_maxResolverActivityColumns", "integer", "android");
					// getIdentifier returns 0 when the resource is absent, so gridColumns stays -1
					// in that case.
					if (col > 0) {
						gridColumns = context.getResources().getInteger(col);

					}

					{
						int always = res.getIdentifier("activity_resolver_use_always", "string", "android");
						sAlwaysUse = res.getString(always);

					}

				} else {

					id_resolver = res.getIdentifier("resolver_list", "layout", "android");

					if (id_resolver > 0 && !"LG-D858".equalsIgnoreCase(Build.MODEL)) {

						layout = LAYOUT_RESOLVER_LIST;

						int id_resolve_list_item = res.getIdentifier("resolve_list_item", "layout", "android");
						View item = inflater.inflate(res.getLayout(id_resolve_list_item), null);

						if (item != null) {
							measureView(item);
							// List layout items get 2dp added to the measured height, while the
							// check-box branch below uses the raw height.
							sItemHeight = item.getMeasuredHeight() + dip2Px(2);
						}
						int always = res.getIdentifier("activity_resolver_use_always", "string", "android");
						sAlwaysUse = res.getString(always);

					} else {

						int id_check_box = res.getIdentifier("always_use_checkbox", "layout", "android");

						if (id_check_box > 0) {

							layout = LAYOUT_CHECK_BOX;

							View checkBox = inflater.inflate(res.getLayout(id_check_box), null);

							if (checkBox != null) {
								measureView(checkBox);
								sAlwaysBarHeight = checkBox.getMeasuredHeight();

								if (VersionManager.isBeforeThanHoneyComb()) {
									// Before Honeycomb the checkbox bar gets 12dp added to its
									// measured height.
									sAlwaysBarHeight += dip2Px(12);
								}
							}

							int id_resolve_list_item = res.getIdentifier("resolve_list_item", "layout", "android");
							View item = inflater.inflate(res.getLayout(id_resolve_list_item), null);
							if (item != null) {
								measureView(item);
								sItemHeight = item.getMeasuredHeight();
							}

						} else {
							layout = LAYOUT_INVALID;

						}
					}
				}

				initViewDimens(context, res);

			} else {
				toastChoice(context);
				layout = LAYOUT_INVALID;
			}
		}
		Log.i("app2", "布局信息LAYOUT1=" + layout);

		if (layout == LAYOUT_INVALID) {
			toastChoice(context);
			return null;
		}

		// Must run before ClingInfo is built, because the constructor copies launcherCount, which
		// this sets.
		int index = computeIndex(context);

		ClingInfo info = new ClingInfo(context, layout, index);
		return prepareLayout(context, info);

	}

	/**
	 * Queries home activities and sorts them by display name, and this order gives the positions
	 * fed to ClingInfo. Stores the count, returns the position of PACKAGE_CLAUNCHER (0 if absent),
	 * and sets sSelectedIndex to the position whose package matches the last chosen activity, read
	 * through reflection on getLastChosenActivity.
	 */
	private static int computeIndex(Context context) {

		PackageManager pm = context.getPackageManager();
		Intent localIntent = new Intent("android.intent.action.MAIN");
		localIntent.addCategory(Intent.CATEGORY_HOME);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		ResolveInfo chosen = null;
		try {
			String type = localIntent.resolveTypeIfNeeded(context.getContentResolver());
			// Any reflection failure is swallowed, leaving chosen null, so sSelectedIndex keeps
			// its previous value.
			Object object = ReflectUtil.invoke(AppGlobals.getPackageManager(), "getLastChosenActivity", new Class[] { Intent.class, String.class, int.class },
					new Object[] { localIntent, type, PackageManager.MATCH_DEFAULT_ONLY });
			Log.i("app2", "chosen=" + object + " type=" + type);
			if (object instanceof ResolveInfo) {
				chosen = (ResolveInfo) object;
			}
		} catch (Exception e) {
		}



		List<ResolveInfo> currentResolveList = pm.queryIntentActivities(localIntent, 0);
		ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(pm);

		Collections.sort(currentResolveList, rComparator);

		launcherCount = currentResolveList.size();

		int index = 0;
		for (int i = 0; i < currentResolveList.size(); i++) {
			ResolveInfo info = currentResolveList.get(i);

			String packageName = info.activityInfo.applicationInfo.packageName;
			// If several activities share the package, the last position in sorted order wins.
			if (Constant.PACKAGE_CLAUNCHER.equals(packageName)) {
				index = i;
			}
			if (chosen != null && packageName != null && packageName.equals(chosen.activityInfo.applicationInfo.packageName)) {
				sSelectedIndex = i;
			}
		}

		return index;
	}

	/**
	 * If this launcher is already the last chosen entry, one tip is placed over the always
	 * control. Otherwise two tips are placed: child 0 on the launcher item and child 1 on the
	 * always/button area. With a separate always row, tapping it is step one and the item is step
	 * two; otherwise the item is step one and is tagged STEP_1, which animShow reads.
	 */
	private static ViewGroup prepareLayout(Context context, ClingInfo info) {
		FrameLayout result = new FrameLayout(context);
		boolean notStep = info.index == sSelectedIndex;
		Resources res = context.getResources();
		if (notStep) {
			View v = LayoutInflater.from(context).inflate(R.layout.launcher_cling, null);
			TextView ct = (TextView) v.findViewById(R.id.tip_text);
			v.setBackgroundResource(R.drawable.launcher_cling_no_step);

			String fmt = res.getString(R.string.tab_always);
			ct.setText(String.format(fmt, "\"" + sAlwaysUse + "\""));

			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) ct.getLayoutParams();
			param.leftMargin = dip2Px(20);

			Rect rect = info.clingOnAlways();
			param = new FrameLayout.LayoutParams(rect.width(), rect.height());
			param.gravity = Gravity.BOTTOM;
			// The rectangle's top is a distance from the screen bottom, so it becomes the bottom
			// margin under BOTTOM gravity.
			param.bottomMargin = rect.top;
			// Rectangles are shifted left by the icon width, so lefts near the edge can go
			// negative and are clamped to 0.
			param.leftMargin = Math.max(0, rect.left);
			result.addView(v, param);

		} else {
			{

				View v = LayoutInflater.from(context).inflate(R.layout.launcher_cling, null);
				TextView ct = (TextView) v.findViewById(R.id.tip_text);
				ImageView tipIv = (ImageView) v.findViewById(R.id.ic_cling_step);
				String app_name = res.getString(R.string.application_name);
				String fmt;
				if (info.mAlwaysBarHeight > 0) {
					tipIv.setImageResource(R.drawable.ic_launcher_cling_step_two);
					fmt = res.getString(R.string.then_select_CLauncher);
					ct.setText(String.format(fmt, "\"" + app_name + "\""));
					// A non-null tag other than STEP_1 tells animShow to fade in the always tip
					// first; animShow calls toString on it, so it must not be null.
					v.setTag("");
				} else {
					tipIv.setImageResource(R.drawable.ic_launcher_cling_step_first);
					fmt = res.getString(R.string.first_select_CLauncher);
					ct.setText(String.format(fmt, "\"" + app_name + "\""));
					v.setTag(STEP_1);
				}

				Rect rt = info.ClingOnItem();
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(rt.width(), rt.height());
				param.gravity = Gravity.TOP | Gravity.LEFT;
				param.topMargin = rt.top;
				param.leftMargin = Math.max(0, rt.left);
				result.addView(v, param);
			}

			View v1 = LayoutInflater.from(context).inflate(R.layout.launcher_cling, null);
			TextView ct1 = (TextView) v1.findViewById(R.id.tip_text);
			ImageView tipIv = (ImageView) v1.findViewById(R.id.ic_cling_step);
			FrameLayout.LayoutParams param;
			if (info.mAlwaysBarHeight > 0) {
				tipIv.setImageResource(R.drawable.ic_launcher_cling_step_first);
				ct1.setText(R.string.first_tab_here);
			} else {
				tipIv.setImageResource(R.drawable.ic_launcher_cling_step_two);
				String fmt = res.getString(R.string.then_tab_always);
				ct1.setText(String.format(fmt, "\"" + sAlwaysUse + "\""));
			}

			Rect rt;
			rt = info.clingOnAlways();
			param = new FrameLayout.LayoutParams(rt.width(), rt.height());
			param.gravity = Gravity.BOTTOM;
			param.bottomMargin = rt.top;
			param.leftMargin = Math.max(0, rt.left);
			result.addView(v1, param);
		}
		return result;
	}

	/**
	 * Adds the frame as a full-screen, translucent TYPE_TOAST window that is neither touchable nor
	 * focusable, so taps reach the chooser underneath. With one tip it just fades in. With two,
	 * the step-one tip fades in at once and the other stays GONE until it fades in 950 ms later.
	 */
	private static void animShow(final Context context, final ViewGroup v) {
		WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = -1;
		params.height = -1;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.windowAnimations = -1;

		// Kept so that removeCling and the checkTopActivity poll can find and remove this window.
		clingView = v;

		mWm.addView(v, params);

		Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

		if (v.getChildCount() == 1) {
			v.getChildAt(0).startAnimation(anim);
		} else {

			// Child 0 is the item tip; its tag decides whether it or child 1, the always tip, is
			// shown first.
			if (v.getChildAt(0).getTag().toString().equals(STEP_1)) {
				v.getChildAt(0).startAnimation(anim);
				v.getChildAt(1).setVisibility(View.GONE);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						Animation an = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
						v.getChildAt(1).setVisibility(View.VISIBLE);
						v.getChildAt(1).startAnimation(an);
					}
				}, 950);

			} else {
				v.getChildAt(1).startAnimation(anim);
				v.getChildAt(0).setVisibility(View.GONE);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						Animation an = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
						v.getChildAt(0).setVisibility(View.VISIBLE);
						v.getChildAt(0).startAnimation(an);
					}
				}, 950);
			}
		}

	}


	/**
	 * Cancels a pending show and removes the overlay window, clearing both fields; with nothing
	 * pending or shown it does nothing.
	 */
	public static void removeCling(Context context) {
		if (callback != null) {
			handler.removeCallbacks(callback);
			callback = null;
		}

		if (clingView != null) {

			WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mWm.removeView(clingView);
			clingView = null;
		}
	}

	public static boolean isXiaoMi() {
		String brand = Build.BRAND;
		return BRAND_XIAOMI.equalsIgnoreCase(brand);
	}

	public static boolean isHTC() {
		String brand = Build.BRAND;

		// Unlike the other brand checks, this is a case-sensitive prefix match.
		return brand.startsWith(BRAND_HTC);
	}

	public static boolean isSamsung() {
		String brand = Build.BRAND;
		return BRAND_SAMSUNG.equalsIgnoreCase(brand);
	}

	public static boolean isLge() {
		String brand = Build.BRAND;
		return BRAND_LGE.equalsIgnoreCase(brand);
	}

	

	/**
	 * Returns early while a show is pending or still shown; filtered devices only get the toast.
	 * Otherwise it creates a Handler on the calling thread's looper and posts the show runnable.
	 * The runnable shows the overlay and, on Samsung after ICS MR1, starts polling the top
	 * activity.
	 */
	public static void showCling(final Context context) {
		if (callback != null) {
			return;
		}

		if (filterDevice()) {
			toastChoice(context);
			return;
		}

		handler = new Handler();
		Runnable showR = new Runnable() {

			@Override
			public void run() {
				try {
					ViewGroup v = prepareCling(context);

					// A null callback means removeCling ran in the meantime, so nothing is shown.
					if (v != null && callback != null) {
						animShow(context, v);
					}
					if (isSamsung() && VersionManager.isLaterThanIceCreamSandwichMr1()) {
						checkTopActivity(context);
					}
				} catch (Exception e) {
					toastChoice(context);
				}
			}
		};
		callback = showR;

		// 600 ms once the layout kind is already known on non-Xiaomi devices, otherwise 800 ms.
		int delay = layout != LAYOUT_NONE && !isXiaoMi() ? 600 : 800;

		handler.postDelayed(showR, delay);

	}

	// Polls the top activity and removes the cling once the resolver dialog is no longer in front.
	private static void checkTopActivity(final Context context) {
		final ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

		Runnable topR = new Runnable() {

			@Override
			public void run() {
				if (clingView != null) {
					try {
						List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
						// A null task list or a ResolverActivity on top reschedules the check in
						// 500 ms; any other top activity removes the overlay. An exception ends
						// polling, because nothing reposts it.
						if (runningTaskInfos == null || runningTaskInfos.get(0).topActivity.getClassName().equals("com.android.internal.app.ResolverActivity")) {
							handler.postDelayed(this, 500);
						} else {
							removeCling(context);
						}
					} catch (Exception e) {
					}
				}
			}
		};

		handler.post(topR);
	}

	/**
	 * LG and HTC brands and API 20+ get only the toast instead of the overlay.
	 */
	private static boolean filterDevice() {
		return isLge() || isHTC() || (Build.VERSION.SDK_INT >= 20);
	}

}
