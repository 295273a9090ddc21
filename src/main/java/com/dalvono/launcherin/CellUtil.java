/*
 * Moves items on one workspace screen, stored in the favorites table, so that a given grid cell
 * can be freed. markOccuiedCell reads the rows for a screen with container -100 into a boolean
 * grid indexed [x][y] and a list of OccuiedCellInfo. squeezeCell lifts the item covering the
 * target cell out of that grid, asks findCellForSpan for the nearest vacant area and saves the new
 * origin through updateCellById. The grid is rebuilt for each call; only the database row and the
 * saved screen count persist.
 */
package com.dalvono.launcherin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CellUtil {

	/**
	 * Sets every cell of the span to value, clipping at countX and countY so spans running past
	 * the edge don't throw; a negative origin skips the whole span rather than clipping it.
	 */
	private static void markCells(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied,boolean value, int countX, int countY) {
        if (cellX < 0 || cellY < 0) return;
        for (int x = cellX; x < cellX + spanX && x < countX; x++) {
            for (int y = cellY; y < cellY + spanY && y < countY; y++) {
                occupied[x][y] = value;
            }
        }
    }
	
	
    /**
     * Returns true when (x, y) is already free or has been freed by moving its occupant. x and y
     * must be below countX and countY because they index the grid directly. When the cell is free
     * and screen is past the saved count, the count is raised, e.g. screen 5 with a count of 5
     * saves 6.
     */
    public static boolean squeezeCell(Context context, SQLiteDatabase database,
    		int screen, int x, int y, int countX, int countY, int[] emptyCellPos) {
    	
    	int screenCount = ScreenUtil.getScreenCount(context);
    	
		boolean[][] occupied = new boolean[countX][countY];
		
		ArrayList<OccuiedCellInfo> list = CellUtil.markOccuiedCell(database,
				occupied, countX, countY, screen);

		if (occupied[x][y]) {
			
			int[] cellXY = new int[2];
			
			// Each covering item has its own cells cleared while (x, y) stays marked, so the
			// search may reuse the item's old cells but never put it back over the target cell.
			for (OccuiedCellInfo info: list) {
				if (info.beOccuied(x, y)) {
					
					markCells(info.cellX, info.cellY, info.spanX, info.spanY, occupied, false, countX, countY);
					occupied[x][y]=true;

					if (findCellForSpan(cellXY, info.spanX, info.spanY, countX, countY, occupied, x, y)) {
						// The grid is not updated after the move because the method returns at
						// once.
						updateCellById(database, info.id, screen, cellXY[0], cellXY[1]);
						return true;
					} else {
						// On failure the item's cells are restored and emptyCellPos gets the free
						// 1x1 cell nearest (x, y), if one exists; any other item covering (x, y)
						// is then tried, and false comes back if none moves.
						markCells(info.cellX, info.cellY, info.spanX, info.spanY, occupied, true, countX, countY);
						findCellForSpan(emptyCellPos, 1, 1, countX, countY,occupied,x, y);
					}
				}
			}
			return false;
		} else {
			if (screen + 1 > screenCount) {
				ScreenUtil.saveScreenCount(context, screen + 1);
			}
			return true;
		}
    }
    
    /**
     * Span and container of the row are left unchanged; only screen and origin are rewritten.
     */
    private static void updateCellById(SQLiteDatabase database, long id, int screen, int x, int y) {
    	ContentValues values = new ContentValues();
    	values.put("screen", screen);
        values.put("cellX", x);
        values.put("cellY", y);
        database.update("favorites", values," _id="+id, null);
    }
    
    /**
     * Find a vacant area that will fit an object with span spanX, spanY,
     * choosing the one closest to targetCellX, targetCellY.
     *
     * @param cellXY Array in which to place the X, Y coordinates of the found area.
     * @return true if a vacant area was found.
     */
    private static boolean findCellForSpan(int[] cellXY, int spanX, int spanY, int mCountX, int mCountY, boolean[][] mOccupied, int targetCellX, int targetCellY) {
        final ArrayList<int[]> avCells = new ArrayList<int[]>();

        final int mOriginalCellSpanH = 1;
        final int mOriginalCellSpanV = 1;
        final int clearTmpLeft = 0;
        final int clearTmpTop = 0;
        int left = clearTmpLeft;
        int top = clearTmpTop;
        // Only origins that keep the span inside the grid are scanned: with mCountX 4 and spanX 2,
        // right is 3, so x runs 0 to 2.
        int right = mCountX - (spanX - mOriginalCellSpanH);
        int bottom = mCountY - (spanY - mOriginalCellSpanV);

        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                boolean available = true;
                int l_break = 0;

                // First, let's see if this thing fits anywhere
                cell:
                for (int i = 0; i < spanX; i++) {
                    for (int j = 0; j < spanY; j++) {
                        if (mOccupied[x + i][y + j]) {
                            available = false;
                            l_break = i;
                            break cell;
                        }
                    }
                }

                // When a blocked cell is found at column offset l_break, origins x + 1 through x +
                // l_break also cover that column in the same rows, so the skip plus the loop
                // increment jumps past them: x 0 blocked at offset 2 resumes at x 3.
                if (available) {
                	int[] tmpCell = new int[2];
                	tmpCell[0] = x;
                	tmpCell[1] = y;
                    avCells.add(tmpCell);
                } else {
                    // Positions up to the occupied column can't fit either
                    x += l_break;
                }
            }
        }

        if (avCells.size() > 0) {
        	float currDist = 1000;
        	float dist;
        	// Keeps the candidate with the smallest Euclidean distance; strict < keeps the first
        	// one in row-by-row scan order on ties. For target (1, 1), (2, 1) at distance 1 beats
        	// (0, 0) at about 1.41. With no candidates cellXY is untouched and false is returned.
        	for (int[] cell : avCells) {
                dist = (float) Math.sqrt(Math.pow(targetCellX - cell[0],2) + Math.pow(targetCellY - cell[1],2));
                if (dist < currDist) {
                	currDist =dist;
                	cellXY[0] = cell[0];
                	cellXY[1] = cell[1];
                }
            }
        	
        	if (currDist < 1000) {
        		return true;
        	}
        }
        
        return false;
    }
    
    
    
	/**
	 * 标记occuied数据，并返回被占用的信息
	 */
	public static ArrayList<OccuiedCellInfo> markOccuiedCell(
			SQLiteDatabase database, boolean[][] occupied, int countX,
			int countY, int screen) {

		String where = "screen= ? and container=? ";

		Cursor cursor = database.query("favorites",
				new String[] { "_id",
						"cellX",
						"cellY",
						"spanX",
						"spanY" },
				where, new String[] { screen + "",
						"-100" },
				null, null, null);

		ArrayList<OccuiedCellInfo> list = new ArrayList<OccuiedCellInfo>();

		while (cursor.moveToNext()) {

			long id = cursor.getLong(0);
			int cellX = cursor.getInt(1);
			int cellY = cursor.getInt(2);
			int spanX = cursor.getInt(3);
			int spanY = cursor.getInt(4);

			OccuiedCellInfo info = new OccuiedCellInfo(id, cellX, cellY, spanX,
					spanY);
			// Must precede any beOccuied call, since beOccuied clips against countX and countY and
			// finds nothing while both are 0.
			info.setCountXY(countX, countY);
			list.add(info);
			markCells(cellX, cellY, spanX, spanY, occupied, true,
					countX, countY);
		}

		cursor.close();

		return list;
	}
	
	/**
	 * Snapshot of one row's id and placement, used by squeezeCell to find and move the item
	 * covering a cell.
	 */
	public  static class OccuiedCellInfo{
		long id;
		int cellX;
		int cellY;
		int spanX;
		int spanY;
		
		int countX;
		int countY;
		
		
		public OccuiedCellInfo(long id,int cellX, int cellY, int spanX, int spanY) {
			this.id = id;
			this.cellX= cellX;
			this.cellY=cellY;
			this.spanX = spanX;
			this.spanY = spanY;
		}

		public void setCountXY(int countX,int countY){
			this.countX = countX;
			this.countY = countY;
		}
		
		public boolean beOccuied(int x,int y) {
			for (int i = cellX; i < cellX + spanX && i < countX; i++) {
				for (int j = cellY; j < cellY + spanY && j < countY; j++) {
					if (i==x && j==y)  return true;
				}
			}
			return false;
		}
	}
}
