package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import com.symenex.app.MainActivity
import app.model.RemoteVersion

/**
 * Handles an update dialog button for a remote version. The action depends on the mode fixed at
 * construction, not on the clicked button index.
 */
class UpdateDialogListener(
    private val info: RemoteVersion,
    private val activity: MainActivity,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                if (info.url.isNotEmpty()) {
                    // Mode 0 downloads under a name built from the version; for example,
                    // versionName 2.3 gives a name ending in _v2.3.apk.
                    val fileName = "Symenex_v" + info.versionName + ".apk"
                    activity.startDownload(info.url, fileName)
                } else {
                    activity.showToast("服务器未提供下载地址")
                }
            }
            else -> {
                // Every other mode copies the link to the clipboard, and both modes show the same
                // notice when the URL is empty.
                if (info.url.isNotEmpty()) {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("下载链接", info.url)
                    clipboard.setPrimaryClip(clip)
                    activity.showToast("链接已复制")
                } else {
                    activity.showToast("服务器未提供下载地址")
                }
            }
        }
    }
}
