/*
 * Checks the home page's grid geometry and occupancy on a fully started launcher. Before each
 * test, startHome installs the test apps, starts the home screen and keeps its current workspace
 * page. The first test maps every cell to pixels and back, including points off the grid. The
 * second asks the page where free spans of several sizes lie around the items already bound to it.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The grid rules the home screen rests on, on the home page of the started launcher: pixels to
 * cells and back, and where vacant cells are found.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class CellLayoutTest {
    /**
     * The current page of the started launcher's workspace, built anew by startHome for every
     * test.
     */
    private CellLayout mHome;

    @Before
    public void startHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The apps are installed before the launcher starts, so the default home page holds the
        // items the vacancy test expects.
        HomeScreenHost.installApps(app);
        Launcher launcher = (Launcher) HomeScreenHost.startHome(app).get();
        mHome = launcher.getWorkspace().getCurrentLayout();
    }

    @Test
    public void cellsAndPixelsMapBothWays() {
        int[] point = new int[2];
        int[] cell = new int[2];
        for (int x = 0; x < mHome.getCountX(); x++) {
            for (int y = 0; y < mHome.getCountY(); y++) {
                mHome.cellToPoint(x, y, point);
                // Any point inside the cell maps back to it: its corner and its far side.
                mHome.pointToCellExact(point[0], point[1], cell);
                assertArrayEquals(new int[] {x, y}, cell);
                // Adding the cell size minus one reaches the cell's last pixel. One pixel more
                // would fall into the next cell.
                mHome.pointToCellExact(point[0] + mHome.getCellWidth() - 1,
                        point[1] + mHome.getCellHeight() - 1, cell);
                assertArrayEquals(new int[] {x, y}, cell);
            }
        }
        // Points outside the grid clamp to its edge cells.
        mHome.pointToCellExact(-50, 100000, cell);
        // An x of -50 clamps to column 0, and a y of 100000 clamps to the last row.
        assertArrayEquals(new int[] {0, mHome.getCountY() - 1}, cell);
        // The grid fills the page: the last cell ends at the page's inner edge.
        mHome.cellToPoint(mHome.getCountX() - 1, 0, point);
        // The last cell may end short of the inner edge, but by fewer pixels than there are
        // columns. With 4 columns, up to 3 spare pixels pass.
        assertTrue(mHome.getWidth() - mHome.getPaddingRight() - (point[0] + mHome.getCellWidth())
                < mHome.getCountX());
    }

    @Test
    public void vacantCellsAreFoundInReadingOrderAroundTheBoundItems() {
        // Row 0 holds the 2x1 clock at cells 1-2, row 1 three 1x1 widgets at cells 0, 2 and 3,
        // row 3 four items: the first free 1x1 is (0,0), the first free 2x1 and 4x1 start the
        // third row, and 4x2 fits nowhere.
        int[] vacant = new int[2];
        assertTrue(mHome.findCellForSpan(vacant, 1, 1));
        assertArrayEquals(new int[] {0, 0}, vacant);
        assertTrue(mHome.findCellForSpan(vacant, 2, 1));
        assertArrayEquals(new int[] {0, 2}, vacant);
        assertTrue(mHome.findCellForSpan(vacant, 4, 1));
        // The 4x1 span also starts at (0,2), because row 2 is the first row with no item in it.
        // Results are written into vacant as {x, y}.
        assertArrayEquals(new int[] {0, 2}, vacant);
        // A 4x2 span needs two empty rows stacked, and the items in rows 1 and 3 leave no such
        // pair.
        assertFalse(mHome.findCellForSpan(vacant, 4, 2));

        // The nearest free cell to a point over the clock is beside it, not under it.
        int[] center = new int[2];
        // Yields the pixel centre of cell (1,0), which lies on the clock.
        mHome.regionToCenterPoint(1, 0, 1, 1, center);
        int[] nearest = mHome.findNearestArea(center[0], center[1], 1, 1, null, true, null);
        assertEquals(0, nearest[1]);
        // Either free cell in row 0, column 0 or column 3, is accepted.
        assertTrue(nearest[0] == 0 || nearest[0] == 3);
    }
}
