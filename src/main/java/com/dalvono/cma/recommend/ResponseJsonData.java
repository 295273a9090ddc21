/*
 * Holds a parsed recommend response: a total count plus lists of app and folder recommendations.
 */
package com.dalvono.cma.recommend;

import java.util.ArrayList;
import java.util.List;

/**
 * App recommend response data.
 */
public class ResponseJsonData {

    private int totalApps;
    private List<RecommendAppData> allAppItems;
    private List<FolderRecommendData> allFolderItems;

    public int getTotalApps() {
        return totalApps;
    }
    public void setTotalApps(int totalApps) {
        this.totalApps = totalApps;
    }
    /**
     * Creates and keeps an empty list on first access, so callers never receive null, even after
     * setAllAppItems(null).
     */
    public List<RecommendAppData> getAllAppItems() {
        if(allAppItems == null) {
            allAppItems = new ArrayList<RecommendAppData>();
        }
        return allAppItems;
    }


    public void setAllAppItems(List<RecommendAppData> allAppItems) {
        this.allAppItems = allAppItems;
    }

    /**
     * Same lazy creation as getAllAppItems, applied to the folder list.
     */
    public List<FolderRecommendData> getAllFolderItems() {
        if(allFolderItems == null) {
            allFolderItems = new ArrayList<FolderRecommendData>();
        }
        return allFolderItems;
    }

    public void setAllFolderItems(List<FolderRecommendData> allFolderItems) {
        this.allFolderItems = allFolderItems;
    }
}
