package com.dalvono.cma.recommend.database;

import android.content.Context;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.recommend.FolderRecommendAppTask;
import com.dalvono.cma.recommend.FolderRecommendData;
import com.dalvono.launcherin.LauncherModel;

import java.util.List;

/**
 * Static entry points that each open a LauncherSqlListener, do one job and then close it.
 */
public class RecommendDBHelper {

	/**
	 * 获取文件夹广告
	 * 
	 * @param context
	 * @param callBack
	 */
	public static void loadFolderAdverts(final Context context, final String folderType,
			final FolderRecommendAppTask.CheckRecommendAppCallBack callBack) {

		// The query runs on LauncherModel's static work handler, and callBack is invoked on that
		// thread with the list and true.
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {

				final LauncherSqlListener dbListener = new LauncherSqlListener(
						context);
				// Rows hold the type as the server sends it, without "folder_" (as the fetch
				// filters by it).
				final List<FolderRecommendData> dbAdvertList = dbListener
						.getFolderAdvertList(DownloadApkUtils.getFolderTypeName(folderType));
				if (callBack != null) {
					callBack.onCheckRecommendFolderData(dbAdvertList, true);
				}
				// Closing after the callback is fine because the list is already fully read into
				// memory.
				dbListener.close();

			}
		};
		LauncherModel.getStaticWorkHandler().post(runnable);
	}

	/**
	 * 刷新文件夹广告
	 * 
	 * @param context
	 * @param recommendDatas
	 */
	public static void refreshFolderAdverts(Context context,
			List<FolderRecommendData> recommendDatas) {
		LauncherSqlListener dbListener = new LauncherSqlListener(context);
		// Clearing first leaves the table holding exactly recommendDatas; a null or empty list
		// leaves it empty. This runs on the calling thread.
		dbListener.cleanFolderAdvert();
		dbListener.insertFolderAdvert(recommendDatas);
		dbListener.close();
	}

	/**
	 * 删除文件夹广告
	 * 
	 * @param context
	 * @param advert_id
	 */
	public static void deleteFolderAdvert(Context context, long advert_id) {
		LauncherSqlListener dbListener = new LauncherSqlListener(context);
		dbListener.deleteFolderAdvert(advert_id);
		dbListener.close();
	}

	/**
	 * 更新文件夹广告本地图片地址
	 * 
	 * @param context
	 * @param advert_id
	 * @param local_path
	 */
	public static void updateFolderAdvertLocalImage(Context context,
			long advert_id, String local_path) {
		LauncherSqlListener dbListener = new LauncherSqlListener(context);
		dbListener.updateFolderAdvertLocalPath(advert_id, local_path);
		dbListener.close();
	}
}
