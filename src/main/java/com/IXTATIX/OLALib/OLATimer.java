package com.IXTATIX.OLALib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class OLATimer
	{
	private Context context = null;
	private long starttime = 0;
	/**
	 * Default type counts elapsed time since boot and wakes the device.
	 */
	private int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;

	public OLATimer(Context context)
		{
		this.context = context;
		// Defaults to now on the elapsed-realtime clock, matching the default type; RTC types need
		// a wall-clock start set through setStartTime.
		starttime = SystemClock.elapsedRealtime();
		}

	/* 
		设置开始时间 setStartTime方法
	*/
	public void setStartTime(long startTime)
		{
		starttime = startTime;
		}

	/* 
		参数	type		- int		single value,|	int值
		 AlarmManager.ELAPSED_REALTIME;
		 AlarmManager.ELAPSED_REALTIME_WAKEUP;
		 AlarmManager.RTC;
		 AlarmManager.RTC_WAKEUP;
	
	*/
	public boolean setAlarmType(int type)
		{
		if (AlarmTypeOrNo(type))
			{
			alarmType = type;
			return true;
			}// the alarmType parameter is right;
		else
			{
			return false;
			}// the alarmType parameter is wrong;
		}

	public boolean AlarmTypeOrNo(int type)
		{
		boolean alarmOK = false;
		// Accepts the four AlarmManager types listed above.
		if (type == AlarmManager.RTC_WAKEUP || type == AlarmManager.RTC
				|| type == AlarmManager.ELAPSED_REALTIME_WAKEUP || type == AlarmManager.ELAPSED_REALTIME)
			alarmOK = true;
		return alarmOK;
		}

	/*
		intervalTime		- long		single value,|	long值,unit millisecond
		 requestCode		- int		single value,|	PendingIntent请求码
		 intent			- Intent	object,		|	intent对象
	*/
	public void startSetRepeatAlarm(long intervalTime, int requestCode,
			Intent intent)
		{
		// FLAG_CANCEL_CURRENT replaces any pending intent with the same request code and matching
		// intent.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				requestCode,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(alarmType, starttime,
				intervalTime, sender);
		}

	public void startSetInexactRepeatAlarm(long intervalTime, int requestCode,
			Intent intent)
		{
		PendingIntent pit = PendingIntent.getBroadcast(context,
				requestCode,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancels an earlier alarm for this pending intent before scheduling again.
		am.cancel(pit);
		am.setInexactRepeating(alarmType,
				starttime, intervalTime, pit);
		}

	/*
	requestCode		- int		single value,| 	PendingIntent请求码
	intent			- Intent	object,			|   intent对象
	
	*/
	public void cancelAlarm(int requestCode, Intent intent)
		{
		// Request code and intent must match those used to schedule the alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				requestCode,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		}

	}
