/*
 * Opens the package list screen directly and checks both the list request it sends to CloudServer
 * and the rows it builds from the answer. AppHost brackets the test: it is started before the test
 * and its services are destroyed after.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 套餐列表界面：代码中没有任何地方启动它，这里直接打开
@RunWith(RobolectricTestRunner.class)
public class GetPackagesListPackageActivityTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void listsThePackagesForThreeExtensionsWithPriceMinutesAndValidity() throws Exception {
		GetPackagesListPackageActivity packages = Robolectric.buildActivity(GetPackagesListPackageActivity.class).setup().get();
		ListView list = packages.findViewById(R.id.lv_packages);
		// The adapter is only set once the getMealList.do answer has been handled, so the test
		// waits for it before reading the request or the rows.
		AppHost.idleUntil(() -> list.getAdapter() != null);
		Map<String, String> sent = CloudServer.received("/cloudClient/meal/getMealList.do").get(0);
		assertEquals("YFF", sent.get("payType"));
		assertEquals("2", sent.get("mealType"));
		assertEquals("3", sent.get("extensionAmount"));

		// Four rows: three priced packages, then a last row whose price field carries the opt-out
		// text instead of a price.
		assertEquals(4, list.getAdapter().getCount());
		String[] prices = { "120元", "230元", "330元" };
		for (int i = 0; i < prices.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(prices[i], text(row, R.id.tv_price));
			assertEquals("1000分钟", text(row, R.id.tv_last));
			assertEquals("12个月", text(row, R.id.tv_discount));
		}
		assertEquals("暂不选择，立即使用。", text(list.getAdapter().getView(3, null, list), R.id.tv_price));
	}

	/**
	 * Reads the text of one TextView inside an adapter row built with getView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
