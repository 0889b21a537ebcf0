package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ExpandableListView;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.fragment.DialFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void loginOpensTheDialTabWithTheDirectory() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		assertEquals(3, DialFragment.companyFragment.exList.getExpandableListAdapter().getGroupCount());
		assertEquals("上海信睿通信科技有限公司", main.getSharedPreferences("mference", 0).getString("ename", ""));
	}
}
