/*
 * Checks that AppOpenManager and AdGate let the flow continue when no ad has been loaded. Their
 * completion callbacks run at once. AppOpenManager's observer on the process lifecycle lasts only
 * as long as the activity it was made for.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.styleable.AdGate;

/** With no ad ever served, the ad gates never hold the user up. */
@RunWith(RobolectricTestRunner.class)
public class CoreAdsTest {

    @Test
    public void appOpenManagerWithNoAdCallsItsCallback() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppOpenManager manager = new AppOpenManager(activity);
        int[] finished = {0};

        // The callback runs synchronously, before the looper is idled. After idling, any posted
        // load work has run and still no ad is available, so a second call also completes at once.
        manager.showAd(() -> finished[0]++);
        assertEquals(1, finished[0]);

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isAdAvailable());
        manager.showAd(() -> finished[0]++);
        assertEquals(2, finished[0]);
    }

    @Test
    public void appOpenManagerStopsObservingTheAppWhenItsActivityGoes() {
        // The process lifecycle is shared across tests, so the observer count is compared with its
        // value before the manager was built, not with a fixed number.
        LifecycleRegistry app = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int before = app.getObserverCount();
        ActivityController<AppCompatActivity> splash = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new AppOpenManager(splash.get());
        assertEquals(before + 1, app.getObserverCount());
        splash.destroy();
        assertEquals(before, app.getObserverCount());
    }

    @Test
    public void adGateWithNoAdReadyContinuesAtOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Idling after loadAd lets posted load work finish. show() then sees the no-ad state and
        // completes exactly once, synchronously.
        AdGate.getInstance().loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        int[] completed = {0};

        AdGate.getInstance().show(activity, () -> completed[0]++);
        assertEquals(1, completed[0]);
    }
}
