/*
 * An ItemInfo that also holds the component name of the item waiting to be added.
 */
package com.dalvono.launcherin;

import android.content.ComponentName;

class PendingAddItemInfo extends ItemInfo {
    ComponentName componentName;
}
