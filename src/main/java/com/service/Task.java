/*
 * Base for queued work as a Runnable that reports an id and an integer status from the codes
 * below. It can be cancelled or deleted, and subclasses decide how.
 */
package com.service;

public abstract class Task implements Runnable {
	/** 下载中 **/
	public static final int STATUS_RUNNING = 1;
	/** 等待中 **/
	public static final int STATUS_WAITING = 2;
	/** 暂停 **/
	public static final int STATUS_PAUSE = 3;
	/** 完成 **/
	public static final int STATUS_FINISHED = 4;
	/** 失败 **/
	public static final int STATUS_FAIL = 5;
	/** 删除 **/
	public static final int STATUS_DELETED = 6;

	public boolean isCancel = false;

	public abstract String getTaskId();

	public abstract void cancelTask();

	public abstract void deleteTask();

	public abstract int getStatus();
	
	public abstract void setStatus(int status);
}
