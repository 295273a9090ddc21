/*
 * Builds per-page transformation matrices for page-scroll transitions of a PagedView, and adjusts
 * each page's background, children and glass alpha to match. createEffect reads the page's scroll
 * progress from the view, resets that page's alpha through resetChild, and then builds the matrix
 * for the chosen effect id with one shared Camera and Matrix. The returned Matrix is the same
 * field instance on every call, so a caller must use it before calling createEffect again. The
 * remaining members pick a random or default effect id and report which effects need canvas
 * clipping.
 */
package com.dalvono.launcherin;

import android.annotation.TargetApi;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalvono.launcherin.common.VersionManager;

import java.util.Random;

public class PageEffectFactory {
	public static final int EFFECTS_RANDOM = 0;
	public static final int EFFECTS_BREEZE = 1;
	public static final int EFFECTS_TUNNEL = 2;
	public static final int EFFECTS_WAVES = 3;
	public static final int EFFECTS_CUBE = 4;
	public static final int EFFECTS_CAROUSEL = 5;
	public static final int EFFECTS_OUT_TUNE = 6;
	public static final int EFFECTS_FAN = 7;
	public static final int EFFECTS_ROTATION = 8;
	/**
	 * Upper bound used by random(); it must be 0 or at least 2, because a value of 1 makes nextInt
	 * receive 0, which throws.
	 */
	public int effectCount;
	private PagedView pagedView;

	private Random random = new Random();

	DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
	AccelerateInterpolator mAccelerateInterpolator = new AccelerateInterpolator();

	/** Apply effect in camera. */
	private final Matrix mMatrix = new Matrix();
	private final Camera mCamera = new Camera();
	private Point point = new Point();

	/**
	 * Scratch values that createEffect overwrites on each call; no other method reads them.
	 */
	private float centerX;
	private float centerY;
	private int scrollWidth;
	private float degree;
	public static int DEFAULT_EFFECT_INDEX = EFFECTS_BREEZE;
	float cameraDistatnce;
	boolean laterHoneyComb;

	static {
		if (VersionManager.isLaterThanHoneyComb()) {
			DEFAULT_EFFECT_INDEX = EFFECTS_OUT_TUNE;
		} else {
			DEFAULT_EFFECT_INDEX = EFFECTS_BREEZE;
		}
	}

	public PageEffectFactory(PagedView mPagedView) {
		pagedView = mPagedView;

		mPagedView.getResources().getDisplayMetrics();
		// Camera distance comes from a dimension resource and is only applied on platforms newer
		// than HONEYCOMB_MR1.
		cameraDistatnce = pagedView.getResources().getDimensionPixelSize(
				R.dimen.camera_distatnce);
		laterHoneyComb = VersionManager.isLaterThanHoneyComb();

	}

	private int selectedIndex;

	public static PageEffectFactory newInstance(PagedView mPagedView) {
		return new PageEffectFactory(mPagedView);

	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Yields an id from 1 to effectCount-1, so EFFECTS_RANDOM (0) is never returned; for example,
	 * effectCount 9 gives 1..8, and effectCount 0 gives 1.
	 */
	public int random() {
		return effectCount > 0 ? random.nextInt(effectCount - 1) + 1 : 1;
	}

	public boolean isNeedClipCanvas(int mSelectedEffect) {
		switch (mSelectedEffect) {
		case EFFECTS_BREEZE:
		case EFFECTS_OUT_TUNE:
		case EFFECTS_FAN:
			return true;
		default:
			return false;
		}
	}

	private float alpha;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	/**
	 * Builds the transformation matrix of the page at the given screen for the
	 * selected effect, or returns null when the page needs no transformation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public Matrix createEffect(final int mSelectedEffect,
			final int adjacentPageScreen) {

		// Both objects are reused on every call to avoid allocation; m.reset() clears the previous
		// call's result.
		Camera camera = mCamera;
		Matrix m = mMatrix;
		m.reset();

		child = (CellLayout) pagedView.getChildAt(adjacentPageScreen);
		scrollProgress = pagedView.getScrollProgress(child,
				adjacentPageScreen);
		// A progress outside -1..1 means the page is more than one page away from view, so no
		// matrix is built.
		if (scrollProgress > 1 || scrollProgress < -1) {
			return null;
		}
		int mCurScreen = pagedView.getCurrentScreen();

		// Restores glass and background alpha to 1 so that values left by a previous effect do not
		// carry over.
		resetChild(child);

		switch (mSelectedEffect) {
		case EFFECTS_TUNNEL:
			// Only negative progress shrinks and fades the page; for example, -0.25 gives scale
			// 0.75 and alpha 0.75, while any positive progress keeps both at 1.
			scaleX = 1.0f - Math.abs(Math.min(scrollProgress, 0.0f));
			scaleY = scaleX;
			alpha = scrollProgress < 0 ? 1.0f - Math.abs(scrollProgress) : 1.0f;
			setBackgroundAlpha(child, alpha);
			centerX = pagedView.getScrollWidth(adjacentPageScreen)
					- pagedView.getScrollDistance() / 2.0f
					+ pagedView.mPageSpacing / 2;
			centerY = pagedView.getMeasuredHeight() / 2;

			// An unrotated camera gives an identity matrix; the pre- and post-translate pair makes
			// the scale act about (centerX, centerY).
			camera.save();
			camera.getMatrix(m);
			camera.restore();
			m.preScale(Math.abs(scaleX), Math.abs(scaleY));
			m.preTranslate(-centerX, -centerY);
			m.postTranslate(centerX, centerY);
			// When scrolling to a bound, the page is shifted opposite its progress; for example,
			// progress 0.5 with width 1080 gives -540 px.
			if (pagedView.scrollToBound())
				m.postTranslate(-scrollProgress * pagedView.getWidth(), 0);
			break;
		case EFFECTS_WAVES:
			// only the adjacent page shrinks, the current one keeps its size
			scaleX = 1.0f;
			// Because scale is 1 - |progress|, a progress of 0.4 on the adjacent page gives scale
			// 0.6.
			if (adjacentPageScreen != mCurScreen)
				scaleX = 1.0f - Math.abs(scrollProgress);
			scaleY = scaleX;
			scrollWidth = pagedView.getScrollWidth(adjacentPageScreen);
			centerX = scrollProgress > 0 ? scrollWidth
					+ pagedView.getScrollDistance() : scrollWidth
					+ pagedView.mPageSpacing;
			centerY = pagedView.getHeight() / 2;

			camera.save();
			camera.getMatrix(m);
			camera.restore();
			m.preScale(Math.abs(scaleX), Math.abs(scaleY));
			m.preTranslate(-centerX, -centerY);
			m.postTranslate(centerX, centerY);
			if (pagedView.scrollToBound())
				m.postTranslate(-scrollProgress * pagedView.getWidth(), 0);
			break;
		case EFFECTS_CUBE:
			// For example, progress 0.5 gives 45 degrees, and the camera rotates by the negated
			// angle about the vertical axis.
			degree = 90.0f * scrollProgress;
			float translateX = pagedView.getScrollDistance();
			scrollWidth = pagedView.getScrollWidth(adjacentPageScreen);
			centerX = scrollProgress > 0 ? scrollWidth + translateX : scrollWidth + pagedView.mPageSpacing;
			centerY = pagedView.getHeight() /2;

			setBgGlassAlpha(child, scrollProgress);
			camera.save();
			if (VersionManager.isLaterThanHONEYCOMB_MR1())
				camera.setLocation(0, 0,
						cameraDistatnce);
			camera.rotateY(-degree);
			camera.getMatrix(m);
			camera.restore();
			m.preTranslate(-centerX, -centerY);
			m.postTranslate(centerX, centerY);
			if (pagedView.scrollToBound())
				m.postTranslate(-scrollProgress * pagedView.getWidth(), 0);

			break;

		case EFFECTS_CAROUSEL:

			// When |progress| is above 0.5, the angle passes 90 degrees (0.6 gives 108), so the
			// page faces away and null is returned.
			degree = 180.0f * scrollProgress;

			if (degree > 90.0f || degree < -90.0f) {
				return null;
			}
			scrollWidth = pagedView.getScrollWidth(adjacentPageScreen);
			centerX = scrollProgress > 0 ? scrollWidth
					+ pagedView.getScrollDistance() : scrollWidth
					+ pagedView.mPageSpacing;
			centerY = pagedView.getHeight() / 2;

			camera.save();
			camera.rotateY(-degree);
			camera.getMatrix(m);
			camera.restore();
			m.preTranslate(-centerX, -centerY);
			m.postTranslate(centerX, centerY);
			if (pagedView.scrollToBound())
				m.postTranslate(-scrollProgress * pagedView.getWidth(), 0);
			break;
		case EFFECTS_OUT_TUNE:
			// At most 40 degrees of tilt; progress 0.5 gives -20. Without a bound, the page also
			// slides by a quarter width, so 0.5 * 1080 / 4 = 135 px.
			degree = scrollProgress * -40f;

			scrollWidth = pagedView.getScrollWidth(adjacentPageScreen);
			centerX = scrollProgress > 0 ? scrollWidth
					: scrollWidth + pagedView.getScrollDistance();
			centerY = pagedView.getHeight() / 2;

			setBgGlassAlpha(child, scrollProgress);
			camera.save();
			if (VersionManager.isLaterThanHONEYCOMB_MR1())
				camera.setLocation(0, 0, cameraDistatnce);
			camera.rotateY(-degree);
			camera.getMatrix(m);
			camera.restore();
			m.preTranslate(-centerX, -centerY);
			m.postTranslate(centerX, centerY);

			if (pagedView.scrollToBound())
				m.postTranslate(-scrollProgress * pagedView.getWidth(), 0);
			else
				m.postTranslate(scrollProgress * pagedView.getWidth() / 4, 0);

			break;
		case EFFECTS_FAN:
			// A plain 2D rotation, without the camera, pivots about the bottom edge (centerY is
			// the full height); progress 0.5 gives -22.5 degrees.
			degree = scrollProgress * -45f;
			scrollWidth = pagedView.getScrollWidth(adjacentPageScreen);
			centerX = scrollWidth + pagedView.getScrollDistance() / 2.0f;
			centerY = pagedView.getHeight();
			m.setRotate(degree, centerX, centerY);

			if (pagedView.scrollToBound())
				m.postTranslate(-scrollProgress * pagedView.getWidth(), 0);
			else
				m.postTranslate(scrollProgress * pagedView.getWidth() / 4, 0);
			break;
		case EFFECTS_ROTATION:
			int screen = pagedView.getCurrentScreen();
			float windowWidth = Math.abs(scrollProgress);
			degree = scrollProgress * 90f;
			translateX = pagedView.getScrollDistance();
			centerX = pagedView.getScrollWidth(adjacentPageScreen) + translateX
					/ 2;
			centerY = pagedView.getHeight() / 2;

			camera.save();
			if (VersionManager.isLaterThanHONEYCOMB_MR1())
				camera.setLocation(0, 0,
						cameraDistatnce);
			camera.rotateY(-degree);
			camera.getMatrix(m);
			camera.restore();
			m.preTranslate(-centerX, -centerY);
			m.postTranslate(centerX, centerY);

			float a;
			if (adjacentPageScreen == screen) {
				// Both branches come to 1 - |progress|, because the second term is multiplied by
				// zero.
				a = 1.0f - windowWidth;
			} else
				a = 1.0f - windowWidth + 0.0f * windowWidth;
			setBackgroundAlpha(child, a);
			setBgGlassAlpha(child, scrollProgress);
			int sign = scrollProgress > 0 ? 1 : -1;
			if (adjacentPageScreen == screen) {
				// from my side
				m.postTranslate(scrollProgress * translateX, 0);
			} else { // from target side
				// This simplifies to sign * |progress| * distance; for example, progress -0.3 with
				// a distance of 1000 shifts the page by -300 px.
				m.postTranslate(
						sign * (translateX - (1.0f - windowWidth) * translateX),
						0);

			}
			if (pagedView.scrollToBound())
				m.postTranslate(-scrollProgress * pagedView.getWidth(), 0);
			break;
		default:
			// Ids without a case, including EFFECTS_RANDOM and EFFECTS_BREEZE, produce no matrix.
			m = null;

		}
		return m;

	}

	private float scrollProgress;
	private CellLayout child;

	/**
	 * The page must be a CellLayout, or the cast throws.
	 */
	public void resetChild(View pageView) {
		((CellLayout) pageView).setGlassAlpha(1.0f);
		setBackgroundAlpha((CellLayout) pageView, 1.0f);
	}

	public void setBackgroundAlpha(CellLayout v, float alpha) {

		// Only a Workspace in the TOP shrink state also dims the page background (to 90% of alpha)
		// and forces a redraw; every other case sets only the children's alpha.
		if (pagedView instanceof Workspace)
			if (((Workspace) pagedView).mShrinkState == Workspace.ShrinkState.TOP) {
				v.setBackgroundAlphaNoDraw(alpha * 0.9f);
				v.setChildrenAlpha(alpha);
				v.invalidate();
			} else
				v.setChildrenAlpha(alpha);
		else
			v.setChildrenAlpha(alpha);

	}

	public void setBgGlassAlpha(CellLayout v, float alpha) {
		// A Workspace in the TOP shrink state leaves glass alpha untouched; redraws are requested
		// only after Honeycomb.
		if (pagedView instanceof Workspace) {
			if (((Workspace) pagedView).mShrinkState != Workspace.ShrinkState.TOP) {
				v.setGlassAlpha(alpha);
				if (laterHoneyComb) {
					v.invalidate();
				}
			}
		} else {
			v.setGlassAlpha(alpha);
			if (laterHoneyComb) {
				v.invalidate();
			}
		}
	}
	/**
	 * The array is indexed by effect id, so it must list effects in id order; the method returns
	 * null for a null or too-short array.
	 */
	public static final String getDefaultEffect(String [] effectArray) {
		if (effectArray != null && DEFAULT_EFFECT_INDEX < effectArray.length)
			return effectArray[DEFAULT_EFFECT_INDEX];
		else
			return null;
	}
}
