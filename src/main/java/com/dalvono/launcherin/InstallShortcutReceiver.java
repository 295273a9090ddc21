/*
 * Handles the INSTALL_SHORTCUT broadcast by placing a 1×1 shortcut on the desktop. It tries the
 * workspace's current page first, or the stored default screen when no launcher workspace exists,
 * then every other page in order until one accepts. Broadcasts whose "selfinstall" extra is false
 * are ignored. installShortcut finds a vacant cell from the model's item positions, adds the
 * shortcut through LauncherModel and binds it into a running Launcher. Shortcuts for theme apps
 * and the battery package count as accepted without being added.
 */
package com.dalvono.launcherin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dalvono.cma.DownloadApkUtils;

import java.util.ArrayList;

public class InstallShortcutReceiver extends BroadcastReceiver {
    public static final String ACTION_INSTALL_SHORTCUT =
            "com.android.launcher.action.INSTALL_SHORTCUT";
    
    public static final String SHORTCUT_MIMETYPE = 
        "com.android.launcher/shortcut";

    /**
     * Reused on every call: findEmptyCell writes the vacant cell's x and y here, and
     * installShortcut reads them right after.
     */
    private final int[] mCoordinates = new int[2];
    /**
     * A shortcut whose target is in this package counts as installed, but nothing is added.
     */
    public static final String BATTERY_PACKAGE = "com.dalvono.cma.batterywidget";
    public static final String AVOID_OF_CREATE_SHORTCUT = "com.dalvono.cma.doctoroptim";
    @Override
    public void onReceive(Context context, Intent data) {
        if (!ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
            return;
        }
        // A missing extra defaults to true, so only an explicit false skips the broadcast.
        final boolean self = data.getBooleanExtra("com.android.intent.extra.selfinstall", true);
        if (!self) return;
        
        // 获取当前桌面位置
        int default_screen = getScreen(context);
        int screen_count = ScreenUtil.getScreenCount(context);
        Log.i("app", "InstallShortcutReceiver onReceive->screen="+default_screen+" count="+screen_count);
        // A current page at or past the screen count only shows the out-of-space toast, and no
        // page is tried.
        if (default_screen >= screen_count) {
        	Toast.makeText(context, context.getString(R.string.out_of_space), Toast.LENGTH_SHORT).show();
        }else{
            if (!installShortcut(context, data, default_screen)) {
                // The page already tried is skipped. Example: default page 2 of 5 gives the order
                // 2, 0, 1, 3, 4.
                for (int k = 0; k < screen_count; k++) {
                    if (k == default_screen) {
                        continue;
                    }
                    if (installShortcut(context, data, k)) {
                        // stop at the first screen that accepts the shortcut
                        break;
                    }
                }
            }
        }
        
    }
    
    private int getScreen(Context context) {
    	LauncherApplication lapp = (LauncherApplication) context
  	             .getApplicationContext();
    	
    	Launcher launcher = lapp.getLauncherAct();
        // The 1 is always overwritten by one of the two branches below.
        int default_screen = 1;
        if (launcher != null && launcher.getWorkspace() != null) {
            default_screen = launcher.getWorkspace().getCurrentPage();
        } else {
            default_screen = ScreenUtil.getDefaultScreen(context);
        }
        return default_screen;
    }
    
    /**
     * Returning true means "handled, stop searching": this covers the skipped packages, an added
     * shortcut and a rejected duplicate. False comes only from a full page or a null intent, and
     * the null intent gets no toast.
     */
    private boolean installShortcut(Context context, Intent data, int screen) {
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        final Intent intent = (Intent)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if(intent != null && intent.getComponent() != null){
        if(DownloadApkUtils.isThemeApp(intent.getComponent().getPackageName(), null)){
        	return true;
        }
        if(BATTERY_PACKAGE.equals(intent.getComponent().getPackageName())){
        	return true;
        }
        }
        
        LauncherApplication lapp = (LauncherApplication) context
        .getApplicationContext();
        Launcher launcher = lapp.getLauncherAct();
        
        if (findEmptyCell(context, mCoordinates, screen)) {
        	Log.i("app", "installShortcut-->screen="+screen+" cellXy="+
        			mCoordinates[0]+" "+mCoordinates[1]);
            if (intent != null) {
                final Intent launchIntent;
                final String launchAction = intent.getAction();
                if (launchAction != null) {
                    launchIntent = intent;
                } else {
                    // launchIntent is the same object as intent, so the ACTION_VIEW set here is
                    // also seen by shortcutExists below.
                    launchIntent = intent;
                    launchIntent.setAction(Intent.ACTION_VIEW);
                }
                if (name == null) {
                    // A missing name becomes "" so that the duplicate check and the toast text
                    // always get a string.
                    name = "";
                }
                
                // A true "duplicate" extra skips the existence check and adds the shortcut anyway.
                boolean duplicate = data.getBooleanExtra("duplicate", false);
                if (duplicate || !LauncherModel.shortcutExists(context, name, intent)) {
                	
                    // -100 is the desktop container
                    ShortcutInfo shortcut = lapp.getModel().
                            addShortcut(context, data, 
                                    LauncherSettings.Favorites.CONTAINER_DESKTOP, screen, 
                            		mCoordinates[0], mCoordinates[1], false); 
                    
                    // The shortcut is bound into the UI only while a Launcher activity exists, and
                    // the confirmation toast shows only when that activity is paused.
                    if (launcher != null && shortcut != null) {
                        final ArrayList<ItemInfo> shortcuts = new ArrayList<ItemInfo>();
                        shortcuts.add(shortcut);
                        launcher.bindItems(shortcuts, 0,
                                shortcuts.size());
                        if (launcher.mPaused) {
                        	Toast.makeText(context, context.getString(
                                        R.string.shortcut_installed, name), 
                                        Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    if (launcher != null) {
                    	Toast.makeText(context, context.getString(
                                    R.string.shortcut_duplicate, name), 
                                    Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        }else{
            if (launcher != null) {
        	// This runs for each full page tried, so several pages without space can each show
        	// this toast.
        	Toast.makeText(context, context.getString(R.string.out_of_space), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }
    
     /**
      * Marks the cells used by desktop items on the given page, then asks CellLayout for a free
      * 1×1 cell and writes it into xy. Spans are cut at the grid edge: in a 4-column grid, an item
      * at x=3 spanning 2 marks only column 3.
      */
     private static boolean findEmptyCell(Context context, int[] xy,
		    int screen) {
		final int xCount = LauncherModel.getCellCountX();
		final int yCount = LauncherModel.getCellCountY();
		final boolean[][] occupied = new boolean[xCount][yCount];
		
		ArrayList<ItemInfo> items = LauncherModel.getItemsInLocalCoordinates(context);
		
		int cellX, cellY, spanX, spanY;
		for (int i = 0; i < items.size(); ++i) {
		    final ItemInfo item = items.get(i);
		    if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
		        if (item.screen == screen) {
		            cellX = item.cellX;
		            cellY = item.cellY;
		            spanX = item.spanX;
		            spanY = item.spanY;
		            for (int x = cellX; x < cellX + spanX && x < xCount; x++) {
		                for (int y = cellY; y < cellY + spanY && y < yCount; y++) {
		                    occupied[x][y] = true;
		                }
		            }
		        }
		    }
		}

		return CellLayout.findVacantCell(xy, 1, 1, xCount, yCount, occupied);
	}
}
