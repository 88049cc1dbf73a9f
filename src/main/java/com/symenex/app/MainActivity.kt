/*
 * Runs the app's single main screen, which holds a home grid of sites, a settings page and an
 * embedded WebView, and starts or stops a VPN service for the selected proxy node. onCreate looks
 * up every required view into the binding, fills the settings, configures the WebView and
 * listeners, registers the VPN status receiver and then starts background work through
 * SubscriptionParser.startNamedThread. showPage is the one place that switches page visibility and
 * tab styling, and it then recomputes the back and floating buttons from currentPage. Public
 * fields such as currentPage, addRule, delRule, pendingDownload and mediaHookInjected are shared
 * with the listener and task objects that are handed this activity. The lifecycle methods drive
 * the BackgroundAudioKeeper held in mediaMonitorHolder, and the companion's onPageLoaded feeds it
 * through an injected script.
 */
package com.symenex.app

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.materialswitch.MaterialSwitch
import com.symenex.app.vpn.DuckVpnService
import app.compat.AppHelper
import app.media.BackgroundAudioKeeper
import app.model.AdConfig
import app.model.SubscriptionParser
import app.proxy.ProxyNode
import app.proxy.ProxyProtocol
import app.tasks.OnPlayingRunnable
import app.ui.ActionClickListener
import app.ui.ActivityWebViewClient
import app.ui.BackPressHandler
import app.ui.CheckedChangeHandler
import app.ui.DialogClickListener
import app.ui.DownloadHandler
import app.ui.DownloadTask
import app.ui.ImageLoader
import app.ui.NetworkStatusUpdater
import app.ui.ReceiverDispatcher
import app.ui.ResultHandler
import app.ui.PageMode as Screen
import app.ui.SearchActionListener
import app.ui.SearchEngineListener
import app.ui.ServiceToggleTask
import app.ui.UiTask
import app.ui.VersionCheckTask
import app.ui.WebChromeHandler
import app.ui2.SiteAdapter
import app.ui2.ToastHolder
import app.databinding.ActivityMainBinding
import app.model.Site
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONArray

/**
 * UI state lives in public fields so the helper objects constructed with this activity can read
 * and change it; views are looked up only in onCreate.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method runs; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Set in onCreate before loadCachedSites is called, since showSites writes straight into its
     * items list.
     */
    lateinit var siteAdapter: SiteAdapter

    /**
     * Read by updateBackButton, updateFloatingButton and exitCustomView; change it through
     * showPage so the visible views stay in step with it.
     */
    @JvmField var currentPage = Screen.HOME
    /**
     * Shown after the "网络检测：" prefix by refreshSettingsUi; it is only rendered when that method
     * runs again.
     */
    @JvmField var networkStatus = "加速未开启 · 使用当前网络"
    /**
     * Rule strings for the current site; resetWebView clears both, and onPageLoaded injects them
     * only when SubscriptionParser.isEmptyRule reports that they are not empty.
     */
    @JvmField var addRule = ""
    @JvmField var delRule = ""
    /**
     * Holds the url and file name while the storage permission request is pending; that request's
     * result goes to ResultHandler(this, 3).
     */
    @JvmField var pendingDownload: Pair<String, String>? = null
    /**
     * The value is built on the first read of .value and reused after that; every use in this
     * class casts it to BackgroundAudioKeeper.
     */
    val mediaMonitorHolder = lazy(ImageLoader(this, 0))
    var lastActionTime = 0L
    /**
     * Non-null exactly while a full-screen view is attached to the decor view; resetWebView and
     * exitCustomView test it.
     */
    @JvmField var customView: View? = null
    @JvmField var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Restored by exitCustomView when full screen ends, so they must hold the values captured
     * before the custom view was shown.
     */
    var savedSystemUiVisibility: Int = 0
    var savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    /**
     * A null value keeps the floating layout hidden on every page.
     */
    @JvmField var floatAd: AdConfig? = null

    /**
     * Once true, updateFloatingButton keeps the floating layout hidden for the rest of this
     * activity's life.
     */
    @JvmField var floatClosed = false
    @JvmField var lastUuidTapTime = 0L

    // 媒体监测 Hook 是否已注入
    @JvmField var mediaHookInjected = false


    /**
     * Registered in onCreate for the STATUS action and unregistered in onDestroy.
     */
    val statusReceiver = ReceiverDispatcher(0, this)

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; toggleVpn launches it with the intent from VpnService.prepare,
     * and ResultHandler(this, 0) receives the result.
     */
    val vpnPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ResultHandler(this, 0) as ActivityResultCallback<ActivityResult>
        )

    /**
     * The callback is empty, so whether notifications are granted or denied, nothing here reacts
     * and VPN start-up carries on.
     */
    val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    /**
     * Launched from startDownload below Android 10; the grant result goes to ResultHandler(this,
     * 3).
     */
    val storagePermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            ResultHandler(this, 3) as ActivityResultCallback<Boolean>
        )

    // -------- 页面切换 --------

    fun showPage(page: Screen) {
        // Recording the page first matters, because updateBackButton and updateFloatingButton at
        // the end read currentPage.
        currentPage = page
        binding.homePage.visibility = if (page == Screen.HOME) View.VISIBLE else View.GONE
        binding.settingsPage.visibility = if (page == Screen.SETTINGS) View.VISIBLE else View.GONE
        // When hidden, the WebView becomes INVISIBLE rather than GONE, so it keeps taking part in
        // layout while the home or settings page shows.
        binding.webView.visibility = if (page == Screen.WEB) View.VISIBLE else View.INVISIBLE
        binding.webToolbar.visibility = if (page == Screen.WEB) View.VISIBLE else View.GONE

        // On the WEB page both flags are false, so neither bottom tab is highlighted.
        val homeActive = page == Screen.HOME
        val settingsActive = page == Screen.SETTINGS
        // Each tab uses the same pair of colour ints for its icon tint and its label, the first
        // when active and the second when inactive.
        binding.homeTabIcon.imageTintList = ColorStateList.valueOf(if (homeActive) -13728001 else -8747367)
        binding.homeTabLabel.setTextColor(if (homeActive) -13728001 else -8747367)
        binding.homeTabLabel.setTypeface(null, if (homeActive) Typeface.BOLD else Typeface.NORMAL)
        binding.homeTabIndicator.visibility = if (homeActive) View.VISIBLE else View.INVISIBLE
        // The active icon grows to 1.12 times its size over 150 ms, and the inactive one animates
        // back to 1.
        binding.homeTabIcon.animate().scaleX(if (homeActive) 1.12f else 1f).scaleY(if (homeActive) 1.12f else 1f).setDuration(150).start()
        binding.settingsTabIcon.imageTintList = ColorStateList.valueOf(if (settingsActive) -13728001 else -8747367)
        binding.settingsTabLabel.setTextColor(if (settingsActive) -13728001 else -8747367)
        binding.settingsTabLabel.setTypeface(null, if (settingsActive) Typeface.BOLD else Typeface.NORMAL)
        binding.settingsTabIndicator.visibility = if (settingsActive) View.VISIBLE else View.INVISIBLE
        binding.settingsTabIcon.animate().scaleX(if (settingsActive) 1.12f else 1f).scaleY(if (settingsActive) 1.12f else 1f).setDuration(150).start()

        // Both buttons depend on currentPage, so they are recomputed on every page switch.
        updateBackButton()
        updateFloatingButton()
    }

    // -------- WebView --------

    fun resetWebView() {
        // 退出全屏并清空 WebView，然后返回首页
        if (customView != null) exitCustomView()
        // Clearing the rules keeps them from being injected into the next page that is opened.
        addRule = ""
        delRule = ""
        try {
            // clearHistory keeps the current entry, so history is cleared before and after loading
            // about:blank; hasLoadedUrl treats about:blank as nothing loaded, so the back button
            // ends up disabled.
            binding.webView.stopLoading()
            binding.webView.clearHistory()
            binding.webView.loadUrl("about:blank")
            binding.webView.clearHistory()
            binding.searchInput.setText("")
        } catch (e: Exception) {}
        showPage(Screen.HOME)
    }

    fun exitCustomView() {
        // Does nothing when no full-screen view is showing.
        val view = customView ?: return
        // The decor view is cast to FrameLayout; a different decor type would throw
        // ClassCastException here.
        val root = window.decorView as FrameLayout
        root.removeView(view)
        customView = null
        // A failing callback is ignored so that the reference, system UI flags and orientation are
        // still restored.
        try { customViewCallback?.onCustomViewHidden() } catch (e: Exception) {}
        customViewCallback = null
        root.setSystemUiVisibility(savedSystemUiVisibility)
        // Orientation is restored after the view is removed, together with the system UI flags
        // saved before full screen.
        requestedOrientation = savedOrientation
        // 仅当 WebView 页面可见时才恢复，避免在首页/设置页被重新显示遮挡
        if (currentPage == Screen.WEB) binding.webView.visibility = View.VISIBLE
    }

    // -------- UI 刷新 --------

    fun refreshSettingsUi() {
        // Any stored value other than "baidu", including a missing key, checks the Google radio;
        // for example, a stored "bing" shows Google as selected.
        if ((AppHelper.prefs.getString("search_engine", "google") ?: "google") == "baidu") binding.baiduRadio.isChecked = true
        else binding.googleRadio.isChecked = true

        // An empty node API string shows the default-subscription label; otherwise the custom
        // value is shown after its prefix.
        binding.subscriptionText.text = AppHelper.getNodeApi().let { if (it.isEmpty()) "默认订阅地址" else "自定义：$it" }
        binding.checkUpdateSwitch.isChecked = AppHelper.prefs.getBoolean("check_update", true)
        // This text is fixed, while versionLabel in onCreate reads the installed package's
        // versionName.
        binding.currentVersionText.text = "当前版本：v1.0.5（6）"
        binding.downloadDirText.text = "内部存储 / Download / symenex"

        // The SDK test matches the one in startDownload: from API 29 (Q) no write permission is
        // asked for; below that, the current grant state is shown.
        binding.storagePermissionText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "Android 10 及以上写入下载目录无需授权"
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) "已授权" else "未授权 · 点击申请"
        }

        // An unsupported node gets its reason appended after " · "; for example, a node "A" on
        // host h port 443 with no reason shows "当前节点：A（label · h:443）".
        val node = AppHelper.getSelectedNode()
        binding.currentNodeText.text = if (node != null) {
            val status = node.unsupportedReason()?.let { " · $it" } ?: ""
            "当前节点：${node.name}（${node.protocol.label} · ${node.host}:${node.port}）$status"
        } else "当前节点：未选择"
        binding.networkStatusText.text = "网络检测：$networkStatus"
        // Reflects DuckVpnService.isRunning at the moment of the call; later changes appear only
        // when this method runs again.
        binding.vpnSwitch.isChecked = DuckVpnService.isRunning
    }

    fun loadCachedSites() {
        // A missing key and a null value both become "", which skips parsing.
        val cachedJson = AppHelper.prefs.getString("sites_cache", "") ?: ""
        var sites: List<Site> = emptyList()
        // Parse errors are swallowed, leaving sites empty.
        try { if (cachedJson.isNotEmpty()) sites = SubscriptionParser.parseSites(cachedJson) } catch (e: Exception) {}
        // With no cached sites the list and empty views stay as the layout set them.
        if (sites.isNotEmpty()) showSites(sites)
    }

    fun updateBackButton() {
        // Enabled only on the WEB page with a real URL; otherwise the button is dimmed to 35%
        // opacity.
        val canGoBack = currentPage == Screen.WEB && hasLoadedUrl()
        binding.backButton.isEnabled = canGoBack
        binding.backButton.alpha = if (canGoBack) 1.0f else 0.35f
    }

    fun hasLoadedUrl(): Boolean {
        val url = binding.webView.url
        // A null, empty or about:blank URL all count as nothing loaded.
        return url != null && url.isNotEmpty() && !url.equals("about:blank")
    }

    // 仅在网页页面且有浮球配置时显示浮球

    fun updateFloatingButton() {
        // The float button is hidden once floatClosed is set or when there is no float config in
        // floatAd, whatever the page.
        val show = !floatClosed && floatAd != null && currentPage == Screen.WEB
        // Uses GONE, so the floating layout takes no space while it is hidden.
        binding.floatLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    // -------- 站点数据 --------

    fun showSites(sites: List<Site>) {
        // Showing the list also hides the empty-state layout, and the adapter items are replaced
        // as a whole.
        binding.siteList.visibility = View.VISIBLE
        binding.emptyLayout.visibility = View.GONE
        siteAdapter.items.clear()
        siteAdapter.items.addAll(sites)
        // notifyDataSetChanged rebinds every row, which suits a full replacement of the list.
        siteAdapter.notifyDataSetChanged()
        // The notice is read from SubscriptionParser.lastNotice when the sites are shown; a blank
        // value hides the notice view.
        val notice = SubscriptionParser.lastNotice
        if (notice.isBlank()) {
            binding.noticeText.visibility = View.GONE
        } else {
            binding.noticeText.visibility = View.VISIBLE
            // The text is wrapped in a thin space in front and two ideographic spaces behind;
            // isSelected and focus are what a TextView set to marquee ellipsizing needs before it
            // scrolls.
            binding.noticeText.text = "\u2009$notice\u3000\u3000"
            binding.noticeText.isSelected = true
            binding.noticeText.requestFocus()
        }
    }

    // -------- 下载 --------

    fun startDownload(url: String, fileName: String) {
        // From API 29 (Q), or when the write permission is already granted, the download starts at
        // once; otherwise the request is saved in pendingDownload and the permission is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadFile(url, fileName)
        } else {
            pendingDownload = url to fileName
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    fun downloadFile(url: String, fileName: String) {
        // Padding is 20 dp in pixels; at a density of 2.0 the sides get 40 px, the top 20 px and
        // the bottom 0.
        val density = resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val progress = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        val progressText = TextView(this).apply { text = "0%"; setTextColor(-10720384) }
        val container = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(padding, padding / 2, padding, 0); addView(progress); addView(progressText) }
        // 取消标记，由“取消”按钮设置，下载线程读取
        val cancelled = kotlin.jvm.internal.Ref.BooleanRef()
        // setCancelable(false) blocks back-press and outside-touch dismissal, so only the cancel
        // button or DownloadTask closes the dialog.
        val dialog = AlertDialog.Builder(this).setTitle("正在下载").setMessage(fileName).setView(container)
            .setNegativeButton("取消", DialogClickListener(4, cancelled))
            .setCancelable(false).show()
        // DownloadTask runs on a separate thread and is given the progress views and the dialog
        // that it updates.
        SubscriptionParser.startNamedThread(null, DownloadTask(this, url, fileName, cancelled, progress, progressText, dialog), 31)
    }

    // -------- VPN --------

    fun startVpnService() {
        // On API 26+ this uses startForegroundService, and the service must then call
        // startForeground promptly or the platform stops it.
        val intent = Intent(this, DuckVpnService::class.java).setAction("com.symenex.app.vpn.START")
        ContextCompat.startForegroundService(this, intent)
        // The switch is shown as on before the tunnel is confirmed, and the status is set to
        // "connecting" on the UI thread.
        binding.vpnSwitch.isChecked = true
        val nodeName = AppHelper.getSelectedNode()?.name ?: ""
        runOnUiThread(NetworkStatusUpdater(this, "connecting", "正在建立隧道…", true, nodeName))
        showToast("正在连接加速线路…")
    }

    // -------- Toast --------

    fun showToast(msg: String) {
        // Dropped when the activity is finishing or destroyed; posting to the main handler lets
        // background threads call it.
        if (!isFinishing && !isDestroyed) ToastHolder.mainHandler.post(UiTask(this, false, msg))
    }

    fun toggleVpn() {
        // Stopping uses a plain startService with the STOP action, and the status is set to
        // "stopped" right away.
        if (DuckVpnService.isRunning) {
            val intent = Intent(this, DuckVpnService::class.java).setAction("com.symenex.app.vpn.STOP")
            startService(intent)
            runOnUiThread(NetworkStatusUpdater(this, "stopped", "加速已关闭", false, ""))
            return
        }
        // Without a selected node the switch is turned back off and settings opens; the message
        // depends on whether any nodes exist at all.
        if (AppHelper.getSelectedNode() == null) {
            showToast(
                if (AppHelper.getAllNodes().isEmpty()) "暂无节点，请先在设置中刷新订阅或添加单个节点"
                else "请先在设置中选择节点"
            )
            binding.vpnSwitch.isChecked = false
            refreshSettingsUi()
            showPage(Screen.SETTINGS)
            return
        }
        val node = AppHelper.getSelectedNode()
        if (node != null) {
            // A non-null reason blocks the start, shows the reason in a toast and turns the switch
            // back off.
            val reason = node.unsupportedReason()
            if (reason != null) {
                showToast(reason)
                binding.vpnSwitch.isChecked = false
                refreshSettingsUi()
                return
            }
        }
        // On API 33+ the notification permission is requested each time start-up gets this far,
        // and the result is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // prepare returns null when VPN consent is already granted, so the service starts
        // directly; otherwise the consent screen is launched first.
        val intent = VpnService.prepare(this)
        if (intent != null) vpnPermissionLauncher.launch(intent) else startVpnService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(2131755642)
        super.onCreate(savedInstanceState)
        // Must run before anything that reads AppHelper.prefs, such as refreshSettingsUi and the
        // check_update test below.
        AppHelper.initPrefs(this)

        // Inflated with no parent and not attached; setContentView attaches the root later.
        val view = layoutInflater.inflate(2131427356, null, false)
        // 依次查找布局中的必需视图，缺失时抛出异常
        fun <T : View> requireChild(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val headerLayout = requireChild<LinearLayout>(2131230734)
        val floatButton = requireChild<ImageButton>(2131230788)
        val floatImage = requireChild<ImageView>(2131230789)
        val floatLayout = requireChild<FrameLayout>(2131230790)
        val addNodeRow = requireChild<LinearLayout>(2131230812)
        val closeButton = requireChild<ImageButton>(2131230813)
        val checkUpdateRow = requireChild<LinearLayout>(2131230814)
        val guideRow = requireChild<LinearLayout>(2131230815)
        val refreshSubscriptionText = requireChild<TextView>(2131230816)
        val nodeListText = requireChild<TextView>(2131230817)
        val backButton = requireChild<ImageButton>(2131230818)
        val storageRow = requireChild<LinearLayout>(2131230819)
        val menuButton = requireChild<ImageButton>(2131230821)
        val downloadDirRow = requireChild<LinearLayout>(2131230822)
        val addNodeText = requireChild<TextView>(2131230823)
        val refreshButton = requireChild<ImageButton>(2131230824)
        val subscriptionRow = requireChild<LinearLayout>(2131230825)
        val selectNodeText = requireChild<TextView>(2131230826)
        val copyPathRow = requireChild<LinearLayout>(2131230827)
        val searchButton = requireChild<ImageButton>(2131230828)
        // This view is only checked for presence and is not passed to the binding.
        requireChild<View>(2131230878)
        val searchInput = requireChild<EditText>(2131230899)
        val emptyLayout = requireChild<LinearLayout>(2131230931)
        val homePage = requireChild<LinearLayout>(2131230932)
        val homeTabIcon = requireChild<ImageView>(2131230934)
        val settingsTabIcon = requireChild<ImageView>(2131230935)
        val webProgress = requireChild<ProgressBar>(2131231068)
        val baiduRadio = requireChild<RadioButton>(2131231073)
        val googleRadio = requireChild<RadioButton>(2131231074)
        val searchEngineGroup = requireChild<RadioGroup>(2131231078)
        val settingsPage = requireChild<ScrollView>(2131231108)
        val siteList = requireChild<RecyclerView>(2131231114)
        val swipeRefresh = requireChild<SwipeRefreshLayout>(2131231142)
        val checkUpdateSwitch = requireChild<MaterialSwitch>(2131231143)
        val vpnSwitch = requireChild<MaterialSwitch>(2131231144)
        val homeTab = requireChild<FrameLayout>(2131231145)
        val homeTabIndicator = requireChild<View>(2131231146)
        val settingsTab = requireChild<FrameLayout>(2131231148)
        val settingsTabIndicator = requireChild<View>(2131231149)
        val webToolbar = requireChild<LinearLayout>(2131231185)
        val versionLabel = requireChild<TextView>(2131231199)
        val currentNodeText = requireChild<TextView>(2131231200)
        val currentVersionText = requireChild<TextView>(2131231201)
        val downloadDirText = requireChild<TextView>(2131231202)
        val homeTabLabel = requireChild<TextView>(2131231204)
        val networkStatusText = requireChild<TextView>(2131231205)
        val subscriptionText = requireChild<TextView>(2131231206)
        val noticeText = requireChild<TextView>(2131231207)
        val settingsTabLabel = requireChild<TextView>(2131231208)
        val storagePermissionText = requireChild<TextView>(2131231212)
        val titleText = requireChild<TextView>(2131231213)
        val footerText = requireChild<TextView>(2131231214)
        val webView = requireChild<WebView>(2131231227)
        // Arguments are positional and must follow the order of the ActivityMainBinding
        // constructor.
        binding = ActivityMainBinding(
            view as LinearLayout, headerLayout, floatButton, floatImage, floatLayout, addNodeRow,
            closeButton, checkUpdateRow, guideRow, refreshSubscriptionText, nodeListText,
            backButton, storageRow, menuButton, downloadDirRow, addNodeText, refreshButton,
            subscriptionRow, selectNodeText, copyPathRow, searchButton, searchInput, emptyLayout,
            homePage, homeTabIcon, settingsTabIcon, webProgress, baiduRadio, googleRadio,
            searchEngineGroup, settingsPage, siteList, swipeRefresh, checkUpdateSwitch, vpnSwitch,
            homeTab, homeTabIndicator, settingsTab, settingsTabIndicator, webToolbar, versionLabel,
            currentNodeText, currentVersionText, downloadDirText, homeTabLabel, networkStatusText,
            subscriptionText, noticeText, settingsTabLabel, storagePermissionText, titleText,
            footerText, webView
        )
        setContentView(binding.root)
        // The settings show their values before their listeners are set, so filling them reports no change.
        refreshSettingsUi()

        // WebView 设置
        binding.webView.settings.apply {
            // JavaScript must be on for the media hook and rule scripts that onPageLoaded injects
            // with evaluateJavascript.
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            // Compatibility mode lets some insecure content load inside secure pages.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // " Symenex/1.0" is appended to the default user agent rather than replacing it.
            userAgentString = "$userAgentString Symenex/1.0"
        }
        // 将 WebView 交给媒体播放监测
        (mediaMonitorHolder.value as BackgroundAudioKeeper).attachWebView(binding.webView)

        binding.webView.webViewClient = ActivityWebViewClient(this, 0)
        binding.webView.webChromeClient = WebChromeHandler(this, 0)
        binding.webView.setDownloadListener(DownloadHandler(this, 0))

        // 点击事件
        binding.closeButton.setOnClickListener(ActionClickListener(this, 15))
        binding.menuButton.setOnClickListener(ActionClickListener(this, 16))
        binding.refreshButton.setOnClickListener(ActionClickListener(this, 17))
        binding.backButton.setOnClickListener(ActionClickListener(this, 18))


        // 搜索框事件
        binding.searchInput.setOnEditorActionListener(SearchActionListener(this))

        binding.searchButton.setOnClickListener(ActionClickListener(this, 19))


        // 底部标签
        binding.homeTab.setOnClickListener(ActionClickListener(this, 12))
        binding.settingsTab.setOnClickListener(ActionClickListener(this, 13))

        // Sites are laid out four per row.
        siteAdapter = SiteAdapter(ResultHandler(this, 1))
        binding.siteList.layoutManager = GridLayoutManager(this, 4)
        binding.siteList.adapter = siteAdapter
        binding.swipeRefresh.setColorSchemeColors(-13728001)
        binding.swipeRefresh.setOnRefreshListener(ResultHandler(this, 2))

        binding.selectNodeText.setOnClickListener(ActionClickListener(this, 14))

        // Unlike the other listeners, this one is built without the activity.
        binding.searchEngineGroup.setOnCheckedChangeListener(SearchEngineListener())
        binding.nodeListText.setOnClickListener(ActionClickListener(this, 4))
        binding.refreshSubscriptionText.setOnClickListener(ActionClickListener(this, 5))
        binding.vpnSwitch.setOnClickListener(ActionClickListener(this, 6))
        binding.addNodeText.setOnClickListener(ActionClickListener(this, 7))
        binding.addNodeRow.setOnClickListener(ActionClickListener(this, 8))
        binding.subscriptionRow.setOnClickListener(ActionClickListener(this, 9))
        binding.checkUpdateRow.setOnClickListener(ActionClickListener(this, 10))

        binding.downloadDirRow.setOnClickListener(ActionClickListener(this, 11))
        binding.checkUpdateSwitch.setOnCheckedChangeListener(CheckedChangeHandler(this, 0))

        binding.guideRow.setOnClickListener(ActionClickListener(this, 0))
        binding.storageRow.setOnClickListener(ActionClickListener(this, 1))
        binding.copyPathRow.setOnClickListener(ActionClickListener(this, 2))

        // 初始化标签、版本号
        binding.titleText.text = "紫可可影视"
        // Falls back to "v1.0.5" if the package lookup throws.
        binding.versionLabel.text = try { "v${packageManager.getPackageInfo(packageName, 0).versionName}" } catch (e: Exception) { "v1.0.5" }
        binding.headerLayout.setOnClickListener(ActionClickListener(this, 3))

        // 注册 VPN 状态广播接收器
        val statusFilter = IntentFilter("com.symenex.app.vpn.STATUS")
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(this, statusReceiver, statusFilter, ContextCompat.RECEIVER_NOT_EXPORTED)


        // Tied to this activity's lifecycle, so the callback is removed automatically when it is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressHandler(this, 0))

        val running = DuckVpnService.isRunning
        // The initial status is "checking" when the service is already running and "stopped"
        // otherwise.
        runOnUiThread(NetworkStatusUpdater(this, if (DuckVpnService.isRunning) "checking" else "stopped", "", running, ""))
        showPage(Screen.HOME)
        SubscriptionParser.startNamedThread(null, ServiceToggleTask(true, this, true), 31)
        loadCachedSites()
        // Posting to the view runs the task on the UI thread once the current message, including
        // this onCreate, has finished.
        binding.swipeRefresh.post(OnPlayingRunnable(5, this))
        // The update check runs only when the check_update preference is true, which is the
        // default.
        if (AppHelper.prefs.getBoolean("check_update", true)) SubscriptionParser.startNamedThread(null, VersionCheckTask(1, this, true), 31)

        binding.floatButton.setOnClickListener(ActionClickListener(this, 21))

        SubscriptionParser.startNamedThread(null, ImageLoader(this, 1), 31)

        // 请求通知权限（Android 13+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Launch failures are ignored so start-up is not interrupted.
            try { notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) } catch (e: Exception) {}
        }
    }

    override fun onDestroy() {
        (mediaMonitorHolder.value as BackgroundAudioKeeper).let { keeper ->
            keeper.inBackground = false
            // Flags are cleared and the pending tick is removed before release, so no tick runs
            // against a released keeper.
            keeper.playing = false
            keeper.handler.removeCallbacks(keeper.tickTask)
            keeper.release()
        }
        // Wrapped because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        try { unregisterReceiver(statusReceiver) } catch (e: Exception) {}
        // The WebView is destroyed before super.onDestroy, after the monitor has been released.
        binding.webView.destroy()
        super.onDestroy()
    }

    /**
     * 切到后台：标记后台状态，立即采样一次播放状态，并在 3 秒后再次检查。
     */
    override fun onPause() {
        super.onPause()
        (mediaMonitorHolder.value as BackgroundAudioKeeper).let { keeper ->
            keeper.inBackground = true
            // Resetting lastPlayingTime starts the background check from zero before refresh
            // samples playback.
            keeper.lastPlayingTime = 0L
            keeper.refresh()
            // The old tick is removed first, so only one delayed tick is ever pending.
            keeper.handler.removeCallbacks(keeper.tickTask)
            keeper.handler.postDelayed(keeper.tickTask, 3000)
        }
    }

    override fun onResume() {
        // Back in the foreground, the pending tick is replaced with one 1.5 s away after an
        // immediate refresh.
        super.onResume()
        (mediaMonitorHolder.value as BackgroundAudioKeeper).let { keeper ->
            keeper.inBackground = false
            keeper.handler.removeCallbacks(keeper.tickTask)
            keeper.refresh()
            keeper.handler.postDelayed(keeper.tickTask, 1500)
        }
    }

    companion object {
        /**
         * Runs only while mediaHookInjected is false; the title is copied to the monitor, and null
         * becomes "".
         */
        @JvmStatic
        fun onPageLoaded(activity: MainActivity, view: WebView) {
            // 注入 JS 媒体播放监测 Hook（只注入一次）
            if (!activity.mediaHookInjected) {
                // The flag is set before anything is injected and is cleared by onPageStarted, so the
                // media hook and the rule script run once for each page that finishes loading.
                activity.mediaHookInjected = true
                (activity.mediaMonitorHolder.value as BackgroundAudioKeeper).pageTitle = view.title ?: ""
                try {
                    // If the page already has the hook, the script only reports again. Otherwise
                    // it wraps the AudioContext constructor so that creating any context marks the
                    // page as playing from then on, scans video and audio elements and same-origin
                    // iframes recursively, and calls NDMedia.onPlaying only when the state
                    // changes. Media events do not bubble, so listeners are added in the capture
                    // phase, and a 1 s interval also catches other changes. A page without an
                    // NDMedia object makes the call throw, and that error is swallowed.
                    view.evaluateJavascript(
                        """
(function () {
  if (window.__ndMediaHook) { window.__ndMediaReport && window.__ndMediaReport(); return; }
  window.__ndMediaHook = true;
  var last = null;
  var ctxLive = false;
  try {
    var AC = window.AudioContext || window.webkitAudioContext;
    if (AC && !AC.__ndPatched) {
      var Orig = AC;
      var Patched = function () {
        var c = new Orig(arguments[0]);
        ctxLive = true;
        return c;
      };
      Patched.prototype = Orig.prototype;
      Patched.__ndPatched = true;
      window.AudioContext = Patched;
      window.webkitAudioContext = Patched;
    }
  } catch (e) {}
  function anyPlaying(doc) {
    try {
      var list = doc.querySelectorAll('video,audio');
      for (var i = 0; i < list.length; i++) {
        var m = list[i];
        if (!m.paused && !m.ended) return true;
      }
      var frames = doc.querySelectorAll('iframe');
      for (var j = 0; j < frames.length; j++) {
        try {
          var d = frames[j].contentDocument;
          if (d && anyPlaying(d)) return true;
        } catch (e) {}
      }
    } catch (e) {}
    return false;
  }
  function report() {
    var playing = anyPlaying(document) || ctxLive;
    if (playing !== last) {
      last = playing;
      try { NDMedia.onPlaying(playing); } catch (e) {}
    }
  }
  window.__ndMediaReport = report;
  ['play', 'playing', 'pause', 'ended', 'emptied'].forEach(function (ev) {
    document.addEventListener(ev, report, true);
  });
  setInterval(report, 1000);
  report();
})();
""", null
                    )
                } catch (e: Exception) {}

                // 有规则时注入脚本
                if (!SubscriptionParser.isEmptyRule(activity.addRule, activity.delRule)) SubscriptionParser.injectScript(view, activity.addRule, activity.delRule)
            }
        }



        /**
         * Appends to the stored manual list with no duplicate check, so saving the same node twice
         * stores two entries; the whole array is rewritten, then the node becomes the selection.
         */
        @JvmStatic
        fun saveManualNode(activity: MainActivity, node: ProxyNode) {
            node.manual = true
            val nodes = AppHelper.loadNodesFromPrefs("manual_nodes")
            nodes.add(node)
            val arr = JSONArray()
            nodes.forEach { arr.put(it.toJson()) }
            AppHelper.prefs.edit().putString("manual_nodes", arr.toString()).apply()
            // The node list and the selection are written in two separate apply calls.
            AppHelper.prefs.edit().putString("selected_node", node.id).apply()
            activity.refreshSettingsUi()
            activity.showToast("节点已保存并选中")
        }

        /**
         * Positions 1 to 4 map to named protocols, and 0 or any other position gives TROJAN; for
         * example, position 3 gives VMESS.
         */
        @JvmStatic
        fun protocolFromSpinner(spinner: Spinner) = when (spinner.selectedItemPosition) { 1 -> ProxyProtocol.SHADOWSOCKS; 2 -> ProxyProtocol.VLESS; 3 -> ProxyProtocol.VMESS; 4 -> ProxyProtocol.HYSTERIA2; else -> ProxyProtocol.TROJAN }

        @JvmStatic
        fun updateProtocolFields(primaryField: EditText, secondaryField: EditText, tertiaryField: EditText, firstSpinner: Spinner, secondSpinner: Spinner, extraField: EditText, checkBox: CheckBox, protocolSpinner: Spinner) {
            // Only visibility and hints change, plus the VMess default text; fields that are
            // hidden keep their contents.
            val protocol = protocolFromSpinner(protocolSpinner)
            when (protocol) {
                ProxyProtocol.TROJAN, ProxyProtocol.HYSTERIA2 -> { primaryField.hint = if (protocol == ProxyProtocol.HYSTERIA2) "Hysteria2 密码" else "Trojan 密码"; secondaryField.visibility = View.GONE; tertiaryField.visibility = View.VISIBLE; firstSpinner.visibility = View.GONE; secondSpinner.visibility = View.GONE; extraField.visibility = View.GONE; checkBox.visibility = View.VISIBLE }
                ProxyProtocol.SHADOWSOCKS -> { primaryField.hint = "Shadowsocks 密码"; secondaryField.visibility = View.VISIBLE; tertiaryField.visibility = View.GONE; firstSpinner.visibility = View.GONE; secondSpinner.visibility = View.GONE; extraField.visibility = View.GONE; checkBox.visibility = View.GONE }
                // Choosing VMess sets the secondary field to "auto" each time, replacing any text
                // it held.
                ProxyProtocol.VLESS, ProxyProtocol.VMESS -> { if (protocol == ProxyProtocol.VMESS) { primaryField.hint = "VMess UUID"; secondaryField.hint = "VMess 加密（auto/aes-128-gcm/chacha20-poly1305/none）"; secondaryField.setText("auto"); secondaryField.visibility = View.VISIBLE } else { primaryField.hint = "VLESS UUID"; secondaryField.visibility = View.GONE }; tertiaryField.visibility = View.VISIBLE; firstSpinner.visibility = View.VISIBLE; secondSpinner.visibility = View.VISIBLE; extraField.visibility = View.VISIBLE; checkBox.visibility = View.VISIBLE }
                else -> {}
            }
        }
    }
}
