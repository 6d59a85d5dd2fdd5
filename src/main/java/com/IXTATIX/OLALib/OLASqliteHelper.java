/*
 * Opens a named, versioned SQLite database without defining any schema. With onCreate and
 * onUpgrade empty, a new file gets no tables, and a version bump changes nothing but the stored
 * version number.
 */
package com.IXTATIX.OLALib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sqlite帮助类 表由OLASqlite创建
 */
public class OLASqliteHelper extends SQLiteOpenHelper
	{
	public OLASqliteHelper(Context context, String name,
			CursorFactory factory, int version)
		{
		super(context, name, factory, version);
		}

	@Override
	public void onCreate(SQLiteDatabase db)
		{
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
