/*
 * Robolectric tests that each start from a cleared device. The first test drives
 * OlaWorkService.verifyData with login responses. It checks that failures return -6 for empty or
 * non-JSON text, or the server's msgid otherwise, and write nothing. It checks that success stores
 * the profile in the account preferences and in one user-table row keyed by uid. The second test
 * pins down OLAString's empty, special-character and number-parsing rules.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.IXTATIX.OLA.Common.OLAString;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.DataBase.TblUserInfoData;
import com.dalnozo.zxxt.Service.OlaWorkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void setUp() throws Exception {
		// Clears static singletons and remounts an empty SD card, so state an earlier test left in
		// statics or on the card does not carry over.
		AppTestSupport.freshDevice();
	}

	@Test
	public void verifyDataStoresProfileOnlyOnSuccess() {
		OlaApplication app = (OlaApplication) RuntimeEnvironment.getApplication();
		SharedPreferences sp = app.getSharedPreferences("account", 0);
		TblUserInfoData db = new TblUserInfoData(app);
		OlaWorkService s = Robolectric.buildService(OlaWorkService.class).create().get();

		assertEquals(-6, s.verifyData("", "acc", "pwd"));
		assertEquals(-6, s.verifyData("<html>", "acc", "pwd"));
		// A well-formed failure response returns its own msgid, here -1.
		assertEquals(-1, s.verifyData("{\"msgid\":-1,\"msg\":\"x\"}", "acc", "pwd"));
		assertTrue(sp.getAll().isEmpty());
		assertTrue(db.getUserInfo().isEmpty());

		// 只有必需字段：可选字段存为空，没有 zipdata_url 时不取 zip_version
		String base = "{\"msgid\":1,\"uid\":7,\"uname\":\"王\",\"ucompany\":\"c\",\"phonenumber\":\"139\",\"acctid\":3";
		// zip_version is present but not applied because zipdata_url is absent, as the
		// cur_zipVersion of -1 below confirms.
		assertEquals(1, s.verifyData(base + ",\"zip_version\":4}", "acc", "pwd"));
		assertEquals("7", sp.getString("uid", null));
		assertEquals("acc", sp.getString("account_name", null));
		assertEquals("pwd", sp.getString("account_pwd", null));
		assertEquals("王", sp.getString("uname", null));
		assertEquals("c", sp.getString("ucompany", null));
		assertEquals("139", sp.getString("phonenum", null));
		assertEquals(3, sp.getInt("acctid", 0));
		for (String k : new String[] { "sskey", "mainURL", "myURL", "zipdata_url", "plate_no", "binduid", "formName" }) {
			assertEquals(k, "", sp.getString(k, null));
		}
		assertFalse(sp.getBoolean("forbid", true));
		assertEquals(-1, app.cur_zipVersion);

		// 同一 uid 再次登录：更新那一行（表中 company 存 formName）
		assertEquals(1, s.verifyData(base + ",\"sskey\":\"k\",\"formName\":\"F\",\"forbid\":true,"
				+ "\"zipdata_url\":\"z\",\"zip_version\":5}", "acc", "new"));
		assertEquals(1, db.getUserInfo().size());
		HashMap<String, Object> row = db.getUserInfo().get(0);
		assertEquals(7, row.get("uid"));
		assertEquals("new", row.get("accountpwd"));
		assertEquals("王", row.get("username"));
		assertEquals("F", row.get("company"));
		assertEquals("k", sp.getString("sskey", null));
		assertTrue(sp.getBoolean("forbid", false));
		assertEquals(5, app.cur_zipVersion);
	}

	@Test
	public void olaStringChecks() {
		assertTrue(OLAString.isEmpty(null));
		assertTrue(OLAString.isEmpty(""));
		assertFalse(OLAString.isEmpty(" "));

		// Each of these holds at least one character counted as special, including full-width
		// punctuation; plain letters, digits, spaces, Chinese names, empty and null are not.
		for (String s : new String[] { "driver#01", "a b'c", "a@b", "x+y", "司机，一", "司机！", "ａ＄" }) {
			assertTrue(s, OLAString.isSpecialCharater(s));
		}
		for (String s : new String[] { "driver01", "张师傅", "Driver 01", "", null }) {
			assertFalse(s, OLAString.isSpecialCharater(s));
		}

		assertEquals(1.5, OLAString.parseStrToDouble(" 1.5 "), 0);
		assertEquals(-3, OLAString.parseStrToDouble("-3"), 0);
		// A comma decimal is rejected and, like null, yields 0 rather than throwing.
		assertEquals(0, OLAString.parseStrToDouble("1,5"), 0);
		assertEquals(0, OLAString.parseStrToDouble(null), 0);
	}
}
