/*
 * Shows one advertising banner as a cropped image and opens a target screen when it is tapped. The
 * banner arrives as JSON in the fragment arguments and is parsed when the view is created. The
 * image is filled in once the activity exists.
 */
package com.calrenor.goldlib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.activity.AdvertAppDetailActivity;
import com.calrenor.goldlib.activity.WebviewActivity;
import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.listener.AnimateFirstDisplayListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BannerFragment extends BaseFragment {
	private AdvertBean mBanner;

	/**
	 * Stores the JSON under the "data" key, which onCreateView reads back.
	 */
	public static BannerFragment newInstance(String bannerJson) {
		BannerFragment fragment = new BannerFragment();
		Bundle args = new Bundle();
		args.putString("data", bannerJson);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private ImageView mImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Gson gson = new Gson();
		// Parsing runs on every view creation, so mBanner is rebuilt from the arguments whenever
		// the view is recreated.
		mBanner = gson.fromJson(getArguments().getString("data"),
				AdvertBean.class);
		try {
			mImageView = new ImageView(getActivity());
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored when the banner did not parse or has id 0. Types other than
					// 1 and 2 also do nothing on tap.
					if (mBanner != null && mBanner.getId() != 0) {
						switch (mBanner.getType()) {
						// 1.网页广告 2.app 7.邀请有礼
						case 1:
							Intent intentWeb = new Intent(getActivity(),
									WebviewActivity.class);
							// Web banners send the content field as the URL, along with the title
							// and the id.
							intentWeb.putExtra("url", mBanner.getContent());
							intentWeb.putExtra("title", mBanner.getTitle());
							intentWeb.putExtra("advertId", mBanner.getId());
							intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(intentWeb);
							break;
						case 2:
							Intent intent = new Intent(getActivity(),
									AdvertAppDetailActivity.class);
							// App banners pass the whole bean as an extra.
							intent.putExtra("advert", mBanner);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(intent);
							break;
						default:
							break;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Type 7 always uses a bundled drawable. Other types load the cover URL, and an empty
		// cover leaves the image blank.
		if (mBanner != null) {
			if (mBanner.getType() == 7) {
				mImageView.setImageResource(R.drawable.banner_invite);
			} else {
				if (!TextUtils.isEmpty(mBanner.getCover())) {
					ImageLoader.getInstance().displayImage(
							mBanner.getCover(), mImageView,
							new AnimateFirstDisplayListener());
				}
			}
		}
	}
}
