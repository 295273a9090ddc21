/*
 * Hooks that a widget layer hosted in a CmaWidgetHostView gives the launcher: page visibility,
 * screen on/off, load and delete callbacks, theme application, and two hotseat hooks, whether its
 * reflection may be cached and which inner label to hide.
 */
package com.dalvono.launcherin;

import android.widget.TextView;

import com.dalvono.cma.theme.IThemeApply;

public interface ICmaWidgetLayer extends IThemeApply {
	public void onPageVisible(int index, int len);

	public void onPageInvisible(int index, int len);

	public void onDeleteFromWorkspace();

	public void onScreenOn();

	public void onScreenOff();

	public boolean isNotifyPageChange();

	public void onLauncherUiLoaded();

	public boolean isPersistForDockbar();

	public TextView getInnerTextViewForDockbar();
}
