/*
 * Contract for per-package reward tasks, with the status codes subclasses store when install or
 * open steps finish.
 */
package com.calrenor.goldlib.task;

public abstract class AdvertTaskAbs {
	public final static int DONE__TASK_INIT = 0;
	public final static int DONE_INSTALL_TASK = 1;
	public final static int DONE_OPEN_TASK = 2;
	/**
	 * 赚钱
	 */
	public abstract void earnMoney();

	/**
	 * 完成安装任务
	 */
	public abstract void doneInstallTask();

	public abstract void doneOpenTask();

}
