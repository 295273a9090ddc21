/*
 * Builds the task list: each AdvertBean row shows a logo, title, prize, an optional type label and
 * a status badge, and a click dispatches on the advert type to open an activity, launch an app or
 * play an ad from one of several SDKs. The ad objects come in through setters and are read only on
 * click, so they may be set after construction. Showing an SDK ad reports the task via
 * GoldApi.doneTask, then removes the advert from the list and refreshes. Two delete methods prune
 * improvement and video entries, the latter kept in step with TaskFragment.hashMap.
 */
package com.calrenor.goldlib.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.activity.AdvertAppDetailActivity;
import com.calrenor.goldlib.activity.CollegeInfoActivity;
import com.calrenor.goldlib.activity.InviteActivity;
import com.calrenor.goldlib.activity.RegistActivity;
import com.calrenor.goldlib.activity.VideoAdvertActivity;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldApi;
import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.fragment.TaskFragment;
import com.calrenor.goldlib.util.PackageUtil;
import com.calrenor.goldlib.util.StringUtil;
import com.google.ads.InterstitialAd;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.VunglePub;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

	private List<AdvertBean> list;
	private Context mContext;
	private DisplayImageOptions options;

	public static final int TYPE_LOCAL = 0, TYPE_ADVERT = 1, TYPE_DOWNLOAD = 2;

	/**
	 * Ad instances used by the click handler; each stays null until its setter runs, and the
	 * handler checks for null before using these four.
	 */
	private InterstitialAd mAdmobAd;
	VunglePub vunglePub;
    AdColonyV4VCAd adcolonyAd;

	private com.ucweb.union.ads.mediation.InterstitialAd mUCAd;

	public TaskAdapter(Context context, List<AdvertBean> list) {
		mContext = context;
		this.list = list;
		initImageloader();
	}

	private void initImageloader() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher_home)
				.showImageOnLoading(R.drawable.ic_launcher_home)
				.showImageOnFail(R.drawable.ic_launcher_home)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	public void setAdmob(InterstitialAd ad) {
		mAdmobAd = ad;
	}
	
	public void setUCAd(com.ucweb.union.ads.mediation.InterstitialAd ad) {
        mUCAd = ad;
    }
	
	public void setVungle(VunglePub vunglePub){
	    this.vunglePub = vunglePub;
	}
	
	public void setAdcolonyAd(AdColonyV4VCAd adcolonyAd){
	    this.adcolonyAd = adcolonyAd;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	/**
	 * Removes only the first advert of type 10 and refreshes; returning right after the removal
	 * means no index shift needs handling. If none match, nothing changes and no refresh happens.
	 */
	public void deleteImproveInfo() {
	    if (list != null) {
	        for (int i = 0; i < list.size(); i++) {
	            AdvertBean advert = list.get(i);
	            int type = advert.getType();
	            if (type == 10) {
	                list.remove(i);
	                notifyDataSetChanged();
	                return;
	            }
	        }
	    }
	}
	
	/**
	 * Removes every type 11 advert whose id maps to true in TaskFragment.hashMap, resetting that
	 * flag to false first; ids absent from the map or mapped to false stay. The list is refreshed
	 * once at the end, even when nothing was removed.
	 */
	public void deleteVideoInfo() {
	    if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AdvertBean advert = list.get(i);
                int type = advert.getType();
                if (type == 11) {
                    // The null check comes first because unboxing a missing Boolean would throw a
                    // NullPointerException.
                    if (TaskFragment.hashMap.get(advert.getId()) != null && TaskFragment.hashMap.get(advert.getId())) {
                        TaskFragment.hashMap.put(advert.getId(), false);
                        list.remove(i);
                        // stay on the same index, the next item has shifted into it
                        i--;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AdvertBean bean = list.get(position);

		// Every call inflates a new row and ignores convertView, so each row gets fresh views and
		// its own click listener capturing the current bean.
		ViewHolder viewHolder = new ViewHolder();

		View view = View.inflate(mContext, R.layout.adapter_task, null);
		viewHolder.mNameTextView = (TextView) view
				.findViewById(R.id.adaptertask_title);
		viewHolder.mStatusTextView = (TextView) view
				.findViewById(R.id.adaptertask_status);
		viewHolder.mPriceTextView = (TextView) view
				.findViewById(R.id.adaptertask_prize);
		viewHolder.mTaskTypeTextView = (TextView) view
				.findViewById(R.id.adaptertask_type);
		viewHolder.mLogoImageView = (ImageView) view
				.findViewById(R.id.adaptertask_logo);

		view.setTag(viewHolder);

		ImageLoader.getInstance().displayImage(bean.getLogo(),
				viewHolder.mLogoImageView, options);
		viewHolder.mNameTextView.setText(getTitle(bean));
		viewHolder.mPriceTextView.setText(StringUtil.getTwoFloatPrice(bean
				.getPrize(), true));

		// setOnClickListener also makes the view clickable; the status switch below may turn
		// clicking off for completed tasks, so that call has to come after this one.
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (bean.getType()) {

				// Type 2 opens the app detail screen with the bean as the "advert" extra, except
				// when pname is "baidu", where the click does nothing.
				case 2:
					if (!"baidu".equals(bean.getPname())) {
						Intent intentApp2 = new Intent(mContext,
								AdvertAppDetailActivity.class);
						intentApp2.putExtra("advert", bean);
						mContext.startActivity(intentApp2);
					}
					break;

				case 3:
					mContext.startActivity(new Intent(mContext,
							RegistActivity.class));
					break;

				case 7:
					InviteActivity
							.launch(mContext, bean.getPrize());
					break;

				case 8:
					PackageUtil.startAppByPackageName(bean.getPackageName(),
							mContext);
					break;

				case 10:
					mContext.startActivity(new Intent(mContext,
							CollegeInfoActivity.class));
					break;

				case 11:
				    VideoAdvertActivity.launch(mContext, bean.getContent(),
                            bean.getId(), bean.getPrize(), bean.getTaskDesc());
					break;

				// For type 12, pname picks the ad network; "youmi_wall" and unmatched names do
				// nothing. Each branch shows the ad when available, reports the task with
				// INCOME_TYPE_BROSWER_SDKAD, then removes this bean and refreshes, so the reward
				// is requested at show time. When AdMob or AdColony is not ready, or the UC ad is
				// null, a try_later toast appears instead.
				case 12:
					if (!"youmi_wall".equals(bean.getPname())) {
						if ("admob".equals(bean.getPname())) {
							if (mAdmobAd != null && mAdmobAd.isReady()) {
								mAdmobAd.show();
								GoldApi.doneTask(mContext, bean.getId(), bean
										.getPrize(), Constants.INCOME_TYPE_BROSWER_SDKAD, "");
								list.remove(bean);
								notifyDataSetChanged();
								
							}else {
								Toast.makeText(mContext, mContext.getString(R.string.try_later), Toast.LENGTH_SHORT).show();
							}
						} else if("uc_inter".equals(bean.getPname())) {
									if(mUCAd!=null){
										mUCAd.show();
										GoldApi.doneTask(mContext, bean.getId(), bean
												.getPrize(), Constants.INCOME_TYPE_BROSWER_SDKAD, "");
										list.remove(bean);
										notifyDataSetChanged();
									} else {
										Toast.makeText(mContext, mContext.getString(R.string.try_later), Toast.LENGTH_SHORT).show();
									}
						} else if ("unity_video".equals(bean.getPname())  ) {
							// Unity is shown with no readiness check, and the task is reported
							// right after.
							UnityAds.show();
								if (bean != null) {
								    GoldApi.doneTask(mContext, bean.getId(), bean
                                            .getPrize(), Constants.INCOME_TYPE_BROSWER_SDKAD, "");
									list.remove(bean);
									notifyDataSetChanged();
								}
						} else if ("adcolony_video".equals(bean.getPname())  ){
							if (adcolonyAd != null && adcolonyAd.isReady()) {
							    adcolonyAd.show();
                                if (bean != null) {
                                    GoldApi.doneTask(mContext, bean.getId(), bean
                                            .getPrize(), Constants.INCOME_TYPE_BROSWER_SDKAD, "");
                                    list.remove(bean);
                                    notifyDataSetChanged();
                                }
                            }else {
                                Toast.makeText(mContext, mContext.getString(R.string.try_later), Toast.LENGTH_SHORT).show();
                            }
						}
					}
					break;
				case 13:
				    // Vungle plays only when an instance is set and an ad is playable; otherwise
				    // the click does nothing, with no toast.
				    if(vunglePub != null && vunglePub.isAdPlayable()){
                        vunglePub.playAd();
                        GoldApi.doneTask(mContext, bean.getId(), bean
                                .getPrize(), Constants.INCOME_TYPE_VUNGLE, "");
                        list.remove(bean);
                        notifyDataSetChanged();
                    }
				    break;
				// Types with no case here, such as 1, 4 or 9, show the updateversion message.
				default:
					Toast.makeText(mContext,mContext.getString(R.string.updateversion),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});

		// Only types 2, 3, 7, 8 and 11 show a type label; all others hide it with GONE so the row
		// collapses that space.
		switch (bean.getType()) {

		case 2:
			viewHolder.mTaskTypeTextView
					.setText(mContext.getString(R.string.task_type_install_open));
			viewHolder.mTaskTypeTextView.setVisibility(View.VISIBLE);
			break;

		case 3:
			viewHolder.mTaskTypeTextView
					.setText(mContext.getString(R.string.task_type_register));
			viewHolder.mTaskTypeTextView.setVisibility(View.VISIBLE);
			break;

		case 7:
			viewHolder.mTaskTypeTextView
					.setText(mContext.getString(R.string.task_type_invite));
			viewHolder.mTaskTypeTextView.setVisibility(View.VISIBLE);
			break;

		case 8:
			viewHolder.mTaskTypeTextView
					.setText(mContext.getString(R.string.task_type_open));
			viewHolder.mTaskTypeTextView.setVisibility(View.VISIBLE);
			break;

		case 11:
			viewHolder.mTaskTypeTextView
					.setText(mContext.getString(R.string.task_type_video));
			viewHolder.mTaskTypeTextView.setVisibility(View.VISIBLE);
			break;

		default:
			viewHolder.mTaskTypeTextView.setVisibility(View.GONE);
			break;

		}

		// utStatus 0 shows the task_makemoney badge; 1 shows task_complete on its own color and
		// turns clicks off; other values leave the badge as the layout defines it.
		switch (bean.getUtStatus()) {
		case 0:
			viewHolder.mStatusTextView.setText(mContext
					.getString(R.string.task_makemoney));
			viewHolder.mStatusTextView.setBackgroundColor(Color
					.parseColor("#ffB303"));
			break;

		case 1:
			viewHolder.mStatusTextView.setText(mContext
					.getString(R.string.task_complete));
			viewHolder.mStatusTextView
					.setBackgroundColor(Color.parseColor("#dddddd"));
			view.setClickable(false);
			break;

		default:
			break;
		}

		return view;
	}

	/**
	 * Types 3, 7 and 10 take fixed localized titles, e.g. type 7 yields task_local_invite; every
	 * other type uses the bean's title, passed through StringUtil.getStringIgnoreNull to handle
	 * null.
	 */
	private String getTitle(AdvertBean bean) {
		String title;
		if (bean.getType() == 3 || bean.getType() == 7 || bean.getType() == 10) {
			long type = bean.getType();
			title = type == 3 ? mContext.getString(R.string.task_local_regist)
					: type == 7 ? mContext
							.getString(R.string.task_local_invite)
							: type == 10 ? mContext
									.getString(R.string.bill_type_improvement)
									: mContext.getString(R.string.unknown);
		} else {
			title = StringUtil.getStringIgnoreNull(bean.getTitle());
		}

		return title;
	}

	private class ViewHolder {
		TextView mNameTextView, mStatusTextView, mPriceTextView,
				mTaskTypeTextView;

		ImageView mLogoImageView;
	}

	/**
	 * Queues a download of url through the system DownloadManager, saving it under the goldenbox
	 * folder of public external storage with title as the file name and a visible progress
	 * notification.
	 */
	public void startDownload(String id, String title, String url) {
		DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir("goldenbox", title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        downloadManager.enqueue(request);
	}
    
}
