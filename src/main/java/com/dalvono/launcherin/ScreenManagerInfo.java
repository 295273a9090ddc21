/*
 * Item record built either from an existing ItemInfo through the parent constructor or from just a
 * cell position.
 */
package com.dalvono.launcherin;

public class ScreenManagerInfo extends ItemInfo {
    
    public ScreenManagerInfo(ItemInfo itemInfo) {
        super(itemInfo);
    }

    public ScreenManagerInfo(int cellX, int cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
    }
}
