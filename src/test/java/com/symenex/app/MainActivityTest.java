/*
 * Exercises MainActivity as launched under Robolectric. One StubServer serves the whole class, and
 * each test launches a fresh activity after the @Before step writes check_update=false into
 * duck_prefs. Assertions read the binding's views, the site adapter, WebView shadow state, dialogs
 * and the app's overlay toast. Asynchronous loads are awaited with waitFor, which alternates short
 * sleeps with main-looper idles until a condition holds or 15 seconds pass. go and visit feed the
 * address bar the way a user would, and layoutRows forces a RecyclerView layout so row holders
 * exist.
 */
package com.symenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.databinding.ActivityMainBinding;
import app.model.Site;
import app.model.SubscriptionParser;
import app.stub.StubServer;
import app.ui.PageMode;
import app.ui2.SiteViewHolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity jobs 1, 2, 4, 5, 10, 18, 19, 20 and 21 (JOBS.md), started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
// Conscrypt as the first provider breaks the JDK's TLS set-up in the stand-in server's threads.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityTest {
    /**
     * The duck_prefs store of the running application, set before each test; tests write it to
     * steer the activity and read it to check what was saved.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so every test's fetches reach the same server; stopServer
        // ends it after the last test.
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void quietUpdateCheck() {
        // The update check would open its dialog over the ones these tests read.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("duck_prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is in place before any launch in the test
        // reads it.
        prefs.edit().putBoolean("check_update", false).commit();
    }

    private static MainActivity launch() {
        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views are attached and its start-up work is queued when the reference returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; work on other threads shows up only once
        // a later idle delivers what it posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after the condition fails, so a condition that is already
        // true returns at once; one that never holds fails with the given label after about 15
        // seconds instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The sleep gives background threads time to post their results, and the idle that
            // follows delivers them before the next check.
            Thread.sleep(50);
            idle();
        }
    }

    /** The app's own toast: the TextView it adds to android.R.id.content (null when none shows). */
    private static String toast(MainActivity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Scanning from the last child down means the most recently added TextView is the one
        // reported.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof TextView) {
                return ((TextView) content.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static void waitForToast(MainActivity activity, String start) throws InterruptedException {
        // toast is read twice in one poll, once for the null check and once for the prefix, with
        // no idle between the two reads.
        waitFor("toast " + start, () -> toast(activity) != null && toast(activity).startsWith(start));
    }

    private static int sites(MainActivity activity) {
        // Counts adapter items rather than laid-out rows, so it works before any layout pass.
        return activity.siteAdapter.getItemCount();
    }

    private static String loadedUrl(MainActivity activity) {
        // Last URL passed to the WebView's loadUrl as the shadow records it; null when nothing was
        // loaded, which addressBarGuards relies on.
        return shadowOf(activity.binding.webView).getLastLoadedUrl();
    }

    private static void go(MainActivity activity, String text) {
        activity.binding.searchInput.setText(text);
        // onEditorAction is called directly, without a keyboard; the action id decides whether the
        // activity acts, as IME_ACTION_DONE in addressBarGuards shows.
        activity.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /** Types the address and lets the page "load" into the WebView's history (Robolectric loads none). */
    private static void visit(MainActivity activity, String url) {
        go(activity, url);
        // Pushing the entry after loading gives the shadow a back/forward history, so canGoBack
        // and the toolbar buttons have something to act on.
        shadowOf(activity.binding.webView).pushEntryToHistory(url);
    }

    private static void layoutRows(RecyclerView list) {
        // Exact 1080x1920 specs make the list lay out its children, so
        // findViewHolderForAdapterPosition returns bound holders instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    // Job 1: launch shows home with its tabs, title, version, VPN line and the cached sites (the fetches
    // fail here, so nothing but the cache can fill the list).
    @Test
    public void launchShowsHomeAndCachedSites() {
        // A single cached entry, so the count of 1 checked below can only have come from
        // sites_cache.
        prefs.edit().putString("sites_cache", "[{\"name\":\"缓存站\",\"url\":\"https://cache.example/\"}]")
                .putString("node_api", "https://api.example/missing.php")
                .putString("site_api", "https://api.example/missing.php").commit();
        MainActivity activity = launch();
        ActivityMainBinding b = activity.binding;
        // Checked straight after launch with no waiting, so the cached list must already be in the
        // adapter by the end of start-up.
        assertEquals(1, sites(activity));
        assertEquals("缓存站", ((Site) activity.siteAdapter.items.get(0)).name);
        assertEquals(View.VISIBLE, b.homePage.getVisibility());
        assertEquals(View.GONE, b.settingsPage.getVisibility());
        assertEquals(View.GONE, b.webToolbar.getVisibility());
        assertEquals("紫可可影视", b.titleText.getText().toString());
        assertEquals("v1.0.5", b.versionLabel.getText().toString());
        assertEquals("加速未开启 · 使用当前网络", b.footerText.getText().toString());

        b.settingsTab.performClick();
        assertEquals(PageMode.SETTINGS, activity.currentPage);
        // The settings page shows its values without waiting for a node refresh (here one that fails).
        assertEquals("当前版本：v1.0.5（6）", b.currentVersionText.getText().toString());
        assertTrue(b.googleRadio.isChecked());
        assertEquals("当前节点：未选择", b.currentNodeText.getText().toString());
        assertEquals(View.VISIBLE, b.settingsPage.getVisibility());
        assertEquals(View.GONE, b.homePage.getVisibility());
        b.homeTab.performClick();
        assertEquals(View.VISIBLE, b.homePage.getVisibility());
        assertEquals(View.GONE, b.settingsPage.getVisibility());
    }

    // Job 2: the list comes from site_api after the first layout, with the notice; pull-to-refresh and
    // action 14 fetch again; a failing pull-to-refresh stops the spinner and shows the failure toast.
    @Test
    public void siteListFetchedRefreshedAndFailing() throws Exception {
        MainActivity activity = launch();
        ActivityMainBinding b = activity.binding;
        // Waits for both the three-site count and the spinner to stop, so later checks don't run
        // while the refresh is still in progress.
        waitFor("site list", () -> sites(activity) == 3 && !b.swipeRefresh.isRefreshing());
        assertEquals(View.VISIBLE, b.noticeText.getVisibility());
        assertTrue(b.noticeText.getText().toString().contains("欢迎使用：站点列表每天更新，失效请下拉刷新"));
        // The fetched list is written back to sites_cache, the same key that
        // launchShowsHomeAndCachedSites fills by hand.
        assertTrue(prefs.getString("sites_cache", "").contains("影视一站"));
        layoutRows(b.siteList);
        assertEquals("影视一站", ((SiteViewHolder) b.siteList.findViewHolderForAdapterPosition(0)).nameText.getText().toString());

        // Emptying the items first means the count of 3 after the pull can only come from the new
        // fetch.
        activity.siteAdapter.items.clear();
        // The listener is read from the private mListener field by reflection, so the pull can run
        // without simulating a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(b.swipeRefresh);
        pull.onRefresh();
        waitForToast(activity, "刷新成功");
        assertEquals(3, sites(activity));
        // The selectNodeText click turns the spinner on at once, before its fetch returns, which
        // the next line checks.
        b.selectNodeText.performClick();
        assertTrue(b.swipeRefresh.isRefreshing());
        waitFor("action 14 fetch", () -> !b.swipeRefresh.isRefreshing());

        // Pointing site_api at a failing address makes the next pull fail. Setting the spinner on
        // first mirrors a real swipe, so finding it off afterwards shows the failure path stops
        // it.
        prefs.edit().putString("site_api", "https://api.example/missing.php").commit();
        b.swipeRefresh.setRefreshing(true);
        pull.onRefresh();
        waitForToast(activity, "刷新站点列表失败");
        assertFalse(b.swipeRefresh.isRefreshing());
    }

    // Job 4: a URL loads as typed, a bare host gets https://, other text is searched with the chosen engine.
    @Test
    public void addressBarLoadsUrlsAndSearches() {
        MainActivity activity = launch();
        go(activity, "http://plain.example/a?b=1");
        assertEquals("http://plain.example/a?b=1", loadedUrl(activity));
        assertEquals(PageMode.WEB, activity.currentPage);
        assertEquals(View.VISIBLE, activity.binding.webToolbar.getVisibility());
        go(activity, "  host.example:8080/path ");
        assertEquals("https://host.example:8080/path", loadedUrl(activity));
        go(activity, "猫 视频");
        // The space makes the text a search; UTF-8 percent-encoding turns each Chinese character
        // into three escaped bytes and the space into +.
        assertEquals("https://www.google.com/search?q=%E7%8C%AB+%E8%A7%86%E9%A2%91", loadedUrl(activity));
        // The engine is read from search_engine on each go, so the change applies without
        // relaunching.
        prefs.edit().putString("search_engine", "baidu").commit();
        go(activity, "movies");
        assertEquals("https://www.baidu.com/s?wd=movies", loadedUrl(activity));
    }

    // Job 5: back/forward/reload buttons drive the WebView; close and the system back press leave the page.
    @Test
    public void webToolbarAndBackPress() {
        MainActivity activity = launch();
        ActivityMainBinding b = activity.binding;
        WebView web = b.webView;
        visit(activity, "https://one.example/");
        visit(activity, "https://two.example/");
        // closeButton triggers goBack and menuButton triggers goForward, each counted once by the
        // shadow.
        b.closeButton.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        b.menuButton.performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        b.refreshButton.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // backButton leaves the web page entirely: home shows, the WebView is reset to about:blank
        // and its back history is emptied.
        b.backButton.performClick();
        assertEquals(PageMode.HOME, activity.currentPage);
        assertEquals(View.VISIBLE, b.homePage.getVisibility());
        assertEquals("about:blank", loadedUrl(activity));
        assertFalse(web.canGoBack());

        visit(activity, "https://three.example/");
        visit(activity, "https://four.example/");
        // With two entries, the first back press goes back inside the WebView and stays on the
        // page. That leaves no back entry, so the second press returns home, and only a third, on
        // home, finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertEquals(PageMode.WEB, activity.currentPage);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(PageMode.HOME, activity.currentPage);
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Job 10: the radio choice is kept in "search_engine" and shown again by the settings page.
    @Test
    public void searchEngineChoiceKept() {
        MainActivity activity = launch();
        ActivityMainBinding b = activity.binding;
        assertTrue(b.googleRadio.isChecked());
        // Each click saves at once, so the stored value always follows the latest radio.
        b.baiduRadio.performClick();
        assertEquals("baidu", prefs.getString("search_engine", null));
        b.googleRadio.performClick();
        assertEquals("google", prefs.getString("search_engine", null));
        b.baiduRadio.performClick();
        MainActivity again = launch();
        // refreshSettingsUi is called on a second instance to load the saved choice into its
        // radios, showing that baidu survives into a new activity.
        again.refreshSettingsUi();
        assertTrue(again.binding.baiduRadio.isChecked());
    }

    // Job 18: the download folder dialog and the storage permission row (no grant needed on sdk 35).
    @Test
    public void downloadFolderAndStorageRow() throws Exception {
        MainActivity activity = launch();
        activity.binding.storageRow.performClick();
        // getLatestAlertDialog returns the last dialog Robolectric saw created, here the one the
        // storage row opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("下载文件保存目录", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("保存位置：内部存储 / Download / symenex"));
        // On this SDK the copyPathRow click reports that no grant is needed and writes the same
        // text into storagePermissionText.
        activity.binding.copyPathRow.performClick();
        waitForToast(activity, "Android 10 及以上写入下载目录无需授权");
        assertEquals("Android 10 及以上写入下载目录无需授权", activity.binding.storagePermissionText.getText().toString());
    }

    // Job 19: clearing history asks with the count from history.json and deletes it; clearing the cache
    // clears the WebView cache and cookies.
    @Test
    public void clearHistoryAndCache() throws Exception {
        MainActivity activity = launch();
        File history = new File(activity.getFilesDir(), "history.json");
        // Two records written straight into files/history.json, so the count in the dialog must
        // come from this file.
        Files.write(history.toPath(), ("[{\"title\":\"A\",\"url\":\"https://a.example/\",\"time\":1},"
                + "{\"title\":\"B\",\"url\":\"https://b.example/\",\"time\":2}]").getBytes(StandardCharsets.UTF_8));
        activity.binding.nodeListText.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("共 2 条记录，确定清除？", shadowOf(dialog).getMessage().toString());
        // The positive button runs the delete; idle lets the toast and any posted UI work run
        // before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(history.exists());
        assertEquals("历史已清除", toast(activity));

        // Setting a cookie first makes the null read after the click show that cookies were
        // actually cleared.
        CookieManager.getInstance().setCookie("https://a.example/", "k=v");
        activity.binding.refreshSubscriptionText.performClick();
        idle();
        assertTrue(shadowOf(activity.binding.webView).wasClearCacheCalled());
        // Checks that clearCache was passed true, not merely that it was called.
        assertTrue(shadowOf(activity.binding.webView).didClearCacheIncludeDiskFiles());
        assertNull(CookieManager.getInstance().getCookie("https://a.example/"));
        assertEquals("缓存已清除", toast(activity));
    }

    // Job 20: a double tap on the header copies the device id; a third tap or a slow second tap does not.
    @Test
    public void headerDoubleTapCopiesDeviceId() throws Exception {
        MainActivity activity = launch();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // device_uuid already exists right after launch, so it is non-empty before any tap.
        String uuid = prefs.getString("device_uuid", "");
        assertFalse(uuid.isEmpty());
        View header = activity.binding.headerLayout;
        // A single tap copies nothing; the second one, 20 ms later, falls inside the double-tap
        // window.
        header.performClick();
        assertFalse(clipboard.hasPrimaryClip());
        Thread.sleep(20);
        header.performClick();
        idle();
        assertEquals(uuid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制设备标识：" + uuid, toast(activity));

        clipboard.clearPrimaryClip();
        Thread.sleep(20);
        // A third quick tap copies nothing, so a completed double tap resets the tap state instead
        // of pairing with the next tap.
        header.performClick();
        assertFalse(clipboard.hasPrimaryClip());
        // Backdating the last tap by 700 ms makes the next tap too slow to pair, so the window is
        // shorter than 700 ms.
        activity.lastUuidTapTime = System.currentTimeMillis() - 700;
        header.performClick();
        assertFalse(clipboard.hasPrimaryClip());
    }

    // Job 21: the toast overlay is one TextView on android.R.id.content; a newer one replaces it; it
    // goes away by itself.
    @Test
    public void toastOverlayShowsReplacesAndHides() {
        MainActivity activity = launch();
        FrameLayout content = activity.findViewById(android.R.id.content);
        activity.showToast("第一条");
        idle();
        assertEquals("第一条", toast(activity));
        activity.showToast("第二条");
        idle();
        assertEquals("第二条", toast(activity));
        // Two children, the activity's layout and one toast, so the second toast replaced the
        // first instead of stacking on it.
        assertEquals(2, content.getChildCount());
        // Advances the looper clock by 2.5 s without real waiting, enough for the toast's timed
        // removal to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(toast(activity));
        assertEquals(1, content.getChildCount());
    }

    // Rules the site rows rest on: desc only when not blank, badge is the trimmed name's first char or a dot.
    @Test
    public void siteRowRules() {
        MainActivity activity = launch();
        // Clears the static notice left by any earlier fetch, so the notice row is expected to be
        // hidden.
        SubscriptionParser.lastNotice = "";
        activity.showSites(Arrays.asList(new Site("  甲站 ", "https://a.example/", "说明", "a", "", ""),
                new Site("   ", "https://b.example/", "  ", "a", "", "")));
        assertEquals(View.GONE, activity.binding.noticeText.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.siteList.getVisibility());
        assertEquals(View.GONE, activity.binding.emptyLayout.getVisibility());
        layoutRows(activity.binding.siteList);
        SiteViewHolder first = (SiteViewHolder) activity.binding.siteList.findViewHolderForAdapterPosition(0);
        SiteViewHolder second = (SiteViewHolder) activity.binding.siteList.findViewHolderForAdapterPosition(1);
        assertEquals("甲", first.initialText.getText().toString());
        assertEquals(View.VISIBLE, first.descText.getVisibility());
        assertEquals("说明", first.descText.getText().toString());
        assertEquals("\u00B7", second.initialText.getText().toString());
        assertEquals(View.GONE, second.descText.getVisibility());
    }

    // Rules of the back press on the settings page and with a full-screen view open.
    @Test
    public void backPressPageRules() {
        MainActivity activity = launch();
        activity.binding.settingsTab.performClick();
        // From settings with no web page open, back returns home.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(PageMode.HOME, activity.currentPage);

        go(activity, "https://page.example/");
        // showPage switches to settings while the page stays loaded, so back returns to the web
        // page rather than home.
        activity.showPage(PageMode.SETTINGS);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(PageMode.WEB, activity.currentPage);

        // A view added to the decor and set as customView; the back press must detach it and clear
        // the field while the page and its URL stay.
        View full = new View(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(full);
        activity.customView = full;
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(activity.customView);
        assertNull(full.getParent());
        assertEquals(PageMode.WEB, activity.currentPage);
        assertEquals("https://page.example/", activity.binding.webView.getUrl());
    }

    // Guards of the address bar: only the go action counts, and empty input loads nothing.
    @Test
    public void addressBarGuards() {
        MainActivity activity = launch();
        activity.binding.searchInput.setText("https://x.example/");
        // IME_ACTION_DONE is not the go action, so nothing loads.
        activity.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(loadedUrl(activity));
        // Whitespace-only input trims to empty and loads nothing, leaving the activity on home.
        go(activity, "   ");
        assertNull(loadedUrl(activity));
        assertEquals(PageMode.HOME, activity.currentPage);
        // A dotted word followed by a space is still searched, so a host-like word alone does not
        // make input a URL.
        go(activity, "a.example b");
        assertEquals("https://www.google.com/search?q=a.example+b", loadedUrl(activity));
    }
}
