/*
 * Sets the unread-message count on a shortcut's icon view. The count is looked up by the package
 * of the component that the shortcut's intent starts.
 */
package com.dalvono.launcherin.remind;

import android.content.ComponentName;
import android.view.View;

import com.dalvono.launcherin.BubbleCountSingleton;
import com.dalvono.launcherin.BubbleTextView;
import com.dalvono.launcherin.ItemInfo;
import com.dalvono.launcherin.ShortcutInfo;

/**
 * Puts the unread-count bubble of an app (BubbleCountSingleton) on the icon of its shortcut.
 */
public final class RemindUtil {

    private RemindUtil() {
    }

    /**
     * Shows on the view the bubble count of the app the item starts; a count of 0 shows none.
     */
    public static void checkAndUpdateRemind(View view, ItemInfo info) {
        // Only a BubbleTextView can show the count and only a ShortcutInfo carries an intent, so
        // any other view or item is left untouched.
        if (!(view instanceof BubbleTextView) || !(info instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo shortcut = (ShortcutInfo) info;
        if (shortcut.intent == null) {
            return;
        }
        ComponentName component = shortcut.intent.getComponent();
        // An intent without a component gives no package to look up, so the view keeps the count
        // it already shows.
        if (component == null) {
            return;
        }
        // The count is keyed by package alone, so every shortcut of the same app shows the same
        // number.
        int count = BubbleCountSingleton.sInstance.getCount(component.getPackageName());
        ((BubbleTextView) view).setMsgCount(count);
    }
}
