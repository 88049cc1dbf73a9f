/*
 * Robolectric tests that drive MainActivity's in-page WebView and check what the activity does for
 * each event: opening a listed site with its rule script and history, full-screen video,
 * downloads, background media, the floating ad, the update dialog and links in other schemes. The
 * shadow WebView loads nothing, so the tests take the WebViewClient, WebChromeClient,
 * DownloadListener and JavaScript interface from it and call their callbacks by hand, as a real
 * page would. Each test runs with StubServer started before it and stopped after it. launch()
 * writes the check_update preference before the activity starts. until() runs posted main-thread
 * work and polls, so work that finishes on other threads can be awaited. openSite() and toast()
 * read the activity's views the same way in every test.
 */
package com.symenex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.media.PlaybackBridge;
import app.stub.StubServer;
import app.ui.PageMode;

import com.symenex.app.media.WebAudioService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;

/** Jobs 3, 6, 7, 8, 9 and the dialog side of 17: the in-page browser of MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The download URL used in job7 and expected on the clipboard in job17. Job7 expects the bytes
     * saved from it to equal stubs/server/data/update.apk.
     */
    private static final String APK = "https://apidata.vendor.example/files/update.apk";
    /**
     * The site URL job3 writes into sites.json and then expects the WebView to load, the address
     * bar to show and history to record.
     */
    private static final String SITE = "https://movies.example/";

    /**
     * Gives job3 a fresh data folder, which is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        // Default data for every test; job3 calls StubServer.start(data) again and expects the
        // site list fetched afterwards to come from its own sites.json.
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void job3_modeASiteOpensInPageWithHistoryAndRuleScript() throws Exception {
        // The stand-in data with rules on the mode-a site.
        File data = tmp.newFolder();
        // Copies every default data file so that anything else the app fetches is still there;
        // only sites.json is then overwritten. listFiles() gives null if the folder is missing, so
        // the tests must run from the directory that holds stubs/server/data.
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        // One site with ck "a", a CSS snippet in add and a pattern in del; the script check below
        // looks for "banner" and "ad-box" from these two fields.
        Files.writeString(new File(data, "sites.json").toPath(), "{\"data\":[{\"name\":\"影视一站\",\"url\":\"" + SITE
                + "\",\"ck\":\"a\",\"add\":\"<style>.banner{display:none}</style>\",\"del\":\"/ad-box/\"}]}");
        StubServer.start(data);
        MainActivity a = launch(false);
        WebView web = a.binding.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two visits to the same URL, yet the history check after the loop expects one entry, so a
        // repeated visit must not add a duplicate.
        for (int visit = 0; visit < 2; visit++) { // the second visit gets the rule script again
            openSite(a, 0);
            assertEquals(PageMode.WEB, a.currentPage);
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
            // The shadow WebView fires no page events, so start, progress and finish are called
            // here in the order a real load would give.
            client.onPageStarted(web, SITE, null);
            // Progress 40 must show webProgress holding 40; onPageFinished then has to hide it
            // again (GONE).
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
            assertEquals(View.VISIBLE, a.binding.webProgress.getVisibility());
            assertEquals(40, a.binding.webProgress.getProgress());
            web.evaluateJavascript("", null); // so that only this page's scripts count below
            client.onPageFinished(web, SITE);
            assertEquals(View.GONE, a.binding.webProgress.getVisibility());
            // Once the page finishes, the address bar shows the loaded URL.
            assertEquals(SITE, a.binding.searchInput.getText().toString());
            String js = shadowOf(web).getLastEvaluatedJavascript();
            assertTrue(js, js.contains("__sampleInj") && js.contains("ad-box") && js.contains("banner"));
            // Going back to the home tab between visits means the second openSite starts from the
            // HOME page again.
            a.binding.homeTab.performClick();
            assertEquals(PageMode.HOME, a.currentPage);
        }
        // The app keeps history as a JSON array in history.json under its files directory, read
        // here as UTF-8.
        JSONArray history = new JSONArray(new String(Files.readAllBytes(
                new File(a.getFilesDir(), "history.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, history.length());
        assertEquals(SITE, history.getJSONObject(0).getString("url"));
    }

    @Test
    public void job6_fullScreenVideoAndItsExit() throws Exception {
        MainActivity a = launch(false);
        openSite(a, 0);
        WebView web = a.binding.webView;
        boolean[] hidden = {false};
        View video = new View(a);
        // The callback is a lambda that only sets a flag, so the test can see whether the activity
        // called onCustomViewHidden.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        // The video view is placed in the window's decor view, the WebView is made INVISIBLE
        // rather than GONE, and the orientation switches to sensor landscape.
        assertSame(a.getWindow().getDecorView(), video.getParent());
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        // Back during full screen must only leave full screen: the view is removed, the callback
        // runs, the page stays WEB and the orientation goes back to unspecified.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(PageMode.WEB, a.currentPage);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
    }

    @Test
    public void job7_downloadSavesFileOrReportsFailureOrCancel() throws Exception {
        MainActivity a = launch(false);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // With the next insert id set to 0, the stream below is registered at id 1, so the test
        // relies on the app's first insert into Downloads coming back as .../1.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Whatever the app writes to that URI ends up in saved, for the byte comparison below.
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), saved);
        DownloadListener listener = shadowOf(a.binding.webView).getDownloadListener();

        // A download shows a progress dialog titled with the downloading text, whose message is
        // the file name from the URL's last path segment and which has a negative cancel button.
        listener.onDownloadStart(APK, "UA", "", "application/vnd.android.package-archive", 46);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载", shadowOf(dialog).getTitle().toString());
        assertEquals("update.apk", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The download finishes asynchronously, so the test polls until the success toast with the
        // path under Download/symenex appears. By then the dialog must be closed.
        until(() -> toast(a).equals("下载成功：Download/symenex/update.apk"));
        assertFalse(dialog.isShowing());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/update.apk").toPath()), saved.toByteArray());
        // The MediaStore insert must carry the URL's file name as DISPLAY_NAME.
        assertEquals("update.apk", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        // A file the server does not have, with an empty MIME type and length 0, must end in a
        // toast that starts with the failure text.
        listener.onDownloadStart("https://apidata.vendor.example/files/missing.apk", "UA", "", "", 0);
        until(() -> toast(a).startsWith("下载失败："));

        listener.onDownloadStart(APK, "UA", "", "", 46);
        // Pressing the dialog's negative button stops the download and gives the cancel toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> toast(a).equals("已取消下载"));
    }

    @Test
    public void job8_backgroundMediaRunsServiceUntilSilenceTimeout() throws Exception {
        // Sets the preference directly instead of calling launch(), because this test needs the
        // ActivityController for pause and resume.
        prefs(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears the services started during setup, so the next started service is the one caused
        // by the bridge.
        app.clearStartedServices();
        // The page's media script reports playback through the "NDMedia" interface; calling
        // onPlaying here acts as that script.
        PlaybackBridge bridge = (PlaybackBridge) shadowOf(a.binding.webView).getJavascriptInterface("NDMedia");
        bridge.onPlaying(true);
        Intent started = app.getNextStartedService();
        assertEquals(WebAudioService.class.getName(), started.getComponent().getClassName());
        assertEquals("网页媒体", started.getStringExtra("title"));
        // The started intent is run in a ServiceController by hand, because Robolectric does not
        // start services on its own.
        ServiceController<WebAudioService> service =
                Robolectric.buildService(WebAudioService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("网页媒体", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("正在后台播放", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        bridge.onPlaying(false);
        // 10 s of silence is past the 8 s limit while the activity is in front, so a stop of
        // WebAudioService must be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(WebAudioService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // The service is destroyed by hand to check that its foreground state ends.
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        // In the background the silence may last 45 s; back in front 8 s is the limit again.
        bridge.onPlaying(true);
        assertNotNull(app.getNextStartedService());
        // While paused, 30 s of silence stays under the 45 s background limit, so nothing stops.
        // Right after resume, with no further idling, a stop must already be queued, since the
        // silence is past 8 s.
        controller.pause();
        bridge.onPlaying(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(app.getNextStoppedService());
        controller.resume();
        assertNotNull(app.getNextStoppedService());
    }

    @Test
    public void job9_floatingAdShownOnWebPageOpensLinkAndCloses() throws Exception {
        MainActivity a = launch(false);
        // The ad arrives asynchronously and must stay hidden (GONE) on the home page.
        until(() -> a.floatAd != null);
        assertEquals(View.GONE, a.binding.floatLayout.getVisibility());
        openSite(a, 0);
        assertEquals(View.VISIBLE, a.binding.floatLayout.getVisibility());
        assertNotNull(a.binding.floatImage.getDrawable());
        // The image width is 76 dp converted to pixels and cut to an int. For example, density 1.0
        // gives 76 and density 1.5 gives 114.
        assertEquals((int) (76 * a.getResources().getDisplayMetrics().density), a.binding.floatImage.getLayoutParams().width);
        // Tapping the image loads the promo link in the WebView.
        a.binding.floatImage.performClick();
        assertEquals("https://movies.example/promo", shadowOf(a.binding.webView).getLastLoadedUrl());
        // The close button hides the ad, and it stays hidden when a site is opened again in the
        // same activity.
        a.binding.floatButton.performClick();
        assertEquals(View.GONE, a.binding.floatLayout.getVisibility());
        a.binding.homeTab.performClick();
        openSite(a, 0);
        assertEquals(View.GONE, a.binding.floatLayout.getVisibility());
    }

    @Test
    public void job17_updateDialogCopiesLinkOrDownloads() throws Exception {
        // With check_update true the activity checks for an update at start; the dialog arrives
        // asynchronously.
        MainActivity a = launch(true);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 v1.0.7", shadowOf(update).getTitle().toString());
        // The neutral button copies the APK link and toasts; idle() runs the posted work before
        // the clipboard is read.
        update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        assertEquals(APK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", toast(a));

        // The test then waits for a dialog other than the first, so the second check must show a
        // new dialog.
        a.binding.guideRow.performClick(); // checks again on demand
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != update);
        // The positive button downloads the update under a file name built from the version, shown
        // as the progress dialog's message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Symenex_v1.0.7.apk", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        until(() -> toast(a).equals("下载成功：Download/symenex/Symenex_v1.0.7.apk"));
    }

    @Test
    public void webClientHandsOtherSchemesToSystemAndSkipsBlankPages() throws Exception {
        MainActivity a = launch(false);
        WebView web = a.binding.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        // A link in a scheme other than http(s) returns true and starts ACTION_VIEW with the full
        // URL, so the system handles it.
        assertTrue(client.shouldOverrideUrlLoading(web, request("weixin://dl/business?t=1")));
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/business?t=1", view.getDataString());
        // Plain http returns false so the WebView loads it, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("http://movies.example/a")));
        assertNull(app.getNextStartedActivity());

        // On the home page a started load leaves the address alone; about:blank never reaches address or history.
        client.onPageStarted(web, SITE, null);
        // The address bar stays empty because the page is still HOME.
        assertEquals("", a.binding.searchInput.getText().toString());
        // Finishing about:blank must leave the address empty and must not create history.json.
        client.onPageFinished(web, "about:blank");
        assertEquals("", a.binding.searchInput.getText().toString());
        assertFalse(new File(a.getFilesDir(), "history.json").exists());
    }

    @Test
    public void fullScreenReplacesShownViewAndKeepsFirstSavedState() throws Exception {
        MainActivity a = launch(false);
        openSite(a, 0);
        WebChromeClient chrome = shadowOf(a.binding.webView).getWebChromeClient();
        // The decor view's system UI flags are saved before any full screen, to compare after
        // hiding.
        ViewGroup decor = (FrameLayout) a.getWindow().getDecorView();
        int before = decor.getSystemUiVisibility();
        // A null view is ignored: customView stays null and no full screen starts.
        chrome.onShowCustomView(null, () -> { });
        assertNull(a.customView);
        boolean[] hidden = {false, false};
        View first = new View(a);
        View second = new View(a);
        // A second show replaces the first: the first callback runs, its view is removed and only
        // the second stays in the decor view.
        chrome.onShowCustomView(first, () -> hidden[0] = true);
        chrome.onShowCustomView(second, () -> hidden[1] = true);
        assertTrue(hidden[0]);
        assertNull(first.getParent());
        assertSame(decor, second.getParent());
        chrome.onHideCustomView();
        assertTrue(hidden[1]);
        assertNull(second.getParent());
        // Hiding restores the flags saved at the first show, not those set by the first full
        // screen that were still in force at the second show.
        assertEquals(before, decor.getSystemUiVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
    }

    private static void prefs(boolean checkUpdate) {
        // commit() writes at once, so the value is in place before the activity reads it during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("duck_prefs", 0).edit()
                .putBoolean("check_update", checkUpdate).commit();
    }

    private static MainActivity launch(boolean checkUpdate) {
        prefs(checkUpdate);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for the fetched site list and taps the row at the position. */
    private static void openSite(MainActivity a, int position) throws InterruptedException {
        // A row's view holder exists only once the site list has been fetched and bound.
        until(() -> a.binding.siteList.findViewHolderForAdapterPosition(position) != null);
        a.binding.siteList.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click posted, such as loading the page and showing the ad, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's toast overlay, the last TextView in the content frame. */
    private static String toast(MainActivity a) {
        FrameLayout content = a.findViewById(android.R.id.content);
        // With no children, getChildAt(-1) gives null; that, like any last child that is not a
        // TextView, yields "", so until() keeps polling.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : "";
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper first so posted callbacks run before the check. After
        // 10 s the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to post their results.
            Thread.sleep(50);
        }
    }

    /**
     * A main-frame GET request with a user gesture and no headers; the tests set only the URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
