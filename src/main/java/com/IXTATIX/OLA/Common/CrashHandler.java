/*
 * Catches exceptions that no thread handled, writes a crash report to a timestamped file on
 * external storage, then passes the exception to the default handler installed before it. init
 * both stores the Context used for package info and installs the handler, so nothing is caught
 * until it runs. Time, version, device model, OS release and stack trace are gathered in memory
 * before any file is opened.
 */
package com.IXTATIX.OLA.Common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 错误日志保存: 未捕获的异常写入 Ola/log 下的日志文件 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
	{
	static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Context context;
	// 原来的默认处理器
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashHandler getInstance()
		{
		if (instance == null)
			instance = new CrashHandler();
		return instance;
		}

	public void init(Context context)
		{
		this.context = context;
		// The identity check keeps a repeated init from storing this handler as its own
		// predecessor, which would make uncaughtException recurse.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			{
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			}
		}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
		{
		saveCrashInfo(ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
		}

	// 写入时间 版本 机型 堆栈
	private void saveCrashInfo(Throwable ex)
		{
		String time = OLADate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + time);
		try
			{
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			pw.println("versionName=" + pi.versionName);
			pw.println("versionCode=" + pi.versionCode);
			}
		catch (Exception e)
			{
			// A failed lookup only drops the version lines; the rest of the report is still
			// written.
			Log.i(TAG, "no package info");
			}
		pw.println("model=" + Build.MODEL);
		pw.println("release=" + Build.VERSION.RELEASE);
		ex.printStackTrace(pw);
		pw.close();
		try
			{
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Ola/log/");
			// The mkdirs result is ignored; if the directory is missing, the FileWriter throws and
			// the failure is only logged.
			dir.mkdirs();
			FileWriter fw = new FileWriter(new File(dir, "crash-"
					+ OLADate.getCurrentDate("yyyyMMddHHmmss") + ".log"));
			fw.write(sw.toString());
			fw.close();
			}
		catch (Exception e)
			{
			Log.e(TAG, "save crash log failed", e);
			}
		}
	}
