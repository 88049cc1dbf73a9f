/*
 * Keeps a browsing history as a JSON array in history.json under the app's files directory, newest
 * entry first, and maps protocol names to ProxyProtocol values. addEntry loads the whole list,
 * drops older entries for the same URL, puts the new one in front, trims the list to 500 and saves
 * it. addEntry and loadHistory synchronize on the instance, so calls through one HistoryStore
 * object run one at a time.
 */
package app.proxy;

import app.model.SubscriptionParser;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HistoryStore {
    public static final HistoryStore INSTANCE = new HistoryStore();

    /**
     * Trims and lowercases with the root locale first, so " HY2 " becomes "hy2" and yields
     * HYSTERIA2. Null, empty and unknown names all fall through to TROJAN, which is also how
     * "trojan" maps, so every ProxyProtocol id maps back to its own constant.
     */
    public static final ProxyProtocol protocolFromName(String raw) {
        String string2 = raw == null ? null : StringsKt.trim(raw).toString();
        if (string2 != null) {
            String lowerCase = string2.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            string2 = lowerCase;
        }
        if (string2 != null) {
            switch (string2) {
                case "vmess": {
                    return ProxyProtocol.VMESS;
                }
                case "vless": {
                    return ProxyProtocol.VLESS;
                }
                case "ss": 
                case "shadowsocks": 
                case "shadowsocksr": {
                    return ProxyProtocol.SHADOWSOCKS;
                }
                case "hy2": 
                case "hysteria2": 
                case "hysteria": {
                    return ProxyProtocol.HYSTERIA2;
                }
                case "anytls": {
                    return ProxyProtocol.ANYTLS;
                }
            }
        }
        return ProxyProtocol.TROJAN;
    }

    /**
     * Writes the entries as UTF-8 JSON text, replacing any existing history.json. An exception
     * while opening, writing or closing the file is caught and ignored, so the call returns
     * normally even when nothing was saved; a JSONException while building the array is rethrown
     * unchecked.
     */
    public static void saveHistory(Context context, ArrayList entries) {
        try {
            JSONArray arr = new JSONArray();
            for (HistoryEntry e : (ArrayList<HistoryEntry>) entries) {
                JSONObject o = new JSONObject();
                // JSONObject.put removes the key when the value is null, so a null title is stored
                // as absent and loadHistory reads it back as an empty string.
                o.put("title", e.title);
                o.put("url", e.url);
                o.put("time", e.time);
                arr.put(o);
            }
            try {
                File file = new File(context.getFilesDir(), "history.json");
                String string = arr.toString();
                Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                Charset charset = Charsets.UTF_8;
                Intrinsics.checkNotNullParameter(charset, "charset");
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    SubscriptionParser.writeLargeString(stream, string, charset);
                } catch (Throwable th) {
                    // Close the stream, keeping the write failure as the cause
                    CloseableKt.closeFinally(stream, th);
                    throw th;
                }
                // On success the stream is closed without a cause; a failure on close reaches the
                // catch below and is ignored.
                CloseableKt.closeFinally(stream, null);
            } catch (Exception e4) {
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Blank URLs and about:blank are ignored; a blank title is replaced by the URL itself.
     */
    public final synchronized void addEntry(Context ctx, String title, String url) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(url, "url");
        if (StringsKt.isBlank(url)) {
            return;
        }
        if (url.equals("about:blank")) {
            return;
        }
        // Changes are made on a copy of the loaded list, and the file is only touched by the final
        // saveHistory call.
        ArrayList loadHistory = this.loadHistory(ctx);
        ArrayList arrayList = new ArrayList(loadHistory);
        // Remove earlier entries with the same URL, compacting the list in place
        int index = 0;
        int keptCount = 0;
        int lastIndex = CollectionsKt.getLastIndex(arrayList);
        if (0 <= lastIndex) {
            int writeIndex = keptCount;
            while (true) {
                Object obj = arrayList.get(index);
                if (!Intrinsics.areEqual(((HistoryEntry) obj).url, url)) {
                    if (writeIndex != index) {
                        arrayList.set(writeIndex, obj);
                    }
                    writeIndex++;
                }
                if (index == lastIndex) {
                    break;
                }
                index++;
            }
            keptCount = writeIndex;
        }
        // Slots from keptCount onward hold leftovers of the compaction; removing from the last
        // index downward keeps the remaining indexes valid. Example: [A x, B y, C x] with url x
        // compacts to [B, B, C] with keptCount 1, then indexes 2 and 1 go, leaving [B]; the new
        // entry then makes it [new x, B].
        if (keptCount < arrayList.size()) {
            int removeIndex = CollectionsKt.getLastIndex(arrayList);
            if (keptCount <= removeIndex) {
                while (true) {
                    arrayList.remove(removeIndex);
                    if (removeIndex == keptCount) {
                        break;
                    }
                    removeIndex = removeIndex - 1;
                }
            }
        }
        arrayList.add(0, new HistoryEntry(StringsKt.isBlank(title) ? url : title, url, System.currentTimeMillis()));
        // The new entry sits at index 0, so trimming from the end beyond 500 (0x1F4) drops the
        // oldest entries.
        while (arrayList.size() > 0x1F4) {
            arrayList.remove(arrayList.size() - 1);
        }
        saveHistory(ctx, arrayList);
    }

    /**
     * Returns an empty list when history.json is missing. Entries keep file order, and missing
     * keys read as an empty string or 0. Any exception, such as unreadable text or malformed JSON,
     * is swallowed and the entries parsed before it are returned.
     */
    public final synchronized ArrayList loadHistory(Context ctx) {
        ArrayList arrayList = new ArrayList();
        try {
            File file = new File(ctx.getFilesDir(), "history.json");
            if (!file.exists()) {
                return arrayList;
            }
            String fileText = FilesKt.readText(file, Charsets.UTF_8);
            JSONArray array = new JSONArray(fileText);

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                arrayList.add(new HistoryEntry(obj.optString("title"), obj.optString("url"), obj.optLong("time")));
            }
        } catch (java.lang.Exception unused) {
        }
        return arrayList;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type T performs no check, so the original exception is thrown
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
