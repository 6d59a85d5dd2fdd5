package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	@Test
	public void radioButtonsSwitchTabs() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.main_userinfo, R.id.main_more, R.id.main_workdir };
		int[] tags = { R.string.self_info, R.string.more, R.string.workspace };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(a.getString(tags[i]), a.getTabHost().getCurrentTabTag());
		}
	}
}
