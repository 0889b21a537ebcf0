/*
 * Builds the welcome screen twice in one test. The second build sees what the first run left
 * behind, so the two starts must stay in this order within a single test. The first start shows a
 * four-page guide whose last page opens login, and the second start shows no guide and starts the
 * next screen only after time passes.
 */
package com.synerex.phonecloudplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.synerex.phonecloudplatform.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** First start: the guide, whose last page leads to the login screen; later starts: the splash, then login. */
	@Test
	public void startShowsGuideOnceThenReachesLogin() {
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager guide = first.findViewById(R.id.vp_guide);
		assertEquals(4, guide.getAdapter().getCount());
		// Index 3 is the last of the four pages; idling the main looper lets the pager settle on
		// it.
		guide.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager's last child is taken as the page whose click opens the login screen.
		guide.getChildAt(guide.getChildCount() - 1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Without the guide's pager, nothing is started until the main looper is advanced by two
		// seconds.
		assertNull(second.findViewById(R.id.vp_guide));
		assertNull(shadowOf(second).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(shadowOf(second).getNextStartedActivity());
	}
}
