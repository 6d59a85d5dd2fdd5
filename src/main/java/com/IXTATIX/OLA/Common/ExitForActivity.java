/*
 * Keeps a process-wide list of activities added through the shared instance so exit can finish
 * them together. The list holds references to them until exit clears it.
 */
package com.IXTATIX.OLA.Common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity 退出时一并关闭
 */
public class ExitForActivity
	{
	private static ExitForActivity instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitForActivity getInstance()
		{
		if (instance == null)
			instance = new ExitForActivity();
		return instance;
		}

	public void addActivity(Activity activity)
		{
		activityList.add(activity);
		}

	// 关闭所有仍打开的Activity 不结束进程
	public void exit()
		{
		for (Activity activity : activityList)
			{
			// Activities already finishing are skipped.
			if (!activity.isFinishing())
				activity.finish();
			}
		activityList.clear();
		}
	}
