/*
 * Image callback that puts a bitmap on a recycling view only if the view still stands for the URL
 * the request was made with. The resource type decides how the current URL is read from the view's
 * tag.
 */
package com.calrenor.elegant;

import com.android.volley.BaseResponse;
import com.android.volley.VolleyError;
import com.android.volley.custom.RecyclingImageView;
import com.android.volley.toolbox.ImageLoader;
import com.calrenor.elegant.model.ElegantModel;
import com.calrenor.elegant.model.WallPaperUnit;

public class ThemeImageListener implements ImageLoader.ImageListener {

	private RecyclingImageView mImageView;
	private int mDefaultImageResId;

	private int mErrorImageResId;
	private int mResourceType = 0;
	private String mUrl;

	public ThemeImageListener(RecyclingImageView imageView, int defaultImageResId, int errorImageResId,
			String filterURL) {
		mImageView = imageView;
		mDefaultImageResId = defaultImageResId;
		mErrorImageResId = errorImageResId;
		mUrl = filterURL;
	}

	public void setResourceType(int resourceType) {
		mResourceType = resourceType;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (mImageView != null && mErrorImageResId != 0) {
			try {
				mImageView.setImageResource(mErrorImageResId);
			} catch (OutOfMemoryError e) {

			}
		}
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		String targetUrl = null;

		// 16 reads getImageUrl from an ElegantModel tag, 32 the iconPath of a WallPaperUnit tag,
		// 48 a String tag; any other type leaves the URL null, so nothing is shown.
		switch (mResourceType) {
		case 16: {
			ElegantModel elegantModel = (ElegantModel) mImageView.getTag();
			targetUrl = elegantModel.getImageUrl();
		}
			break;
		case 32: {
			ElegantModel elegantModel = (ElegantModel) mImageView.getTag();
			targetUrl = ((WallPaperUnit) elegantModel).iconPath;
		}
			break;
		case 48: {
			targetUrl = (String) mImageView.getTag();
		}
			break;
		default:
			break;
		}

		try {
			// A view reused for another item has a new tag, so a late reply for the old URL is
			// ignored.
			if (mUrl != null && mUrl.equals(targetUrl)) {
				if (response.getBitmap() != null) {
					mImageView.setImageBitmap(response.getBitmap());
				} else if (mDefaultImageResId != 0) {
					mImageView.setImageResource(mDefaultImageResId);
				}
			}
		} catch (OutOfMemoryError e) {

		}
	}

	@Override
	public void onErrorResponse(BaseResponse response) {

	}
}
