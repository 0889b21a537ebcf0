/*
 * Tests SwipeListView with touch sequences dispatched straight to the list. The rows are plain
 * adapter views with a tv_del part on the right. After each drag the test checks the row's
 * scrollX, isShowns and getCurrentItemView.
 */
package com.synerex.phonecloudplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

	/** Rows as the meeting and recent-call lists build them: [left part | tv_del 80px]. */
	private static class Rows extends BaseAdapter {
		public int getCount() {
			return 5;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = new LinearLayout(parent.getContext());
			row.addView(new View(parent.getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
			TextView del = new TextView(parent.getContext());
			del.setId(R.id.tv_del);
			row.addView(del, new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.MATCH_PARENT));
			return row;
		}
	}

	/**
	 * Sends DOWN, then five evenly spaced MOVEs 10 ms apart, then UP at 60 ms. It then advances
	 * the looper 300 ms so any snap-back or open animation ends. For example, 200 to 60 moves 28
	 * px per step.
	 */
	private static void drag(SwipeListView list, float fromX, float toX, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void swipingLeftShowsOneDeleteButtonAndHiddenRightClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeListView list = new SwipeListView(activity, null);
		list.setAdapter(new Rows());
		activity.setContentView(list);
		// Runs the looper so the list is laid out and its children exist.
		shadowOf(Looper.getMainLooper()).idle();
		View row0 = list.getChildAt(0);
		View row1 = list.getChildAt(1);

		// a short swipe springs back, a vertical drag opens nothing
		drag(list, 200, 170, 30, 30);
		assertEquals(0, row0.getScrollX());
		assertFalse(list.isShowns());
		drag(list, 200, 200, 30, 200);
		assertFalse(list.isShowns());

		// A 140 px left swipe opens the row by the full 80 px tv_del width.
		drag(list, 200, 60, 30, 30);
		assertEquals(80, row0.getScrollX());
		assertTrue(list.isShowns());
		assertSame(row0, list.getCurrentItemView());

		// swiping another row closes the first one
		drag(list, 200, 60, 90, 90);
		assertEquals(0, row0.getScrollX());
		assertEquals(80, row1.getScrollX());
		assertSame(row1, list.getCurrentItemView());

		// the delete handlers pass parent.getChildAt(position), which is null once the list has been refreshed
		list.hiddenRight(null, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, row1.getScrollX());
		assertFalse(list.isShowns());
	}
}
