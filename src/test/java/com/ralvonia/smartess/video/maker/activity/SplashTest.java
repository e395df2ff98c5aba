/*
 * Checks Splash's timed hand-off on the main looper. It starts MainActivity between 2.9 and 3.1
 * seconds in, and only once. A back press before that point leaves nothing started, even ten
 * seconds later.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void opensMainOnceAfterAdFailure() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		// Nothing at 2900 ms but an intent by 3100 ms pins the hand-off to that 200 ms window.
		shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
		assertNull(shadow.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// getNextStartedActivity takes the intent off the queue, so null here means no second
		// start happened in the next ten seconds.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void backBeforeTheHandOffOpensNothingLater() {
		ActivityController<Splash> c = Robolectric.buildActivity(Splash.class).setup();
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		// The activity is destroyed before the looper runs on, so a delayed hand-off still queued
		// would show up as a started intent.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
