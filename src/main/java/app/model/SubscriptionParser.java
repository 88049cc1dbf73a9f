/*
 * Turns subscription and site-list responses into lists of proxy nodes and sites, and turns one
 * node into a JSON configuration for a proxy core with a TUN inbound. Accepted inputs include JSON
 * arrays, JSON objects with loosely named keys, one link per line, Base64-wrapped text and
 * delimited lines. The refresh and fetch methods add the stored device UUID to the request, fetch
 * over HTTP through AppHelper, parse with parseNodes or parseSites, and cache in AppHelper.prefs,
 * which must be initialised before any of them runs. parseSites also writes the shared lastNotice
 * field. The class also holds independent static helpers for focus-direction geometry,
 * RecyclerView scrollbar sizes, emoji font lookup, file I/O and WebView script injection, and
 * abstract callbacks that subclasses implement.
 */
package app.model;

import app.compat.AppHelper;

import androidx.appcompat.widget.AppCompatDrawableManager;

import kotlin.collections.CollectionsKt;

import kotlin.concurrent.ThreadsKt;

import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;

import androidx.emoji2.text.DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper;
import androidx.emoji2.text.DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28;

import androidx.core.provider.FontRequest;

import kotlin.jvm.functions.Function0;

import java.util.regex.MatchResult;

import androidx.emoji2.text.flatbuffer.MetadataList;

import app.proxy.HistoryStore;
import app.proxy.ProxyNode;
import app.proxy.ProxyProtocol;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.State;

import kotlin.reflect.KClass;

import app.util.result.Failure;
import kotlin.Pair;
import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.binding.PlainWebTab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SubscriptionParser {
    /**
     * Holds the announcement text from the last JSON object body parsed by parseSites. It is
     * cleared when that object has no non-blank notice key, and left unchanged when the body is
     * not a JSON object or fails to parse. Volatile, so a thread other than the writer sees the
     * latest value.
     */
    public static volatile String lastNotice = "";
    public static Field sourceField;
    public static boolean sourceFieldChecked;
    public static Field fallbackField;
    public static boolean fallbackFieldChecked;
    public static Field metaField;
    public static boolean metaFieldChecked;
    public static boolean fontClassChecked;
    public static Class fontClass;

    /**
     * Builds one JavaScript snippet from the add and del rules and runs it in the page, doing
     * nothing when both rules are blank or the view is null. JSONObject.quote turns each rule into
     * a valid JS string literal, so quotes or line breaks in a rule cannot break the script.
     * Errors inside the page are swallowed by the snippet's outer try/catch, and a failure of
     * evaluateJavascript itself is ignored here.
     */
    public static void injectScript(WebView webView, String add, String del) {
        Intrinsics.checkNotNullParameter(add, "add");
        Intrinsics.checkNotNullParameter(del, "del");
        if (isEmptyRule(add, del)) {
            return;
        }
        if (webView == null) {
            return;
        }
        String js = null;
        if (!isEmptyRule(add, del)) {
            // The window.__sampleInj flag makes the snippet run at most once per document: a
            // second call on the same page returns at once, while a newly loaded page starts
            // without the flag.
            StringBuilder sb = new StringBuilder("(function(){if(window.__sampleInj)return;window.__sampleInj=1;try{");
            if (!StringsKt.isBlank(del)) {
                // The del rule is matched against a key per element. Text in the form /body/flags
                // becomes a RegExp with any g flag removed, and any other text becomes a
                // case-insensitive pattern. An invalid pattern leaves _re null and skips removal.
                // The key is the lowercase tag, then #id, then " .class" for each class, so a div
                // with id x and classes "a b" gives "div#x .a .b". Only the first 2000 elements in
                // document order are checked, from last to first. html, head, body and detached
                // elements are never removed.
                sb.append("var _d=");
                sb.append(JSONObject.quote(del));
                sb.append(";var _m=_d.match(/^\\/([\\s\\S]*)\\/([a-z]*)$/),_re=null;try{_re=_m?new RegExp(_m[1],_m[2].replace('g','')):new RegExp(_d,'i');}catch(e){}if(_re){var _all=document.querySelectorAll('*');var _n=Math.min(_all.length,2000);for(var _i=_n-1;_i>=0;_i--){var _el=_all[_i];if(!_el.parentNode||_el===document.documentElement||_el===document.body||_el===document.head)continue;try{var _id=_el.id||'',_cn=(typeof _el.className==='string'?_el.className:'');var _key=(_el.tagName||'').toLowerCase()+(_id?'#'+_id:'')+(_cn?' .'+_cn.trim().split(/\\s+/).join(' .'):'');_re.lastIndex=0;if(_re.test(_key))_el.parentNode.removeChild(_el);}catch(e){}}}");
            }
            if (!StringsKt.isBlank(add)) {
                // The add rule is parsed as HTML inside a template element. Scripts created
                // through innerHTML do not run, so each one is replaced by a fresh script element
                // with the same attributes and text, which does run once inserted. A snippet
                // starting with meta, link, base or title is appended to head, and anything else
                // to body, falling back to the root element in both cases.
                sb.append("var _a=");
                sb.append(JSONObject.quote(add));
                sb.append(";var _h=/^\\s*<(meta|link|base|title)/i.test(_a);var _t=document.createElement('template');_t.innerHTML=_a;var _ss=_t.content.querySelectorAll('script');for(var _j=0;_j<_ss.length;_j++){var _o=_ss[_j],_s=document.createElement('script');for(var _k=0;_k<_o.attributes.length;_k++){var _at=_o.attributes[_k];_s.setAttribute(_at.name,_at.value);}_s.text=_o.text||'';_o.parentNode.replaceChild(_s,_o);}var _host=_h?(document.head||document.documentElement):(document.body||document.documentElement);_host.appendChild(_t.content);");
            }
            sb.append("}catch(e){}})();");
            js = sb.toString();
        }
        if (js == null) return;
        try {
            webView.evaluateJavascript(js, null);
        } catch (Exception unused) {
        }
    }

    /**
     * Tells whether rect2 lies in the given focus direction from rect. The directions 17, 33, 66
     * and 130 are Android's FOCUS_LEFT, FOCUS_UP, FOCUS_RIGHT and FOCUS_DOWN. For left, rect2 must
     * start left of rect's left edge, and rect must either reach further right than rect2 or sit
     * wholly to its right. The other three directions mirror this. Any other direction throws
     * IllegalArgumentException.
     */
    public static boolean isCandidateInDirection(int direction, Rect rect, Rect rect2) {
        if (direction == 17) {
            return (rect.right > rect2.right || rect.left >= rect2.right) && rect.left > rect2.left;
        } else if (direction == 33) {
            return (rect.bottom > rect2.bottom || rect.top >= rect2.bottom) && rect.top > rect2.top;
        } else if (direction == 66) {
            return (rect.left < rect2.left || rect.right <= rect2.left) && rect.right < rect2.right;
        } else if (direction == 130) {
            return (rect.top < rect2.top || rect.bottom <= rect2.top) && rect.bottom < rect2.bottom;
        }
        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * True only when both rules are empty or whitespace. injectScript uses it to skip building any
     * script.
     */
    public static boolean isEmptyRule(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "add");
        Intrinsics.checkNotNullParameter(str2, "del");
        return StringsKt.isBlank(str) && StringsKt.isBlank(str2);
    }

    public static boolean hasProxyScheme(String s) {
        return StringsKt.startsWith(s, "trojan://", true) || StringsKt.startsWith(s, "ss://", true) || StringsKt.startsWith(s, "vless://", true)
                || StringsKt.startsWith(s, "vmess://", true) || StringsKt.startsWith(s, "hysteria2://", true)
                || StringsKt.startsWith(s, "hy2://", true) || StringsKt.startsWith(s, "anytls://", true);
    }

    public static boolean looksLikeUrl(String s) {
        return StringsKt.startsWith(s, "http://", false) || StringsKt.startsWith(s, "https://", false)
                || Pattern.compile("^[\\w-]+(\\.[\\w-]+)+(/.*)?$").matcher(s).matches();
    }

    /**
     * Gap along the direction of travel between rect and rect2, clamped at zero so overlapping
     * rects count as touching. For left it is rect.left minus rect2.right: rect.left 100 with
     * rect2.right 80 gives 20, and rect2.right 120 gives 0. Any direction other than the four
     * focus values throws.
     */
    public static int distanceInDirection(int direction, Rect rect, Rect rect2) {
        int start;
        int end;
        if (direction == 17) {
            start = rect.left;
            end = rect2.right;
        } else if (direction == 33) {
            start = rect.top;
            end = rect2.bottom;
        } else if (direction == 66) {
            start = rect2.left;
            end = rect.right;
        } else if (direction == 130) {
            start = rect2.top;
            end = rect.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.max(0, start - end);
    }

    /**
     * Distance between the centres of the two rects across the direction of travel: vertical
     * centres for left and right, horizontal centres for up and down. For a left move, rect with
     * top 0 and height 10 (centre 5) against rect2 with top 20 and height 10 (centre 25) gives 20.
     * Halving is integer division, so odd sizes round down.
     */
    public static int axisDistance(int direction, Rect rect, Rect rect2) {
        int abs;
        if (direction == 17 || direction == 66) {
            int i2 = rect.top + (rect.height() / 2);
            int i3 = rect2.top;
            int height = rect2.height() / 2;
            abs = Math.abs(i2 - (i3 + height));
            return abs;
        } else if (direction == 33 || direction == 130) {
            int i4 = rect.left + (rect.width() / 2);
            int i5 = rect2.left;
            int width = rect2.width() / 2;
            abs = Math.abs(i4 - (i5 + width));
            return abs;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    public static String ensureHttps(String s) {
        return !StringsKt.startsWith(s, "http://", false) && !StringsKt.startsWith(s, "https://", false) ? "https://".concat(s) : s;
    }

    /**
     * Finds the first "?key=" or "&key=" and returns its value up to the next & or #, URL-decoded
     * as UTF-8 and trimmed. For example, "x?del=a+b&y=1" with key del gives "a b". An absent key
     * or a decoding error gives an empty string, never null. The key goes into the regex
     * unescaped, and the shown callers pass only add and del.
     */
    public static String extractQueryParam(String text, String key) {
        Matcher matcher = Pattern.compile("[?&]" + key + "=([^&#]*)").matcher(text);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        MatchResult result = null;
        if (matcher.find(0)) {
            result = matcher.toMatchResult();
        }
        if (result == null) {
            return "";
        }
        try {
            String group = result.group(1);
            Intrinsics.checkNotNull(group);
            String value = URLDecoder.decode(group, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(value, "decode(...)");
            return StringsKt.trim(value).toString();
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Tries the body format by format and returns the first non-empty result. The order is a JSON
     * array, a JSON object with a node array under a listed key, a single node object, one link
     * per line, and finally the whole text as Base64. Blank input returns an empty list at once.
     * JSON errors are caught, so malformed JSON falls through to the line and Base64 steps.
     */
    public static List parseNodes(String body) {
        Intrinsics.checkNotNullParameter(body, "body");
        String text = StringsKt.trim(body).toString();
        if (text.length() == 0) {
            return CollectionsKt.emptyList();
        }
        try {
            if (StringsKt.startsWith(text, "[", false)) {
                ArrayList arrayList = parseJsonNodes(new JSONArray(text));
                if (!arrayList.isEmpty()) {
                    return arrayList;
                }
            } else if (StringsKt.startsWith(text, "{", false)) {
                JSONObject obj = new JSONObject(text);
                // Keys are tried in this order. An array that yields no nodes does not end the
                // search: the first key giving at least one node wins, and only when none does is
                // the object read as a single node.
                Iterator it = CollectionsKt.listOf(new String[]{"data", "nodes", "list", "result", "proxies"}).iterator();
                while (it.hasNext()) {
                    Object value = obj.opt((String) it.next());
                    if (value instanceof JSONArray) {
                        ArrayList arrayList2 = parseJsonNodes((JSONArray) value);
                        if (!arrayList2.isEmpty()) {
                            return arrayList2;
                        }
                    }
                }
                ProxyNode node = parseNodeObject(obj);
                if (node != null) {
                    List singletonList = Collections.singletonList(node);
                    Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
                    return singletonList;
                }
            }
        } catch (Exception unused) {
        }
        // This step is also reached when JSON parsing threw or found nothing, so text that starts
        // with a bracket but holds links is still scanned line by line.
        ArrayList arrayList3 = parseUriNodes(text);
        if (!arrayList3.isEmpty()) {
            return arrayList3;
        }
        try {
            // Base64 fallback. All whitespace, including the line breaks of wrapped Base64, is
            // stripped before decoding. The decoded UTF-8 text is read as one link per line or, if
            // that finds none and it starts with "[", as a JSON array of nodes.
            Pattern compile = Pattern.compile("\\s");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            String replaceAll = compile.matcher(text).replaceAll("");
            Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
            byte[] decode = Base64.decode(replaceAll, Base64.DEFAULT);
            Intrinsics.checkNotNullExpressionValue(decode, "decode(...)");
            String decoded = new String(decode, Charsets.UTF_8);
            arrayList3 = parseUriNodes(decoded);
            if (arrayList3.isEmpty() && StringsKt.startsWith(StringsKt.trim(decoded).toString(), "[", false)) {
                return parseJsonNodes(new JSONArray(StringsKt.trim(decoded).toString()));
            }
            return arrayList3;
        } catch (Exception unused2) {
            return arrayList3;
        }
    }

    /**
     * Reads a site list. It first stores any announcement in lastNotice, then tries a JSON array,
     * a JSON object with an array under one of the listed keys, and finally a line-based text
     * format. Unlike parseNodes, the first array found is returned even when it yields no sites. A
     * JSON error falls through to line parsing.
     */
    public static List<Site> parseSites(String body) {
        Intrinsics.checkNotNullParameter(body, "body");
        String text = StringsKt.trim(body).toString();
        if (text.length() == 0) {
            return CollectionsKt.emptyList();
        }
        if (StringsKt.startsWith(text, "{", false)) {
            try {
                JSONObject obj = new JSONObject(text);
                // The first key with non-blank text wins and is stored trimmed. If no key has
                // text, lastNotice is cleared; if the JSON is invalid, lastNotice keeps the
                // previous value.
                Iterator it = CollectionsKt.listOf(new String[]{"notice", "announcement", "gonggao", "notify", "tip"}).iterator();
                while (true) {
                    if (it.hasNext()) {
                        String optString = obj.optString((String) it.next());
                        Intrinsics.checkNotNull(optString);
                        if (!StringsKt.isBlank(optString)) {
                            lastNotice = StringsKt.trim(optString).toString();
                            break;
                        }
                    } else {
                        lastNotice = "";
                        break;
                    }
                }
            } catch (Exception unused) {
            }
        }
        try {
            if (StringsKt.startsWith(text, "[", false)) {
                return parseJsonSites(new JSONArray(text));
            }
            if (StringsKt.startsWith(text, "{", false)) {
                JSONObject obj2 = new JSONObject(text);
                // The first of these keys whose value is a JSONArray ends the search, even when
                // that array produces no sites. An object with none of them goes on to line
                // parsing.
                Iterator it2 = CollectionsKt.listOf(new String[]{"data", "list", "sites", "result", "items"}).iterator();
                while (it2.hasNext()) {
                    Object value = obj2.opt((String) it2.next());
                    if (value instanceof JSONArray) {
                        return parseJsonSites((JSONArray) value);
                    }
                }
            }
        } catch (Exception unused2) {
        }
        // Line format: blank lines and lines starting with "#" are skipped. Each line is first
        // split on commas, tabs and "|". If there are at least two fields and the second looks
        // like a URL, the fields are name, address and an optional description. Otherwise the line
        // is split on whitespace as below. A line that fits neither form is dropped.
        ArrayList arrayList = new ArrayList();
        for (String line : StringsKt.lines(text)) {
            String text2 = StringsKt.trim(line).toString();
            if (text2.length() != 0) {
                if (!StringsKt.startsWith(text2, "#", false)) {
                    Pattern compile = Pattern.compile("\\s+");
                    Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                    List ranges = StringsKt.split(text2, new char[]{',', '\t', '|'}, false, 0);
                    ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranges, 10));
                    Iterator it3 = ranges.iterator();
                    while (it3.hasNext()) {
                        arrayList2.add((String) it3.next());
                    }
                    ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList2, 10));
                    Iterator it4 = arrayList2.iterator();
                    while (it4.hasNext()) {
                        arrayList3.add(StringsKt.trim((String) it4.next()).toString());
                    }
                    if (arrayList3.size() >= 2 && looksLikeUrl((String) arrayList3.get(1))) {
                        String ne = (String) arrayList3.get(0);
                        String nu = ensureHttps((String) arrayList3.get(1));
                        String str;
                        if (2 < arrayList3.size()) {
                            str = (String) arrayList3.get(2);
                        } else {
                            str = "";
                        }
                        arrayList.add(new Site(56, ne, nu, str));
                    } else {
                        Matcher matcher = compile.matcher(text2);
                        List spaceParts;
                        if (matcher.find()) {
                            // split on whitespace into at most three parts
                            ArrayList parts = new ArrayList(3);
                            // Only the first two runs of whitespace split the line and the rest
                            // stays whole. So "A b.c d e" gives "A", "b.c" and "d e", while "A
                            // b.c" gives two parts and an empty description.
                            int start = 0;
                            do {
                                parts.add(text2.subSequence(start, matcher.start()).toString());
                                start = matcher.end();
                            } while (parts.size() != 2 && matcher.find());
                            parts.add(text2.subSequence(start, text2.length()).toString());
                            spaceParts = parts;
                        } else {
                            spaceParts = Collections.singletonList(text2);
                        }
                        // A single word, or a second part that does not look like a URL, adds no
                        // site.
                        if (spaceParts.size() >= 2) {
                            if (looksLikeUrl((String) spaceParts.get(1))) {
                                String ne2 = (String) spaceParts.get(0);
                                String nu2 = ensureHttps((String) spaceParts.get(1));
                                String str2;
                                if (2 < spaceParts.size()) {
                                    str2 = (String) spaceParts.get(2);
                                } else {
                                    str2 = "";
                                }
                                arrayList.add(new Site(56, ne2, nu2, str2));
                            }
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Converts each array element: objects through parseNodeObject, and strings that start with a
     * known link scheme, after trimming, through AppHelper.parseNodeLink. Numbers, nested arrays,
     * JSON nulls and elements whose parse returns null are skipped. The result is deduplicated,
     * keeping the first of each repeated node in array order.
     */
    public static ArrayList parseJsonNodes(JSONArray array) {
        ArrayList arrayList = new ArrayList();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            Object value = array.opt(i);
            if (value != null) {
                if (value instanceof JSONObject) {
                    ProxyNode node = parseNodeObject((JSONObject) value);
                    if (node != null) {
                        arrayList.add(node);
                    }
                } else if (value instanceof String) {
                    String s = (String) value;
                    if (hasProxyScheme(StringsKt.trim(s).toString())) {
                        ProxyNode node2 = AppHelper.parseNodeLink(StringsKt.trim(s).toString());
                        if (node2 != null) {
                            arrayList.add(node2);
                        }
                    }
                }
            }
        }
        return dedupeNodes(arrayList);
    }

    /**
     * Builds sites from an array. An object needs a non-blank name and a non-blank address, each
     * found under its own set of alias keys; otherwise it is skipped. The description defaults to
     * empty. A string element that looks like a URL becomes a site whose name is the string
     * itself. Other elements are ignored, and no deduplication is done.
     */
    public static ArrayList parseJsonSites(JSONArray array) {
        ArrayList arrayList = new ArrayList();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            Object value = array.opt(i);
            if (value != null) {
                if (value instanceof JSONObject) {
                    JSONObject obj = (JSONObject) value;
                    String optFirstNonEmpty = optFirstNonEmpty(obj, "name", "title", "label", "text");
                    if (optFirstNonEmpty != null) {
                        String optFirstNonEmpty2 = optFirstNonEmpty(obj, "url", "link", "href", "site");
                        if (optFirstNonEmpty2 != null) {
                            String optFirstNonEmpty3 = optFirstNonEmpty(obj, "desc", "description", "intro", "summary");
                            if (optFirstNonEmpty3 == null) {
                                optFirstNonEmpty3 = "";
                            }
                            // The open mode comes from a ck, open or mode key, then from a ck
                            // query parameter in the address, then defaults to "a". After
                            // lowercasing only "b" and "c" survive and anything else becomes "a".
                            // So an address ending "?ck=B" yields "b", while mode "x" yields "a".
                            String optFirstNonEmpty4 = optFirstNonEmpty(obj, "ck", "open", "mode");
                            if (optFirstNonEmpty4 == null) {
                                Matcher matcher = Pattern.compile("[?&]ck=([^&#]*)").matcher(optFirstNonEmpty2);
                                Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                                MatchResult result = null;
                                if (matcher.find(0)) {
                                    result = matcher.toMatchResult();
                                }
                                if (result == null) {
                                    optFirstNonEmpty4 = "a";
                                } else {
                                    String group = result.group(1);
                                    Intrinsics.checkNotNull(group);
                                    String w = StringsKt.trim(group).toString();
                                    if (w.length() == 0) {
                                        w = "a";
                                    }
                                    optFirstNonEmpty4 = w;
                                }
                            }
                            Locale locale = Locale.ROOT;
                            String lowerCase = optFirstNonEmpty4.toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                            // The add and del rules come from the object keys first and fall back
                            // to query parameters of the same name in the address.
                            // extractQueryParam returns an empty string when a parameter is
                            // absent, so neither rule ends up null.
                            String optFirstNonEmpty5 = optFirstNonEmpty(obj, "add", "inject", "ins");
                            String str = optFirstNonEmpty5 == null ? extractQueryParam(optFirstNonEmpty2, "add") : optFirstNonEmpty5;
                            String optFirstNonEmpty6 = optFirstNonEmpty(obj, "del", "remove", "regex");
                            if (optFirstNonEmpty6 == null) {
                                optFirstNonEmpty6 = extractQueryParam(optFirstNonEmpty2, "del");
                            }
                            arrayList.add(new Site(optFirstNonEmpty, ensureHttps(optFirstNonEmpty2), optFirstNonEmpty3, !lowerCase.equals("b") && !lowerCase.equals("c") ? "a" : lowerCase, str, optFirstNonEmpty6));
                        }
                    }
                } else if (value instanceof String) {
                    String str2 = (String) value;
                    if (looksLikeUrl(str2)) {
                        arrayList.add(new Site(60, str2, ensureHttps(str2), null));
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Trims each line and keeps the nodes whose links parse, in line order, with repeats removed
     * by dedupeNodes. Text with no recognised scheme gives an empty list.
     */
    public static ArrayList parseUriNodes(String text) {
        ArrayList arrayList = new ArrayList();
        for (String line : StringsKt.lines(text)) {
            String part = StringsKt.trim(line).toString();
            if (hasProxyScheme(part)) {
                ProxyNode node = AppHelper.parseNodeLink(part);
                if (node != null) {
                    arrayList.add(node);
                }
            }
        }
        return dedupeNodes(arrayList);
    }

    /**
     * Reads one node from a JSON object with loosely named keys, trying each alias list in order.
     * A server address is required, and each protocol branch also requires its secret (password or
     * UUID), returning null without it. Port defaults to 443, SNI to empty and allowInsecure to
     * false. The protocol string is mapped by HistoryStore.protocolFromName, and its ordinal picks
     * the branch.
     */
    public static ProxyNode parseNodeObject(JSONObject obj) {
        ProxyProtocol protocol = HistoryStore.protocolFromName(optFirstString(obj, "protocol", "type", "proxy_type", "proxyType"));
        String server = optFirstString(obj, "server", "host", "address", "add", "ip");
        if (server == null) {
            return null;
        }
        Integer optInteger = optInteger(obj, "port", "server_port", "serverPort");
        int port = optInteger != null ? optInteger.intValue() : 443;
        String optFirstString = optFirstString(obj, "name", "remarks", "remark", "title", "tag");
        if (optFirstString == null) {
            // Without a name the node is labelled server:port, so server h with no port key gives
            // "h:443".
            optFirstString = server + ":" + port;
        }
        String optFirstString2 = optFirstString(obj, "sni", "peer", "servername", "server_name", "serverName");
        if (optFirstString2 == null) {
            optFirstString2 = "";
        }
        boolean allowInsecure = optFlag(obj, false, "allowInsecure", "allow_insecure", "skip_cert_verify", "skipCertVerify", "insecure");
        // The id is "n" plus the hex hash of protocol id, server, port and the object's full JSON
        // text. The same object always gets the same id, and a changed field gives a different one
        // except on a hash collision. A hash of -1 gives "nffffffff", because toHexString prints
        // negative values in two's complement.
        String nodeId = "n" + Integer.toHexString((protocol.id + ":" + server + ":" + port + ":" + obj).hashCode());
        switch (protocol.ordinal()) {
            case 0: { // trojan
                String optFirstString3 = optFirstString(obj, "password", "passwd", "pwd");
                if (optFirstString3 == null) return null;
                String optFirstString4 = optFirstString(obj, "network", "transport");
                // Trojan's network becomes "ws" for ws or websocket in any case, and "tcp" for
                // anything else, including a missing value. The path defaults to "/" and the
                // WebSocket host to empty.
                String lowerCase = optFirstString4 != null ? optFirstString4.toLowerCase(Locale.ROOT) : null;
                if (Intrinsics.areEqual(lowerCase, "ws") || Intrinsics.areEqual(lowerCase, "websocket")) {
                    lowerCase = "ws";
                } else {
                    lowerCase = "tcp";
                }
                String path = optFirstString(obj, "path");
                String wsHost = optFirstString(obj, "wsHost", "ws_host");
                return new ProxyNode(nodeId, optFirstString, server, port, optFirstString3, protocol, optFirstString2, allowInsecure, null, null, lowerCase, null, path == null ? "/" : path, wsHost == null ? "" : wsHost, null, 0, null, null, null, null, null, null, null, 0, 0, null, false, 134204160);
            }
            case 1: { // shadowsocks
                String optFirstString5 = optFirstString(obj, "password", "passwd", "pwd");
                if (optFirstString5 == null) return null;
                // Without a method, cipher or encryption key, the Shadowsocks cipher defaults to
                // aes-256-gcm.
                String method = optFirstString(obj, "method", "cipher", "encryption");
                return new ProxyNode(nodeId, optFirstString, server, port, optFirstString5, protocol, null, true, method == null ? "aes-256-gcm" : method, null, null, null, null, null, null, 0, null, null, null, null, null, null, null, 0, 0, null, false, 134217280);
            }
            case 2: { // vless
                String optFirstString11 = optFirstString(obj, "uuid", "id", "user_id", "userId");
                if (optFirstString11 == null) return null;
                String optFirstString12 = optFirstString(obj, "network", "transport");
                // For VLESS the lowercased network value is kept, so values other than ws pass
                // through. Only a missing value becomes "tcp", and "websocket" is renamed to "ws".
                String lowerCase4 = optFirstString12 != null ? optFirstString12.toLowerCase(Locale.ROOT) : null;
                if (lowerCase4 == null) {
                    lowerCase4 = "tcp";
                } else if (lowerCase4.equals("")) {
                    lowerCase4 = "tcp";
                } else if (lowerCase4.equals("websocket")) {
                    lowerCase4 = "ws";
                }
                boolean optFlag2 = optFlag(obj, false, "tls");
                String optFirstString13 = optFirstString(obj, "security");
                // Security comes from a security key, lowercased, when present. Otherwise it is
                // "tls" if the tls flag is set or an SNI was given, and "none" if not.
                String lowerCase5 = optFirstString13 != null ? optFirstString13.toLowerCase(Locale.ROOT) : (optFlag2 || optFirstString2.length() > 0) ? "tls" : "none";
                // WebSocket options may sit in a ws-opts or wsOpts object, but top-level path and
                // wsHost keys take precedence over it. The host is taken from the options' headers
                // Host first, then from a host key inside the options.
                JSONObject optJSONObject2 = obj.optJSONObject("ws-opts");
                if (optJSONObject2 == null) {
                    optJSONObject2 = obj.optJSONObject("wsOpts");
                }
                String optFirstString14 = optFirstString(obj, "path");
                if (optFirstString14 == null) {
                    optFirstString14 = optJSONObject2 != null ? optJSONObject2.optString("path") : null;
                    if (optFirstString14 == null) {
                        optFirstString14 = "/";
                    }
                }
                String optFirstString15 = optFirstString(obj, "wsHost", "ws_host");
                if (optFirstString15 == null) {
                    JSONObject headers = optJSONObject2 != null ? optJSONObject2.optJSONObject("headers") : null;
                    optFirstString15 = headers != null ? headers.optString("Host") : null;
                    if (optFirstString15 == null) {
                        String host = optJSONObject2 != null ? optJSONObject2.optString("host") : null;
                        optFirstString15 = host == null ? "" : host;
                    }
                }
                // When absent, flow defaults to empty, packet encoding to xudp, short id to empty
                // and fingerprint to chrome.
                String flow = optFirstString(obj, "flow");
                String packetEncoding = optFirstString(obj, "packet_encoding", "packetEncoding", "packet-encoding");
                String publicKey = optFirstString(obj, "realityPublicKey", "pbk", "public_key", "publicKey");
                if (publicKey == null) {
                    publicKey = "";
                }
                String shortId = optFirstString(obj, "realityShortId", "sid", "short_id", "shortId");
                String fingerprint = optFirstString(obj, "fingerprint", "fp");
                // tls with a reality public key means reality
                String security = lowerCase5.equals("tls") && publicKey.length() > 0 ? "reality" : lowerCase5;
                return new ProxyNode(nodeId, optFirstString, server, port, null, protocol, optFirstString2, allowInsecure, null, optFirstString11, lowerCase4, security, optFirstString14, optFirstString15, flow == null ? "" : flow, 0, null, publicKey, shortId == null ? "" : shortId, fingerprint == null ? "chrome" : fingerprint, packetEncoding == null ? "xudp" : packetEncoding, null, null, 0, 0, null, false, 132219152);
            }
            case 3: { // vmess
                String optFirstString6 = optFirstString(obj, "uuid", "id", "user_id", "userId");
                if (optFirstString6 == null) return null;
                String optFirstString7 = optFirstString(obj, "network", "transport");
                String lowerCase2 = optFirstString7 != null ? optFirstString7.toLowerCase(Locale.ROOT) : null;
                // The VMess network is normalised as for trojan: "ws" for ws or websocket, "tcp"
                // otherwise. Security follows the VLESS rule without the reality upgrade.
                if (Intrinsics.areEqual(lowerCase2, "ws") || Intrinsics.areEqual(lowerCase2, "websocket")) {
                    lowerCase2 = "ws";
                } else {
                    lowerCase2 = "tcp";
                }
                boolean optFlag = optFlag(obj, false, "tls");
                String optFirstString8 = optFirstString(obj, "security");
                String lowerCase3 = optFirstString8 != null ? optFirstString8.toLowerCase(Locale.ROOT) : (optFlag || optFirstString2.length() > 0) ? "tls" : "none";
                JSONObject optJSONObject = obj.optJSONObject("ws-opts");
                if (optJSONObject == null) {
                    optJSONObject = obj.optJSONObject("wsOpts");
                }
                String optFirstString9 = optFirstString(obj, "path");
                if (optFirstString9 == null) {
                    optFirstString9 = optJSONObject != null ? optJSONObject.optString("path") : null;
                    if (optFirstString9 == null) {
                        optFirstString9 = "/";
                    }
                }
                String optFirstString10 = optFirstString(obj, "wsHost", "ws_host");
                if (optFirstString10 == null) {
                    JSONObject headers = optJSONObject != null ? optJSONObject.optJSONObject("headers") : null;
                    optFirstString10 = headers != null ? headers.optString("Host") : null;
                    if (optFirstString10 == null) {
                        String host = optJSONObject != null ? optJSONObject.optString("host") : null;
                        optFirstString10 = host == null ? "" : host;
                    }
                }
                // Alter id accepts an integer or a numeric string and defaults to 0. The cipher
                // defaults to "auto".
                Integer optInteger2 = optInteger(obj, "alterId", "alter_id", "aid");
                String cipher = optFirstString(obj, "cipher", "scy");
                return new ProxyNode(nodeId, optFirstString, server, port, null, protocol, optFirstString2, allowInsecure, null, optFirstString6, lowerCase2, lowerCase3, optFirstString9, optFirstString10, null, optInteger2 != null ? optInteger2.intValue() : 0, cipher == null ? "auto" : cipher, null, null, null, null, null, null, 0, 0, null, false, 134103312);
            }
            case 4:
            case 5: { // hysteria2 and anytls
                // Hysteria2 and AnyTLS share this branch. Their password may also come from an
                // auth or auth_str key.
                String optFirstString16 = optFirstString(obj, "password", "passwd", "pwd", "auth", "auth_str");
                if (optFirstString16 == null) return null;
                JSONObject optJSONObject3 = obj.optJSONObject("obfs");
                String optFirstString17 = optJSONObject3 != null ? optFirstString(optJSONObject3, "type", "mode") : null;
                if (optFirstString17 == null) {
                    optFirstString17 = optFirstString(obj, "obfs", "obfs_type", "obfsType");
                }
                String lowerCase6 = optFirstString17 != null ? optFirstString17.toLowerCase(Locale.ROOT) : null;
                String optFirstString18 = optJSONObject3 != null ? optFirstString(optJSONObject3, "password", "obfs-password") : null;
                if (optFirstString18 == null) {
                    optFirstString18 = optFirstString(obj, "obfs-password", "obfs_password", "obfsPassword", "obfsParam", "obfs-param");
                    if (optFirstString18 == null) {
                        optFirstString18 = "";
                    }
                }
                String str7 = Intrinsics.areEqual(lowerCase6, "salamander") && optFirstString18.length() > 0 ? "salamander" : "";
                // Upload and download bandwidth default to 0 when absent or not an integer. ALPN
                // is kept as the raw string, which buildSingBoxConfig later splits on commas.
                Integer optInteger3 = optInteger(obj, "up_mbps", "upMbps", "up");
                int intValue = optInteger3 != null ? optInteger3.intValue() : 0;
                Integer optInteger4 = optInteger(obj, "down_mbps", "downMbps", "down");
                String alpn = optFirstString(obj, "alpn");
                return new ProxyNode(nodeId, optFirstString, server, port, optFirstString16, protocol, optFirstString2, allowInsecure, null, null, null, null, null, null, null, 0, null, null, null, null, null, str7, optFirstString18, intValue, optInteger4 != null ? optInteger4.intValue() : 0, alpn == null ? "" : alpn, false, 69205760);
            }
            default:
                // Only protocol ordinals outside the six handled cases reach this throw.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns the trimmed value of the first key whose string form is not blank, or null if none
     * has one. A number is taken in its string form, so 5 gives "5".
     */
    public static String optFirstNonEmpty(JSONObject jSONObject, String... strArr) {
        for (String str : strArr) {
            String optString = jSONObject.optString(str);
            Intrinsics.checkNotNull(optString);
            if (!StringsKt.isBlank(optString)) {
                return StringsKt.trim(optString).toString();
            }
        }
        return null;
    }

    /**
     * Like optFirstNonEmpty, but also skips the exact text "null", so a key holding JSON null
     * moves on to the next alias instead of returning the word. The test runs before trimming, so
     * " null " is accepted and comes back as "null".
     */
    public static String optFirstString(JSONObject jSONObject, String... strArr) {
        for (String str : strArr) {
            String optString = jSONObject.optString(str);
            Intrinsics.checkNotNull(optString);
            if (!StringsKt.isBlank(optString) && !optString.equals("null")) {
                return StringsKt.trim(optString).toString();
            }
        }
        return null;
    }

    /**
     * Returns the first present key whose value is an Integer or a string that parses as an int.
     * Present keys holding other values, such as a fractional number or "80a", are passed over and
     * the next alias is tried. Null when none qualifies, so each caller applies its own default,
     * such as port 443.
     */
    public static Integer optInteger(JSONObject jSONObject, String... strArr) {
        for (String str : strArr) {
            if (jSONObject.has(str)) {
                Object value = jSONObject.opt(str);
                if (value instanceof Integer) {
                    return (Integer) value;
                }
                String s = value instanceof String ? (String) value : null;
                if (s != null) {
                    Number number = StringsKt.toIntOrNull(s);
                    if (number != null) {
                        return number.intValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the first present key as a boolean: a Boolean as is, an Integer as true unless 0, and
     * a string as true only for "1", or for "true" or "yes" in any case. Any other string returns
     * false at once, without trying later aliases. Other value types move on to the next alias.
     * defaultValue applies only when no alias is handled.
     */
    public static boolean optFlag(JSONObject jSONObject, boolean defaultValue, String... strArr) {
        for (String str : strArr) {
            if (jSONObject.has(str)) {
                Object value = jSONObject.opt(str);
                if (value instanceof Boolean) {
                    return ((Boolean) value).booleanValue();
                }
                if (value instanceof Integer) {
                    return !Intrinsics.areEqual(value, 0);
                }
                if (value instanceof String) {
                    if (!Intrinsics.areEqual(value, "1")) {
                        String str2 = (String) value;
                        if (!StringsKt.equals(str2, "true", true) && !StringsKt.equals(str2, "yes", true)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Fetches the node list from AppHelper.getNodeApi, or from the built-in address when that is
     * empty, with the device UUID added. The parsed nodes are cached as a JSON array under
     * "nodes_cache" and their count is returned. An empty parse throws an Exception, missing
     * preferences throw the uninitialised-property error, and every failure is rethrown unchecked
     * through sneakyThrow.
     */
    public static int refreshNodes() {
        try {
            String api = AppHelper.getNodeApi();
            if (api.length() == 0) {
                api = "https://api.example/node.php";
            }
            List nodes = parseNodes(AppHelper.httpGet(withDeviceUuid(api), 20000));
            if (!nodes.isEmpty()) {
                JSONArray array = new JSONArray();
                Iterator it = nodes.iterator();
                while (it.hasNext()) {
                    array.put(((ProxyNode) it.next()).toJson());
                }
                SharedPreferences sharedPreferences = AppHelper.prefs;
                if (sharedPreferences != null) {
                    // Only the parsed nodes are cached, each re-serialised by toJson, so the cache
                    // holds a JSON array rather than the raw response.
                    sharedPreferences.edit().putString("nodes_cache", array.toString()).apply();
                    return nodes.size();
                }
                Intrinsics.throwUninitializedPropertyAccessException("sp");
                throw null;
            }
            throw new Exception("未解析到可用节点");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Always fetches the built-in node address first. With no custom address in node_api, that
     * response alone is parsed and cached, and a failed fetch is rethrown. With a custom address,
     * a failed built-in fetch is ignored and its response is not used. A SiteSubmitTask for the
     * custom address then runs on a new thread, and the count comes from refreshNodes.
     */
    public static int refreshNodesFromApi() {
        try {
            SharedPreferences sharedPreferences = AppHelper.prefs;
            if (sharedPreferences != null) {
                String api = sharedPreferences.getString("node_api", "");
                if (api == null) {
                    api = "";
                }
                String defApi = "https://api.example/node.php";
                // A stored address equal to the built-in one is treated as unset, so it follows
                // the default-only path.
                if (api.equals(defApi)) {
                    api = "";
                }
                try {
                    defApi = AppHelper.httpGet(withDeviceUuid(defApi), 20000);
                } catch (Exception e) {
                    if (api.length() == 0) {
                        throw e;
                    }
                    defApi = "";
                }
                if (api.length() == 0) {
                    List nodes = parseNodes(defApi);
                    if (!nodes.isEmpty()) {
                        JSONArray array = new JSONArray();
                        Iterator it = nodes.iterator();
                        while (it.hasNext()) {
                            array.put(((ProxyNode) it.next()).toJson());
                        }
                        SharedPreferences sharedPreferences2 = AppHelper.prefs;
                        if (sharedPreferences2 != null) {
                            sharedPreferences2.edit().putString("nodes_cache", array.toString()).apply();
                            return nodes.size();
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("sp");
                        throw null;
                    }
                    throw new Exception("未解析到可用节点");
                }
                if (!StringsKt.isBlank(api)) {
                    // The thread is started and not joined, so it runs alongside refreshNodes. A
                    // custom address made only of whitespace starts no thread.
                    startNamedThread(null, new SiteSubmitTask(api, 1), 31);
                }
                return refreshNodes();
            }
            Intrinsics.throwUninitializedPropertyAccessException("sp");
            throw null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Creates an unstarted non-daemon thread for the block through Kotlin's thread helper;
     * priority -1 leaves the priority as is. The thread is named if a name remains, then started.
     * Bit 8 of defaultsMask discards the given name. The call in refreshNodesFromApi passes 31,
     * which has that bit set, so its thread keeps the default name.
     */
    public static void startNamedThread(String name, Function0 block, int defaultsMask) {
        if ((defaultsMask & 8) != 0) {
            name = null;
        }
        Thread thread = ThreadsKt.thread(false, false, null, null, -1, block);
        if (name != null) {
            thread.setName(name);
        }
        thread.start();
    }

    /**
     * Adds the stored device_uuid, or an empty string when unset, as the uuid parameter through
     * AppHelper.buildUrlWithParams. Uninitialised preferences throw the uninitialised-property
     * exception.
     */
    public static String withDeviceUuid(String baseUrl) {
        SharedPreferences sharedPreferences = AppHelper.prefs;
        if (sharedPreferences != null) {
            String deviceUuid = sharedPreferences.getString("device_uuid", "");
            if (deviceUuid == null) {
                deviceUuid = "";
            }
            return AppHelper.buildUrlWithParams(baseUrl, new Pair("uuid", deviceUuid));
        }
        Intrinsics.throwUninitializedPropertyAccessException("sp");
        throw null;
    }

    /**
     * Loads the site list from the site_api preference, which has a built-in default, with the
     * uuid parameter added. A non-empty result caches the raw response text, not the parsed list,
     * under "sites_cache", so the cache holds the format parseSites reads. Parsing also updates
     * lastNotice. An empty list throws, and every failure is rethrown unchecked.
     */
    public static List fetchSites() {
        try {
            SharedPreferences sharedPreferences = AppHelper.prefs;
            if (sharedPreferences != null) {
                String api = sharedPreferences.getString("site_api", "https://api.example/site.php");
                if (api == null) {
                    api = "https://api.example/site.php";
                }
                SharedPreferences sharedPreferences2 = AppHelper.prefs;
                if (sharedPreferences2 != null) {
                    String deviceUuid = sharedPreferences2.getString("device_uuid", "");
                    if (deviceUuid == null) {
                        deviceUuid = "";
                    }
                    String text = AppHelper.httpGet(AppHelper.buildUrlWithParams(api, new Pair("uuid", deviceUuid)), 15000);
                    List sites = parseSites(text);
                    if (!sites.isEmpty()) {
                        SharedPreferences sharedPreferences3 = AppHelper.prefs;
                        if (sharedPreferences3 != null) {
                            sharedPreferences3.edit().putString("sites_cache", text).apply();
                            return sites;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("sp");
                        throw null;
                    }
                    throw new Exception("站点列表为空");
                }
                Intrinsics.throwUninitializedPropertyAccessException("sp");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("sp");
            throw null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public abstract Object onActivityResultValue(int requestCode, Intent intent);

    /**
     * The default ignores both arguments and returns null; only the context is checked for null.
     */
    public SynchronousResult createFontHandle(Context context, Object obj) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }

    public abstract boolean canCaptureView(View view, int pointerId);

    public abstract Intent buildIntent(Context context, Object params);

    public abstract InputFilter[] applyInputFilters(InputFilter[] inputFilters);

    /**
     * Decides whether candidate rect2 beats rect3 for a move from rect, using the beam, which is
     * rect's band extended in the direction. rect2 can win only if it overlaps the beam and rect3
     * does not. It then wins at once when rect3 is not wholly beyond rect's leading edge, and
     * always for left and right moves. For up and down, it wins only if its gap is below how far
     * rect3's far edge lies past rect (at least 1).
     */
    public static boolean isBetterFocusCandidate(int direction, Rect rect, Rect rect2, Rect rect3) {
        int edge;
        int otherEdge;
        boolean isOverlapInDirection = isOverlapInDirection(direction, rect, rect2);
        if (isOverlapInDirection(direction, rect, rect3)) {
            return false;
        }
        if (!isOverlapInDirection) {
            return false;
        }
        if (direction != 17) {
            if (direction == 33) {
                if (rect.top < rect3.bottom) {
                    return true;
                }
            } else if (direction == 66) {
                if (rect.right > rect3.left) {
                    return true;
                }
            } else if (direction != 130) {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            } else if (rect.bottom > rect3.top) {
                return true;
            }
        } else if (rect.left < rect3.right) {
            return true;
        }
        // Left and right moves end here with rect2 winning, so the distance comparison below is
        // reached only for up and down.
        if (direction == 17 || direction == 66) {
            return true;
        }
        int distanceInDirection = distanceInDirection(direction, rect, rect2);
        if (direction != 17) {
            if (direction != 33) {
                if (direction == 66) {
                    edge = rect3.right;
                    otherEdge = rect.right;
                } else if (direction == 130) {
                    edge = rect3.bottom;
                    otherEdge = rect.bottom;
                } else {
                    throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                }
            } else {
                edge = rect.top;
                otherEdge = rect3.top;
            }
        } else {
            edge = rect.left;
            otherEdge = rect3.left;
        }
        // For an upward move with rect.top 100, rect2.bottom 90 and rect3.top 50, the gap of 10 is
        // below 50, so rect2 wins. With rect2.bottom at 40 the gap of 60 loses.
        if (distanceInDirection < Math.max(1, edge - otherEdge)) {
            return true;
        }
        return false;
    }

    /**
     * For left and right moves this tests that the vertical extents overlap, and for up and down
     * the horizontal extents. Touching edges count as overlap. Any other direction throws
     * IllegalArgumentException.
     */
    public static boolean isOverlapInDirection(int direction, Rect rect, Rect rect2) {
        boolean overlaps = false;
        if (!(direction == 17 || direction == 66)) {
            if (!(direction == 33 || direction == 130)) {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            } else if (rect2.right >= rect.left && rect2.left <= rect.right) {
                overlaps = true;
            }
        } else if (rect2.bottom >= rect.top && rect2.top <= rect.bottom) {
            overlaps = true;
        }
        return overlaps;
    }

    public abstract void onFailure(Throwable th);

    /**
     * These three defaults return 0 for any view and ignore index changes. Only subclasses that
     * override them report counts.
     */
    public int getDefaultCount() {
        return 0;
    }

    public int getViewCount(View view) {
        return 0;
    }

    public void onViewIndexChanged(View view, int i) {
    }

    public abstract int getClampedLeft(View view, int i);

    public abstract int getClampedTop(View view, int i);

    public abstract boolean isReady();

    public abstract void onPositionChanged(int i);

    public abstract void onSelected(PlainWebTab plainWebTab);

    public abstract void onViewMoved(View view, int i, int i2);

    public abstract void onViewReleased(View view, float f, float f2);

    public abstract void setLoadingState(boolean z);

    public abstract void setVisibleState(boolean z);

    public abstract TransformationMethod wrapTransformation(TransformationMethod transformationMethod);

    /**
     * Validates fromIndex and toIndex against size, with toIndex allowed to equal size.
     * Out-of-bounds ends are checked first and throw IndexOutOfBoundsException; a reversed range
     * then throws IllegalArgumentException. An empty range is allowed, so (2, 5, 5) passes while
     * (3, 2, 5) throws IllegalArgumentException.
     */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        } else if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * Stores the owner as a view tag under a fixed resource-id key, so code that reads that key
     * from this view gets it back. setStateOwner uses a separate key, so the two owners do not
     * overwrite each other.
     */
    public static final void setBackPressedOwner(View view, OnBackPressedDispatcherOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(owner, "onBackPressedDispatcherOwner");
        view.setTag(2131231222, owner);
    }

    public static final void setStateOwner(View view, SavedStateRegistryOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(2131231223, owner);
    }

    /**
     * Looks for content providers that answer the emoji font action and takes the first one
     * belonging to a system app. Signatures are read through the API 28 helper on Android P and
     * later and through the older helper below that. All signing certificates go into one list of
     * the request. Returns null when no system provider exists, or when the package lookup throws
     * NameNotFoundException, which is logged.
     */
    public static FontRequestEmojiCompatConfig createEmojiFontProvider(Context context) {
        DefaultEmojiCompatConfigHelper configHelper;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            configHelper = new DefaultEmojiCompatConfigHelper_API28();
        } else {
            configHelper = new DefaultEmojiCompatConfigHelper();
        }
        FontRequestEmojiCompatConfig config = null;
        PackageManager packageManager = context.getPackageManager();
        AppHelper.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        FontRequest emojiFontRequest = null;
        ProviderInfo providerInfo = null;
        for (ResolveInfo resolveInfo : packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            ProviderInfo providerInfo2 = resolveInfo.providerInfo;
            if (providerInfo2 != null) {
                ApplicationInfo applicationInfo = providerInfo2.applicationInfo;
                // Both sides of the comparison equal FLAG_SYSTEM only when that bit is set in the
                // app's flags, so providers from user-installed apps are passed over.
                if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    providerInfo = providerInfo2;
                    break;
                }
            }
        }
        if (providerInfo != null) {
            try {
                Signature[] signatures = configHelper.getSigningSignatures(packageManager, providerInfo.packageName);
                ArrayList certificates = new ArrayList();
                for (Signature signature : signatures) {
                    certificates.add(signature.toByteArray());
                }
                emojiFontRequest = new FontRequest(providerInfo.authority, providerInfo.packageName, "emojicompat-emoji-font", Collections.singletonList(certificates));
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
            }
        }
        if (emojiFontRequest != null) {
            config = new FontRequestEmojiCompatConfig(context, emojiFontRequest);
        }
        return config;
    }

    /**
     * Writes the string in the given charset. Under 16384 chars it is encoded in one call. Longer
     * strings are encoded in chunks of 8192 chars, so only one chunk's bytes are held at a time.
     * Malformed or unmappable input is replaced instead of failing. The byte buffer is the
     * encoder's worst case per char times 8192; for UTF-8, whose encoder reports 3.0, that is
     * 24576 bytes.
     */
    public static final void writeLargeString(FileOutputStream fileOutputStream, String str, Charset charset) throws IOException {
        if (str.length() < 16384) {
            byte[] bytes = str.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            fileOutputStream.write(bytes);
            return;
        }
        CharsetEncoder reset = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer allocate = CharBuffer.allocate(8192);
        Intrinsics.checkNotNull(reset);
        ByteBuffer allocate2 = ByteBuffer.allocate(((int) Math.ceil(reset.maxBytesPerChar())) * 8192);
        Intrinsics.checkNotNullExpressionValue(allocate2, "allocate(...)");
        int length = str.length();
        // number of chars carried over from the previous chunk
        int carry = 0;
        int index = 0;
        while (index < length) {
            // A carried char occupies slot 0, so the chunk shrinks by the carry and the buffer
            // never holds more than 8192 chars. A 20000-char string with no carries is read as
            // 8192, 8192 and 3616 chars. endOfInput is passed as true only for the chunk that
            // reaches the end of the string.
            int min = Math.min(8192 - carry, length - index);
            int end = index + min;
            char[] array = allocate.array();
            Intrinsics.checkNotNullExpressionValue(array, "array(...)");
            str.getChars(index, end, array, carry);
            allocate.limit(carry + min);
            if (reset.encode(allocate, allocate2, end == str.length()).isUnderflow()) {
                fileOutputStream.write(allocate2.array(), 0, allocate2.position());
                // If the encoder left a char unconsumed, such as a high surrogate whose low half
                // starts the next chunk, that char is copied to slot 0 and encoded with the next
                // chunk. Only one leftover char is kept. Any encode result other than underflow
                // throws IllegalStateException.
                if (allocate.position() != allocate.limit()) {
                    allocate.put(0, allocate.get());
                    carry = 1;
                } else {
                    carry = 0;
                }
                allocate.clear();
                allocate2.clear();
                index = end;
            } else {
                throw new IllegalStateException("Check failed.");
            }
        }
    }

    /**
     * Keeps the first node for each key made of protocol id, host:port, password, UUID and method,
     * in input order, and returns a new list. A null field appears as the text null in the key.
     * Two nodes that differ only in name, SNI or transport count as duplicates.
     */
    public static ArrayList dedupeNodes(ArrayList arrayList) {
        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            ProxyNode n = (ProxyNode) next;
            String key = n.protocol.id + "|" + n.host + ":" + n.port + "|" + n.password + "|" + n.uuid + "|" + n.method;
            if (hashSet.add(key)) {
                arrayList2.add(next);
            }
        }
        return arrayList2;
    }

    /**
     * Finds the emoji metadata in a memory-mapped font. A duplicate buffer is used, so the
     * caller's position and byte order stay untouched. It reads the OpenType table directory
     * big-endian, locates the meta table, finds the emoji data map inside it and wraps that map as
     * a MetadataList. More than 100 tables, no meta table or no emoji entry throws IOException,
     * rethrown unchecked.
     */
    public static MetadataList readMetadata(MappedByteBuffer buffer) {
        try {
            ByteBuffer duplicate = buffer.duplicate();
            duplicate.order(ByteOrder.BIG_ENDIAN);
            // Skips the 4-byte version. The table count is an unsigned 16-bit value, and the 6
            // bytes of search fields after it are skipped.
            duplicate.position(duplicate.position() + 4);
            int tableCount = duplicate.getShort() & 0xffff;
            if (tableCount > 100) {
                throw new IOException("Cannot read metadata.");
            }
            duplicate.position(duplicate.position() + 6);
            long metaOffset = -1L;
            for (int i = 0; i < tableCount; i++) {
                // Each table record is 16 bytes: tag, a skipped checksum, an unsigned offset read
                // into a long, and a skipped length.
                int tag = duplicate.getInt();
                duplicate.position(duplicate.position() + 4);
                long offset = duplicate.getInt() & 0xffffffffL;
                duplicate.position(duplicate.position() + 4);
                // 'meta' table
                if (1835365473 == tag) {
                    metaOffset = offset;
                    break;
                }
            }
            // metaOffset stays -1 when no record carries the meta tag, which leads straight to the
            // IOException.
            if (metaOffset != -1L) {
                // This amounts to jumping to metaOffset, the table's offset from the start of the
                // font. The 12 bytes skipped next are the meta header fields before the data-map
                // count.
                duplicate.position(duplicate.position() + (int) (metaOffset - duplicate.position()));
                duplicate.position(duplicate.position() + 12);
                long entryCount = duplicate.getInt() & 0xffffffffL;
                // Each data map is 12 bytes: tag, offset from the start of the meta table, and a
                // length that is read and dropped.
                for (int i = 0; i < entryCount; i++) {
                    int tag = duplicate.getInt();
                    long offset = duplicate.getInt() & 0xffffffffL;
                    duplicate.getInt();
                    // 'Emji' or 'emji' entry
                    if (1164798569 == tag || 1701669481 == tag) {
                        duplicate.position((int) (offset + metaOffset));
                        MetadataList metadata = new MetadataList();
                        // The metadata is a little-endian FlatBuffer. Its first int is the offset
                        // from that position to the root table, which __init receives along with
                        // the buffer.
                        duplicate.order(ByteOrder.LITTLE_ENDIAN);
                        int root = duplicate.position() + duplicate.getInt(duplicate.position());
                        metadata.__init(root, duplicate);
                        return metadata;
                    }
                }
            }
            throw new IOException("Cannot read metadata.");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Reads the whole file as UTF-8 using an 8192-char buffer until read returns -1; an empty file
     * gives an empty string. The reader is closed on both paths. On failure closeWithSuppressed
     * attaches any close error to the original throwable, which is then rethrown. On success a
     * close error propagates.
     */
    public static String readFileText(File file) throws IOException, IllegalAccessException, InvocationTargetException {
        Charset charset = Charsets.UTF_8;
        Reader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
        String text;
        try {
            StringWriter stringWriter = new StringWriter();
            char[] cArr = new char[8192];
            while (true) {
                int read = inputStreamReader.read(cArr);
                if (read < 0) {
                    break;
                }
                stringWriter.write(cArr, 0, read);
            }
            text = stringWriter.toString();
            Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        } catch (Throwable th) {
            closeWithSuppressed(inputStreamReader, th);
            throw th;
        }
        closeWithSuppressed(inputStreamReader, null);
        return text;
    }

    /**
     * Calls the platform's EmojiConsistency.getEmojiConsistencySet by reflection, so on releases
     * without that class the lookup throws and an empty set is returned. The set is returned only
     * if every element is an int array. A null result, any other element type or any throwable
     * gives an empty set.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Object invoke = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", null).invoke(null, null);
            if (invoke == null) {
                return Collections.emptySet();
            }
            Set set = (Set) invoke;
            Iterator it = set.iterator();
            do {
                if (!it.hasNext()) {
                    return set;
                }
            } while (it.next() instanceof int[]);
            Set emptySet = Collections.emptySet();
            Intrinsics.checkNotNullExpressionValue(emptySet, "emptySet(...)");
            return emptySet;
        } catch (Throwable th) {
            Set emptySet2 = Collections.emptySet();
            Intrinsics.checkNotNullExpressionValue(emptySet2, "emptySet(...)");
            return emptySet2;
        }
    }

    /**
     * If obj is a Failure, its stored exception is thrown unchecked and unwrapped. Any other
     * value, including null, returns normally; the catch only routes the throwable through
     * sneakyThrow.
     */
    public static final void throwCause(Object obj) {
        try {
            if (obj instanceof Failure) {
                throw ((Failure) obj).exception;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Closes the closeable unless it is null. With no pending throwable, a close failure
     * propagates. With one, a close failure is added to it as suppressed, unless it is the same
     * object, because a throwable cannot suppress itself. Nothing is thrown in that case, so the
     * caller rethrows the original.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable th) throws IOException, IllegalAccessException, InvocationTargetException {
        if (closeable == null) {
            return;
        }
        if (th == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable th2) {
            if (th != th2) {
                th.addSuppressed(th2);
            }
        }
    }

    /**
     * Looks up attribute i in the platform Animation_Activity style and returns the resource it
     * points to, or -1 when the style does not set it. The TypedArray is recycled right after the
     * read, as TypedArray requires.
     */
    public static int resolveAttrResourceId(Context context, int i) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{i});
        int resourceId = obtainStyledAttributes.getResourceId(0, -1);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    /**
     * Visible extent for a scrollbar, measured between the first visible view and the last visible
     * view2. All three scroll helpers return 0 when there are no children or items, or either view
     * is null. Without smoothing the extent is in items: positions 3 and 7 give 5. With smoothing
     * it is the pixel span from view's start to view2's end, capped at the total space.
     */
    public static int computeScrollExtent(State state, OrientationHelper helper, View view, View view2, LayoutManager layoutManager, boolean smooth) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        if (!smooth) {
            return Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1;
        }
        int extent = helper.getDecoratedEnd(view2) - helper.getDecoratedStart(view);
        return Math.min(helper.getTotalSpace(), extent);
    }

    /**
     * Total scroll range. Without smoothing it is the item count. With smoothing it is the average
     * pixel size of the visible items times the item count: a 500 px span over positions 3 to 7
     * gives 100 per item, so 40 items give 4000.
     */
    public static int estimateScrollRange(State state, OrientationHelper helper, View view, View view2, LayoutManager layoutManager, boolean smooth) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        if (!smooth) {
            return state.getItemCount();
        }
        float childSize = (float) (helper.getDecoratedEnd(view2) - helper.getDecoratedStart(view)) / (Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1);
        return (int) (childSize * state.getItemCount());
    }

    /**
     * Current scroll offset for a scrollbar. The items before the visible range are counted from
     * the lowest visible position or, when reversed, as the items after the highest one: 40 items
     * with a highest position of 7 give 32. Without smoothing that count is the result. With
     * smoothing it is the count times the average item size, plus how far view starts above the
     * padded start: 3 × 100 + 30 gives 330.
     */
    public static int scrollOffsetBetween(State state, OrientationHelper helper, View view, View view2, LayoutManager layoutManager, boolean smooth, boolean reverse) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        int minPosition = Math.min(layoutManager.getPosition(view), layoutManager.getPosition(view2));
        int maxPosition = Math.max(layoutManager.getPosition(view), layoutManager.getPosition(view2));
        int itemsBefore;
        if (reverse) {
            itemsBefore = Math.max(0, state.getItemCount() - maxPosition - 1);
        } else {
            itemsBefore = Math.max(0, minPosition);
        }
        if (!smooth) {
            return itemsBefore;
        }
        float childSize = (float) Math.abs(helper.getDecoratedEnd(view2) - helper.getDecoratedStart(view)) / (Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1);
        return Math.round(itemsBefore * childSize + (helper.getStartAfterPadding() - helper.getDecoratedStart(view)));
    }

    /**
     * Delegates loading of drawable resource i to the process-wide AppCompatDrawableManager
     * returned by get().
     */
    public static Drawable getIconDrawable(Context context, int i) {
        return AppCompatDrawableManager.get().getDrawable(context, i);
    }

    /**
     * Returns the Java class behind a KClass, mapping a primitive class to its wrapper, for
     * example int to Integer and void to Void. Non-primitive classes are returned unchanged. The
     * cast requires the KClass to be a ClassBasedDeclarationContainer.
     */
    public static final Class toBoxedClass(KClass kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Class javaClass = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        switch (javaClass.getName()) {
            case "double":
                javaClass = Double.class;
                break;
            case "int":
                javaClass = Integer.class;
                break;
            case "byte":
                javaClass = Byte.class;
                break;
            case "char":
                javaClass = Character.class;
                break;
            case "long":
                javaClass = Long.class;
                break;
            case "void":
                javaClass = Void.class;
                break;
            case "boolean":
                javaClass = Boolean.class;
                break;
            case "float":
                javaClass = Float.class;
                break;
            case "short":
                javaClass = Short.class;
                break;
            default:
                break;
        }
        return javaClass;
    }

    /**
     * Returns null when enabled is false, so callers add a tls block only for secured nodes. The
     * server name is the SNI or, if that is empty, the host. uTLS is always on, with the node's
     * fingerprint or chrome. A reality block is added only when security is reality and a public
     * key is set, and includes the short id only when non-empty.
     */
    public static JSONObject buildTlsObject(ProxyNode node, boolean enabled) throws JSONException {
        String serverName;
        if (!enabled) {
            return null;
        }
        JSONObject tls = new JSONObject();
        tls.put("enabled", true);
        if (node.sni.length() == 0) {
            serverName = node.host;
        } else {
            serverName = node.sni;
        }
        tls.put("server_name", serverName);
        tls.put("insecure", node.allowInsecure);
        JSONObject utls = new JSONObject();
        utls.put("enabled", true);
        utls.put("fingerprint", node.fingerprint.length() == 0 ? "chrome" : node.fingerprint);
        tls.put("utls", utls);
        if (Intrinsics.areEqual(node.security, "reality") && node.realityPublicKey.length() > 0) {
            JSONObject reality = new JSONObject();
            reality.put("enabled", true);
            reality.put("public_key", node.realityPublicKey);
            if (node.realityShortId.length() > 0) {
                reality.put("short_id", node.realityShortId);
            }
            tls.put("reality", reality);
        }
        return tls;
    }

    /**
     * Returns a WebSocket transport only when network is ws, otherwise null. The path defaults to
     * "/". The Host header falls back from the WebSocket host to the SNI and then to the server
     * host.
     */
    public static JSONObject buildTransportObject(ProxyNode node) throws JSONException {
        if (!Intrinsics.areEqual(node.network, "ws")) {
            return null;
        }
        JSONObject transport = new JSONObject();
        transport.put("type", "ws");
        transport.put("path", node.path.length() == 0 ? "/" : node.path);
        String host = node.wsHost;
        if (host.length() == 0) {
            host = node.sni;
            if (host.length() == 0) {
                host = node.host;
            }
        }
        JSONObject headers = new JSONObject();
        headers.put("Host", host);
        transport.put("headers", headers);
        return transport;
    }

    /**
     * Builds the complete JSON configuration text for one node: logging, DNS, a TUN inbound
     * limited by include_package to ownPackage, and outbounds for the node plus direct and dns.
     * Routing sends DNS traffic to dns-out and everything else to proxy. The parts are linked by
     * tag names, so renaming a tag means updating each use. AnyTLS nodes throw
     * IllegalArgumentException.
     */
    public static String buildSingBoxConfig(ProxyNode node, String ownPackage) throws JSONException {
        Intrinsics.checkNotNullParameter(node, "node");
        JSONObject root = new JSONObject();
        JSONObject log = new JSONObject();
        log.put("level", "warning");
        log.put("timestamp", true);
        root.put("log", log);
        // There are two DNS servers: a remote DNS-over-HTTPS server reached through the proxy
        // outbound and a local server reached directly. The rule matching outbound any selects the
        // local server, and other queries go to the final remote server.
        JSONObject dns = new JSONObject();
        JSONArray servers = new JSONArray();
        JSONObject dnsRemote = new JSONObject();
        dnsRemote.put("tag", "remote");
        dnsRemote.put("address", "https://1.1.1.1/dns-query");
        dnsRemote.put("detour", "proxy");
        servers.put(dnsRemote);
        JSONObject dnsLocal = new JSONObject();
        dnsLocal.put("tag", "local");
        dnsLocal.put("address", "223.5.5.5");
        dnsLocal.put("detour", "direct");
        servers.put(dnsLocal);
        dns.put("servers", servers);
        JSONArray dnsRules = new JSONArray();
        JSONObject localRule = new JSONObject();
        localRule.put("outbound", "any");
        localRule.put("server", "local");
        dnsRules.put(localRule);
        dns.put("rules", dnsRules);
        dns.put("final", "remote");
        dns.put("independent_cache", true);
        root.put("dns", dns);
        JSONArray inbounds = new JSONArray();
        JSONObject tun = new JSONObject();
        tun.put("type", "tun");
        tun.put("tag", "tun-in");
        tun.put("inet4_address", "172.19.0.1/30");
        tun.put("mtu", 1500);
        tun.put("auto_route", true);
        tun.put("strict_route", true);
        tun.put("stack", "mixed");
        tun.put("sniff", true);
        JSONArray includePackage = new JSONArray();
        includePackage.put(ownPackage);
        tun.put("include_package", includePackage);
        inbounds.put(tun);
        root.put("inbounds", inbounds);
        JSONArray outbounds = new JSONArray();
        JSONObject proxy = new JSONObject();
        proxy.put("tag", "proxy");
        proxy.put("server", node.host);
        proxy.put("server_port", node.port);
        // Each protocol fills its own fields on the shared proxy object; the server and port are
        // already set above.
        switch (node.protocol.ordinal()) {
            case 1: { // shadowsocks
                proxy.put("type", "shadowsocks");
                proxy.put("method", node.method);
                proxy.put("password", node.password);
                break;
            }
            case 3: { // vmess
                proxy.put("type", "vmess");
                proxy.put("uuid", node.uuid);
                proxy.put("security", node.cipher.length() == 0 ? "auto" : node.cipher);
                proxy.put("alter_id", node.alterId);
                // VMess gets TLS only when security is exactly tls, so security none, or any other
                // value, produces no tls block.
                JSONObject vmessTls = buildTlsObject(node, Intrinsics.areEqual(node.security, "tls"));
                if (vmessTls != null) {
                    proxy.put("tls", vmessTls);
                }
                JSONObject vmessTransport = buildTransportObject(node);
                if (vmessTransport != null) {
                    proxy.put("transport", vmessTransport);
                }
                break;
            }
            case 2: { // vless
                proxy.put("type", "vless");
                proxy.put("uuid", node.uuid);
                // VLESS adds flow only on a secured connection. Any security other than none,
                // including reality, gets a tls block, into which buildTlsObject puts the reality
                // keys. An empty packet encoding is left out.
                if (node.flow.length() > 0 && !Intrinsics.areEqual(node.security, "none")) {
                    proxy.put("flow", node.flow);
                }
                JSONObject vlessTls = buildTlsObject(node, !Intrinsics.areEqual(node.security, "none"));
                if (vlessTls != null) {
                    proxy.put("tls", vlessTls);
                }
                JSONObject vlessTransport = buildTransportObject(node);
                if (vlessTransport != null) {
                    proxy.put("transport", vlessTransport);
                }
                if (node.packetEncoding.length() > 0) {
                    proxy.put("packet_encoding", node.packetEncoding);
                }
                break;
            }
            case 4: { // hysteria2
                proxy.put("type", "hysteria2");
                proxy.put("password", node.password);
                if (node.upMbps > 0) {
                    proxy.put("up_mbps", node.upMbps);
                }
                if (node.downMbps > 0) {
                    proxy.put("down_mbps", node.downMbps);
                }
                if (StringsKt.equals(node.obfs, "salamander", true) && node.obfsPassword.length() > 0) {
                    JSONObject hy2Obfs = new JSONObject();
                    hy2Obfs.put("type", "salamander");
                    hy2Obfs.put("password", node.obfsPassword);
                    proxy.put("obfs", hy2Obfs);
                }
                // Hysteria2 builds its own TLS block instead of calling buildTlsObject, so it has
                // no uTLS or reality part. Bandwidth fields appear only when positive.
                JSONObject hy2Tls = new JSONObject();
                hy2Tls.put("enabled", true);
                hy2Tls.put("server_name", node.sni.length() == 0 ? node.host : node.sni);
                hy2Tls.put("insecure", node.allowInsecure);
                JSONArray alpn = new JSONArray();
                // ALPN is the node's comma-separated list, with items trimmed and empty items
                // dropped. "h3, h2" gives [h3, h2], while an empty string gives the default [h3].
                Iterable<String> splitToSequence = StringsKt.split(node.alpn, new String[]{","}, false, 0);
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(splitToSequence, 10));
                for (String item : splitToSequence) {
                    arrayList.add(StringsKt.trim(item).toString());
                }
                ArrayList filtered = new ArrayList();
                for (Object obj : arrayList) {
                    if (((String) obj).length() > 0) {
                        filtered.add(obj);
                    }
                }
                if (filtered.isEmpty()) {
                    alpn.put("h3");
                } else {
                    Iterator it = filtered.iterator();
                    while (it.hasNext()) {
                        alpn.put((String) it.next());
                    }
                }
                hy2Tls.put("alpn", alpn);
                proxy.put("tls", hy2Tls);
                break;
            }
            case 5: { // anytls
                throw new IllegalArgumentException("AnyTLS 暂不支持");
            }
            case 0: { // trojan
                proxy.put("type", "trojan");
                proxy.put("password", node.password);
                // Trojan always gets TLS, since enabled is passed as true, and it gets a ws
                // transport only when its network is ws.
                JSONObject trojanTls = buildTlsObject(node, true);
                if (trojanTls != null) {
                    proxy.put("tls", trojanTls);
                }
                JSONObject trojanTransport = buildTransportObject(node);
                if (trojanTransport != null) {
                    proxy.put("transport", trojanTransport);
                }
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
        outbounds.put(proxy);
        JSONObject direct = new JSONObject();
        direct.put("type", "direct");
        direct.put("tag", "direct");
        outbounds.put(direct);
        JSONObject dnsOut = new JSONObject();
        dnsOut.put("type", "dns");
        dnsOut.put("tag", "dns-out");
        outbounds.put(dnsOut);
        root.put("outbounds", outbounds);
        // auto_detect_interface is set. The rule sends DNS-protocol traffic to dns-out, and final
        // sends all other traffic to proxy.
        JSONObject route = new JSONObject();
        route.put("auto_detect_interface", true);
        route.put("final", "proxy");
        JSONArray routeRules = new JSONArray();
        JSONObject dnsRouteRule = new JSONObject();
        dnsRouteRule.put("protocol", "dns");
        dnsRouteRule.put("outbound", "dns-out");
        routeRules.put(dnsRouteRule);
        route.put("rules", routeRules);
        root.put("route", route);
        String jSONObject = root.toString();
        Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
        return jSONObject;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(th)"; no
        // value is ever returned.
        throw (T) thrown;
    }
}
