/*
 * Starts the launcher's home activity under Robolectric with native graphics, then renders the
 * resulting window into a PNG and prints a text listing of its views. start installs the apps
 * first so the home screen has entries to show, takes the started activity's decor view, paints
 * the gradient wallpaper and then the decor onto one canvas, and finally walks the same decor tree
 * with print. Both outputs come from that one decor view, so the picture's size and the listing's
 * rectangles agree. The stub server rule is active for the whole run, so calls the program makes
 * while starting are answered.
 */
package com.dalvono.launcherin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServerRule;

/**
 * The start command: runs the home screen in Robolectric as a phone would and shows it.
 * <p>
 * The host's part only: some apps are installed in the package manager, the activity that
 * answers the manifest's MAIN/HOME intent is started (the app's own LauncherApplication and
 * LauncherProvider come up first, from the manifest), the main thread runs until the screen is
 * settled, the wallpaper is drawn under the window, and the screen is written to
 * target/screen.png and printed as the list of the views it shows.
 * <p>
 * Run: {@code mvn -q -o test -Dtest=HomeScreenStart}. LauncherTestRunner creates the manifest's
 * providers before Application.onCreate, as a phone does.
 */
@RunWith(LauncherTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = HomeScreenHost.PHONE)
public class HomeScreenStart {
    /** The servers the program calls, replaced on this machine (stubs/server). */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(context);

        // The apps must be in the package manager before the home activity starts, because the
        // launcher reads them while it starts.
        Activity activity = HomeScreenHost.startHome(context).get();

        View decor = activity.getWindow().getDecorView();
        // The bitmap is as large as the laid-out decor view, so the activity must already be
        // measured; Bitmap.createBitmap rejects a width or height of zero.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The wallpaper is drawn first because the decor draws over it; where the window's
        // background leaves pixels uncovered, the gradient shows through as it would on a phone.
        drawWallpaper(canvas, decor.getWidth(), decor.getHeight());
        decor.draw(canvas);
        File out = new File("target/screen.png");
        // FileOutputStream fails when the directory does not exist, so target is created first;
        // the parent of "target/screen.png" is never null.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect here.
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }

        StringBuilder list = new StringBuilder();
        list.append("screen ").append(decor.getWidth()).append('x').append(decor.getHeight())
                .append(" written to ").append(out.getPath()).append('\n');
        // The whole decor area is the screen rectangle, so a view only counts as shown if it lies
        // at least partly inside the window.
        print(decor, new Rect(0, 0, decor.getWidth(), decor.getHeight()), 0, list);
        System.out.println(list);
    }

    /**
     * What the phone shows behind a window with a wallpaper background: a plain gradient
     * wallpaper.
     */
    private static void drawWallpaper(Canvas canvas, int width, int height) {
        Paint paint = new Paint();
        // A vertical gradient between two fixed colours; CLAMP keeps the end colours past the
        // gradient's ends, which never happens here because it spans the full height.
        paint.setShader(new LinearGradient(0, 0, 0, height, 0xFF1E3C5A, 0xFF3C6E71,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
    }

    /**
     * One line per view that is shown on the screen: its class and its text or content
     * description, indented by depth.
     */
    private static void print(View view, Rect screen, int depth, StringBuilder out) {
        // Hidden or zero-sized views end the walk for their whole subtree, so a hidden parent's
        // children are never listed even when they are themselves visible.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0
                || view.getHeight() == 0) {
            return;
        }
        Rect r = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible, for example when
        // it is scrolled off or clipped by a parent; r is filled with screen coordinates.
        if (!view.getGlobalVisibleRect(r) || !Rect.intersects(r, screen)) {
            return;
        }
        CharSequence label = null;
        if (view instanceof TextView) {
            label = ((TextView) view).getText();
        }
        // A text view with empty text falls back to its content description, so icon-only buttons
        // still get a label.
        if ((label == null || label.length() == 0) && view.getContentDescription() != null) {
            label = view.getContentDescription();
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (label != null && label.length() > 0) {
            out.append(" \"").append(label).append('"');
        }
        // For example, a visible TextView at depth 2 gives a line of the form: four spaces,
        // TextView "Phone" [0,100 200x50].
        out.append(" [").append(r.left).append(',').append(r.top).append(' ')
                .append(r.width()).append('x').append(r.height()).append("]\n");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited in drawing order, one indentation level deeper than their
                // parent.
                print(group.getChildAt(i), screen, depth + 1, out);
            }
        }
    }
}
