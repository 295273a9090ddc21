package com.dalvono.cma.keyguard;

/**
 * Unlock types for onUnlock; what the returned int means is left to implementations.
 */
public interface IKeyguardUnlock {
	public static final int UNLOCK_TYPE_NOMAL = 0;
	public static final int UNLOCK_TYPE_CAMERA = 1;
	public static final int UNLOCK_TYPE_APPLICATION = 2;
	
	/**
	 * unlock lockscreen with type
	 * 
	 * @param unlockType
	 */
	public int onUnlock(int unlockType);
	
	/**
	 * unlock lockscreen with type, then exec runable
	 * 
	 * @param unlockType
	 * @param runnable
	 */
	public int onUnlock(int unlockType, Runnable runnable);
}
