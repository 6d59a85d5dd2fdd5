/*
 * Wraps a SQLite database opened through OLASqliteHelper, with methods to create tables, add
 * columns, and insert, update and query rows. Each public operation opens the database from the
 * helper, runs its statement and closes the database and any cursor in finally, so no connection
 * stays open between calls; the db and cursor fields only carry those handles within a call. SQL
 * text is built by joining table and column names into strings, while values travel as bind
 * arguments, except update conditions, which are inlined as quoted literals. Failures are logged
 * and reported as false or as a possibly partial list.
 */
package com.IXTATIX.OLALib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.IXTATIX.OLA.Common.OLAMapList;

import java.util.ArrayList;

public class OLASqlite
	{
	// 程序标签
	static final String TAG = "OLASqlite";
	// sqlite帮助类
	OLASqliteHelper helper;
	// SQLiteDatabase
	SQLiteDatabase db;
	// Context
	Context context;
	// Cursor
	Cursor cursor;

	/**
	 * Constructor 
	 * 
	 * @param context
	 *  Context
	 * @param dbName
	 *  数据库名称
	 */
	public OLASqlite(Context context, String dbName)
		{
		helper = null;
		db = null;
		this.context = null;
		cursor = null;

		this.context = context;
		// The helper is created with no cursor factory and schema version 1; the database file is
		// opened only when getWritableDatabase or getReadableDatabase is first called.
		helper = new OLASqliteHelper(context, dbName, null, 1);
		}

	/**
	 * 创建表
	 * 
	 * @param tableName
	 *  表名
	 * 
	 * @param createSql
	 *  sql语句 
	 * Example：create table test(id INTEGER primary key,
	 *  name text not null,phone text not null,password text not null)";
	 */
	public boolean CreateTable(String tableName, String createSql)
		{
		// An existing table counts as success, so createSql is not run and its schema is not
		// compared.
		if (TableIsExist(tableName))
			{
			Log.i(TAG, "Table " + tableName + " have exist already");
			return true;
			}
		try
			{
			db = helper.getWritableDatabase();
			db.execSQL(createSql);
			Log.i(TAG, "Table " + tableName + "had create success!");
			}
		catch (Exception e)
			{
			Log.i(TAG, e.getMessage());
			return false;
			}
		finally
			{
			if (db != null)
				db.close();
			}
		return true;
		}

	// 查询表是否存在于数据库
	private boolean TableIsExist(String tableName)
		{
		// Null, empty or all-space names return false without opening the database; other names
		// are trimmed before the lookup.
		if (null == tableName || tableName.replace(" ", "").length() <= 0)
			return false;
		try
			{
			this.db = this.helper.getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master where type = 'table' and name = ?";
			cursor = this.db.rawQuery(sql, new String[]
				{tableName.trim()});
			// count(*) always yields one row, so a count above zero means sqlite_master lists a
			// table of that name.
			if (cursor.moveToNext() && cursor.getInt(0) > 0)
				return true;
			else
				return false;
			}
		catch (Exception e)
			{
			Log.i(TAG, e.getMessage());
			return false;
			}
		finally
			{
			if (null != this.cursor && !this.cursor.isClosed())
				cursor.close();
			if (null != this.db)
				this.db.close();
			}
		}

	/**
	 * 查询某表某字段是否存在于数据库 由于SQLite不支持直接查询表的某一个字段是否存在
	 * 但是可以从查询创建表的语句中查询关键字 所以通过查询sqlite_master来得到某表的某字段是否存在
	 */
	public boolean ColumnIsExist(String tableName, String columneName)
		{
		try
			{
			this.db = this.helper.getReadableDatabase();
			// Matches columneName as a substring of the table's stored CREATE statement; any
			// matching row makes the method return true.
			cursor = this.db.rawQuery(
					"select * from sqlite_master where "
							+ "name = ?" + " and sql like ?",
					new String[]
						{tableName, "%" + columneName + "%"});
			return (null != this.cursor && this.cursor.moveToFirst());
			}
		catch (Exception e)
			{
			Log.i(TAG, e.getMessage());
			return false;
			}
		finally
			{
			if (null != this.cursor && !this.cursor.isClosed())
				{
				cursor.close();
				}
			if (null != this.db)
				this.db.close();
			}
		}

	/**
	 * 插入数据
	 * 
	 * @param tableName
	 *  表名
	 * @param columnList
	 *  列名列表
	 * @param bindArgs
	 *  各列的值
	 */
	public boolean InsertSQL(String tableName,
			ArrayList<String> columnList, Object[] bindArgs)
		{
		// A missing table returns false before any insert is attempted.
		if (!TableIsExist(tableName))
			{
			Log.i(TAG, "table is not exist");
			return false;
			}
		try
			{
			db = helper.getWritableDatabase();
			String insertSql;
			// Columns [name, phone] give "insert into t(name,phone)values (?,?)", so bindArgs
			// needs one value per column in that order.
			insertSql = "insert into "
					+ tableName + "(" + JoinColumnList(columnList)
					+ ")values (" + joinColumnValueMark(columnList) + ")";
			db.execSQL(insertSql, bindArgs);

			}
		catch (Exception e)
			{
			Log.i(TAG, e.getLocalizedMessage());
			return false;
			}
		finally
			{
			if (db != null)
				db.close();
			}
		return true;
		}

	/**
	 * 更新数据
	 * 
	 * @param tableName
	 *  表名
	 * @param columnList
	 *  要更新的列名列表
	 * @param conditionList
	 *  条件组列表 列名与值的映射表
	 * @param bindArgs
	 *  各更新列的新值
	 */
	public boolean UpdateColumn(String tableName,
			ArrayList<String> columnList,
			ArrayList<OLAMapList> conditionList, Object[] bindArgs)
		{
		try
			{
			// bindArgs binds the new values in columnList order; conditions are written into the
			// SQL as quoted literals. Columns [name] with condition id 3 give "update t set name=?
			// where id='3'".
			String sqlUpdate = "update " + tableName + " set "
					+ JoinColumnValue(columnList, conditionList);
			db = helper.getWritableDatabase();
			// With an empty conditionList the SQL ends in " where " with nothing after it, execSQL
			// throws, and the method returns false.
			db.execSQL(sqlUpdate, bindArgs);
			}
		catch (Exception e)
			{
			Log.i(TAG, e.getMessage());
			return false;
			}
		finally
			{
			if (db != null)
				db.close();
			}
		return true;
		}

	/**
	 * 插入新的列到当前表中 新列添加在表的末尾
	 */
	public boolean InsertColumn(String tableName, String columnName,
			String columnType)
		{
		// An existing column returns false, unlike CreateTable, which returns true for an existing
		// table.
		if (ColumnIsExist(tableName, columnName))
			{
			Log.i(TAG, columnName + "had exist!");
			return false;
			}
		// columnType is appended as given: ("t", "age", "INTEGER") gives "alter table t add column
		// age INTEGER".
		String alterSql = "alter table " + tableName
				+ " add column " + columnName + " " + columnType;
		try
			{
			db = helper.getWritableDatabase();
			db.execSQL(alterSql);
			}
		catch (Exception e)
			{
			Log.i(TAG, e.getMessage());
			return false;
			}
		finally
			{
			if (db != null)
				db.close();
			}
		return true;
		}

	// 查询数据 符合条件的各行按列名顺序取值，条件值作为参数绑定
	public ArrayList<OLAMapList> QueryData(String tableName,
			ArrayList<String> columnList,
			ArrayList<OLAMapList> conditionList)
		{
		ArrayList<OLAMapList> res = new ArrayList<OLAMapList>();
		String where = "";
		String[] args = new String[conditionList.size()];
		// Conditions [id=3, name=a] give "id=? and name=?" with args {"3", "a"}; an empty list
		// leaves "where " bare, the query throws, and an empty list is returned.
		for (int i = 0; i < conditionList.size(); i++)
			{
			where = where + (i > 0 ? " and " : "") + conditionList.get(i).key + "=?";
			args[i] = String.valueOf(conditionList.get(i).value);
			}
		try
			{
			db = helper.getReadableDatabase();
			cursor = db.rawQuery("select " + JoinColumnList(columnList)
					+ " from " + tableName + " where " + where, args);
			// The result is flat: each row adds one entry per column, so two rows of [name, phone]
			// give four entries name, phone, name, phone, and callers split rows by
			// columnList.size().
			while (cursor.moveToNext())
				for (int i = 0; i < columnList.size(); i++)
					{
					OLAMapList item = new OLAMapList();
					item.key = columnList.get(i);
					item.value = cursor.getString(i);
					res.add(item);
					}
			}
		catch (Exception e)
			{
			// Rows read before an error stay in res, so the caller may get a partial list rather
			// than null.
			Log.i(TAG, e.getMessage());
			}
		finally
			{
			if (null != this.cursor && !this.cursor.isClosed())
				cursor.close();
			if (db != null)
				db.close();
			}
		return res;
		}
	
	/**
	 * 将数据库字段分割为表示列的字符串
	 * 
	 * @param columnNameList
	 *  列名列表
	 */
	private String JoinColumnList(ArrayList<String> columnNameList)
		{
		String str = "";
		for (int i = 0; i < columnNameList.size(); i++)
			{
			// [a, b, c] gives "a,b,c"; an empty list gives "".
			str = str + columnNameList.get(i)
					+ (i >= 0 && i < columnNameList.size() - 1 ? "," : "");
			}
		return str;
		}

	/**
	 * 将数据库字段分割为表示问号键的字符串
	 * 
	 * @param columnNameList
	 *  列名列表
	 */
	private String joinColumnValueMark(ArrayList<String> columnNameList)
		{
		String str = "";
		for (int i = 0; i < columnNameList.size(); i++)
			{
			// One mark per column: [a, b, c] gives "?,?,?".
			str = str
					+ (i >= 0 && i < columnNameList.size() - 1 ? "?," : "?");
			}
		return str;
		}

	// 将数据库字段后加上=?当占位符用 并拼接where条件
	private String JoinColumnValue(ArrayList<String> columnNameList,
			ArrayList<OLAMapList> conditionList)
		{
		String str = "";
		for (int i = 0; i < columnNameList.size(); i++)
			{
			str = str
					+ columnNameList.get(i) + "=?"
					+ (i >= 0 && i < columnNameList.size() - 1 ? "," : "");
			}
		// Columns [name, phone] give "name=?,phone=?" followed by " where " and the condition
		// string.
		str = str + " where " + JoinColumnLimit(conditionList);
		return str;
		}

	/**
	 * 将条件组拼接为where条件字符串
	 * 
	 * @param conditionList
	 *  列名与值的映射列表
	 */
	private String JoinColumnLimit(ArrayList<OLAMapList> conditionList)
		{
		String str = "";
		for (int i = 0; i < conditionList.size(); i++)
			{
			// Single quotes in each value are doubled so the value stays inside its quoted
			// literal: O'Neil gives name='O''Neil'. Keys go in unquoted, pairs are joined with "
			// and ", and a null value becomes the text 'null'.
			str = str
					+ conditionList.get(i).key
					+ "="
					+ "'"
					+ String.valueOf(conditionList.get(i).value).replace("'", "''")
					+ "'"
					+ (i >= 0 && i < conditionList.size() - 1 ? " and "
							: "");
			}
		return str;
		}
	}
