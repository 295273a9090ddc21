package com.dalvono.launcherin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(LauncherTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = HomeScreenHost.PHONE)
public class MenusShots {
    static void shot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xFF2A4A6A);
        decor.draw(c);
        try (FileOutputStream s = new FileOutputStream("/tmp/x/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
    }

    @Test
    public void shots() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(context);
        Launcher l = DrawerTestHost.startHome(context);
        CustomMenuTest.openMenu(l);
        shot(l, "menu");
        View m = l.findViewById(R.id.menu);
        System.out.println("MENU " + m.getTop() + " " + m.getBottom() + " " + m.getLayoutParams().getClass() + " g=" + ((android.widget.FrameLayout.LayoutParams) m.getLayoutParams()).gravity + " parent=" + m.getParent().getClass()+ " " + ((View) m.getParent()).getHeight());
        View ws = l.findViewById(R.id.workspace_content);
        System.out.println("WS " + ws.getVisibility() + " " + ws.getHeight());
        CustomMenuTest.clickMenuItem(l, "Manage screens");
        shot(l, "screens");
        l.onBackPressed();
        DrawerTestHost.settle(l);
        shot(l, "back_from_screens");
        l.showOptionMenu(false);
        DrawerTestHost.settle(l);
        l.showShortcutMenu();
        DrawerTestHost.settle(l);
        shot(l, "sheet");
        l.hideShortcutMenu();
        DrawerTestHost.settle(l);
        Activity sw = Robolectric.buildActivity(com.dalvono.launcherin.menu.SettingsShortcutMenu.class,
                l.navToSettingsShortcutMenu()).setup().get();
        DrawerTestHost.settle(sw);
        shot(sw, "switches");
        Activity sm = Robolectric.buildActivity(com.dalvono.launcherin.menu.searchmenu.SearchMenu.class).setup().get();
        ((EditText) sm.findViewById(R.id.atv_search)).setText("Ca");
        DrawerTestHost.settle(sm);
        shot(sm, "search");
    }
}
