/*
 * Stores advert and download records in a local SQLite database through one writable handle. The
 * constructor opens that handle, and every reading and writing method here shares it, so close()
 * belongs after the last use. Advert beans are flattened into ContentValues for the advert_list
 * table, with their screenshot list packed into one comma-joined string. The getters rebuild beans
 * from cursors and split that string back into a list. Download beans follow the same path against
 * the downloads table, and the two download status updaters also send a broadcast. Query methods
 * catch their own exceptions and return null or an empty list, closing any cursor they opened.
 */
package com.calrenor.goldlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.bean.DownloadBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 *	数据库操作类
 */
public class SqlListener {
    private static final String TAG = "SqlListener";
    /**
     * Kept from the constructor only to build the helper; the status broadcasts use the Context
     * passed to each call instead.
     */
    private Context mContext;
    
    /**
     * Opened with the file name advert.db and version 4; the table and column names used
     * throughout this class have to match the tables in that database.
     */
    private SqlHelper helper;
    /**
     * The single writable handle used by every query, insert, update and delete in this class; it
     * stays null if opening fails in the constructor.
     */
    private SQLiteDatabase db;

    /**
     * Opens the database eagerly, so the handle is ready before any other method of this instance
     * is called.
     */
    public SqlListener(Context c) {
    	mContext = c;
        helper = new SqlHelper(mContext, "advert.db", 4);    // 打开/创建数据库文件 
        // Only IllegalStateException is caught; on that path db remains null and the constructor
        // still returns normally.
        try {
        // 获得可写的数据库
        	db = helper.getWritableDatabase();   
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
    }
    
    //关闭数据库
    public void close() {
    	// Closes the shared handle, so it belongs after the last use of this instance; any
    	// exception from closing is printed and dropped.
    	try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 将广告数据插入数据库
     * @param advertBean
     */
    public long insertAdvert(AdvertBean advertBean) {
		// 创建ContentValues
    	ContentValues contentValues = advertBeanToContentValues(advertBean);
		// 调用insert方法，就可以将数据插入到数据库当中
		return db.insert("advert_list", "", contentValues);
    }
    
    /**
     * 将广告数据列表插入数据库
     * @param list
     */
    public void insertAdvert(List<AdvertBean> list) {
    	// A null or empty list returns at once. Otherwise each bean goes through its own insert
    	// call with no enclosing transaction, and each returned row id is discarded, so one failed
    	// row does not stop the rest.
    	if(list == null || list.size() == 0)
    		return;
    	for (AdvertBean item : list){
    		insertAdvert(item);
    	}
    }
    
    /**
     * 将bean bean转换为ContentValues
     * @param advertBean
     */
    private ContentValues advertBeanToContentValues(AdvertBean advertBean){
    	// Each bean property goes to its column of the same name. status and local_image are not
    	// set here; they are written later by changeAdvertStatus and updateAdvertLocalImage.
    	ContentValues contentValues = new ContentValues();
		//key为字段名，value为值
    	contentValues.put("id", advertBean.getId());
		contentValues.put("type", advertBean.getType());
		contentValues.put("content", advertBean.getContent());
		
		contentValues.put("cover", advertBean.getCover());
		contentValues.put("logo", advertBean.getLogo());
		contentValues.put("prize", advertBean.getPrize());
		contentValues.put("title", advertBean.getTitle());
		contentValues.put("size", advertBean.getSize());
		contentValues.put("packageName", advertBean.getPackageName());
		
		contentValues.put("description", advertBean.getDescription());
		contentValues.put("slogan", advertBean.getSlogan());
		contentValues.put("instruction", advertBean.getInstruction());
		
		// Packs the screenshots into one comma-separated string, skipping null or empty entries;
		// for example [a.png, "", b.png] first builds a.png,b.png, with a trailing comma.
		StringBuffer sbPics = new StringBuffer();
		if(advertBean.getScreenshots() != null && advertBean.getScreenshots().size() > 0){
			for(String picItem : advertBean.getScreenshots()){
				if(!TextUtils.isEmpty(picItem))
					sbPics.append(picItem).append(",");
			}
			// Removes only that trailing comma. With no non-empty entries nothing was appended,
			// lastIndexOf returns -1, and the string stays empty.
			if(sbPics.lastIndexOf(",") > -1)
				sbPics.deleteCharAt(sbPics.lastIndexOf(","));
		}
		// A null or empty screenshot list is stored as an empty string, which the getters skip, so
		// such beans come back with no screenshot list set. An entry that itself contains a comma
		// comes back split into several entries.
		contentValues.put("screenshots", sbPics.toString());
		
		return contentValues;
    }
    
    /**
     * 改变广告的状态
     * @param id
     * @param status
     */
    public void changeAdvertStatus(long id, int status){
    	// Writes only the status column of the row whose id matches; if no row has that id,
    	// nothing changes. The getters read this value back through setUtStatus.
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("status", status);
    	db.update("advert_list", contentValues, "id = " + id, null);
    }
    
    /**
     * 修改广告本地图片路径
     * @param id
     * @param path
     */
    public void updateAdvertLocalImage(long id, String path){
    	// Stores the local image path for one advert. Once the path is non-null, that row moves
    	// from the getAdvertList(false) results to the getAdvertList(true) results.
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("local_image", path);
    	db.update("advert_list", contentValues, "id = " + id, null);
    }
    
    /**
     * 通过id删除广告数据
     */
    public void deleteAdvert(long id){
    	// Removes this id from advert_list only; a downloads row whose advertId has the same value
    	// stays.
    	db.delete("advert_list", "id = " + id, null);
    }
    
    /**
     * 清空广告数据库
     */
    public void cleanAdvert(){
    	// A null where clause deletes every advert row; the downloads table is left untouched.
    	db.delete("advert_list", null, null);
    }
    
    /**
     * 获得广告列表
     */
    public List<AdvertBean> getAdvertList(boolean isHaveLocalImage) {
    	// This list is returned even when the query fails or matches nothing, so callers get an
    	// empty list rather than null.
    	List<AdvertBean> list = new ArrayList<AdvertBean>();
    	// true selects rows whose local_image is set, using SQLite's postfix NOT NULL test, and
    	// false selects rows with none. For example, after updateAdvertLocalImage(7, path), row 7
    	// appears only when isHaveLocalImage is true.
    	String selection = "local_image" + (isHaveLocalImage?" NOT NULL ":" IS NULL ");
        Cursor cursor = null;
        try {
        	// 调用query方法，获得一个Cursor
        	cursor = db.query("advert_list", null, selection, null, null, null, null);
        	// 如果Cursor不为null，且Cursor中包含数据
        	if (cursor != null && cursor.getCount() != 0) {     
	            // 获得表的字段名在表中出现的位置
        		int idIndex = cursor.getColumnIndex("id");
        		// Column positions are looked up once, before the loop, and reused for every row.
        		int typeIndex = cursor.getColumnIndex("type");
        		int contentIndex = cursor.getColumnIndex("content");
        		
        		int coverIndex = cursor.getColumnIndex("cover");
        		int logoIndex = cursor.getColumnIndex("logo");
        		int prizeIndex = cursor.getColumnIndex("prize");
        		int titleIndex = cursor.getColumnIndex("title");
        		int picturesIndex = cursor.getColumnIndex("screenshots");
        		int packageNameIndex = cursor.getColumnIndex("packageName");
        		int sizeIndex = cursor.getColumnIndex("size");
        		
        		int sloganIndex = cursor.getColumnIndex("slogan");
        		int descriptionIndex = cursor.getColumnIndex("description");
        		int instructionIndex = cursor.getColumnIndex("instruction");
        		int statusIndex = cursor.getColumnIndex("status");
        		int localPathIndex = cursor.getColumnIndex("local_image");
        		      		
        		// moveToFirst followed by moveToNext visits every matching row in the order SQLite
        		// returns them, building one new bean per row.
        		if(cursor.moveToFirst()){       		
		            do {
		            	AdvertBean bean = new AdvertBean();
		            	bean.setId(cursor.getLong(idIndex));
		            	bean.setType(cursor.getInt(typeIndex));
		            	bean.setContent(cursor.getString(contentIndex));
		            	
		            	bean.setPackageName(cursor.getString(packageNameIndex));
		            	bean.setCover(cursor.getString(coverIndex));
		            	bean.setLogo(cursor.getString(logoIndex));
		            	bean.setPrize(cursor.getFloat(prizeIndex));
		            	bean.setTitle(cursor.getString(titleIndex));
		            	bean.setSize(cursor.getString(sizeIndex));
		            	
		            	bean.setDescription(cursor.getString(descriptionIndex));
		            	bean.setInstruction(cursor.getString(instructionIndex));
		            	bean.setSlogan(cursor.getString(sloganIndex));
		            	
		            	// Reverses the packing done in advertBeanToContentValues, so a.png,b.png
		            	// becomes a two-element list. Arrays.asList gives a fixed-size list backed
		            	// by the array, so callers cannot add or remove entries on it.
		            	String picturesStr = cursor.getString(picturesIndex);
		            	if(!TextUtils.isEmpty(picturesStr)){
		            		String [] pictures = picturesStr.split(",");
		                	bean.setScreenshots(Arrays.asList(pictures));
		            	}
		            	
		            	bean.setUtStatus(cursor.getInt(statusIndex));
		            	bean.setLocalPath(cursor.getString(localPathIndex));
		            	
		            	list.add(bean);
		            } while (cursor.moveToNext()                                                    
		            );
        		}
        	}
        } catch (Exception e) {
        	// A failure while reading is printed, and the beans read up to that point stay in the
        	// returned list.
        	e.printStackTrace();
        } finally {
        	// The cursor is closed on every path out of the try, and an error from closing is
        	// ignored.
        	try {
				if(cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
        	
        }
        return list;
    }
    
    
    /**
     * 通过id获得广告的本地路径
     */
    public String getAdvertLocalImage(long id){
    	
    	// Matches the id and also requires status 0, so an advert with any other status yields
    	// null even when a local path is stored.
    	String selection = "status = 0 and id = " + id;
        Cursor cursor = null;
        try {
        	// 调用query方法，获得一个Cursor
        	cursor = db.query("advert_list", null, selection, null, null, null, null);
        	// 如果Cursor不为null，且Cursor中包含数据
        	if (cursor != null && cursor.getCount() != 0) {
        		if(cursor.moveToFirst()){
        			int localPathIndex = cursor.getColumnIndex("local_image");
        			// Returns the first matching row's path, which is itself null if no path was
        			// ever stored.
        			return cursor.getString(localPathIndex);
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
				if(cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
        	
        }
        // Reached when no row matches or the query throws.
        return null;
    }
    
    /**
     * 通过id获得广告
     */
    public AdvertBean getAdvert(long id){

    	// Looks up one advert by id and rebuilds it with the same column mapping as getAdvertList,
    	// but without the local_image filter.
    	String selection = "id = " + id;
        Cursor cursor = null;
        try {
        	// 调用query方法，获得一个Cursor
        	cursor = db.query("advert_list", null, selection, null, null, null, null);
        	// 如果Cursor不为null，且Cursor中包含数据
        	if (cursor != null && cursor.getCount() != 0) {  
        		// Only the first matching row is read.
        		if(cursor.moveToFirst()){
        			int idIndex = cursor.getColumnIndex("id");
            		int typeIndex = cursor.getColumnIndex("type");
            		int contentIndex = cursor.getColumnIndex("content");
            		
            		int coverIndex = cursor.getColumnIndex("cover");
            		int logoIndex = cursor.getColumnIndex("logo");
            		int prizeIndex = cursor.getColumnIndex("prize");
            		int packageIndex = cursor.getColumnIndex("packageName");
            		int titleIndex = cursor.getColumnIndex("title");
            		int picturesIndex = cursor.getColumnIndex("screenshots");
            		int sizeIndex = cursor.getColumnIndex("size");
            		
            		int sloganIndex = cursor.getColumnIndex("slogan");
            		int descriptionIndex = cursor.getColumnIndex("description");
            		int instructionIndex = cursor.getColumnIndex("instruction");
            		int statusIndex = cursor.getColumnIndex("status");
            		int localPathIndex = cursor.getColumnIndex("local_image");
            		      		    	
    		    	AdvertBean bean = new AdvertBean();
    		    	bean.setId(cursor.getLong(idIndex));
    		    	bean.setType(cursor.getInt(typeIndex));
    		    	bean.setContent(cursor.getString(contentIndex));
    		    	bean.setCover(cursor.getString(coverIndex));
    		    	bean.setPrize(cursor.getFloat(prizeIndex));
    		    	bean.setLogo(cursor.getString(logoIndex));
    		    	bean.setTitle(cursor.getString(titleIndex));
    		    	bean.setPackageName(cursor.getString(packageIndex));
    		    	bean.setSize(cursor.getString(sizeIndex));
    		    	
    		    	bean.setDescription(cursor.getString(descriptionIndex));
    		    	bean.setInstruction(cursor.getString(instructionIndex));
    		    	bean.setSlogan(cursor.getString(sloganIndex));
    		    	
    		    	String picturesStr = cursor.getString(picturesIndex);
    		    	if(!TextUtils.isEmpty(picturesStr)){
    		    		String [] pictures = picturesStr.split(",");
    		        	bean.setScreenshots(Arrays.asList(pictures));
    		    	}
    		    	
    		    	bean.setUtStatus(cursor.getInt(statusIndex));
    		    	bean.setLocalPath(cursor.getString(localPathIndex));
            		    	
    		    	// Returning from inside the try still runs the finally block, so the cursor is
    		    	// closed after the bean is built.
    		    	return bean;   
        		}    		                     
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
				if(cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
        	
        }
        // null means there is no row with this id, or the read failed.
        return null;
    }
    
    /**
     * 通过包名获得广告
     */
    public AdvertBean getAdvert(String packageName){

    	// The package name is bound as a selection argument rather than concatenated, so quotes in
    	// it need no escaping. If several adverts share the package, only the first row returned
    	// is used.
    	String selection = "packageName = ?";
        Cursor cursor = null;
        try {
        	// 调用query方法，获得一个Cursor
        	cursor = db.query("advert_list", null, selection, new String[]{packageName}, null, null, null);
        	// 如果Cursor不为null，且Cursor中包含数据
        	if (cursor != null && cursor.getCount() != 0) {  
        		if(cursor.moveToFirst()){
        			int idIndex = cursor.getColumnIndex("id");
            		int typeIndex = cursor.getColumnIndex("type");
            		int contentIndex = cursor.getColumnIndex("content");
            		
            		int coverIndex = cursor.getColumnIndex("cover");
            		int logoIndex = cursor.getColumnIndex("logo");
            		int prizeIndex = cursor.getColumnIndex("prize");
            		int packageIndex = cursor.getColumnIndex("packageName");
            		int titleIndex = cursor.getColumnIndex("title");
            		int picturesIndex = cursor.getColumnIndex("screenshots");
            		int sizeIndex = cursor.getColumnIndex("size");
            		
            		int sloganIndex = cursor.getColumnIndex("slogan");
            		int descriptionIndex = cursor.getColumnIndex("description");
            		int instructionIndex = cursor.getColumnIndex("instruction");
            		int statusIndex = cursor.getColumnIndex("status");
            		int localPathIndex = cursor.getColumnIndex("local_image");
            		      		    	
    		    	AdvertBean bean = new AdvertBean();
    		    	bean.setId(cursor.getLong(idIndex));
    		    	bean.setType(cursor.getInt(typeIndex));
    		    	bean.setContent(cursor.getString(contentIndex));
    		    	bean.setCover(cursor.getString(coverIndex));
    		    	bean.setPrize(cursor.getFloat(prizeIndex));
    		    	bean.setLogo(cursor.getString(logoIndex));
    		    	bean.setTitle(cursor.getString(titleIndex));
    		    	bean.setPackageName(cursor.getString(packageIndex));
    		    	bean.setSize(cursor.getString(sizeIndex));
    		    	
    		    	bean.setDescription(cursor.getString(descriptionIndex));
    		    	bean.setInstruction(cursor.getString(instructionIndex));
    		    	bean.setSlogan(cursor.getString(sloganIndex));
    		    	
    		    	String picturesStr = cursor.getString(picturesIndex);
    		    	if(!TextUtils.isEmpty(picturesStr)){
    		    		String [] pictures = picturesStr.split(",");
    		        	bean.setScreenshots(Arrays.asList(pictures));
    		    	}
    		    	
    		    	bean.setUtStatus(cursor.getInt(statusIndex));
    		    	bean.setLocalPath(cursor.getString(localPathIndex));
            		    	
    		    	// As in the id lookup, the finally block closes the cursor after this return.
    		    	return bean;   
        		}    		                     
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
				if(cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
        	
        }
        return null;
    }
    
    /**
     * 将DownloadBean数据插入数据库
     * @param downloadBean
     */
    public void insertDownload(DownloadBean downloadBean) {
		// 创建ContentValues
    	ContentValues contentValues = downloadBeanToContentValues(downloadBean);
		// 调用insert方法，就可以将数据插入到数据库当中
		db.insert("downloads", "", contentValues);
    }
    
    /**
     * 修改downloads表中的广告状态
     * @param context
     * @param advertId
     * @param status
     */
    public void updateDownloadStatus(Context context, long advertId, int status){
    	// Sets status on every downloads row with this advertId. It then broadcasts the
    	// download-changed action through the caller's Context, even when no row matched.
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("status", status);
    	db.update("downloads", contentValues, "advertId = " + advertId, null);
    	
    	Intent intent = new Intent("com.money.uclocker.download_changed");
    	context.sendBroadcast(intent);
    }
    
    /**
     * 安装成功
     * @param context
     * @param packageName
     */
    public void updateInstallStatus(Context context, String packageName) {
		
		ContentValues contentValues = new ContentValues();
		// Marks every downloads row with this package name as installed, using
		// DatabaseConstants.DOWNLOAD_INSTALLED. Matching on packageName lets a caller that knows
		// only the installed package update the row.
		contentValues.put("status", DatabaseConstants.DOWNLOAD_INSTALLED);
		db.update("downloads", contentValues,
				"packageName = ? ",
				new String[]{packageName});
		
		// Same broadcast as updateDownloadStatus, sent whether or not any row was updated.
		Intent intent = new Intent("com.money.uclocker.download_changed");
    	context.sendBroadcast(intent);
    }
    
    
    /**
     * 通过id删除下载信息
     */
    public void deleteDownload(long id){
    	// Deletes by advertId, the key the download lookups use; the advert row with that id stays
    	// in advert_list.
    	db.delete("downloads", "advertId = " + id, null);
    }
    
    /**
     * 删除非法的下载信息
     */
    public void deleteInvaildDownload(){
    	// Removes every row with status -1, the same rows that getDownloadList leaves out.
    	db.delete("downloads", "status = -1", null);
    }
    
    /**
     * 将bean bean转换为ContentValues
     * @param downloadBean
     */
    private ContentValues downloadBeanToContentValues(DownloadBean downloadBean){
    	// The bean's price is stored in the column named prize, and the getters read it back from
    	// there through setPrice.
    	ContentValues contentValues = new ContentValues();
		//key为字段名，value为值
    	contentValues.put("advertId", downloadBean.getAdvertId());
    	contentValues.put("path", downloadBean.getPath());
    	contentValues.put("packageName", downloadBean.getPackageName());
    	contentValues.put("name", downloadBean.getName());
    	contentValues.put("prize", downloadBean.getPrice());
    	contentValues.put("url", downloadBean.getUrl());
    	contentValues.put("status", downloadBean.getStatus());
		return contentValues;
    }
    
    /**
     * 通过广告Id获得downloadsBean
     */
    public DownloadBean getDownloadInfo(long advertId){
    	
    	// Only the first row with this advertId is returned; the result is null when none exists
    	// or the read fails.
    	String selection = "advertId = " + advertId;
        Cursor cursor = null;
        try {
        	// 调用query方法，获得一个Cursor
        	cursor = db.query("downloads", null, selection, null, null, null, null);
        	// 如果Cursor不为null，且Cursor中包含数据
        	if (cursor != null && cursor.getCount() != 0) {  
        		if(cursor.moveToFirst()){
        			int advertIdIndex = cursor.getColumnIndex("advertId");
        			int pathIndex = cursor.getColumnIndex("path");
        			int packageNameIndex = cursor.getColumnIndex("packageName");
        			int nameIndex = cursor.getColumnIndex("name");
        			int prizeIndex = cursor.getColumnIndex("prize");
        			int urlIndex = cursor.getColumnIndex("url");
        			int statusIndex = cursor.getColumnIndex("status");
        			
        			DownloadBean bean = new DownloadBean();
        			bean.setAdvertId(cursor.getLong(advertIdIndex));
        			bean.setPath(cursor.getString(pathIndex));
        			bean.setPackageName(cursor.getString(packageNameIndex));
        			bean.setName(cursor.getString(nameIndex));
        			bean.setPrice(cursor.getFloat(prizeIndex));
        			bean.setUrl(cursor.getString(urlIndex));
        			bean.setStatus(cursor.getInt(statusIndex));
        			return bean;
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
				if(cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
        }
        return null;
    }
    
    /**
     * 通过包名获得downloadsBean
     */
    public DownloadBean getDownloadInfo(String packageName){
    	
    	// Uses the same mapping as the advertId lookup, matched on a bound package name; only the
    	// first matching row is returned.
    	String selection = "packageName = ?";
        Cursor cursor = null;
        try {
        	// 调用query方法，获得一个Cursor
        	cursor = db.query("downloads", null, selection, new String[]{packageName}, null, null, null);
        	// 如果Cursor不为null，且Cursor中包含数据
        	if (cursor != null && cursor.getCount() != 0) {  
        		if(cursor.moveToFirst()){
        			int advertIdIndex = cursor.getColumnIndex("advertId");
        			int pathIndex = cursor.getColumnIndex("path");
        			int packageNameIndex = cursor.getColumnIndex("packageName");
        			int nameIndex = cursor.getColumnIndex("name");
        			int prizeIndex = cursor.getColumnIndex("prize");
        			int urlIndex = cursor.getColumnIndex("url");
        			int statusIndex = cursor.getColumnIndex("status");
        			
        			DownloadBean bean = new DownloadBean();
        			bean.setAdvertId(cursor.getLong(advertIdIndex));
        			bean.setPath(cursor.getString(pathIndex));
        			bean.setPackageName(cursor.getString(packageNameIndex));
        			bean.setName(cursor.getString(nameIndex));
        			bean.setPrice(cursor.getFloat(prizeIndex));
        			bean.setUrl(cursor.getString(urlIndex));
        			bean.setStatus(cursor.getInt(statusIndex));
        			return bean;
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
				if(cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
        }
        return null;
    }
    
    
    /**
     * 获得downloadsBean列表
     */
    public List<DownloadBean> getDownloadList() {
    	List<DownloadBean> list = new ArrayList<DownloadBean>();
        
    	// Rows with status -1 are excluded, so the list holds every other download row. It is
    	// empty, not null, when nothing matches or the query fails.
    	String selection = "status <> -1";
        Cursor cursor = null;
        try {
        	// 调用query方法，获得一个Cursor
        	cursor = db.query("downloads", null, selection, null, null, null, null);
        	// 如果Cursor不为null，且Cursor中包含数据
        	if (cursor != null && cursor.getCount() != 0) {
    			if(cursor.moveToFirst()){
	        		// Column positions are resolved once, after the first row is confirmed, and
	        		// reused by the loop.
	        		int advertIdIndex = cursor.getColumnIndex("advertId");
	    			int pathIndex = cursor.getColumnIndex("path");
	    			int nameIndex = cursor.getColumnIndex("name");
	    			int prizeIndex = cursor.getColumnIndex("prize");
	    			int urlIndex = cursor.getColumnIndex("url");
	    			int packageNameIndex = cursor.getColumnIndex("packageName");
	    			int statusIndex = cursor.getColumnIndex("status");
		            do {
		            	DownloadBean bean = new DownloadBean();
		            	bean.setAdvertId(cursor.getLong(advertIdIndex));
	        			bean.setPath(cursor.getString(pathIndex));
	        			bean.setPackageName(cursor.getString(packageNameIndex));
	        			bean.setName(cursor.getString(nameIndex));
	        			bean.setPrice(cursor.getFloat(prizeIndex));
	        			bean.setUrl(cursor.getString(urlIndex));
	        			bean.setStatus(cursor.getInt(statusIndex));
		            	// Each row gets its own bean, in the order SQLite returns the rows.
		            	list.add(bean);
		            } while (cursor.moveToNext());
    			}
		            
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
				if(cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
        }
        // Any beans added before an exception are still returned, because the list is built up as
        // the rows are read.
        return list;
    }
     
}
