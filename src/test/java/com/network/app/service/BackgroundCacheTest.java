/*
 * Tests the background cache work from two sides: MainActivity's lifecycle, which enqueues the
 * unique work named BackgroundCacheUtilKt.BACKGROUND_CACHE_WORK on stop and cancels it on resume,
 * and BackgroundCacheWorker started by hand on its own executor. Both sides are checked through
 * the run count PrefManager keeps and the WorkInfo state cacheWork reads back. The LoadingWebView
 * shadow, switched on per test, stands in for page loads and records the last URL in a static
 * field that setUp clears.
 */
package com.network.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;
import com.network.app.TestSupport;
import com.network.app.activity.MainActivity;
import com.network.app.utility.BackgroundCacheUtilKt;
import com.network.app.utility.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The background cache work, enqueued when the portal is left and run by WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCacheTest {
    private Context context;

    /** A WebView whose page finishes loading at once. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow, not the test; it keeps the last URL given
         * to any shadowed WebView until setUp or the test resets it.
         */
        static String loaded;
        @RealObject
        WebView webView;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            loaded = url;
            // Reports the page as finished at once so code waiting on onPageFinished goes on; a
            // WebView with no WebViewClient set would fail here on null.
            getWebViewClient().onPageFinished(webView, url);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = TestSupport.signedIn();
        LoadingWebView.loaded = null;
    }

    private WorkInfo.State cacheWork() throws Exception {
        // Takes the last WorkInfo in the list for the unique name; if nothing was ever enqueued
        // the list is empty and get(-1) throws.
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(BackgroundCacheUtilKt.BACKGROUND_CACHE_WORK).get();
        return infos.get(infos.size() - 1).getState();
    }

    private void runWorker(int count) throws Exception {
        // Stored before startWork, since the worker reads this count and raises it.
        new PrefManager(context).setBackgroundCacheWorkCount(count);
        Executor executor = Executors.newSingleThreadExecutor();
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(),
                0, executor, new WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableFuture<ListenableWorker.Result> result = new BackgroundCacheWorker(context, parameters).startWork();
        // Each round sleeps 10 ms of real time for the executor thread and advances the main
        // looper a second so posted and delayed main-thread work runs; at most about 1 s real and
        // 100 s of looper time.
        for (int i = 0; i < 100 && !result.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(ListenableWorker.Result.success(), result.get());
    }

    @Test
    public void leavingPortalEnqueuesWorkAndComingBackCancelsIt() throws Exception {
        new PrefManager(context).setShowCaseShown(true);
        ActivityController<MainActivity> portal = Robolectric.buildActivity(MainActivity.class).setup();
        portal.pause().stop();
        assertEquals(WorkInfo.State.ENQUEUED, cacheWork());
        assertEquals(1, new PrefManager(context).getBackgroundCacheWorkCount());
        portal.restart().resume();
        assertEquals(WorkInfo.State.CANCELLED, cacheWork());
        assertEquals(0, new PrefManager(context).getBackgroundCacheWorkCount());
    }

    @Test
    @Config(shadows = LoadingWebView.class)
    public void workerLoadsHomePageAndChainsUpToSixteenRuns() throws Exception {
        // A run at count 5 loads the home page, raises the count to 6 and enqueues the next run.
        runWorker(5);
        assertEquals("https://munich.expatlounge.example/", LoadingWebView.loaded);
        assertEquals(6, new PrefManager(context).getBackgroundCacheWorkCount());
        assertEquals(WorkInfo.State.ENQUEUED, cacheWork());

        // At 16 the count stays 16: the chain goes no higher.
        runWorker(16);
        assertEquals(16, new PrefManager(context).getBackgroundCacheWorkCount());

        // Clears the prefs file before runWorker stores the count 3 again, so the worker finds
        // nothing else stored: it loads no page and leaves the count as it is.
        context.getSharedPreferences("MyPrefs", 0).edit().clear().commit();
        LoadingWebView.loaded = null;
        runWorker(3);
        assertNull(LoadingWebView.loaded);
        assertEquals(3, new PrefManager(context).getBackgroundCacheWorkCount());
    }
}
