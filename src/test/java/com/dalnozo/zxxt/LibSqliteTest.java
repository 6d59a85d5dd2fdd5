/*
 * Tests OLASqlite's table helpers against a real database file: creating a table or skipping an
 * existing one, inserting rows, updating rows that match a key/value condition, checking for and
 * adding columns, and querying selected columns of matching rows. Results are checked either by
 * opening the file directly or through the flat list of OLAMapList key/value pairs that QueryData
 * returns.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.IXTATIX.OLA.Common.OLAMapList;
import com.IXTATIX.OLALib.OLASqlite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibSqliteTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	/**
	 * Returns a mutable ArrayList, the type the OLASqlite methods take for column lists.
	 */
	private static ArrayList<String> cols(String... c) {
		return new ArrayList<>(List.of(c));
	}

	/**
	 * Reads the private cursor left by the last look-up, so the test can check that it was closed.
	 */
	private static Cursor cursor(OLASqlite sql) throws Exception {
		Field f = OLASqlite.class.getDeclaredField("cursor");
		f.setAccessible(true);
		return (Cursor) f.get(sql);
	}

	@Test
	public void createInsertUpdateAndAddColumn() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		OLASqlite sql = new OLASqlite(ctx, "lib.db");
		assertTrue(sql.CreateTable("t", "create table t(id INTEGER primary key, name text)"));
		// already there: the SQL is not run, and the look-up's cursor is closed
		assertTrue(sql.CreateTable("t", "create table t("));
		assertTrue(cursor(sql).isClosed());
		// Inserting into a missing table returns false rather than throwing.
		assertFalse(sql.InsertSQL("none", cols("id"), new Object[] {1}));
		// The apostrophe checks that a quote inside a value does not break the insert.
		assertTrue(sql.InsertSQL("t", cols("id", "name"), new Object[] {3, "it's"}));
		assertTrue(sql.InsertSQL("t", cols("id", "name"), new Object[] {4, "other"}));
		OLAMapList cond = new OLAMapList();
		cond.key = "name";
		cond.value = "it's";
		// Sets name to "new" on rows where name equals "it's", so row 3 changes and row 4 keeps
		// "other".
		assertTrue(sql.UpdateColumn("t", cols("name"),
				new ArrayList<>(List.of(cond)), new Object[] {"new"}));
		assertTrue(sql.ColumnIsExist("t", "name"));
		assertFalse(sql.ColumnIsExist("t", "phone"));
		assertTrue(sql.InsertColumn("t", "phone", "text"));
		// Adding a column that already exists returns false.
		assertFalse(sql.InsertColumn("t", "phone", "text"));
		assertTrue(sql.ColumnIsExist("t", "phone"));

		// Opened directly to see what the helper wrote: row 3 has the updated name, and its phone
		// is null because that column was added after the insert.
		SQLiteDatabase db = ctx.openOrCreateDatabase("lib.db", 0, null);
		Cursor c = db.rawQuery("select id, name, phone from t order by id", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("new", c.getString(1));
		assertTrue(c.isNull(2));
		c.moveToNext();
		assertEquals("other", c.getString(1));
		c.close();
		db.close();
	}

	@Test
	public void queryDataReturnsListedColumnsOfMatchingRows() {
		OLASqlite sql = new OLASqlite(RuntimeEnvironment.getApplication(), "lib.db");
		assertTrue(sql.CreateTable("waybill", "create table waybill(no text, driver text, weight INTEGER, status text)"));
		assertTrue(sql.InsertSQL("waybill", cols("no", "driver", "weight", "status"), new Object[] {"W1", "陈师傅", 12, "a"}));
		assertTrue(sql.InsertSQL("waybill", cols("no", "driver", "weight", "status"), new Object[] {"W2", "王师傅", 7, "b"}));
		assertTrue(sql.InsertSQL("waybill", cols("no", "driver", "weight", "status"), new Object[] {"W3", "陈师傅", 30, "c"}));
		OLAMapList cond = new OLAMapList();
		cond.key = "driver";
		cond.value = "陈师傅";
		List<String> got = new ArrayList<>();
		// QueryData yields one entry per listed column per matching row, in row order and then
		// column order, so two matches with two columns give four entries.
		for (OLAMapList m : sql.QueryData("waybill", cols("no", "weight"), new ArrayList<>(List.of(cond)))) {
			got.add(m.key + "=" + m.value);
		}
		// W2 is missing because its driver does not match the condition.
		assertEquals(List.of("no=W1", "weight=12", "no=W3", "weight=30"), got);
	}
}
