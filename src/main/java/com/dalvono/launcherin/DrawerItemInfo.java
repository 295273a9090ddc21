/*
 * Holds the drawer-specific state of a launcher item (hidden, sorted, hot and location flags plus
 * a title) on top of ItemInfo. It defines identity by id and title together, so hashCode and
 * equals agree and equal items collide in hash-based collections.
 */
package com.dalvono.launcherin;

public class DrawerItemInfo extends ItemInfo {

	private static final String TAG = "Launcher2.DrawerItemInfo";
	//是否隐藏
	public boolean isHide = false;
	//是否排好序
	public boolean sorted;
	//是否是热门
	public boolean hot;
	public boolean mIsLocation = false;
	
	public CharSequence title;
	
	public CharSequence getTitle(){
		return title;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The sum is computed before the int cast, then the title's hash is mixed in. A null title
		// contributes 0, which matches the null handling in equals.
		result = (int) (prime * result + id);
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DrawerItemInfo other = (DrawerItemInfo) obj;
		if (id != other.id)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		
		return true;
	}

	public DrawerItemInfo() {
		
	}

	public DrawerItemInfo(ItemInfo itemInfo) {
		super(itemInfo);
	}
	
	/**
	 * Copies mAllAppIndex, mIsLocation and title on top of the ItemInfo copy, while isHide, sorted
	 * and hot keep their field defaults.
	 */
	public DrawerItemInfo(DrawerItemInfo itemInfo) {
		super(itemInfo);
		mAllAppIndex = itemInfo.mAllAppIndex;
		mIsLocation = itemInfo.mIsLocation;
		title = itemInfo.title;
	}

	public String printString() {
		String info = null;
		if (this instanceof ApplicationInfo) {
			ApplicationInfo appInfo = (ApplicationInfo) this;
			info = "app,  (id=" + id+", mAllAppIndex = "+mAllAppIndex+", info.getClassName() = "+appInfo.getClassName()+")";
		} else {
			info = "folder,  (id=" + id+", mAllAppIndex = "+mAllAppIndex+")";
		}
		return info;
	}

	@Override
	protected DrawerItemInfo clone() throws CloneNotSupportedException {
		return new DrawerItemInfo(this);
	}
	
	
}
