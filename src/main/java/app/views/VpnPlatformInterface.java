/*
 * Adapts one class to several unrelated roles by keeping three untyped slots, primary, secondary
 * and tertiary, whose meaning is fixed by the constructor that was used. The DuckVpnService
 * constructor serves the libbox PlatformInterface: it opens the TUN device, protects sockets,
 * lists interfaces and tracks default-network callbacks. Other constructors serve styled-attribute
 * lookups, emoji scanning, content-info accessors and constraint measurement. Each method casts
 * the slots to the types its own constructor stored. Calling a method on an instance built by a
 * different constructor can therefore fail with ClassCastException.
 */
package app.views;

import android.content.ClipDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.res.ResourcesCompat.FontCallback;
import androidx.core.graphics.PaintCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;

import com.symenex.app.vpn.DuckVpnService;

import app.callback.TextMatchCallback;
import app.compat.AppHelper;
import app.emojidata.EmojiMetadataStore;
import app.emojispan.EmojiSpanFactory;
import app.inputcontent.ContentInfo;
import app.layout.LayoutParams;
import app.layout.ViewGroupHelper;
import app.location.LocationHolder;
import app.measure.Measurement;
import app.measurer.MeasureSpec;
import app.network.ListBackedIterator;
import app.network.NetworkCallbackListener;
import app.res.FontResources;

import io.nekohasekai.libbox.InterfaceUpdateListener;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.Notification;
import io.nekohasekai.libbox.PlatformInterface;
import io.nekohasekai.libbox.RoutePrefix;
import io.nekohasekai.libbox.RoutePrefixIterator;
import io.nekohasekai.libbox.StringBox;
import io.nekohasekai.libbox.StringIterator;
import io.nekohasekai.libbox.TunOptions;
import io.nekohasekai.libbox.WIFIState;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.text.StringsKt;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VpnPlatformInterface implements ContentInfo, PlatformInterface {
    public static VpnPlatformInterface instance;
    public final Object primary;
    public final Object secondary;
    /**
     * tertiary is not final because getFont creates its TypedValue lazily on the first call.
     */
    public Object tertiary;

    /**
     * Generic constructor used for the ContentInfo role: primary is the content Uri, secondary the
     * ClipDescription and tertiary the link Uri.
     */
    public VpnPlatformInterface(Object obj, Object obj2, Object obj3) {
        this.primary = obj;
        this.secondary = obj2;
        this.tertiary = obj3;
    }

    /**
     * The fields are assigned before the loop because process reads the metadata store from
     * secondary and hasGlyph reads the glyph checker from tertiary.
     */
    public VpnPlatformInterface(EmojiMetadataStore metadataStore, EmojiSpanFactory spanFactory,
            EmojiCompat.GlyphChecker glyphChecker, Set exclusions) {
        this.primary = spanFactory;
        this.secondary = metadataStore;
        this.tertiary = glyphChecker;
        if (!exclusions.isEmpty()) {
            // Each exclusion is an int array of code points, turned into a String and scanned once
            // with maxCount 1 and processAll true, so only the first match in it is reported to
            // its TextMatchCallback.
            for (int[] codePoints : (Set<int[]>) exclusions) {
                String text = new String(codePoints, 0, codePoints.length);
                TextMatchCallback callback = new TextMatchCallback(12, text);
                process(text, 0, text.length(), 1, true, callback);
            }
        }
    }

    public VpnPlatformInterface(Context context, LocationManager locationManager) {
        this.primary = context;
        this.secondary = locationManager;
        this.tertiary = new LocationHolder();
    }

    /**
     * tertiary starts as null here; getFont fills it with a reusable TypedValue.
     */
    public VpnPlatformInterface(Context context, TypedArray typedArray) {
        this.primary = context;
        this.secondary = typedArray;
    }

    /**
     * secondary is the ConnectivityManager used for metering and network callbacks, and tertiary
     * maps each InterfaceUpdateListener to its registered NetworkCallback.
     */
    public VpnPlatformInterface(DuckVpnService service) {
        this.primary = service;
        this.secondary = service.getSystemService(ConnectivityManager.class);
        this.tertiary = new HashMap<>();
    }

    public VpnPlatformInterface(Runnable runnable) {
        this.secondary = new CopyOnWriteArrayList<>();
        this.tertiary = new HashMap<>();
        this.primary = runnable;
    }

    /**
     * The returned instance owns the TypedArray from obtainStyledAttributes; recycle() releases
     * it, after which the attribute getters must not be used.
     */
    public static VpnPlatformInterface obtain(Context context, AttributeSet attrs, int[] attrIds, int defStyleAttr,
            int defStyleRes) {
        return new VpnPlatformInterface(context, context.obtainStyledAttributes(attrs, attrIds, defStyleAttr, defStyleRes));
    }

    /**
     * Deletes a whole EmojiSpan in one keystroke. It acts only with no modifier keys and a
     * collapsed selection, and returns true only when text was removed.
     */
    public static boolean handleDelete(Editable editable, KeyEvent keyEvent, boolean forward) {
        if (!KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        // Only a collapsed caret is handled, so a ranged selection falls through to the platform's
        // normal delete.
        if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
            EmojiSpan[] spans = editable.getSpans(selectionStart, selectionEnd,
                    EmojiSpan.class);
            if (spans == null || spans.length <= 0) {
                return false;
            }
            for (EmojiSpan span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                // Forward delete matches a span that starts at the caret, backspace matches one
                // that ends there, and a caret strictly inside a span matches in either direction;
                // e.g. span 3..5 with caret at 5 and forward false deletes 3..5.
                if ((forward && spanStart == selectionStart) || (!forward && spanEnd == selectionStart)
                        || (selectionStart > spanStart && selectionStart < spanEnd)) {
                    editable.delete(spanStart, spanEnd);
                    return true;
                }
            }
        }
        return false;
    }

    @Override // app.inputcontent.ContentInfo
    public ClipDescription getDescription() {
        // The casts in these accessors rely on the slot layout set by the three-Object
        // constructor.
        return (ClipDescription) this.secondary;
    }

    @Override // app.inputcontent.ContentInfo
    public void requestPermission() {
    }

    @Override // app.inputcontent.ContentInfo
    public Uri getLinkUri() {
        return (Uri) this.tertiary;
    }

    @Override // app.inputcontent.ContentInfo
    public Object getInputContentInfo() {
        return null;
    }

    @Override // app.inputcontent.ContentInfo
    public Uri getContentUri() {
        return (Uri) this.primary;
    }

    /**
     * Returns null when the attribute has no font resource id or when the context is restricted;
     * otherwise it loads through FontResources, reusing the TypedValue kept in tertiary.
     */
    public Typeface getFont(int index, int style, FontCallback fontCallback) {
        int resourceId = ((TypedArray) this.secondary).getResourceId(index, 0);
        Typeface typeface = null;
        if (resourceId == 0) {
            return null;
        }
        if (this.tertiary == null) {
            this.tertiary = new TypedValue();
        }
        TypedValue typedValue = (TypedValue) this.tertiary;
        ThreadLocal typedValues = FontResources.TYPED_VALUES;
        Context context = (Context) this.primary;
        return !context.isRestricted()
                ? FontResources.loadFont(context, resourceId, typedValue, style, fontCallback, true, false)
                : typeface;
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public void autoDetectInterfaceControl(int fd) {
        // VpnService.protect makes the socket bypass the VPN tunnel; a failed call is only logged,
        // and the socket stays routed through the tunnel.
        if (!((DuckVpnService) this.primary).protect(fd)) {
            Log.w("sing-box", "protect(" + fd + ") returned false");
        }
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public void clearDNSCache() {
    }

    public boolean hasGlyph(CharSequence charSequence, int start, int end, androidx.emoji2.text.EmojiRasterizer rasterizer) {
        // The low two bits cache the check: 1 = glyph missing, 2 = glyph present.
        if ((rasterizer.cache & 3) == 0) {
            EmojiCompat.GlyphChecker glyphChecker = (EmojiCompat.GlyphChecker) this.tertiary;
            FlatTable table = rasterizer.getMetadataTable();
            int fieldOffset = table.offset(8);
            if (fieldOffset != 0) {
                ((ByteBuffer) table.buffer).getShort(fieldOffset + table.position);
            }
            androidx.emoji2.text.PaintGlyphChecker defaultChecker = (androidx.emoji2.text.PaintGlyphChecker) glyphChecker;
            ThreadLocal threadLocal = androidx.emoji2.text.PaintGlyphChecker.stringBuilder;
            // One StringBuilder per thread is reused and cleared, so concurrent callers do not
            // share a buffer.
            if (threadLocal.get() == null) {
                threadLocal.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) threadLocal.get();
            sb.setLength(0);
            while (start < end) {
                sb.append(charSequence.charAt(start));
                start++;
            }
            TextPaint textPaint = defaultChecker.textPaint;
            String text = sb.toString();
            boolean glyphFound = PaintCompat.hasGlyph(textPaint, text);
            // Bit 4 of the cache is kept while the low bits are replaced; e.g. cache 4 with a
            // found glyph becomes 6, and (6 & 3) == 2 reports true.
            int flags = rasterizer.cache & 4;
            rasterizer.cache = glyphFound ? flags | 2 : flags | 1;
        }
        return (rasterizer.cache & 3) == 2;
    }

    /**
     * minWidth and minHeight are saved and zeroed around setWidth and setHeight. They are then
     * restored with negative values clamped to 0, e.g. a saved -5 comes back as 0, before the
     * helper held in tertiary lays out.
     */
    public void layoutWithSize(ViewGroupHelper viewGroupHelper, int width, int height) {
        int minWidth = viewGroupHelper.minWidth;
        int minHeight = viewGroupHelper.minHeight;
        viewGroupHelper.minWidth = 0;
        viewGroupHelper.minHeight = 0;
        viewGroupHelper.setWidth(width);
        viewGroupHelper.setHeight(height);
        if (minWidth < 0) {
            viewGroupHelper.minWidth = 0;
        } else {
            viewGroupHelper.minWidth = minWidth;
        }
        if (minHeight < 0) {
            viewGroupHelper.minHeight = 0;
        } else {
            viewGroupHelper.minHeight = minHeight;
        }
        ((ViewGroupHelper) this.tertiary).layout();
    }

    /**
     * Copies the params' behaviors and sizes into the shared Measurement in secondary, lets
     * measureSpec fill in measured values, and writes them back to the params.
     */
    public boolean measure(MeasureSpec measureSpec, LayoutParams layoutParams, boolean reuseDimensions) {
        Measurement measurement = (Measurement) this.secondary;
        int[] behaviors = layoutParams.dimensionBehaviors;
        measurement.horizontalBehavior = behaviors[0];
        measurement.verticalBehavior = behaviors[1];
        measurement.horizontalDimension = layoutParams.getWidth();
        measurement.verticalDimension = layoutParams.getHeight();
        measurement.needsSolverPass = false;
        measurement.reuseDimensions = reuseDimensions;
        int horizontalBehavior = measurement.horizontalBehavior;
        boolean horizontalMatch = horizontalBehavior == 3;
        boolean verticalMatch = measurement.verticalBehavior == 3;
        boolean horizontalRatio = horizontalMatch && layoutParams.dimensionRatio > 0.0f;
        boolean verticalRatio = verticalMatch && layoutParams.dimensionRatio > 0.0f;
        int[] matchConstraintDefaults = layoutParams.matchConstraintDefaults;
        // A match-constraint dimension (behavior 3) with a positive ratio and default mode 4 is
        // switched to behavior 1 before measuring; e.g. ratio 1.5 with matchConstraintDefaults[0]
        // == 4 measures width with behavior 1.
        if (horizontalRatio && matchConstraintDefaults[0] == 4) {
            measurement.horizontalBehavior = 1;
        }
        if (verticalRatio && matchConstraintDefaults[1] == 4) {
            measurement.verticalBehavior = 1;
        }
        measureSpec.measure(layoutParams, measurement);
        layoutParams.setWidth(measurement.measuredWidth);
        layoutParams.setHeight(measurement.measuredHeight);
        layoutParams.hasBaseline = measurement.measuredHasBaseline;
        int baseline = measurement.measuredBaseline;
        layoutParams.baselineDistance = baseline;
        // hasBaseline is overwritten here, so its final value depends only on whether the measured
        // baseline is positive.
        layoutParams.hasBaseline = baseline > 0;
        // reuseDimensions is reset so the flag passed for this call does not carry into the next
        // use of the shared Measurement.
        measurement.reuseDimensions = false;
        // The result is whatever needsSolverPass measureSpec.measure left set; it was cleared to
        // false before the call.
        return measurement.needsSolverPass;
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public void closeDefaultInterfaceMonitor(InterfaceUpdateListener interfaceUpdateListener) {
        ConnectivityManager.NetworkCallback networkCallback;
        HashMap hashMap = (HashMap) this.tertiary;
        // The map is guarded by its own monitor because start and close may run on different
        // threads.
        synchronized (hashMap) {
            networkCallback = (ConnectivityManager.NetworkCallback) ((HashMap) this.tertiary).remove(interfaceUpdateListener);
        }
        // A listener that was never registered, or was already closed, leaves nothing to
        // unregister, so the call is a no-op.
        if (networkCallback == null) {
            return;
        }
        // Errors from unregistering are swallowed so that closing the monitor does not throw.
        try {
            ((ConnectivityManager) this.secondary).unregisterNetworkCallback(networkCallback);
        } catch (Exception unused) {
        }
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public int findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress,
            int destinationPort) {
        throw new UnsupportedOperationException("not supported");
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public NetworkInterfaceIterator getInterfaces() {
        ArrayList<io.nekohasekai.libbox.NetworkInterface> interfaces = new ArrayList<>();
        Enumeration<NetworkInterface> networkInterfaces;
        // If enumeration itself fails, an empty iterator is returned instead of an exception.
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (Exception e) {
            return new ListBackedIterator(interfaces, 0);
        }
        List emptyValues = Collections.EMPTY_LIST;
        try {
            if (networkInterfaces == null) {
                return new ListBackedIterator(emptyValues, 0);
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                // Any exception while reading one interface skips only that interface, and the
                // rest are still reported.
                try {
                    if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                        io.nekohasekai.libbox.NetworkInterface boxInterface = new io.nekohasekai.libbox.NetworkInterface();
                        boxInterface.setName(networkInterface.getName());
                        boxInterface.setIndex(networkInterface.getIndex());
                        boxInterface.setMTU(networkInterface.getMTU());
                        // Only interfaces that are up and not loopback reach this point, so every
                        // reported entry starts with the UP and RUNNING flags.
                        int flags = OsConstants.IFF_UP | OsConstants.IFF_RUNNING;
                        if (networkInterface.isLoopback()) {
                            flags |= OsConstants.IFF_LOOPBACK;
                        }
                        if (networkInterface.isPointToPoint()) {
                            flags |= OsConstants.IFF_POINTOPOINT;
                        }
                        try {
                            if (networkInterface.supportsMulticast()) {
                                flags |= OsConstants.IFF_MULTICAST;
                            }
                        } catch (Exception ignored) {
                        }
                        boxInterface.setFlags(flags);
                        // The metered flag comes from the active network as a whole, so every
                        // listed interface gets the same value.
                        boxInterface.setMetered(((ConnectivityManager) this.secondary).isActiveNetworkMetered());
                        // Interface type from the name prefix: 0 Wi-Fi, 1 cellular, 2 ethernet, 3 other.
                        String name = networkInterface.getName();
                        int type;
                        if (StringsKt.startsWith(name, "wlan", false) || StringsKt.startsWith(name, "ap", false)
                                || StringsKt.startsWith(name, "swlan", false)) {
                            type = 0;
                        } else if (StringsKt.startsWith(name, "rmnet", false)
                                || StringsKt.startsWith(name, "ccmni", false)
                                || StringsKt.startsWith(name, "pdp", false)
                                || StringsKt.startsWith(name, "ccinet", false)) {
                            type = 1;
                        } else if (StringsKt.startsWith(name, "eth", false)) {
                            type = 2;
                        } else {
                            type = 3;
                        }
                        boxInterface.setType(type);
                        ArrayList<String> addresses = new ArrayList<>();
                        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                            InetAddress address = interfaceAddress.getAddress();
                            if (address == null) {
                                continue;
                            }
                            if (address instanceof Inet6Address) {
                                // Drops the scope id from the textual form.
                                address = InetAddress.getByAddress(((Inet6Address) address).getAddress());
                            }
                            String hostAddress = address.getHostAddress();
                            if (hostAddress == null) {
                                continue;
                            }
                            addresses.add(hostAddress + "/" + (int) interfaceAddress.getNetworkPrefixLength());
                        }
                        boxInterface.setAddresses(new ListBackedIterator(addresses, 1));
                        // No DNS servers are reported for any interface.
                        boxInterface.setDNSServer(new ListBackedIterator(emptyValues, 1));
                        interfaces.add(boxInterface);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        // Interfaces gathered before an outer exception are still returned.
        return new ListBackedIterator(interfaces, 0);
    }

    public Drawable getDrawable(int index) {
        TypedArray typedArray = (TypedArray) this.secondary;
        // A resource reference goes through AppCompatResources so that AppCompat drawable handling
        // applies; other values fall back to the TypedArray's own getDrawable.
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return AppCompatResources.getDrawable((Context) this.primary, resourceId);
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Unlike getDrawable, this returns null when the attribute has no resource id instead of
     * falling back to the TypedArray. The lookup is serialized on the ResourceManagerInternal
     * singleton.
     */
    public Drawable getDrawableIfKnown(int index) {
        if (((TypedArray) this.secondary).hasValue(index)) {
            int resourceId = ((TypedArray) this.secondary).getResourceId(index, 0);
            if (resourceId != 0) {
                ResourceManagerInternal resourceCache = ResourceManagerInternal.get();
                Context context = (Context) this.primary;
                Drawable drawable;
                synchronized (resourceCache) {
                    drawable = resourceCache.getDrawable(context, resourceId);
                }
                return drawable;
            }
        }
        return null;
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public boolean includeAllNetworks() {
        return false;
    }

    /**
     * Walks the emoji trie from the metadata store root one code point at a time, calls
     * callback.handleEmoji for each match it accepts, and returns callback.getResult(). Only up to
     * maxCount matches are reported, and scanning stops once callback.handleEmoji returns false.
     */
    public Object process(CharSequence charSequence, int start, int end, int maxCount, boolean processAll,
            androidx.emoji2.text.EmojiProcessCallback callback) {
        // The state machine starts at the trie root held in the metadata store in secondary.
        androidx.emoji2.text.ProcessorStateMachine state = new androidx.emoji2.text.ProcessorStateMachine(
                (androidx.emoji2.text.MetadataNode) ((EmojiMetadataStore) this.secondary).rootNode, false, null);
        int codePointAt = Character.codePointAt(charSequence, start);
        int current = start;
        int matchStart = start;
        int matchCount = 0;
        boolean keepGoing = true;
        // matchStart marks where the current candidate sequence began, while current advances one
        // code point at a time through the trie.
        while (current < end && matchCount < maxCount && keepGoing) {
            SparseArray children = state.currentNode.children;
            androidx.emoji2.text.MetadataNode node;
            if (children == null) {
                node = null;
            } else {
                node = (androidx.emoji2.text.MetadataNode) children.get(codePointAt);
            }
            // 1 = no match, 2 = keep reading, 3 = emoji found
            int action;
            if (state.mode != 2) {
                if (node == null) {
                    state.reset();
                    action = 1;
                } else {
                    state.mode = 2;
                    state.currentNode = node;
                    state.depth = 1;
                    action = 2;
                }
            } else if (node == null) {
                if (codePointAt != 65038) { // U+FE0E text presentation selector
                    // U+FE0F is consumed without moving in the trie, so a sequence followed by it
                    // keeps matching from the same node.
                    if (codePointAt == 65039) { // U+FE0F emoji presentation selector
                        action = 2;
                    } else {
                        androidx.emoji2.text.MetadataNode currentNode = state.currentNode;
                        if (currentNode.emoji != null) {
                            // A single code point sequence is accepted only when
                            // state.isEmojiStyle() holds.
                            // Longer sequences are accepted whenever the current node carries
                            // metadata.
                            if (state.depth == 1) {
                                if (!state.isEmojiStyle()) {
                                    state.reset();
                                    action = 1;
                                } else {
                                    currentNode = state.currentNode;
                                    state.flushNode = currentNode;
                                    state.reset();
                                    action = 3;
                                }
                            } else {
                                state.flushNode = currentNode;
                                state.reset();
                                action = 3;
                            }
                        } else {
                            state.reset();
                            action = 1;
                        }
                    }
                } else {
                    state.reset();
                    action = 1;
                }
            } else {
                state.currentNode = node;
                state.depth++;
                action = 2;
            }
            state.lastCodepoint = codePointAt;
            // On no match the scan rewinds to one code point past matchStart; e.g. a failed
            // two-code-point candidate starting at index 4 resumes at 5, not after both code
            // points.
            if (action == 1) {
                current = Character.charCount(Character.codePointAt(charSequence, matchStart)) + matchStart;
                if (current < end) {
                    codePointAt = Character.codePointAt(charSequence, current);
                }
            } else if (action == 2) {
                // While reading, matchStart stays put and the loop continues without recording a
                // match.
                current = Character.charCount(codePointAt) + current;
                if (current < end) {
                    codePointAt = Character.codePointAt(charSequence, current);
                }
                continue;
            } else {
                // A found emoji is reported when processAll is set or when the paint lacks its
                // glyph. Only reported matches count toward maxCount, and the callback's return
                // value decides whether scanning goes on.
                if (processAll || !hasGlyph(charSequence, matchStart, current, state.flushNode.emoji)) {
                    keepGoing = callback.handleEmoji(charSequence, matchStart, current, state.flushNode.emoji);
                    matchCount++;
                }
            }
            // After a match or a rewind, the next candidate starts where scanning now stands.
            matchStart = current;
        }
        // A sequence still being read when the range ends is flushed here under the same
        // acceptance, limit and glyph rules as inside the loop. This call's return value is not
        // checked because scanning is over.
        if (state.mode == 2 && state.currentNode.emoji != null && (state.depth > 1 || state.isEmojiStyle()) && matchCount < maxCount && keepGoing
                && (processAll || !hasGlyph(charSequence, matchStart, current, state.currentNode.emoji))) {
            callback.handleEmoji(charSequence, matchStart, current, state.currentNode.emoji);
        }
        return callback.getResult();
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public int openTun(TunOptions options) throws Exception {
        DuckVpnService service = (DuckVpnService) this.primary;
        // The session name, MTU and all IPv4 and IPv6 addresses from the options are applied
        // before any routes.
        VpnService.Builder builder = service.new Builder();
        builder.setSession("Demo VPN");
        builder.setMtu(options.getMTU());
        RoutePrefixIterator inet4Address = options.getInet4Address();
        while (inet4Address.hasNext()) {
            RoutePrefix prefix = inet4Address.next();
            builder.addAddress(prefix.address(), prefix.prefix());
        }
        RoutePrefixIterator inet6Address = options.getInet6Address();
        while (inet6Address.hasNext()) {
            RoutePrefix prefix = inet6Address.next();
            builder.addAddress(prefix.address(), prefix.prefix());
        }
        boolean autoRoute = options.getAutoRoute();
        boolean hasIncludedPackage = false;
        if (autoRoute) {
            StringBox dnsServerAddress = options.getDNSServerAddress();
            if (dnsServerAddress != null) {
                builder.addDnsServer(dnsServerAddress.getValue());
            }
            RoutePrefixIterator inet4RouteAddress = options.getInet4RouteAddress();
            boolean hasInet4Route = false;
            while (inet4RouteAddress.hasNext()) {
                RoutePrefix prefix = inet4RouteAddress.next();
                builder.addRoute(prefix.address(), prefix.prefix());
                hasInet4Route = true;
            }
            if (!hasInet4Route) {
                builder.addRoute("0.0.0.0", 0);
            }
            RoutePrefixIterator inet6RouteAddress = options.getInet6RouteAddress();
            while (inet6RouteAddress.hasNext()) {
                RoutePrefix prefix = inet6RouteAddress.next();
                builder.addRoute(prefix.address(), prefix.prefix());
            }
        }
        StringIterator includePackage = options.getIncludePackage();
        while (includePackage.hasNext()) {
            builder.addAllowedApplication(includePackage.next());
            hasIncludedPackage = true;
        }
        // With no include list, only this app's own package is allowed into the tunnel, so other
        // apps' traffic bypasses it.
        if (!hasIncludedPackage) {
            builder.addAllowedApplication(service.getPackageName());
        }
        ParcelFileDescriptor descriptor = builder.establish();
        // VpnService.Builder.establish returns null when the app is not prepared as a VPN or its
        // permission was revoked, and this is reported as an exception.
        if (descriptor == null) {
            throw new Exception("TUN \u7f51\u5361\u5efa\u7acb\u5931\u8d25");
        }
        try {
            // Any earlier tunnel descriptor is closed before the new one replaces it, and close
            // errors are ignored so the new tunnel is still stored.
            ParcelFileDescriptor previous = service.tunInterface;
            if (previous != null) {
                previous.close();
            }
        } catch (Exception ignored) {
        }
        service.tunInterface = descriptor;
        descriptor.getFd();
        // The service keeps ownership of the descriptor in tunInterface; the caller receives only
        // the raw fd number.
        return descriptor.getFd();
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public String packageNameByUid(int uid) {
        PackageManager packageManager = ((DuckVpnService) this.primary).getPackageManager();
        String nameForUid = packageManager.getNameForUid(uid);
        // An unknown uid is reported as UnsupportedOperationException rather than returning null.
        if (nameForUid == null) {
            throw new UnsupportedOperationException("unknown uid");
        }
        return nameForUid;
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public WIFIState readWIFIState() {
        return null;
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public void sendNotification(Notification notification) {
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public void startDefaultInterfaceMonitor(InterfaceUpdateListener interfaceUpdateListener) {
        // The listener is stored in the map before the callback is registered, so a close call
        // that arrives later can find and unregister it.
        NetworkCallbackListener networkCallbackListener = new NetworkCallbackListener(interfaceUpdateListener, this);
        HashMap hashMap = (HashMap) this.tertiary;
        synchronized (hashMap) {
            ((HashMap) this.tertiary).put(interfaceUpdateListener, networkCallbackListener);
        }
        ((ConnectivityManager) this.secondary).registerDefaultNetworkCallback(networkCallbackListener);
    }

    /**
     * A resource reference is resolved through AppHelper first, and the TypedArray's own
     * getColorStateList is used when there is no id or AppHelper returns null.
     */
    public ColorStateList getColorStateList(int index) {
        TypedArray typedArray = (TypedArray) this.secondary;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppHelper.getColorStateList((Context) this.primary, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public int uidByPackageName(String packageName) {
        PackageManager packageManager;
        // Every failure, including a package that is not installed, is turned into
        // UnsupportedOperationException.
        try {
            packageManager = ((DuckVpnService) this.primary).getPackageManager();
            return packageManager.getApplicationInfo(packageName, 0).uid;
        } catch (Exception unused) {
            throw new UnsupportedOperationException("unknown package");
        }
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public boolean underNetworkExtension() {
        return false;
    }

    public void recycle() {
        ((TypedArray) this.secondary).recycle();
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public boolean usePlatformAutoDetectInterfaceControl() {
        // Returning true makes libbox hand sockets to autoDetectInterfaceControl, which protects
        // them from the tunnel.
        return true;
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public boolean useProcFS() {
        return false;
    }

    @Override // io.nekohasekai.libbox.PlatformInterface
    public void writeLog(String message) {
        // Trailing whitespace is trimmed; the message is not forwarded anywhere.
        CharSequence trimmed = "";
        // The loop scans backward for the last character that is neither whitespace nor a space
        // character. An all-whitespace or empty message leaves the result empty.
        for (int i = message.length() - 1; i >= 0; i--) {
            char charAt = message.charAt(i);
            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                trimmed = message.subSequence(0, i + 1);
                break;
            }
        }
        trimmed.toString();
    }

    /**
     * Measurement role: primary is an empty list, secondary the Measurement shared by every
     * measure call, and tertiary the helper that layoutWithSize lays out.
     */
    public VpnPlatformInterface(ViewGroupHelper viewGroupHelper) {
        this.primary = new ArrayList<>();
        this.secondary = new Measurement();
        this.tertiary = viewGroupHelper;
    }
}
