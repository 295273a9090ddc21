/*
 * Parcelable carrier of one memory reading: free, newly available, previously available and total
 * RAM plus a work time. writeToParcel and CREATOR both use the order free, new available, old
 * available, work time, total, which differs from the field order. Any new or reordered field must
 * change both sides the same way, or values land in the wrong fields. CMBroadcastReceiver receives
 * it as the memoryInfo extra.
 */
package com.dalvono.cma.cleanmemory;

import android.os.Parcel;
import android.os.Parcelable;

public class MemInfo implements Parcelable {
	
	protected	static final String TAG = "MemInfo";
	
    private long freeRam;

    private long newAvailMem;

    private long oldAvailMem;

    private long totalRam;

    private long workTime;

    public long getNewAvailMem() {
        return newAvailMem;
    }

    public void setNewAvailMem(long newAvailMem) {
        this.newAvailMem = newAvailMem;
    }

    public long getOldAvailMem() {
        return oldAvailMem;
    }

    public void setOldAvailMem(long oldAvailMem) {
        this.oldAvailMem = oldAvailMem;
    }

    public long getFreeRam() {
        return freeRam;
    }

    public void setFreeRam(long freeRam) {
        this.freeRam = freeRam;
    }

    public long getTotalRam() {
        return totalRam;
    }

    public void setTotalRam(long totalRam) {
        this.totalRam = totalRam;
    }

    public long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(freeRam);
        dest.writeLong(newAvailMem);
        dest.writeLong(oldAvailMem);
        dest.writeLong(workTime);
        dest.writeLong(totalRam);
    }

    public static final Parcelable.Creator<MemInfo> CREATOR = new Parcelable.Creator<MemInfo>()
    {
        public MemInfo createFromParcel(Parcel source) {
            // Fields are assigned directly, in the exact order writeToParcel wrote them.
            MemInfo memInfo = new MemInfo();
            memInfo.freeRam = source.readLong();
            memInfo.newAvailMem = source.readLong();
            memInfo.oldAvailMem = source.readLong();
            memInfo.workTime = source.readLong();
            memInfo.totalRam = source.readLong();
            return memInfo;
        }
        public MemInfo[] newArray(int size) {
            return null;
        }
    };

}
