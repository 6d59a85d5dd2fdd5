/*
 * Builds and shows a status-bar notification through static state. getNotification stores the
 * Context and Notification that setFlags, setDefaults and StartNotification then act on, so it
 * must be called first, and each new call replaces the previous one. CancelNotification takes its
 * own Context and needs none of that state.
 */
package com.IXTATIX.OLALib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 通知栏 先getNotification 再设置 最后StartNotification
 */
public class OLANotification
	{
	private static final String CHANNEL_ID = "ola";
	private static Context context;
	private static Notification notification;

	// 生成通知
	public static Notification getNotification(Context ctx, int icon,
			String title, String text)
		{
		context = ctx;
		Notification.Builder builder;
		// From API 26 a notification needs a channel, so the channel is created, named after the
		// package, before the builder uses its id.
		if (Build.VERSION.SDK_INT >= 26)
			{
			getManager(ctx).createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, ctx.getPackageName(),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, CHANNEL_ID);
			}
		else
			builder = new Notification.Builder(ctx);
		notification = builder.setSmallIcon(icon).setContentTitle(title)
				.setContentText(text).setTicker(title)
				.setWhen(System.currentTimeMillis()).build();
		return notification;
		}

	public static void setFlags(int flags)
		{
		notification.flags = flags;
		}

	public static void setDefaults(int defaults)
		{
		notification.defaults = defaults;
		}

	// 点击打开intent 并显示通知
	public static void StartNotification(Intent intent, int id)
		{
		// Using id as the request code gives each notification id its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		notification.contentIntent = PendingIntent.getActivity(context, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		getManager(context).notify(id, notification);
		}

	public static void CancelNotification(Context ctx, int id)
		{
		getManager(ctx).cancel(id);
		}

	private static NotificationManager getManager(Context ctx)
		{
		return (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
