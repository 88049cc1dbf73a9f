/*
 * Routes clicks from MainActivity's buttons through one View.OnClickListener, where the integer
 * action given at construction picks the behaviour, so one class can serve many buttons. The
 * branches work on the activity's shared state: its WebView binding, toasts, the AppHelper.sp
 * preferences, the tap timestamp, page switching and the floating ad. Slower work runs on
 * background threads, and dialog buttons are wired to other listener classes that take their own
 * integer codes. The add-node form needs a fixed order: build the fields, attach their listeners,
 * lay them out, then collapse fields for the starting protocol before the dialog is shown.
 */
package app.ui

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.text.InputType
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import app.compat.AppHelper
import app.proxy.HistoryStore
import com.symenex.app.MainActivity
import com.symenex.app.vpn.DuckVpnService
import java.io.File
import kotlin.concurrent.thread
import app.ui.PageMode as Page

// MainActivity 各按钮共用的点击监听，按 action 区分行为
class ActionClickListener(val activity: MainActivity, val action: Int) : View.OnClickListener {
    /**
     * Action codes are not in numeric order, and 11 sits between 7 and 8; any code without a
     * branch, including every code above 20, falls to the else branch, which marks the floating ad
     * closed and hides its layout.
     */
    override fun onClick(v: View) { when (action) {
        // Starts VersionCheckTask on a new thread so the click returns at once; action 14 starts
        // the same task with a different first argument.
        0 -> thread(block = VersionCheckTask(1, activity, false))

        // 下载目录：显示保存路径
        1 -> {
            // From Android 10 (Q) there is no absolute path, so a fixed description is shown.
            // Older versions show the real Downloads/symenex path.
            val dir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) null
                      else File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "symenex")
            val displayText = if (dir != null) {
                "保存位置：${dir.absolutePath}\n\n可用系统文件管理器进入查看。"
            } else {
                "保存位置：内部存储 / Download / symenex\n\n" +
                "可用系统文件管理器进入「下载/Download → Symenex」查看。"
            }
            AlertDialog.Builder(activity)
                .setTitle("下载文件保存目录")
                .setMessage(displayText)
                .setPositiveButton("知道了", null)
                .show()
        }

        2 -> {
            // On API 29 and above no request is made; below that the permission launcher runs only
            // when the permission is not already granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.showToast("Android 10 及以上写入下载目录无需授权")
            } else if (AppHelper.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
                activity.showToast("储存权限已授予")
            } else activity.storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        3 -> {
            val now = System.currentTimeMillis()
            // This branch detects a double tap: a second tap 1 to 600 ms after the stored time
            // copies the UUID, and the stored time is then reset to 0 so a third quick tap starts
            // a new pair. Taps at 1000 and 1400 ms give a gap of 400 and copy; taps at 1000 and
            // 1700 give 700, so 1700 is only stored. With the stored value at 0, the gap is huge
            // and never matches.
            if (now - activity.lastUuidTapTime in 1..600) {
                activity.lastUuidTapTime = 0L
                // A missing preference and an empty stored value are treated the same and both
                // show the failure toast.
                val uuid = AppHelper.sp.getString("device_uuid", "") ?: ""
                if (uuid.isEmpty()) { activity.showToast("设备标识获取失败") } else {
                    // Any exception from clipboard access becomes a "copy failed" toast instead of
                    // a crash.
                    try {
                        val cb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cb.setPrimaryClip(ClipData.newPlainText("uuid", uuid))
                        activity.showToast("已复制设备标识：$uuid")
                    } catch (_: Exception) { activity.showToast("复制失败") }
                }
            } else activity.lastUuidTapTime = now
        }
        4 -> {
            // The record count is read once, when the dialog is built; the confirm button is given
            // to DialogClickListener with code 3.
            AlertDialog.Builder(activity).setTitle("清除访问历史")
                .setMessage("共 ${HistoryStore.INSTANCE.loadHistory(activity).size} 条记录，确定清除？")
                .setPositiveButton("清除", DialogClickListener(3, activity))
                .setNegativeButton("取消", null).show()
        }
        5 -> {
            // Passing true to clearCache also removes disk cache files; flush writes the cookie
            // removal to storage straight away.
            activity.binding.webView.clearCache(true)
            activity.binding.webView.clearFormData()
            @Suppress("DEPRECATION") WebStorage.getInstance().deleteAllData()
            CookieManager.getInstance().apply { removeAllCookies(null); flush() }
            activity.showToast("缓存已清除")
        }
        6 -> activity.toggleVpn()
        7 -> {
            // 选择节点（弹窗列表）
            val nodes = AppHelper.getAllNodes()
            // With no nodes, the dialog offers a refresh button instead of an empty list, and the
            // return stops the selection dialog from being built.
            if (nodes.isEmpty()) {
                AlertDialog.Builder(activity).setTitle("选择节点")
                    .setMessage("暂无节点，可刷新订阅或添加单个节点。")
                    .setPositiveButton("刷新订阅", DialogClickListener(0, activity))
                    .setNegativeButton("取消", null).show()
                return
            }
            // Each label adds a [手动] prefix for manual nodes, the protocol label, host:port, a
            // 暂不支持 marker when unsupportedReason() is non-null, and a check mark on the node whose
            // id matches the selected_node preference.
            val nodeNames = nodes.map {
                val manualTag = if (it.manual) "[手动] " else ""
                val current = if (it.id == (AppHelper.sp.getString("selected_node", "") ?: "")) " ✓" else ""
                val pending = if (it.unsupportedReason() != null) " · 暂不支持" else ""
                "$manualTag${it.name}（${it.protocol.label} · ${it.host}:${it.port}$pending）$current"
            }.toTypedArray<CharSequence>()
            // indexOfFirst gives -1 when no node matches, and setSingleChoiceItems then shows no
            // item checked.
            val currentIdx = nodes.indexOfFirst { it.id == (AppHelper.sp.getString("selected_node", "") ?: "") }
            AlertDialog.Builder(activity).setTitle("选择节点")
                .setSingleChoiceItems(nodeNames, currentIdx, NodeDialogClickListener(nodes, activity, 0))
                .setNeutralButton("删除手动节点", DialogClickListener(1, activity))
                .setNegativeButton("关闭", null).show()
        }
        11 -> {
            // 编辑订阅地址：填写自定义地址后保存生效；留空恢复默认。
            val dp16 = (16 * activity.resources.displayMetrics.density).toInt()
            val input = EditText(activity).apply {
                hint = "留空使用默认订阅地址"
                val savedUrl = AppHelper.sp.getString("node_api", "") ?: ""
                // The default address is shown as an empty field, so saving an empty field keeps
                // the default.
                setText(if (savedUrl == "https://api.example/node.php") "" else savedUrl)
                setSingleLine(); inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            }
            val container = LinearLayout(activity).apply { setPadding(dp16, dp16 / 2, dp16, 0); addView(input) }
            val currentUrl = AppHelper.sp.getString("node_api", "") ?: ""
            // Both an unset preference and the literal default address are shown as 默认.
            AlertDialog.Builder(activity).setTitle("编辑订阅地址")
                .setMessage("当前：${if (currentUrl.isEmpty() || currentUrl == "https://api.example/node.php") "默认" else "自定义"}\n填写自定义订阅地址后保存生效；留空保存即恢复默认。")
                .setView(container)
                .setPositiveButton("保存并刷新", NodeDialogClickListener(input, activity, 1))
                .setNeutralButton("恢复默认", DialogClickListener(2, activity))
                .setNegativeButton("取消", null)
                .show()
        }
        8 -> {
            // 手动添加单个节点：先粘贴链接自动解析，也可按协议手动填写；修改内容后点「保存」。
            val dp16 = (16 * activity.resources.displayMetrics.density).toInt()

            val linkInput = EditText(activity).apply {
                hint = "粘贴 trojan://、ss://、vless://、vmess://、hy2:// 链接（可自动识别）"
            }
            val protoSelect = Spinner(activity).apply {
                adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
                    listOf("Trojan", "Shadowsocks", "VLESS", "VMess", "Hysteria2"))
            }
            val nameInput = EditText(activity).apply { hint = "节点名称" }
            val hostInput = EditText(activity).apply { hint = "服务器地址（域名或 IP）" }
            val portInput = EditText(activity).apply {
                hint = "端口（默认 443）"
                inputType = InputType.TYPE_CLASS_NUMBER
            }
            val passInput = EditText(activity).apply { hint = "密码" }
            // The cipher field starts filled with aes-256-gcm, so it has a value even if the user
            // never edits it.
            val cipherInput = EditText(activity).apply {
                hint = "Shadowsocks 加密方式（如 aes-256-gcm）"
                setText("aes-256-gcm")
            }
            val sniInput = EditText(activity).apply { hint = "SNI（Trojan / VLESS TLS 可选）" }
            val transportSelect = Spinner(activity).apply {
                adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
                    listOf("VLESS TCP", "VLESS WebSocket"))
            }
            val securitySelect = Spinner(activity).apply {
                adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
                    listOf("TLS", "None"))
            }
            val wsPathInput = EditText(activity).apply { hint = "WebSocket 路径（默认 /）"; setText("/") }
            val insecureCheckbox = CheckBox(activity).apply {
                text = "跳过证书验证（allowInsecure）"
                isChecked = false
            }

            // 协议切换时自动显隐相关字段
            protoSelect.onItemSelectedListener = SpinnerSelectionListener(passInput, cipherInput, sniInput, transportSelect, securitySelect, wsPathInput, insecureCheckbox, protoSelect)
            // 链接输入框失焦时解析链接，预填字段；修改内容后点「保存」添加节点。
            linkInput.onFocusChangeListener = NodeFormFillListener(insecureCheckbox, linkInput, nameInput, hostInput, portInput, sniInput, passInput, cipherInput, wsPathInput, protoSelect, transportSelect, securitySelect, activity)

            // WebSocket 路径默认 "/"
            val container = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp16, dp16 / 2, dp16, 0)
                // The order of addView calls sets the order of the fields on screen, from top to
                // bottom.
                addView(linkInput); addView(protoSelect)
                addView(nameInput); addView(hostInput); addView(portInput)
                addView(passInput); addView(cipherInput); addView(sniInput)
                addView(transportSelect); addView(securitySelect)
                addView(wsPathInput); addView(insecureCheckbox)
            }
            // 按初始选中的协议收起不需要的可选项
            MainActivity.updateProtocolFields(passInput, cipherInput, sniInput, transportSelect, securitySelect, wsPathInput, insecureCheckbox, protoSelect)

            // Only the 保存 button reads the fields, through NodeSaveDialogListener; 取消 throws the
            // form away.
            AlertDialog.Builder(activity).setTitle("添加单个节点")
                .setView(container)
                .setPositiveButton("保存", NodeSaveDialogListener(insecureCheckbox, linkInput, hostInput, passInput, portInput, nameInput, sniInput, cipherInput, wsPathInput, transportSelect, securitySelect, protoSelect, activity))
                .setNegativeButton("取消", null).show()
        }
        // Runs ServiceToggleTask on a new thread instead of on the UI thread.
        9 -> thread(block = ServiceToggleTask(false, activity, false))
        10 -> {
            // When the service is not running, nothing is sent; otherwise an intent with the CHECK
            // action goes to DuckVpnService through startService.
            val message = if (!DuckVpnService.isRunning()) {
                "加速未开启"
            } else {
                activity.startService(Intent(activity, DuckVpnService::class.java).setAction("com.symenex.app.vpn.CHECK"))
                "正在重新检测网络…"
            }
            activity.showToast(message)
        }

        12 -> activity.resetWebView()
        13 -> {
            activity.resetWebView()
            activity.showPage(Page.SETTINGS)
        }
        14 -> {
            // The refresh spinner is switched on before the background task starts and is not
            // switched off in this listener.
            activity.binding.swipeRefresh.isRefreshing = true
            thread(block = VersionCheckTask(0, activity, false))
        }

        // 网络浏览器工具栏按钮
        15 -> if (activity.binding.webView.canGoBack()) activity.binding.webView.goBack()  // 返回
        // The canGoBack and canGoForward checks make taps do nothing at either end of the history.
        16 -> if (activity.binding.webView.canGoForward()) activity.binding.webView.goForward()  // 前进
        17 -> activity.binding.webView.reload()  // 刷新

        // Actions 12 and 18 do the same thing, and so do actions 6 and 19.
        18 -> activity.resetWebView()
        19 -> activity.toggleVpn()
        20 -> {
            // An empty link does nothing. Otherwise addRule and delRule are cleared before
            // the web page loads the link.
            val adUrl = activity.floatAd?.link ?: ""
            // A null floatAd also falls back to an empty link, so it is ignored the same way.
            if (adUrl.isNotEmpty()) {
                activity.addRule = ""; activity.delRule = ""; activity.showPage(Page.WEB); activity.binding.webView.loadUrl(adUrl)
            }
        }
        else -> { activity.floatClosed = true; activity.binding.floatLayout.visibility = View.GONE }
    } } }
