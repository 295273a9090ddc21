/*
 * Reads and writes wallpaper lists and download records in SQLite tables: one table each for the
 * hot, new, child and search lists, plus tables for downloaded wallpapers and icons. Every method
 * runs the same cycle. It puts a database handle in the shared db field, runs one query, inserts
 * or deletes, then closes the database and the helper before returning. Read methods turn each
 * cursor row into a new model by column position and gather the models into a fresh list. All
 * public methods are synchronized on the instance, so calls on one DAO run one at a time and do
 * not overwrite each other's db handle.
 */
package com.dalvono.cma.picwall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class WallPicDao {
	private Context mcontext=null;
	
	
	/**
	 * Built once in the constructor; each method closes it at the end, and the next call opens a
	 * database through it again.
	 */
	SQLiteHelper dbHelper;
	/**
	 * Holds the handle for the call in progress; it is reassigned at the start of every method and
	 * closed before that method returns.
	 */
	SQLiteDatabase db;
	
	public WallPicDao(Context mcontext) {
		this.mcontext = mcontext;
		dbHelper=new SQLiteHelper(this.mcontext);
	}
	
	/**
	 * Returns every row of the hot table in the order SQLite yields them; cursor indexes 0 to 5
	 * follow the column array order of id, icon path, name, path, download count and recommend
	 * time.
	 */
	public  synchronized ArrayList<WallPicModel> getWallPic() throws Exception{
		ArrayList <WallPicModel> WallPicModelList=new ArrayList<WallPicModel>();
		// If opening or querying throws, the exception is caught here and the method still returns
		// the list, holding any rows added before the failure.
		try {
			db=dbHelper.getReadableDatabase();
			Cursor cursor=db.query("mobo_pic_tb_hot", new String[] {"pic_id","iconPath","name","path","downloadscount","recommendtime","wallpapertype","wallpapertypename"} 
			,null, null, null, null, null);
			// On an empty table moveToFirst leaves the cursor past the end, so isAfterLast is true
			// at once, the body never runs, and an empty list comes back.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				WallPicModel WallPicMode=new WallPicModel();
				WallPicMode.setId(cursor.getString(0));
				WallPicMode.setIconPath(cursor.getString(1));
				WallPicMode.setName(cursor.getString(2));
				WallPicMode.setPath(cursor.getString(3));
				
				WallPicMode.setDownloadsCount(cursor.getString(4));
				
				WallPicMode.setRecommendTime(cursor.getString(5));
				
				WallPicModelList.add(WallPicMode);
			}
			cursor.close();
		} catch (Exception e) {
			
		}
		// Each close has its own try block, so a failure closing the database still lets the
		// helper close.
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			dbHelper.close();		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return WallPicModelList;
	}

		public  synchronized ArrayList<WallPicModel> getPicSearch(){
			ArrayList <WallPicModel> WallPicModelList=new ArrayList<WallPicModel>();
			try {
				db=dbHelper.getReadableDatabase();
				Cursor cursor=db.query("mobo_pic_tb_search", new String[] {"pic_id","iconPath","name","path","wallpapertype","downloadnum","wallpapertypename"} 
				,null, null, null, null, null);
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					WallPicModel WallPicMode=new WallPicModel();
					WallPicMode.setId(cursor.getString(0));
					WallPicMode.setIconPath(cursor.getString(1));
					WallPicMode.setName(cursor.getString(2));
					WallPicMode.setPath(cursor.getString(3));
					
					
					// Index 5 is downloadnum because this table's column array puts wallpapertype
					// at index 4, so reordering that array shifts which value lands here.
					WallPicMode.setDownLoadNum(cursor.getString(5));
					
					WallPicModelList.add(WallPicMode);
				}
				cursor.close();
			} catch (Exception e) {
				
			}
			try {
				db.close();
			} catch (Exception e) {
			}
			try {
				dbHelper.close();		
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return WallPicModelList;
		}

		/**
		 * Uses the same row mapping as getWallPic but reads through a database opened by path
		 * rather than through the helper; the helper is still closed afterwards.
		 */
		public  synchronized ArrayList<WallPicModel> getChildPic(){
			ArrayList <WallPicModel> WallPicModelList=new ArrayList<WallPicModel>();
			try {
				// Child pictures are read straight from the separate beauty database file.
				db = SQLiteDatabase.openDatabase(Constants.getBeautyDBName(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			     Cursor cursor=db.query("mobo_pic_tb_child", new String[] {"pic_id","iconPath","name","path","downloadscount","recommendtime","wallpapertype","wallpapertypename"} 
				,null, null, null, null, null);
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					WallPicModel WallPicMode=new WallPicModel();
					WallPicMode.setId(cursor.getString(0));
					WallPicMode.setIconPath(cursor.getString(1));
					WallPicMode.setName(cursor.getString(2));
					WallPicMode.setPath(cursor.getString(3));
					
					WallPicMode.setDownloadsCount(cursor.getString(4));
					
					WallPicMode.setRecommendTime(cursor.getString(5));
					
					WallPicModelList.add(WallPicMode);

				}
				cursor.close();
			} catch (Exception e) {
				
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				dbHelper.close();		
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return WallPicModelList;
		}

				/**
				 * Uses the same mapping as getWallPic, applied to the new table.
				 */
				public  synchronized ArrayList<WallPicModel> getWallNewPic() throws Exception{
					ArrayList <WallPicModel> WallPicModelList=new ArrayList<WallPicModel>();
					try {
						db=dbHelper.getReadableDatabase();
						Cursor cursor=db.query("mobo_pic_tb_new", new String[] {"pic_id","iconPath","name","path","downloadscount","recommendtime","wallpapertype","wallpapertypename"} 
						,null, null, null, null, null);
						for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
							WallPicModel WallPicMode=new WallPicModel();
							WallPicMode.setId(cursor.getString(0));
							WallPicMode.setIconPath(cursor.getString(1));
							WallPicMode.setName(cursor.getString(2));
							WallPicMode.setPath(cursor.getString(3));
							
							WallPicMode.setDownloadsCount(cursor.getString(4));
							
							WallPicMode.setRecommendTime(cursor.getString(5));
							
							WallPicModelList.add(WallPicMode);
						}
						cursor.close();
					} catch (Exception e) {
						
					}
					try {
						db.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						dbHelper.close();		
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return WallPicModelList;
				}

		/**
		 * Issues one delete per model, matching wallpaperurl against that model's URL; a list of
		 * three models runs three deletes, and a URL that matches no row removes nothing.
		 */
		public synchronized void PicDownloadBatchDelete(ArrayList<DownLoadPicModel> modelsLists)
		{
			
			try {
				db=dbHelper.getWritableDatabase();
				for(int i=0;i<modelsLists.size();i++)
				{
					// The URL is passed as a bound argument, so quotes inside it are taken as
					// text, not parsed as SQL.
					db.delete("mobo_pic_tb_download", "wallpaperurl=?", new String[]{modelsLists.get(i).getUrl()});
				}
			
				// Because this close sits inside the try, a throwing delete skips it; the helper
				// close below then closes the open database, as SQLiteOpenHelper.close does.
				db.close();	
			} catch (Exception e) {
    	    		
			}
    	    	try {
					dbHelper.close();		
				} catch (Exception e) {
					e.printStackTrace();
				}
    	    			
				    	    
		}

	    /**
	     * A single delete removes every icon row whose iconURL1 equals the path, duplicates
	     * included.
	     */
	    public synchronized void IconBgSingleDelete(String selectedPath)
				{
			
				try {
						db=dbHelper.getWritableDatabase();
		        		db.delete("mobo_icon_tb_download", "iconURL1=?", new String[]{selectedPath});
		        	
					db.close();	
				} catch (Exception e) {
				}
					try {
						dbHelper.close();		
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

	    /**
	     * Does the same as the batch delete for one path on the download table.
	     */
	    public synchronized void PicDownloadSingleDelete(String selectedPath)
		{
	
			try {
				db=dbHelper.getWritableDatabase();
        		db.delete("mobo_pic_tb_download", "wallpaperurl=?", new String[]{selectedPath});
        	
	    	    	
				
			
				db.close();	
			} catch (Exception e) {
				
			}
				try {
					dbHelper.close();		
				} catch (Exception e) {
					e.printStackTrace();
				}
			
	    	    			
	    	    
	    }

		/**
		 * Lists download rows as URL and small-image URL pairs; an empty table gives an empty
		 * list, and a failure while reading returns the rows read so far.
		 */
		public  synchronized ArrayList<DownLoadPicModel> getWallDownLoad(){
			ArrayList <DownLoadPicModel> downLoadPicModels=new ArrayList<DownLoadPicModel>();
			try {
				db=dbHelper.getReadableDatabase();
				Cursor cursor=db.query("mobo_pic_tb_download", new String[] {"wallpaperurl","wallpicsmall"} 
				,null, null, null, null, null);
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					DownLoadPicModel downLoadPicModel=new DownLoadPicModel();
					downLoadPicModel.setUrl(cursor.getString(0));
					downLoadPicModel.setSmallUrl(cursor.getString(1));
					downLoadPicModels.add(downLoadPicModel);
				}
				cursor.close();
				
			} catch (Exception e) {
			}
			
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				dbHelper.close();		
			} catch (Exception e) {
				e.printStackTrace();
			}
			return downLoadPicModels;
		}
		
		
		
		/**
		 * Adds one hot-table row per model and does not delete existing rows first.
		 */
		public  synchronized void WallPicInsert(ArrayList <WallPicModel> wallPicModelsList)
		{
			try {
				db=dbHelper.getWritableDatabase();
				
				for(int i=0;i<wallPicModelsList.size();i++)
				{
					// A new ContentValues for each model keeps one row's values from carrying into
					// the next insert.
					ContentValues values = new ContentValues();
					values.put("pic_id", wallPicModelsList.get(i).getId());
					values.put("iconPath", wallPicModelsList.get(i).getIconPath());
					values.put("name", wallPicModelsList.get(i).getName());
					values.put("path", wallPicModelsList.get(i).getPath());
					
					values.put("downloadscount", wallPicModelsList.get(i).getDownloadsCount());
					values.put("recommendtime", wallPicModelsList.get(i).getRecommendTime());
					
					// insert reports a failed row by returning -1 rather than throwing; the result
					// is not checked, so the loop goes on to the next model.
					db.insert("mobo_pic_tb_hot", null,values);
				}
				db.close();
				
			} catch (Exception e) {
				
			}
			
			try {
				dbHelper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Fills the search table's columns, storing the model's download number in downloadnum;
		 * download count and recommend time are not written here.
		 */
		public  synchronized void PicSearchInsert(ArrayList <WallPicModel> wallPicModelsList)
		{
			try {
					db=dbHelper.getWritableDatabase();
					
					for(int i=0;i<wallPicModelsList.size();i++)
					{
						ContentValues values = new ContentValues();
						values.put("pic_id", wallPicModelsList.get(i).getId());
						values.put("iconPath", wallPicModelsList.get(i).getIconPath());
						values.put("name", wallPicModelsList.get(i).getName());
						values.put("path", wallPicModelsList.get(i).getPath());
						
						values.put("downloadnum", wallPicModelsList.get(i).getDownLoadNum());
						
						db.insert("mobo_pic_tb_search", null,values);
					}
					db.close();
					
				} catch (Exception e) {
					
				}
				
				try {
					dbHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			}
		
		/**
		 * Writes through the helper's database, while getChildPic reads through a database it
		 * opens by path.
		 */
		public  synchronized void ChildInsert(ArrayList <WallPicModel> wallPicModelsList)
		{
			try {
				db=dbHelper.getWritableDatabase();
				
				for(int i=0;i<wallPicModelsList.size();i++)
				{
					ContentValues values = new ContentValues();
					values.put("pic_id", wallPicModelsList.get(i).getId());
					values.put("iconPath", wallPicModelsList.get(i).getIconPath());
					values.put("name", wallPicModelsList.get(i).getName());
					values.put("path", wallPicModelsList.get(i).getPath());
					
					values.put("downloadscount", wallPicModelsList.get(i).getDownloadsCount());
					values.put("recommendtime", wallPicModelsList.get(i).getRecommendTime());
					
					db.insert("mobo_pic_tb_child", null,values);
				}
				db.close();
				
			} catch (Exception e) {
				
			}
			
			try {
				dbHelper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
			
		
/**
 * Uses the same column mapping as WallPicInsert, aimed at the new table that getWallNewPic reads.
 */
public  synchronized void WallPicNewInsert(ArrayList <WallPicModel> wallPicModelsList)
{
	try {
		db=dbHelper.getWritableDatabase();
		
		for(int i=0;i<wallPicModelsList.size();i++)
		{
			ContentValues values = new ContentValues();
			values.put("pic_id", wallPicModelsList.get(i).getId());
			values.put("iconPath", wallPicModelsList.get(i).getIconPath());
			values.put("name", wallPicModelsList.get(i).getName());
			values.put("path", wallPicModelsList.get(i).getPath());
			
			values.put("downloadscount", wallPicModelsList.get(i).getDownloadsCount());
			values.put("recommendtime", wallPicModelsList.get(i).getRecommendTime());
			
			db.insert("mobo_pic_tb_new", null,values);
		}
		db.close();
		
	} catch (Exception e) {
		
	}
	
	try {
		dbHelper.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}
/**
 * Stores only each model's URL as wallpaperurl, one insert per model; both download delete methods
 * match on that column.
 */
public  synchronized void DownLoadPicInsert(ArrayList <DownLoadPicModel> downLoadPicModels)
{
	try {
			db=dbHelper.getWritableDatabase();
			
				for(int i=0;i<downLoadPicModels.size();i++)
				{
					ContentValues values = new ContentValues();
					values.put("wallpaperurl",downLoadPicModels.get(i).getUrl());
					db.insert("mobo_pic_tb_download", null,values);
				}
			db.close();
			
		} catch (Exception e) {
			
		}
	
		try {
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
}
}
