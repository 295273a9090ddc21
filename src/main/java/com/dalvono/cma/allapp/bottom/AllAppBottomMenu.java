/*
 * Bottom menu of the all-apps screen with four buttons: new folder, icon sort, smart
 * classification and search. The menu slides in and out with a 300 ms animation that pushes the
 * content view up by the menu height, shows a cover view and disables touch on the app grid while
 * open. A button tap only records the view and hides the menu; the chosen action runs from
 * clickDelay once hiding finishes. Classification and restore run as AsyncTasks that rewrite the
 * database on a worker thread and then reload the launcher model.
 */
package com.dalvono.cma.allapp.bottom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.CustomAlertDialog;
import com.dalvono.cma.MyAnimator;
import com.dalvono.cma.MyAnimatorListenerAdapter;
import com.dalvono.cma.MyValueAnimator;
import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.AllAppDbHelper;
import com.dalvono.launcherin.AppSortFactory;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.LauncherModel;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.common.VersionManager;
import com.dalvono.launcherin.menu.searchmenu.SearchMenu;
import com.nineoldandroids.view.ViewHelper;

public class AllAppBottomMenu extends LinearLayout implements
		View.OnClickListener,ClassfitAppLayout.ClassfitCallBack{
	private static final int MENU_DURATION = 300;
	Dialog sortAppDialog;
	/**
	 * True while a show or hide animation runs; onClick, showMenu and hideMenu ignore calls while
	 * it is set.
	 */
	boolean stateAnimating;
	private Dialog classfitDialog;
	Launcher mLauncher;
	View mContent;
	/**
	 * When true, showMenu does nothing.
	 */
	public boolean noShowMenu = false;
	View folderBtn;
	View sortBtn;
	View classifyBtn;
	View searchBtn;
	Resources res;
	public AllAppBottomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view must be inflated inside a Launcher context, since its context is cast to
		// Launcher here.
		mLauncher = (Launcher) context;
		res=getResources();
	}

	@Override
	protected void onFinishInflate() {
		folderBtn = findViewById(R.id.function_1);
		sortBtn = findViewById(R.id.function_2);
		classifyBtn = findViewById(R.id.function_3);
		searchBtn = findViewById(
				R.id.function_4);
		
		folderBtn.setOnClickListener(this);
		sortBtn.setOnClickListener(this);
		classifyBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
	}

	/**
	 * The view given here is moved up while the menu is open, and both show and hide translate it.
	 */
	public void setContentView(View v) {
		mContent = v;
	}

	/**
	 * Holds the button whose action clickDelay runs after the next hide; null means the hide runs
	 * no action.
	 */
	View curClickedView;
	@Override
	public void onClick(View v) {
		if (!stateAnimating) {
			curClickedView=v;
			hideMenu();
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	/**
	 * Works as a toggle, so a visible menu is hidden instead. Clearing curClickedView first keeps
	 * a hide started from here from running a button action.
	 */
	public void showMenu(boolean anim) {
		// 菜单被禁用、引导页打开或动画进行中时不显示
		if(noShowMenu||mLauncher.getOpenClingPage()!=null||stateAnimating) return;
		 curClickedView=null;
		if (isShown()) {
			hideMenu();
		} else {
			final int menuHeight = res.getDimensionPixelSize(R.dimen.all_app_bottom_height);

			if (anim) {
				stateAnimating = true;

				// Animates from 0 to menuHeight. With a height of 120 px, a value of 30 moves the
				// content up 30, leaves the menu 90 below its resting place and sets alpha to
				// 0.25.
				MyValueAnimator animTor = MyValueAnimator.ofInt(0,
						menuHeight);
				animTor.setDuration(MENU_DURATION);
				animTor.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(MyValueAnimator animation) {
						int animValue = (Integer) animation
								.getAnimatedValue();
						ViewHelper.setTranslationY(mContent,
								-animValue);
						ViewHelper.setTranslationY(AllAppBottomMenu.this,
								menuHeight - animValue);
						ViewHelper.setAlpha(AllAppBottomMenu.this,
								animValue / (float)menuHeight);
					}
				});

				animTor.addListener(new MyAnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(MyAnimator animation) {
						setVisibility(View.VISIBLE);
						mLauncher
								.showCoverView(
										mLauncher.mAppsCustomizeTabHost.coverView,
										MENU_DURATION);
						// Touch on the app grid stays off until a hide finishes and calls
						// enableTouchDelay.
						mLauncher.getAppsCustomizeContent().disableTouch();
					}

					@Override
					public void onAnimationEnd(MyAnimator animation) {
						stateAnimating = false;
						clearAnimation();
					}
					
					@Override
					public void onAnimationCancel(MyAnimator animation) {
						super.onAnimationCancel(animation);
						clearAnimation();
					}
				});

				animTor.start();
			} else {
				// Without animation the final state is applied at once: content up by the full
				// height, menu in place and opaque.
				stateAnimating = false;
				ViewHelper.setTranslationY(mContent, -menuHeight);
				ViewHelper.setTranslationY(this, 0);
				ViewHelper.setAlpha(this, 1f);
				setVisibility(View.VISIBLE);
				mLauncher.showCoverView(
						mLauncher.mAppsCustomizeTabHost.coverView, 0);
				mLauncher.getAppsCustomizeContent().disableTouch();
				clearAnimation();
			}
		}
	}

	public void hideMenu() {
		hideMenu(true);
	}

	public void hideMenu(boolean anim) {

		if (!stateAnimating) {
			// isShown is false if this view or any ancestor is not visible, so a hidden menu makes
			// this a no-op.
			if (isShown()) {
				final int menuHeight = res.getDimensionPixelSize(R.dimen.all_app_bottom_height);

				if (anim) {
					stateAnimating = true;

					// Runs the show animation in reverse, from menuHeight back to 0, so the
					// content returns to its original position.
					MyValueAnimator animTor = MyValueAnimator.ofInt(
							menuHeight, 0);
					animTor.setDuration(MENU_DURATION);
					animTor.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(MyValueAnimator animation) {
							int animValue = (Integer) animation
									.getAnimatedValue();
							ViewHelper.setTranslationY(mContent,
									-animValue);
							ViewHelper.setTranslationY(AllAppBottomMenu.this,
									menuHeight - animValue);
							ViewHelper.setAlpha(
									AllAppBottomMenu.this,
									(float) animValue / menuHeight);
						}
					});

					animTor.addListener(new MyAnimatorListenerAdapter() {

						@Override
						public void onAnimationStart(MyAnimator animation) {
							mLauncher
									.hideCoverView(
											mLauncher.mAppsCustomizeTabHost.coverView,
											MENU_DURATION);
						}

						@Override
						public void onAnimationEnd(MyAnimator animation) {
							// The pending button action runs only after the menu is gone and touch
							// is restored.
							AllAppBottomMenu.this.setVisibility(View.GONE);
							mLauncher.getAppsCustomizeContent()
									.enableTouchDelay(0);
							stateAnimating = false;
							clickDelay();
							clearAnimation();
						}
						
						
						@Override
						public void onAnimationCancel(MyAnimator animation) {
							super.onAnimationCancel(animation);
							clearAnimation();
						}
					});

					animTor.start();
				} else {
					// The non-animated path resets only the content translation; the menu's own
					// translation and alpha are left for the next showMenu to set.
					ViewHelper.setTranslationY(mContent, 0);
					mLauncher.hideCoverView(
							mLauncher.mAppsCustomizeTabHost.coverView, 0);
					setVisibility(View.GONE);
					mLauncher.getAppsCustomizeContent().enableTouchDelay(0);
					stateAnimating = false;
					clickDelay();
					clearAnimation();
				}

			}
		}
	}

	/**
	 * Runs the action for the button tapped before the hide, logging a usage event first. Search
	 * starts SearchMenu from the hosting activity with no transition animation.
	 */
	private void clickDelay() {
		if (curClickedView != null) {
			switch (curClickedView.getId()) {
			case R.id.function_1:
				UmengUtils.UserEvent(mContext, "more_new_folder");
				newFolder();
				break;
			case R.id.function_2:
				UmengUtils.UserEvent(mContext, "more_sort_icons");
				StatisticsItems.STAT_8300.plus(1);
				sortApp();
				break;
			case R.id.function_3:
				UmengUtils.UserEvent(mContext, "more_smart_classfit");
				StatisticsItems.STAT_8200.plus(1);
				showclassfitAppDialog();
				break;
			case R.id.function_4:
				Intent intent = new Intent(mContext, SearchMenu.class);
				Activity ac = (Activity) mContext;
				ac.startActivity(intent);
				ac.overridePendingTransition(0, 0);
				break;

			default:
				break;
			}
		}
	}

	public boolean isMenuShow() {
		return isShown();
	}

	/**
	 * Declares callbacks for each menu action and for hiding the menu.
	 */
	public interface BottomMenuItemClickListener {
		public void newFolder();

		public void hideApp();

		public void sortApp();

		public void showclassfitAppDialog();

		public void share();

		public void hideBottomMenu();
		
	}

	/**
	 * Opens the add-folder flow over the current all-apps content view.
	 */
	public void newFolder() {
		View hideView = mLauncher.mAppsCustomizeTabHost.getContent();
		mLauncher.openAddFolderInAllApp(hideView);
	}
	

	@Override
	public void dimiss() {
		if (classfitDialog != null) {
			classfitDialog.dismiss();
		}
	}
	public void showclassfitAppDialog() {
		// ClassfitAppLayout receives this view as its ClassfitCallBack.
		classfitDialog = new CustomAlertDialog.Builder(mContext)
				.setTitle(R.string.smart_classfit).setView(new ClassfitAppLayout(mContext,this))
				.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UmengUtils.UserEvent(mContext, "more_smart_classfit_cancel");
					}}).show();
			// Clearing the field on dismiss lets dimiss and closeAllDialog skip a dialog that is
			// already closed.
			classfitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					classfitDialog = null;
				}
			});
	}
	/**
	 * Dismisses whichever of the two dialogs is open; their dismiss listeners then clear the
	 * fields.
	 */
	public void closeAllDialog() {
		if (classfitDialog != null) {
			classfitDialog.dismiss();
		}
		if (sortAppDialog != null) {
			sortAppDialog.dismiss();
		}
	}

	public void sortApp() {
		final BasePreference pref = BasePreference.getInstance();
		// The current sort string's index in sortFactory preselects the matching item in the
		// choice list.
		int curChecked = mLauncher.sortFactory.indexOf(pref.getSortStr(null));
		sortAppDialog = new CustomAlertDialog.Builder(mContext).setTitle(R.string.icon_sort)
				.setSingleChoiceItems(R.array.all_app_sort, curChecked,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Only the first three positions log an event, but every choice is
								// still saved and applied below.
								switch (which) {
								case 0:
									UmengUtils.UserEvent(mContext,
											"more_sort_by_alphabetical");
									break;
								case 1:
									UmengUtils.UserEvent(mContext,
											"more_sort_by_newest");
									break;
								case 2:
									UmengUtils.UserEvent(mContext,
											"more_sort_by_oldest");
									break;

								default:
									break;
								}
								// The chosen position indexes AppSortFactory.SORT_ARRAY, so that
								// array's order has to match R.array.all_app_sort.
								String sort = AppSortFactory.SORT_ARRAY[which];
								pref.setSortStr(sort);
								mLauncher.sortAllApps(sort);
							}
						}).setNegativeButton(R.string.cancel_action,null).create();
		sortAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				sortAppDialog = null;
			}
		});
		sortAppDialog.show();
	}

	/**
	 * onPreExecute shows progress and prepares the grid on the UI thread. doInBackground
	 * classifies the apps and writes the result to the database, and onPostExecute reloads the
	 * launcher model so the grid shows the new layout.
	 */
	class ClassfitTask extends AsyncTask<Object, ClassfitResult, Object> {

		@Override
		protected void onPostExecute(Object result) {
			mLauncher.getLauncherModel().startLoader(mLauncher, false, true,true);
		}

		@Override
		protected void onPreExecute() {
			mLauncher.mAppsCustomizeTabHost.showProgressBar();
			mLauncher.getAppsCustomizeContent().readyForClassify();
		}

		@Override
		protected ClassfitResult doInBackground(Object... arg0) {
			ClassfitResult result = ClassfitUtil.classfit(mLauncher);
			result.updateDatabase(mLauncher);
			LauncherApplication app = (LauncherApplication) mLauncher
					.getApplicationContext();
			// Refreshes the provider's all-apps max id after the database rewrite.
			app.getLauncherProvider().reInitAllappMaxId();
			return result;
		}

	}
	@Override
	public void classfitApp() {
		// When the version check passes, the task goes to the thread pool executor rather than the
		// default one; otherwise plain execute is used.
		if (VersionManager.isLaterThanIceCreamSandwich()) {
			new ClassfitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { null });
		} else {
			new ClassfitTask().execute(new Object[] { null });

		}
	
	}

	/**
	 * Follows the same flow as ClassfitTask, but rebuilds the entries from the stored drawer items
	 * and sorts them by name before writing.
	 */
	class RestoreTask extends AsyncTask<Object, RestoreResult, Object> {

		@Override
		protected void onPostExecute(Object result) {
			mLauncher.getLauncherModel().startLoader(mLauncher, false, true,true);

		}

		@Override
		protected void onPreExecute() {
			mLauncher.mAppsCustomizeTabHost.showProgressBar();
			mLauncher.getAppsCustomizeContent().readyForClassify();
		}

		@Override
		protected RestoreResult doInBackground(Object... arg0) {
			RestoreResult result = RestoreUtil.restoreResult(mLauncher,
					AllAppDbHelper.getDrawerItems());
			result.sort(LauncherModel.NAME_COMPARATOR);
			result.updateDatabase(mLauncher);
			LauncherApplication app = (LauncherApplication) mLauncher.getApplicationContext();
			app.getLauncherProvider().reInitAllappMaxId();
			return result;
		}

	}
	@Override
	public void restoreClassfit() {
		// Chooses the executor by the same version check as classfitApp.
		if (VersionManager.isLaterThanIceCreamSandwich()) {
			new RestoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { null });
		} else {
			new RestoreTask().execute(new Object[] { null });

		}
		
	
	}
	
}
