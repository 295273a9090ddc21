/*
 * Puts recommended apps on desktop pages as shortcuts whose intent targets
 * RecommendDownloadActivity, and handles clicks on them. bind walks the fetched list and skips
 * apps with no id, apps already found on the workspace and cells outside the grid. At a taken cell
 * it replaces only an earlier recommendation, then writes the new row and adds its view. open
 * either sends a view intent for the store address or fills the download activity's extras, and
 * then records the click. One static icon callback, registered on the first bind, swaps in logos
 * that arrive later.
 */
package com.dalvono.launcherin;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.download.core.DownLoadUtil;
import com.dalvono.cma.recommend.BitmapUtis;
import com.dalvono.cma.recommend.DownloadIconTask;
import com.dalvono.cma.recommend.RecommendAppData;
import com.dalvono.cma.recommend.RecommendDownloadActivity;
import com.dalvono.cma.utils.UmengUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The recommended apps of the home screen: the apps that ScreenRecommendAppTask fetched (and keeps
 * in launcher_advert.db) are shown at their screen and cell as shortcuts of
 * RecommendDownloadActivity, whose "recommend_app" extra is the app's download address (or its
 * Google Play page). They are stored in favorites with the recommend columns (appId, googlePlay,
 * downloadDesc, size), so they come back with the home screen. A click opens the download dialog
 * of the app, or its Google Play page.
 */
public class HomeRecommendApps {
    /** Source of the recommendation statistics for the home screen (folders give their type). */
    static final String SOURCE_SCREEN = "1";

    /**
     * Held statically so the callback is handed to DownloadIconManager once per process.
     * listenToIcons reads this field to tell whether that has happened.
     */
    private static DownloadIconTask.DownloadIconCallback sIconCallback;

    private HomeRecommendApps() {
    }

    /**
     * Shows the apps at their places; runs on the main thread once the home screen is loaded. A
     * place held by another item keeps it; a place held by an earlier recommendation gets the new
     * app. An app that is shown already (on a page, in the dock or in a folder) is left there.
     */
    public static void bind(Launcher launcher, List<RecommendAppData> apps) {
        // Called on every bind, but listenToIcons returns at once after the first registration.
        listenToIcons();
        Workspace workspace = launcher.getWorkspace();
        for (RecommendAppData app : apps) {
            // An app whose id workspace.getShortcut already finds is skipped, so binding the same
            // list again adds nothing new.
            if (TextUtils.isEmpty(app.getId()) || workspace.getShortcut(app.getId()) != null) {
                continue;
            }
            CellLayout layout = launcher.getCellLayout(LauncherSettings.Favorites.CONTAINER_DESKTOP,
                    app.getScreen());
            int x = app.getPosX();
            int y = app.getPosY();
            // Keeps getChildAt from being asked for a cell outside the grid. On a 4x4 page a
            // position (4, 1) is skipped, as is any negative coordinate or a screen with no
            // CellLayout.
            if (layout == null || x < 0 || y < 0 || x >= layout.getCountX()
                    || y >= layout.getCountY()) {
                continue;
            }
            // Only the view at the anchor cell is checked. An item of another kind, or a shortcut
            // that isRecommendApp rejects, keeps its place, and the app is dropped for this pass.
            View occupant = layout.getChildAt(x, y);
            if (occupant != null) {
                if (!(occupant.getTag() instanceof ShortcutInfo)
                        || !isRecommendApp((ShortcutInfo) occupant.getTag())) {
                    continue;
                }
                // The old recommendation's view leaves the page and its row is deleted before the
                // new row is added, so the new row does not share the cell with the old one.
                layout.removeView(occupant);
                LauncherModel.deleteItemFromDatabase(launcher, (ItemInfo) occupant.getTag());
            }
            ShortcutInfo info = makeShortcut(launcher, app);
            // makeShortcut leaves container and screen at their ItemInfo defaults. The addInScreen
            // call below reads them from info after this call has been given the desktop container
            // and app.getScreen().
            LauncherModel.addItemToDatabase(launcher, info,
                    LauncherSettings.Favorites.CONTAINER_DESKTOP, app.getScreen(), x, y, false);
            View view = launcher.createShortcut(R.layout.application, layout, info);
            workspace.addInScreen(view, info.container, info.screen, x, y, 1, 1);
        }
    }

    /**
     * Builds an unsaved shortcut. The intent carries the store address when gpPath is non-empty
     * and the download address otherwise, and isGooglePlayPath records which as the text "true" or
     * "false" that open compares later.
     */
    private static ShortcutInfo makeShortcut(Launcher launcher, RecommendAppData app) {
        ShortcutInfo info = new ShortcutInfo();
        info.title = app.getAppName();
        info.intent = new Intent(launcher, RecommendDownloadActivity.class);
        boolean googlePlay = !TextUtils.isEmpty(app.getGpPath());
        info.intent.putExtra("recommend_app", googlePlay ? app.getGpPath() : app.getAppPath());
        info.isGooglePlayPath = String.valueOf(googlePlay);
        info.recommendAppId = app.getId();
        info.downloadDesc = app.getTaskDesc();
        // The size is kept as text. parseSize turns it back into an int, and text that does not
        // parse becomes 0.
        info.downloadSize = String.valueOf(app.getSize());
        info.category = app.getCategory();
        // the logo downloaded since the app was fetched, else the icon it was fetched with
        Bitmap icon = null;
        String logo = BitmapUtis.getLocalLogoPath(launcher, app.getId());
        if (logo != null) {
            icon = BitmapFactory.decodeFile(logo);
        }
        if (icon == null) {
            icon = app.getBitmap();
        }
        // The last fallback is the launcher's own icon resource, used when there is neither a
        // downloaded logo nor a fetched bitmap.
        if (icon == null) {
            icon = BitmapFactory.decodeResource(launcher.getResources(), R.drawable.ic_launcher_home);
        }
        info.customIcon = true;
        // createIconBitmap scales whichever bitmap was chosen to the third-party icon style before
        // setIcon stores it on the item.
        info.setIcon(Utilities.createIconBitmap(icon, launcher, Utilities.ICON_TYPE_IN_3RDAPP));
        return info;
    }

    /** A shortcut of a recommended app: it opens RecommendDownloadActivity and has an app id. */
    public static boolean isRecommendApp(ShortcutInfo info) {
        // An intent with no component, such as one built from an action alone, is never a
        // recommendation. An empty id and the literal text "null" both count as no id.
        ComponentName component = info.intent == null ? null : info.intent.getComponent();
        return component != null
                && RecommendDownloadActivity.class.getName().equals(component.getClassName())
                && !TextUtils.isEmpty(info.recommendAppId) && !"null".equals(info.recommendAppId);
    }

    /**
     * The click on a recommended app of the home screen: its Google Play page, or the download
     * dialog with the app's title, description, size, icon and id (nothing while its APK is
     * downloading); the click is counted (event 7 of the home screen).
     */
    static void open(Launcher launcher, ShortcutInfo info) {
        // Set before the branch, so even a click that is ignored during a download marks the flag.
        // onResume clears it.
        launcher.isRecommendAppClicked = true;
        Intent intent = info.intent;
        String key = intent.getStringExtra("recommend_app");
        // isGooglePlayPath holds text, so only the exact "true" written by makeShortcut picks the
        // store branch. null or "false" goes to the download dialog.
        if ("true".equals(info.isGooglePlayPath)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(key));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcher.startActivitySafely(browserIntent, info);
        } else if (key == null || !DownLoadUtil.isDownLoading(key)) {
            // Reached when there is no key, or when the key's APK is not downloading. A key that
            // is downloading goes to the bare return below, which opens nothing and counts no
            // click. The extras go on the shortcut's own intent object, so they stay on it and are
            // overwritten on each click.
            intent.putExtra("app_title", info.title == null ? null : info.title.toString());
            intent.putExtra("app_desc", info.downloadDesc);
            intent.putExtra("app_size", parseSize(info.downloadSize));
            intent.putExtra("app_category", info.category);
            intent.putExtra("app_id", info.recommendAppId);
            // The icon goes as PNG bytes inside a Bundle, stored as a Serializable byte array
            // under app_icon. With no icon, the extra is left out.
            if (info.mIcon != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                info.mIcon.compress(Bitmap.CompressFormat.PNG, 100, output);
                Bundle bundle = new Bundle();
                bundle.putSerializable("app_icon", output.toByteArray());
                intent.putExtras(bundle);
            }
            // view_id is the item's database id, or NO_ID (-1) if it was never saved.
            intent.putExtra("view_id", info.id);
            launcher.startActivitySafely(intent, info);
        } else {
            return;
        }
        // Both statistics calls run after either launching branch. The early return for a download
        // in progress is the only path that skips them.
        UmengUtils.UserEvent(launcher, "recommend_click", String.valueOf(info.title));
        DownloadApkUtils.executeRecommendUmengEvent(launcher, info.recommendAppId, "7",
                SOURCE_SCREEN);
    }

    /** The byte count of the size column (text), 0 when it is none. */
    static int parseSize(String size) {
        // Also covers null, because Integer.parseInt(null) throws NumberFormatException. "1048576"
        // gives 1048576, while "12.5" or "3000000000" (past the int range) gives 0.
        try {
            return Integer.parseInt(size);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A recommended app fetched before its logo shows a placeholder; the logo that DownloadIconTask
     * brings later replaces it on the home screen.
     */
    private static void listenToIcons() {
        // Makes the registration happen once while sIconCallback is set.
        if (sIconCallback != null) {
            return;
        }
        sIconCallback = new DownloadIconTask.DownloadIconCallback() {
            @Override
            public void onSuccess(String recommendId, Bitmap bitmap) {
                // The launcher is looked up on each callback instead of being captured, so a logo
                // arriving after the activity is recreated goes to the current instance. Nothing
                // happens while none exists.
                Launcher launcher = Launcher.getLauncher();
                if (launcher == null || bitmap == null) {
                    return;
                }
                ShortcutInfo info = launcher.getWorkspace().getShortcut(recommendId);
                // Keeps a logo from replacing the icon of a shortcut that is found under this id
                // but is not a recommendation.
                if (info == null || !isRecommendApp(info)) {
                    return;
                }
                // The new icon is saved to the database first so it comes back on the next load.
                // Then the visible view, if it is a BubbleTextView, is redrawn from the updated
                // info.
                info.setIcon(Utilities.createIconBitmap(bitmap, launcher, Utilities.ICON_TYPE_IN_3RDAPP));
                LauncherModel.updateItemInDatabase(launcher, info);
                View view = launcher.getWorkspace().getViewForTag(info);
                if (view instanceof BubbleTextView) {
                    ((BubbleTextView) view).applyFromShortcutInfo(info, launcher.getIconCache());
                }
            }
        };
        DownloadIconTask.DownloadIconManager.getInstance().addDownloadIconCallback(sIconCallback);
    }
}
