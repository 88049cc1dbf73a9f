/*
 * Downloads a URL into the shared Downloads area with progress, then hands the outcome to the UI
 * thread. On API 29 and up, invoke writes through a pending MediaStore entry. Below that, it
 * writes a file in a subfolder of the public Downloads directory. Either path yields a
 * DisplayPath, or the caught exception becomes the result, and ResultRunnable receives it together
 * with the dialog.
 */
package app.ui

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ProgressBar
import android.widget.TextView
import com.symenex.app.MainActivity
import app.compat.AppHelper
import app.model.DisplayPath
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadTask(
    private val activity: MainActivity,
    private val url: String,
    private val fileName: String,
    private val cancelled: kotlin.jvm.internal.Ref.BooleanRef,
    private val progressBar: ProgressBar,
    private val statusView: TextView,
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        val context: Context = activity.applicationContext
        // The listener gets the shared cancel flag along with the progress views.
        val progressListener = DownloadProgressListener(cancelled, activity, progressBar, statusView)
        // Any exception below is caught and passed on as the result instead of being thrown.
        val result: Any = try {
            val u = URL(url)
            val c = u.openConnection() as HttpURLConnection
            c.connectTimeout = 15000
            c.readTimeout = 30000
            c.instanceFollowRedirects = true
            c.setRequestProperty("User-Agent", "SymenexApp/1.0")
            try {
                // This is -1 when the server sends no length, and it is passed on unchanged to the
                // copy.
                val totalLength = c.contentLengthLong
                val stream = c.inputStream

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/symenex")
                        // IS_PENDING 1 keeps the entry hidden from other apps until the write
                        // completes.
                        put(MediaStore.MediaColumns.IS_PENDING, 1)
                    }
                    val resolver = context.contentResolver
                    val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                    val rawUri = resolver.insert(collection, values)
                        ?: throw Exception("无法创建下载文件")
                    val outStream: OutputStream = resolver.openOutputStream(rawUri, "w")!!
                    try {
                        copyAndClose(stream, outStream, totalLength, progressListener)
                    } catch (e: Exception) {
                        // A failed or cancelled copy leaves no pending entry behind.
                        resolver.delete(rawUri, null, null)
                        throw e
                    }
                    // Clearing first makes the update change only IS_PENDING, which publishes the
                    // finished file.
                    values.clear()
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    resolver.update(rawUri, values, null, null)
                    // The returned path is relative, for example Download/<subfolder>/name.apk,
                    // because this branch has no absolute file path.
                    DisplayPath(Environment.DIRECTORY_DOWNLOADS + "/symenex/" + fileName)
                } else {
                    // The public Downloads directory is only used below API 29
                    val dir = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) null else File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "symenex"
                    )) ?: throw Exception("无法获取下载目录")
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    val outFile = File(dir, fileName)
                    val outStream: OutputStream = FileOutputStream(outFile)
                    try {
                        copyAndClose(stream, outStream, totalLength, progressListener)
                    } catch (e: Exception) {
                        // Removes the partial file so that a failed download leaves nothing
                        // behind.
                        outFile.delete()
                        throw e
                    }
                    val localPath: String = outFile.absolutePath
                    DisplayPath(localPath)
                }
            } finally {
                // Disconnect runs on both success and failure, after the output has already been
                // closed.
                c.disconnect()
            }
        } catch (e: Exception) {
            e
        }
        // Posted to the UI thread because the views and the dialog must be touched there.
        activity.runOnUiThread(ResultRunnable(dialog, result, activity))
    }

    private fun copyAndClose(input: InputStream, output: OutputStream, totalSize: Long, listener: DownloadProgressListener) {
        // use closes the output even when the copy throws; the input is left to the connection's
        // disconnect.
        output.use {
            AppHelper.copyStreamWithProgress(input, it, totalSize, listener)
        }
    }
}
