/*
 * Opens a site row from MainActivity's fetched list and checks the PlainWebActivity it starts. For
 * a mode-b site, the test drives the page's WebViewClient, WebChromeClient and download listener
 * by hand, and checks script injection, progress, full-screen video, downloads, back navigation
 * and the stop of the playback check on destroy. For a mode-c site, it checks the "/vipuser.php"
 * report sent on tap and the draggable floating close button. StubServer is started before each
 * test and stopped after it, and `await` advances the main looper while polling.
 */
package com.symenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.BackgroundAudioKeeper;
import app.stub.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 3 (modes b and c) and 22: a site row opens the plain web screen. */
@RunWith(RobolectricTestRunner.class)
public class PlainWebActivityTest {
    @Before
    public void startServer() throws Exception {
        StubServer.start();
        StubServer.clearReports();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Checks the condition first, then the 10 s deadline. Each pass advances the looper clock by
     * 20 ms, so delayed tasks such as layout and posted callbacks run, and it also sleeps 50 ms of
     * real time for background threads.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
    }

    /** Starts MainActivity, waits for the fetched site list and taps the row named name. */
    private static Intent tapSite(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.binding.siteList;
        View[] row = new View[1];
        // The list only has children once the fetched sites are bound, so this polls until a row
        // whose name matches appears.
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (((TextView) child.findViewById(R.id.siteName)).getText().toString().equals(name)) {
                    row[0] = child;
                    return true;
                }
            }
            return false;
        });
        assertTrue(row[0].performClick());
        // The started intent is read from the application shadow and must target PlainWebActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlainWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void modeBSiteOpensPlainWebPage() throws Exception {
        Intent intent = tapSite("影视二站");
        ActivityController<PlainWebActivity> page = Robolectric.buildActivity(PlainWebActivity.class, intent).setup();
        PlainWebActivity activity = page.get();
        WebView webView = activity.binding.webView;
        ShadowWebView web = shadowOf(webView);
        String url = web.getLastLoadedUrl();
        assertEquals("https://movies2.example/home", url);

        // The site's rule script goes in once the page is ready, once per page.
        WebViewClient client = web.getWebViewClient();
        // `onPageStarted` comes before `onPageFinished` here; a second `onPageFinished` with no
        // new start leaves "other" as the last script, so the rule is injected only once per page.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        assertTrue(web.getLastEvaluatedJavascript().contains(".banner{display:none}"));
        webView.evaluateJavascript("other", null);
        client.onPageFinished(webView, url);
        assertEquals("other", web.getLastEvaluatedJavascript());

        WebChromeClient chrome = web.getWebChromeClient();
        // At 40 the bar shows that progress and stays visible; at 100 it is hidden.
        chrome.onProgressChanged(webView, 40);
        assertEquals(40, activity.binding.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.binding.progressBar.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.binding.progressBar.getVisibility());

        // Full screen video, left with back.
        View video = new View(activity);
        boolean[] hidden = new boolean[1];
        // The full-screen view is added to the decor view, while the page is made invisible, the
        // close button is hidden and the screen turns to sensor landscape. Back then calls the
        // hide callback and puts everything back.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.binding.closeButton.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(null, video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.closeButton.getVisibility());

        // Downloads go to an outside viewer.
        web.getDownloadListener().onDownloadStart("https://movies2.example/a.mp4", "ua", "", "video/mp4", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://movies2.example/a.mp4"), view.getData());

        // Back goes through the history, then closes.
        web.pushEntryToHistory(url);
        web.pushEntryToHistory("https://movies2.example/next");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue("mode b reports nothing", StubServer.reports().isEmpty());

        // The playback check stops with the page.
        BackgroundAudioKeeper keeper = (BackgroundAudioKeeper) activity.getMediaMonitorHolder().getValue();
        // The keeper's tick task is posted while the page is alive and removed by destroy.
        assertTrue(keeper.getHandler().hasCallbacks(keeper.getTickTask()));
        page.destroy();
        assertFalse(keeper.getHandler().hasCallbacks(keeper.getTickTask()));
    }

    @Test
    public void modeCSiteIsReportedAndClosesFromFloatingButton() throws Exception {
        Intent intent = tapSite("影视三站");
        String url = intent.getStringExtra("extra_url");
        // A mode-c site opens the URL from the intent's "extra_url" extra and also sends one
        // "/vipuser.php" report with that URL and a non-empty "uuid".
        assertEquals("https://movies3.example/?ck=c", url);
        await(() -> !StubServer.reports().isEmpty());
        StubServer.Report report = StubServer.reports().get(0);
        assertEquals("/vipuser.php", report.path());
        assertEquals(url, report.params().get("url"));
        assertNotEquals("", report.params().get("uuid"));

        PlainWebActivity activity = Robolectric.buildActivity(PlainWebActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(activity.binding.webView).getLastLoadedUrl());
        View button = activity.binding.floatingButton;
        TextView hint = activity.binding.dragHint;
        // The button has a width only after layout, so the hint check waits for it.
        await(() -> button.getWidth() > 0);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // A drag moves the button and hides the hint, without closing.
        long t = SystemClock.uptimeMillis();
        float x = button.getLeft() + 10f;
        float y = button.getTop() + 10f;
        // A 60 px left, 80 px up move turns into a translation of (-60, -80). The 600 ms idle
        // after the up event gives any long-press timeout time to fire, yet the hint is still
        // hidden and the activity keeps running.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 60, y - 80, 0));
        assertEquals(-80f, button.getTranslationY(), 0.5f);
        assertEquals(-60f, button.getTranslationX(), 0.5f);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 60, y - 80, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("the drag is no long press", View.GONE, hint.getVisibility());
        assertFalse(activity.isFinishing());

        // A long press shows the hint again; a tap closes.
        button.performLongClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        button.performClick();
        assertTrue(activity.isFinishing());
    }
}
