/*
 * Checks the popup with two lists: it opens with the rows named by the numtype and status extras
 * checked, keeps one checked row per list, switches lists with two tabs, and returns both choices
 * on OK. A value is one more than its row position, as the traced positions below show.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnozo.zxxt.PopActivity.PopChangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopChangeActivityTest {

	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	/** The rows as shown: "+" checked, "-" not, after the first row's text. */
	private String rows() {
		// Each row view is built fresh from the adapter, so the check marks show the adapter's
		// state rather than views left on screen.
		ListAdapter a = list.getAdapter();
		StringBuilder b = new StringBuilder(((TextView) a.getView(0, null, list).findViewById(R.id.tv_value)).getText());
		for (int i = 0; i < a.getCount(); i++) {
			b.append(((CheckBox) a.getView(i, null, list).findViewById(R.id.cb_check)).isChecked() ? "+" : "-");
		}
		return b.toString();
	}

	@Test
	public void checksTheGivenRowsKeepsOneChoicePerListAndReturnsBoth() {
		PopChangeActivity activity = Robolectric.buildActivity(PopChangeActivity.class,
				new Intent().putExtra("numtype", 2).putExtra("status", 3)).setup().get();
		list = activity.findViewById(R.id.mylistview);
		// numtype 2 checks the row at position 1.
		assertEquals("派车单-+----", rows());
		// Clicking position 4 moves the single check there and clears the old one.
		list.performItemClick(null, 4, 4);
		assertEquals("派车单----+-", rows());
		activity.findViewById(R.id.lv_stype).performClick();
		// status 3 checks position 2 of the other list.
		assertEquals("提货--+---", rows());
		list.performItemClick(null, 0, 0);
		assertEquals("提货+-----", rows());
		activity.findViewById(R.id.lv_numtype).performClick();
		// Switching back keeps the earlier choice of the first list.
		assertEquals("派车单----+-", rows());
		activity.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// Positions 4 and 0 come back as 5 and 1.
		assertEquals(5, result.getIntExtra("numtype", -1));
		assertEquals(1, result.getIntExtra("status", -1));
	}
}
