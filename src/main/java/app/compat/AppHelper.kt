/*
 * Gathers Android compatibility helpers and app-level data handling into one abstract class, with
 * nearly all logic as static functions on the companion. The UI half parses SVG-style path data
 * into PathSegment arrays for theme motion-easing interpolators, resolves theme attributes and
 * TypedArrays into colors, drawables and typed values, and routes key events before Android P,
 * caching reflection lookups in companion fields. The data half depends on `prefs`, which
 * initPrefs must set before any node, node-API or ad read. Stored JSON arrays and share links in
 * several schemes become ProxyNode objects, and a blocking HTTP GET supports the ad-config fetch.
 * Instances load fonts by copying data to a temporary cache file and building a Typeface from it;
 * createTypefaceMaker selects the concrete subclass.
 */
package app.compat

import app.model.AdConfig
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.animation.PathInterpolatorCompat
import app.ui.DownloadProgressListener
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.provider.FontsContractCompat.FontInfo
import app.graphics.PathSegment
import app.proxy.HistoryStore
import app.proxy.ParsedAuthority
import app.proxy.ProxyNode
import app.proxy.ProxyProtocol
import app.proxy.ViewUtils
import androidx.core.app.AppOpsManagerCompat
import androidx.core.app.NotificationManagerCompat
import app.pooling.ViewTagState
import app.res.ColorStateListCache
import app.res.ColorStateListCacheEntry
import androidx.core.content.PermissionChecker
import androidx.core.content.res.ColorStateListInflaterCompat
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry
import app.res.ResourcesKey
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.EdgeEffectCompat
import android.icu.text.DecimalFormatSymbols
import androidx.core.widget.TextViewCompat
import androidx.core.view.ViewCompat
import app.views.FontResourceOwner
import androidx.core.view.KeyEventDispatcher
import app.views.KeyEventTracker
import androidx.appcompat.widget.TintTypedArray
import app.views.ViewKeyHelper
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.shape.MaterialShapeDrawable
import app.widget.FontProvider
import app.widget.FontWeightDefaults

import android.animation.TimeInterpolator
import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.provider.Settings
import android.text.InputType
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.ActionMode
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.EdgeEffect
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.descendants

import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Arrays
import java.util.Locale
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.abs
import kotlin.math.min

/**
 * Instances load fonts by copying them to a temporary file and building a Typeface from it. The
 * FontResourceOwner cache hooks do nothing here. createTypefaceMaker returns FontProvider or
 * FontWeightDefaults as instances of this type, so those subclasses supply the abstract members.
 */
abstract class AppHelper : FontResourceOwner {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(variant: Int)

    companion object {

        // Becomes true after the first reflective lookup of the action bar's onMenuKeyEvent,
        // whether or not the method was found. The lookup therefore runs at most once per process,
        // and a failed lookup leaves onMenuKeyEventMethod null from then on.
        @JvmField
        var menuKeyMethodResolved = false

        @JvmField
        var onMenuKeyEventMethod: Method? = null

        // Works the same way for Dialog's private mOnKeyListener field: one reflective attempt per
        // process, and mOnKeyListenerField stays null if that attempt fails.
        @JvmField
        var dialogListenerFieldResolved = false

        @JvmField
        var mOnKeyListenerField: Field? = null

        // Every node, ad and node-API accessor reads through this property. Touching it before
        // initPrefs assigns it throws UninitializedPropertyAccessException.
        lateinit var prefs: SharedPreferences

        // A getter that reads prefs on each access, so it always reflects the instance set by the
        // latest initPrefs call.
        val sp: SharedPreferences get() = prefs

        // ── Path Data ──

        @JvmStatic
        fun parsePathNodes(pathData: String): Array<PathSegment> {
            // Splits path data into one PathSegment per command letter, each holding that
            // command's numeric arguments. start points at the current command letter, and end
            // scans ahead to the next letter. For example, "M1,2L3 4z" yields M[1,2], L[3,4] and
            // z[].
            val nodes = ArrayList<PathSegment>()
            var start = 0
            var end = 1
            while (end < pathData.length) {
                // advance to the next command letter; 'e'/'E' belong to exponents
                while (end < pathData.length) {
                    val c = pathData[end]
                    // (c-'Z')*(c-'A') <= 0 holds exactly when c lies between 'A' and 'Z'
                    // inclusive, and likewise for lowercase. 'e' and 'E' are excluded so that an
                    // exponent such as "1e-3" stays inside its number instead of being read as a
                    // new command.
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                        break
                    }
                    end++
                }
                // Takes the text from the command letter up to the next letter and trims every
                // character at or below a space, including control characters.
                val command = pathData.substring(start, end).trim { it <= ' ' }
                if (command.isNotEmpty()) {
                    val values: FloatArray
                    // Close-path commands take no arguments, so their value array is empty.
                    if (command[0] != 'z' && command[0] != 'Z') {
                        try {
                            // The command's length is an upper bound on how many numbers it can
                            // hold, since each number needs at least one character. The array is
                            // trimmed to the real count later.
                            val results = FloatArray(command.length)
                            val length = command.length
                            var count = 0
                            // Starts at 1 to skip the command letter itself.
                            var startPosition = 1
                            while (startPosition < length) {
                                var prevIsExponent = false
                                var foundDot = false
                                var endOfNumber = false
                                var endWithNegOrDot = false
                                var currentIndex = startPosition
                                // Finds where one number ends. A space or comma ends it and is
                                // consumed. A '-' that is not the first character and not right
                                // after an exponent starts a new number, and so does a second '.'.
                                // So "1-2" gives 1 and -2, ".5.5" gives 0.5 and 0.5, and "1e-2"
                                // stays one number.
                                while (currentIndex < command.length) {
                                    when (command[currentIndex]) {
                                        ' ', ',' -> {
                                            prevIsExponent = false
                                            endOfNumber = true
                                        }
                                        'E', 'e' -> prevIsExponent = true
                                        '-' -> {
                                            if (currentIndex != startPosition && !prevIsExponent) {
                                                endOfNumber = true
                                                endWithNegOrDot = true
                                            }
                                            prevIsExponent = false
                                        }
                                        '.' -> {
                                            if (!foundDot) {
                                                foundDot = true
                                            } else {
                                                endOfNumber = true
                                                endWithNegOrDot = true
                                            }
                                            prevIsExponent = false
                                        }
                                        else -> prevIsExponent = false
                                    }
                                    if (endOfNumber) break
                                    currentIndex++
                                }
                                // Adjacent separators, as in "1, 2", leave an empty run that
                                // contributes no value.
                                if (startPosition < currentIndex) {
                                    results[count] = command.substring(startPosition, currentIndex).toFloat()
                                    count++
                                }
                                // When a number ended because of a '-' or '.', that character
                                // begins the next number and must not be skipped. A separator is
                                // stepped over.
                                startPosition = if (endWithNegOrDot) currentIndex else currentIndex + 1
                            }
                            // Trims the oversized buffer down to the numbers actually found.
                            values = copyOf(results, count)
                        } catch (e: NumberFormatException) {
                            // Wraps the parse failure with the whole command text, so the caller
                            // can see which segment was malformed.
                            throw RuntimeException("error in parsing \"$command\"", e)
                        }
                    } else {
                        values = FloatArray(0)
                    }
                    nodes.add(PathSegment(command[0], values))
                }
                start = end
                end++
            }
            // The main loop stops once end reaches the string length, so a final command that is a
            // single letter, such as a trailing "z" in "M1 2z", would be lost. Here it is added
            // with no arguments. A final command that has arguments was already handled inside the
            // loop.
            if (end - start == 1 && start < pathData.length) {
                nodes.add(PathSegment(pathData[start], FloatArray(0)))
            }
            return nodes.toTypedArray()
        }

        // Builds a new array of the same size, with each element created from the matching source
        // node through PathSegment's copy constructor.
        @JvmStatic
        fun deepCopyNodes(nodes: Array<PathSegment>): Array<PathSegment> =
            Array(nodes.size) { PathSegment(nodes[it]) }

        @JvmStatic
        fun copyOf(values: FloatArray, newLength: Int): FloatArray {
            // Behaves like Arrays.copyOf for floats: it truncates or pads with zeros. Given
            // [1,2,3], length 2 gives [1,2] and length 5 gives [1,2,3,0,0]. A negative length
            // throws IllegalArgumentException.
            if (newLength < 0) {
                throw IllegalArgumentException()
            }
            val length = values.size
            if (length < 0) {
                throw ArrayIndexOutOfBoundsException()
            }
            val count = min(newLength, length)
            val result = FloatArray(newLength)
            System.arraycopy(values, 0, result, 0, count)
            return result
        }

        // ── Base64 ──

        @JvmStatic
        fun decodeBase64String(input: String): String {
            var text = input.trim()
            if (text.isEmpty()) {
                return text
            }
            try {
                text = String(decodeBase64Bytes(text), Charsets.UTF_8)
            } catch (e: Exception) {
            }
            return text
        }

        @JvmStatic
        fun decodeBase64Bytes(input: String): ByteArray {
            // Accepts the URL-safe alphabet by mapping '-' and '_' back to '+' and '/', then
            // restores any missing '=' padding. A 10-character input gets (4 - 10 % 4) % 4 = 2 pad
            // characters. A 12-character input gets none.
            val clean = input.trim().replace('-', '+').replace('_', '/')
            val missing = (4 - clean.length % 4) % 4
            return Base64.decode(clean + "=".repeat(missing), Base64.DEFAULT)
        }

        // ── Text Views ──

        @JvmStatic
        fun setFirstBaselineToTopHeight(view: TextView, height: Int) {
            // Rejects negative heights. Before P, it sets top padding so the first baseline sits
            // `height` pixels below the top. The metric top (or ascent when font padding is off)
            // is negative. With top = -20 and height = 30, the padding becomes 10. If height does
            // not exceed |top|, the padding is left unchanged.
            checkNonNegative(height)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TextViewCompat.setFirstBaselineToTopHeight(view, height)
                return
            }
            val fontMetrics = view.paint.fontMetricsInt
            val top = if (view.includeFontPadding) fontMetrics.top else fontMetrics.ascent
            if (height > abs(top)) {
                view.setPadding(view.paddingLeft, height + top, view.paddingRight, view.paddingBottom)
            }
        }

        @JvmStatic
        fun setLastBaselineToBottomHeight(view: TextView, height: Int) {
            // Runs on every API level. descent or bottom is positive, so the bottom padding
            // becomes height - bottom. With bottom = 6 and height = 16, the padding is 10. Heights
            // that do not exceed the metric leave the padding as it is.
            checkNonNegative(height)
            val fontMetrics = view.paint.fontMetricsInt
            val bottom = if (view.includeFontPadding) fontMetrics.bottom else fontMetrics.descent
            if (height > abs(bottom)) {
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, height - bottom)
            }
        }

        @JvmStatic
        fun setLineHeight(view: TextView, height: Int) {
            checkNonNegative(height)
            // With a null argument, getFontMetricsInt returns the font's recommended line spacing.
            // The difference is applied as extra spacing with multiplier 1. With a font height of
            // 20 and a target of 24, 4 pixels are added. A smaller target gives a negative extra.
            val fontHeight = view.paint.getFontMetricsInt(null)
            if (height != fontHeight) {
                view.setLineSpacing((height - fontHeight).toFloat(), 1.0f)
            }
        }

        @JvmStatic
        fun getTextMetricsParams(view: TextView): PrecomputedTextCompat.Params {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= Build.VERSION_CODES.P) {
                return TextViewCompat.getTextMetricsParams(view)
            }
            // Before P, it builds the params by hand from a copy of the view's paint, its break
            // strategy, its hyphenation frequency and a chosen text-direction heuristic.
            val paint = TextPaint(view.paint)
            val breakStrategy = view.breakStrategy
            val hyphenationFrequency = view.hyphenationFrequency
            val heuristic: TextDirectionHeuristic
            if (view.transformationMethod !is PasswordTransformationMethod) {
                if (sdk < Build.VERSION_CODES.P || (view.inputType and InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_PHONE) {
                    val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
                    // Values 2 to 7 are View.TEXT_DIRECTION_ANY_RTL, LTR, RTL, LOCALE,
                    // FIRST_STRONG_LTR and FIRST_STRONG_RTL. Inherit (0) and first-strong (1)
                    // follow the view's resolved layout direction.
                    heuristic = when (view.textDirection) {
                        2 -> TextDirectionHeuristics.ANYRTL_LTR
                        3 -> TextDirectionHeuristics.LTR
                        4 -> TextDirectionHeuristics.RTL
                        5 -> TextDirectionHeuristics.LOCALE
                        6 -> TextDirectionHeuristics.FIRSTSTRONG_LTR
                        7 -> TextDirectionHeuristics.FIRSTSTRONG_RTL
                        else -> if (isRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR
                    }
                } else {
                    // number input: direction follows the locale's zero digit
                    val directionality = Character.getDirectionality(
                        DecimalFormatSymbols.getInstance(view.textLocale).digitStrings[0].codePointAt(0)
                    ).toInt()
                    // Directionality values 1 and 2 are Character.DIRECTIONALITY_RIGHT_TO_LEFT and
                    // RIGHT_TO_LEFT_ARABIC. Any other class for the locale's zero digit means
                    // left-to-right.
                    heuristic = if (directionality != 1 && directionality != 2) {
                        TextDirectionHeuristics.LTR
                    } else {
                        TextDirectionHeuristics.RTL
                    }
                }
            } else {
                // Password fields are always laid out left-to-right, whatever their locale or
                // direction attribute.
                heuristic = TextDirectionHeuristics.LTR
            }
            return PrecomputedTextCompat.Params.Builder(paint).setTextDirection(heuristic).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build()
        }

        @JvmStatic
        fun unwrapCustomSelectionActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? =
            TextViewCompat.unwrapCustomSelectionActionModeCallback(callback)

        @JvmStatic
        fun wrapCustomSelectionActionModeCallback(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
            val sdk = Build.VERSION.SDK_INT
            // Wraps the callback only on API 26 and 27. On every other level, and whenever the
            // callback is null, it returns the callback unchanged.
            if (sdk >= Build.VERSION_CODES.O && sdk <= Build.VERSION_CODES.O_MR1 && callback != null) {
                return TextViewCompat.wrapCustomSelectionActionModeCallback(view, callback)
            }
            return callback
        }

        @JvmStatic
        fun isEditable(text: EditText): Boolean = text.inputType != 0

        // ── Icons ──

        @JvmStatic
        fun updateIconClickable(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            // Keeps the button focusable whenever it has either kind of listener. It is clickable
            // and pressable only with a click listener, and long-clickable only with a long-click
            // listener. For accessibility, 1 is IMPORTANT_FOR_ACCESSIBILITY_YES and 2 is NO.
            val hasClickListener = button.hasOnClickListeners()
            val hasLongClickListener = listener != null
            val clickable = hasClickListener || hasLongClickListener
            button.isFocusable = clickable
            button.isClickable = hasClickListener
            button.setPressable(hasClickListener)
            button.isLongClickable = hasLongClickListener
            button.importantForAccessibility = if (!clickable) 2 else 1
        }

        @JvmStatic
        fun applyIconTint(layout: TextInputLayout, button: CheckableImageButton, list: ColorStateList?, mode: PorterDuff.Mode?) {
            var drawable = button.drawable
            if (drawable != null) {
                // Mutating first keeps the tint from spreading to other drawables that share the
                // same constant state.
                drawable = drawable.mutate()
                // For a stateful list, it merges the layout's state with the button's own state,
                // layout first, and resolves a single color for that combined state. The icon can
                // then reflect states held by the layout, such as focus or error, that the button
                // does not have.
                if (list != null && list.isStateful) {
                    val layoutState = layout.drawableState
                    val buttonState = button.drawableState
                    val length = layoutState.size
                    val merged = Arrays.copyOf(layoutState, layoutState.size + buttonState.size)
                    System.arraycopy(buttonState, 0, merged, length, buttonState.size)
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(list.getColorForState(merged, list.defaultColor)))
                } else {
                    // A non-stateful list is applied directly. A null list clears the tint.
                    DrawableCompat.setTintList(drawable, list)
                }
                if (mode != null) {
                    DrawableCompat.setTintMode(drawable, mode)
                }
            }
            // Sets the drawable back only if mutate returned a different instance, which avoids a
            // needless relayout.
            if (button.drawable !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        @JvmStatic
        fun refreshIconTint(layout: TextInputLayout, button: CheckableImageButton, list: ColorStateList?) {
            val drawable = button.drawable
            // Recomputes the merged-state color, for use after the layout's drawable state
            // changes. It does nothing unless there is a drawable and a stateful list.
            if (button.drawable != null && list != null && list.isStateful) {
                val layoutState = layout.drawableState
                val buttonState = button.drawableState
                val length = layoutState.size
                val merged = Arrays.copyOf(layoutState, layoutState.size + buttonState.size)
                System.arraycopy(buttonState, 0, merged, length, buttonState.size)
                val color = list.getColorForState(merged, list.defaultColor)
                val mutated = drawable.mutate()
                DrawableCompat.setTintList(mutated, ColorStateList.valueOf(color))
                button.setImageDrawable(mutated)
            }
        }

        @JvmStatic
        fun setTint(drawable: Drawable, color: Int) {
            DrawableCompat.setTint(drawable, color)
        }

        @JvmStatic
        fun setParentAbsoluteElevation(view: View, drawable: MaterialShapeDrawable) {
            // Only acts when elevation overlay is enabled. It adds up the elevation of every
            // ancestor View until the parent chain reaches a non-View root. For example, parents
            // at 2 and 4 give 6. The value is written only when it changed.
            if (drawable.isElevationOverlayEnabled) {
                var parent = view.parent
                var elevation = 0.0f
                while (parent is View) {
                    elevation += ViewCompat.getElevation(parent)
                    parent = (parent as View).parent
                }
                val state = drawable
                if (state.parentAbsoluteElevation != elevation) {
                    state.parentAbsoluteElevation = elevation
                }
            }
        }

        // ── Key Events ──

        @JvmStatic
        fun dispatchUnhandledKeyEventBeforeCallback(view: View, event: KeyEvent): Boolean {
            // Only does work before P. It keeps a tracker in a view tag, creating it on first use.
            // The event is held weakly, so the same event instance is handled only once, and a
            // repeat call for it returns false.
            var handled = false
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                var tracker = view.getTag(2131231160) as KeyEventTracker?
                if (tracker == null) {
                    tracker = KeyEventTracker()
                    tracker.viewsWithListeners = null
                    tracker.capturedKeys = null
                    tracker.lastDispatchedEvent = null
                    view.setTag(2131231160, tracker)
                }
                val last = tracker.lastDispatchedEvent
                if (last == null || last.get() !== event) {
                    tracker.lastDispatchedEvent = WeakReference(event)
                    var capturedKeys = tracker.capturedKeys
                    if (capturedKeys == null) {
                        capturedKeys = SparseArray()
                        tracker.capturedKeys = capturedKeys
                    }
                    var reference: WeakReference<View>? = null
                    // On key-up the captured entry for this key code is taken out, which releases
                    // the capture for the next press. On other actions the entry is only read.
                    if (event.action == KeyEvent.ACTION_UP) {
                        val index = capturedKeys.indexOfKey(event.keyCode)
                        if (index >= 0) {
                            reference = capturedKeys.valueAt(index)
                            capturedKeys.removeAt(index)
                        }
                    }
                    if (reference == null) {
                        reference = capturedKeys.get(event.keyCode)
                    }
                    if (reference != null) {
                        val target = reference.get()
                        if (target != null && target.isAttachedToWindow) {
                            val listeners = target.getTag(2131231161) as ArrayList<*>?
                            if (listeners != null) {
                                val lastIndex = listeners.size - 1
                                if (lastIndex >= 0) {
                                    ViewUtils.requireNullObject(listeners[lastIndex])
                                    throw NullPointerException()
                                }
                            }
                        }
                        // Reports the event as handled whenever a capture entry existed, even if
                        // its view has since been collected or detached.
                        handled = true
                    }
                }
            }
            return handled
        }

        @JvmStatic
        fun dispatchKeyEventCompat(dispatcher: KeyEventDispatcher.Component?, view: View?, receiver: Window.Callback?, event: KeyEvent): Boolean {
            // A null dispatcher means nothing can handle the event. On P and later the framework's
            // own path is used. Earlier levels reproduce the Activity and Dialog dispatch order by
            // hand.
            if (dispatcher == null) return false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return dispatcher.superDispatchKeyEvent(event)
            if (receiver is Activity) {
                // For activities, the order is: user-interaction callback, then menu-key handling
                // by the action bar, then the window, then unhandled-key listeners on the decor
                // view, and finally KeyEvent.dispatch back to the activity.
                receiver.onUserInteraction()
                val window = receiver.window
                if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val actionBar = receiver.actionBar
                    if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        // Resolved once per process. If the method is missing,
                        // onMenuKeyEventMethod stays null and menu keys fall through to the
                        // window.
                        if (!menuKeyMethodResolved) {
                            try {
                                onMenuKeyEventMethod = actionBar.javaClass.getMethod("onMenuKeyEvent", KeyEvent::class.java)
                            } catch (e: NoSuchMethodException) {
                            }
                            menuKeyMethodResolved = true
                        }
                        var handled = false
                        val method = onMenuKeyEventMethod
                        if (method != null) {
                            try {
                                val result = method.invoke(actionBar, event)
                                // A null result, or an access or invocation failure, leaves the
                                // key unhandled, so normal window dispatch continues.
                                if (result != null) {
                                    handled = result as Boolean
                                }
                            } catch (e: IllegalAccessException) {
                            } catch (e: InvocationTargetException) {
                            }
                        }
                        if (handled) return true
                    }
                }
                if (!window.superDispatchKeyEvent(event)) {
                    val decorView = window.decorView
                    if (!ViewKeyHelper.dispatchUnhandledKeyEvent(decorView, event)) {
                        return event.dispatch(receiver, decorView.keyDispatcherState, receiver)
                    }
                }
                return true
            }
            // For dialogs, the private key listener is read reflectively and offered the event
            // first. If it consumes the event, the window is skipped and true is returned.
            if (receiver is Dialog) {
                if (!dialogListenerFieldResolved) {
                    try {
                        mOnKeyListenerField = Dialog::class.java.getDeclaredField("mOnKeyListener").also { it.isAccessible = true }
                    } catch (e: NoSuchFieldException) {
                    }
                    dialogListenerFieldResolved = true
                }
                val field = mOnKeyListenerField
                val listener = if (field != null) {
                    try {
                        field.get(receiver) as DialogInterface.OnKeyListener?
                    } catch (e: IllegalAccessException) {
                        null
                    }
                } else {
                    null
                }
                if (listener == null || !listener.onKey(receiver, event.keyCode, event)) {
                    // Assumes the dialog already has a window. A null window throws
                    // NullPointerException here.
                    val window = receiver.window!!
                    if (!window.superDispatchKeyEvent(event)) {
                        val decorView = window.decorView
                        if (!ViewKeyHelper.dispatchUnhandledKeyEvent(decorView, event)) {
                            return event.dispatch(receiver, decorView.keyDispatcherState, receiver)
                        }
                    }
                }
                return true
            }
            // For any other receiver, the view's unhandled-key listeners are tried first when a
            // view is given, then the dispatcher's default path.
            return view != null && ViewKeyHelper.dispatchUnhandledKeyEvent(view, event) || dispatcher.superDispatchKeyEvent(event)
        }

        // ── Pooling Containers ──

        @JvmStatic
        fun View.releasePoolingContainers() {
            // Visits this view and then, for a ViewGroup, all of its descendants. Any view without
            // a state tag gets a new ViewTagState, so every visited view carries one afterwards.
            val views = sequence {
                yield(this@releasePoolingContainers)
                if (this@releasePoolingContainers is ViewGroup) {
                    yieldAll(this@releasePoolingContainers.descendants)
                }
            }
            for (child in views) {
                var tag = child.getTag(2131231064) as ViewTagState?
                if (tag == null) {
                    tag = ViewTagState()
                    child.setTag(2131231064, tag)
                }
                val listeners = tag.listeners
                val lastIndex = listeners.lastIndex
                if (-1 < lastIndex) {
                    ViewUtils.requireNullObject(listeners[lastIndex])
                    throw NullPointerException()
                }
            }
        }

        // ── Resources ──

        @JvmStatic
        fun getColorStateList(context: Context, resId: Int): ColorStateList? {
            // Looks up a color state list in a cache keyed by Resources and Theme. An entry is
            // used only if its configuration equals the current one and its theme hash matches,
            // with 0 standing for no theme. A stale entry is removed, so the list is inflated
            // again.
            val resources = context.resources
            val theme: Resources.Theme? = context.theme
            val key = ResourcesKey(resources, theme)

            var result: ColorStateList? = null
            synchronized(ColorStateListCache.lock) {
                val entries = ColorStateListCache.cache[key]
                if (entries != null && entries.size() > 0) {
                    val entry = entries.get(resId)
                    if (entry != null) {
                        if (entry.configuration.equals(resources.configuration) &&
                            (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())
                        ) {
                            result = entry.colorStateList
                        } else {
                            entries.remove(resId)
                        }
                    }
                }
            }

            if (result == null) {
                // Reuses a holder TypedValue from ColorStateListCache instead of allocating one
                // per call.
                val tempValues = ColorStateListCache.tempValues
                var value = tempValues.get()
                if (value == null) {
                    value = TypedValue()
                    tempValues.set(value)
                }
                resources.getValue(resId, value, true)
                var inflated: ColorStateList? = null
                val type = value.type
                // plain color ints are left to the framework
                if (type < 28 || type > 31) {
                    val parser = resources.getXml(resId)
                    try {
                        inflated = ColorStateListInflaterCompat.createFromXml(resources, parser, theme)
                    } catch (e: Exception) {
                        Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e)
                    }
                }
                if (inflated != null) {
                    // The lock is taken again only to insert the result. Inflation happens outside
                    // it, so a slow XML parse does not block other lookups.
                    synchronized(ColorStateListCache.lock) {
                        val cache = ColorStateListCache.cache
                        var entries = cache[key]
                        if (entries == null) {
                            entries = SparseArray()
                            cache[key] = entries
                        }
                        entries.append(resId, ColorStateListCacheEntry(inflated, key.resources.configuration, theme))
                        result = inflated
                    }
                } else {
                    // Color integers, failed inflation and non-XML values all go to the framework,
                    // and those results are not cached here.
                    result = resources.getColorStateList(resId, theme)
                }
            }
            return result
        }

        @JvmStatic
        fun getColorStateList(context: Context, attributes: TintTypedArray, index: Int): ColorStateList? {
            // A resource id is preferred, so XML lists go through the cached, theme-aware path
            // above. A literal color, or an id that yields nothing, falls back to the array's own
            // getColorStateList.
            val array = attributes.wrappedTypeArray
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val list = getColorStateList(context, resourceId)
                    if (list != null) {
                        return list
                    }
                }
            }
            return attributes.getColorStateList(index)
        }

        @JvmStatic
        fun getColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
            // Same order as the TintTypedArray overload: cached, themed lookup by resource id
            // first, then the TypedArray's own value.
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val list = getColorStateList(context, resourceId)
                    if (list != null) {
                        return list
                    }
                }
            }
            return array.getColorStateList(index)
        }

        @JvmStatic
        fun getDrawable(context: Context, array: TypedArray, index: Int): Drawable? {
            // A resource id is preferred so the drawable comes from AppCompatResources; the raw
            // attribute value is the fallback.
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val drawable = AppCompatResources.getDrawable(context, resourceId)
                    if (drawable != null) {
                        return drawable
                    }
                }
            }
            return array.getDrawable(index)
        }

        @JvmStatic
        fun scaleTypeFromIndex(index: Int): ImageView.ScaleType = when (index) {
            0 -> ImageView.ScaleType.FIT_XY
            1 -> ImageView.ScaleType.FIT_START
            2 -> ImageView.ScaleType.FIT_CENTER
            3 -> ImageView.ScaleType.FIT_END
            5 -> ImageView.ScaleType.CENTER_CROP
            6 -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.CENTER
        }

        // ── Theme Attributes ──

        @JvmStatic
        fun resolveAttribute(context: Context, attr: Int): TypedValue? {
            val value = TypedValue()
            // Resolves references (resolveRefs is true). Returns null when the theme does not
            // define the attribute.
            if (context.theme.resolveAttribute(attr, value, true)) {
                return value
            }
            return null
        }

        @JvmStatic
        fun resolveBoolean(context: Context, attr: Int, defaultValue: Boolean): Boolean {
            val value = resolveAttribute(context, attr)
            // Type 18 is TypedValue.TYPE_INT_BOOLEAN, and any non-zero data means true. Any other
            // type, or an undefined attribute, yields the default.
            if (value != null && value.type == 18) {
                return value.data != 0
            }
            return defaultValue
        }

        @JvmStatic
        fun resolveInteger(context: Context, attr: Int, defaultValue: Int): Int {
            val value = resolveAttribute(context, attr)
            // Type 16 is TypedValue.TYPE_INT_DEC. Hex integers (type 17) and every other type
            // return the default.
            return if (value != null && value.type == 16) value.data else defaultValue
        }

        @JvmStatic
        fun resolveOrThrow(context: Context, attr: Int, componentName: String): TypedValue {
            // Throws an exception that names both the component and the attribute's resource name,
            // so a theme missing a required attribute is easy to spot.
            return resolveAttribute(context, attr)
                ?: throw IllegalArgumentException(
                    String.format(
                        "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                        componentName, context.resources.getResourceName(attr)
                    )
                )
        }

        @JvmStatic
        fun isFontScaleLarge(context: Context): Boolean = context.resources.configuration.fontScale >= 1.3f

        @JvmStatic
        fun createWeightAdjustedTypeface(configuration: Configuration, typeface: Typeface?): Typeface? {
            // Works only on S and later. Int.MAX_VALUE is
            // Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED, and 0 means no change. The
            // adjustment is added to the typeface weight and clamped to 1..1000: 400 + 300 gives
            // 700, and 900 + 300 is clamped to 1000. A null return tells the caller to keep its
            // typeface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && configuration.fontWeightAdjustment != Int.MAX_VALUE &&
                configuration.fontWeightAdjustment != 0 && typeface != null
            ) {
                val weight = typeface.weight
                return Typeface.create(typeface, clamp(configuration.fontWeightAdjustment + weight, 1, 1000), typeface.isItalic)
            }
            return null
        }

        // ── Motion Easing ──

        @JvmStatic
        fun isEasingType(value: String, type: String): Boolean = value.startsWith("$type(") && value.endsWith(")")

        @JvmStatic
        fun getControlPoint(values: Array<String>, index: Int): Float {
            // Whitespace around the number is allowed by the float parser. Non-numeric text throws
            // NumberFormatException, and values outside 0..1 throw IllegalArgumentException.
            val point = values[index].toFloat()
            if (point < 0.0f || point > 1.0f) {
                throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $point")
            }
            return point
        }

        @JvmStatic
        fun resolveThemeInterpolator(context: Context, attr: Int, defaultInterpolator: Interpolator): TimeInterpolator {
            // Returns the default when the theme lacks the attribute. A value that is not type 3
            // (TypedValue.TYPE_STRING) is rejected. A string that is neither cubic-bezier(...) nor
            // path(...) is loaded as an interpolator resource through its resourceId.
            val value = TypedValue()
            if (!context.theme.resolveAttribute(attr, value, true)) {
                return defaultInterpolator
            }
            if (value.type != 3) {
                throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
            }
            val text = value.string.toString()
            if (!isEasingType(text, "cubic-bezier") && !isEasingType(text, "path")) {
                return AnimationUtils.loadInterpolator(context, value.resourceId)
            }
            val interpolator: Interpolator
            if (isEasingType(text, "cubic-bezier")) {
                // Character 13 is just past "cubic-bezier(", and the closing parenthesis is
                // dropped. For example, "cubic-bezier(0.4, 0, 0.2, 1)" splits into four points,
                // and any other count throws.
                val points = Pattern.compile(",").split(text.substring(13, text.length - 1))
                if (points.size != 4) {
                    throw IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + points.size)
                }
                interpolator = PathInterpolatorCompat.create(
                    getControlPoint(points, 0), getControlPoint(points, 1),
                    getControlPoint(points, 2), getControlPoint(points, 3)
                )
            } else {
                if (!isEasingType(text, "path")) {
                    throw IllegalArgumentException("Invalid motion easing type: " + text)
                }
                // Strips "path(" (5 characters) and the closing parenthesis. Parse errors from
                // parsePathNodes propagate as they are, while failures while building the Path are
                // wrapped together with the path data.
                val pathData = text.substring(5, text.length - 1)
                val path = Path()
                val nodes = parsePathNodes(pathData)
                try {
                    PathSegment.toPath(nodes, path)
                } catch (e: RuntimeException) {
                    throw RuntimeException("Error in parsing " + pathData, e)
                }
                interpolator = PathInterpolatorCompat.create(path)
            }
            return interpolator
        }

        // ── Edge Effects ──

        @JvmStatic
        fun getEdgeEffectDistance(effect: EdgeEffect): Float {
            // Before S, edge effects do not track a stretch distance, so 0 is reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return EdgeEffectCompat.getDistance(effect)
            }
            return 0.0f
        }

        @JvmStatic
        fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            // Before S, the pull is applied through onPull, and the full delta is reported as
            // consumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return EdgeEffectCompat.onPullDistance(effect, deltaDistance, displacement)
            }
            EdgeEffectCompat.onPull(effect, deltaDistance, displacement)
            return deltaDistance
        }

        // ── Checks ──

        @JvmStatic
        fun checkArgument(message: String, condition: Boolean) {
            // Throws IllegalArgumentException with the given message when the condition is false.
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkNonNegative(value: Int) {
            // Guards the text-view height setters, which reject negative pixel values.
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkNotNull(value: Any?, message: String) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int): Int {
            // The lower bound is checked first. For example, clamp(1200, 1, 1000) gives 1000 and
            // clamp(0, 1, 1000) gives 1.
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        // ── Permissions ──

        @JvmStatic
        fun checkSelfPermission(context: Context, permission: String?): Int {
            // Before API 33, POST_NOTIFICATIONS is not a runtime permission, so it is answered by
            // whether notifications are enabled for the app. All other permissions are checked
            // against this process's pid and uid.
            if (permission == null) {
                throw NullPointerException("permission must be non-null")
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {
                return if (NotificationManagerCompat.from(context).areNotificationsEnabled()) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }
            return context.checkPermission(permission, Process.myPid(), Process.myUid())
        }

        @JvmStatic
        fun obtainReceiverPermission(context: Context): String {
            // Builds a permission name from the package name. It throws unless the app holds it,
            // which in practice means it is declared in the manifest.
            val permission = context.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
            if (checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                throw RuntimeException("Permission " + permission + " is required by your application to receive broadcasts, please add it to your manifest")
            }
            return permission
        }

        @JvmStatic
        fun checkPermission(context: Context, permission: String): Int {
            // Checks in two steps. A plain permission denial returns PERMISSION_DENIED
            // immediately. Permissions that have no app op are granted once the first step passes.
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            var packageName: String? = context.packageName
            if (context.checkPermission(permission, myPid, myUid) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED
            }
            val op = AppOpsManagerCompat.permissionToOp(permission)
            if (op != null) {
                // Falls back to the first package registered for this uid. If the uid has none,
                // the check is a denial.
                if (packageName == null) {
                    val packages = context.packageManager.getPackagesForUid(myUid)
                    if (packages == null || packages.size <= 0) {
                        return PackageManager.PERMISSION_DENIED
                    }
                    packageName = packages[0]
                }
                val currentUid = Process.myUid()
                val currentPackage = context.packageName
                val mode: Int
                if (currentUid == myUid && Objects.equals(currentPackage, packageName)) {
                    // On Q and later, the op is checked for the calling uid with the package. If
                    // that is allowed, it is checked again for this uid with opPackageName, and
                    // both must allow it. Earlier levels note a proxy op instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val manager = context.getSystemService(AppOpsManager::class.java)!!
                        var checked = manager.checkOpNoThrow(op, Binder.getCallingUid(), packageName!!)
                        if (checked == AppOpsManager.MODE_ALLOWED) {
                            checked = manager.checkOpNoThrow(op, myUid, context.opPackageName)
                        }
                        mode = checked
                    } else {
                        mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName!!)
                    }
                } else {
                    mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName!!)
                }
                // Any app-op mode other than allowed maps to
                // PermissionChecker.PERMISSION_DENIED_APP_OP, which is distinct from a plain
                // denial.
                if (mode != AppOpsManagerCompat.MODE_ALLOWED) {
                    return PermissionChecker.PERMISSION_DENIED_APP_OP
                }
            }
            return PackageManager.PERMISSION_GRANTED
        }

        // ── Files and Streams ──

        @JvmStatic
        fun createTempFontFile(context: Context): File? {
            // Names files after this process and thread, then tries suffixes 0 to 99.
            // createNewFile fails when the name already exists, so a name already taken is
            // skipped. Returns null when there is no cache directory or all 100 names are taken.
            // The caller owns the file and must delete it.
            val cacheDir = context.cacheDir ?: return null
            val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
            for (i in 0 until 100) {
                val file = File(cacheDir, prefix + i)
                try {
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (e: IOException) {
                }
            }
            return null
        }

        @JvmStatic
        fun mapFile(context: Context, uri: Uri): MappedByteBuffer? {
            // Maps the whole file read-only. The descriptor and stream are closed on exit, and a
            // FileChannel mapping stays valid after its channel closes. A null descriptor or any
            // IOException returns null. Other exceptions propagate.
            val resolver = context.contentResolver
            try {
                val descriptor = resolver.openFileDescriptor(uri, "r", null) ?: return null
                descriptor.use {
                    FileInputStream(descriptor.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        val size = channel.size()
                        return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            // Swallows only IOException from close. Null is ignored.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStreamWithProgress(input: InputStream, output: OutputStream, total: Long, listener: DownloadProgressListener) {
            // Copies in 64 KiB chunks and reports a percentage only when it changes. With total =
            // 1000, after 650 bytes it reports 65. A total of 0 or less means the size is unknown,
            // so only the final 100 is sent. 100 is always sent after the flush, so it may arrive
            // twice. Neither stream is closed here.
            val buffer = ByteArray(65536)
            var copied = 0L
            var lastPercent = -1
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                output.write(buffer, 0, read)
                copied += read.toLong()
                if (total > 0L) {
                    val percent = (100 * copied / total).toInt().coerceIn(0, 100)
                    if (percent != lastPercent) {
                        listener.onProgress(percent)
                        lastPercent = percent
                    }
                }
            }
            output.flush()
            listener.onProgress(100)
        }

        @JvmStatic
        fun copyResourceToFile(file: File, resources: Resources, id: Int): Boolean {
            // The raw resource stream is always closed, even if the copy fails or throws.
            var stream: InputStream? = null
            try {
                stream = resources.openRawResource(id)
                return copyStreamToFile(file, stream)
            } finally {
                closeQuietly(stream)
            }
        }

        @JvmStatic
        fun copyStreamToFile(file: File, stream: InputStream): Boolean {
            // Overwrites the file rather than appending. Disk writes are permitted under
            // StrictMode for this thread, and the previous policy is restored in the finally
            // block. An IOException is logged and reported as false. The input stream is left open
            // for the caller.
            val policy = StrictMode.allowThreadDiskWrites()
            var output: FileOutputStream? = null
            try {
                output = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                return true
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
                return false
            } finally {
                closeQuietly(output)
                StrictMode.setThreadPolicy(policy)
            }
        }

        @JvmStatic
        fun createTypefaceMaker(type: Int): AppHelper = when (type) {
            0 -> FontProvider(0)
            1 -> FontWeightDefaults()
            else -> FontProvider(0)
        }

        // ── Device Identity ──

        @JvmStatic
        fun initPrefs(ctx: Context) {
            // Has to run before any use of prefs; reading it earlier throws because the property is
            // lateinit.
            prefs = ctx.applicationContext.getSharedPreferences("duck_prefs", Context.MODE_PRIVATE)
            // The device id is generated only once. After it has been stored, later calls just
            // reassign prefs.
            if (sp.getString("device_uuid", "").isNullOrEmpty()) {
                var androidId = ""
                try {
                    val id = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
                    if (id != null) {
                        androidId = id
                    }
                } catch (e: Exception) {
                }
                // An Android ID of at least 8 characters, other than one excluded value, produces
                // a name-based version 3 (MD5) UUID. The same device therefore gets the same UUID
                // again after its app data is cleared. Otherwise a random UUID is used.
                val uuid = if (androidId.length >= 8 && androidId != "9774d56d682e549c")
                    UUID.nameUUIDFromBytes("sample-$androidId".toByteArray())
                else
                    UUID.randomUUID()
                // apply writes asynchronously, but the new value is visible through sp
                // immediately.
                sp.edit().putString("device_uuid", uuid.toString()).apply()
            }
        }

        // ── KV Storage ──

        @JvmStatic
        fun getNodeApi(): String = sp.getString("node_api", "").orEmpty().let {
            // One specific default address is mapped to the empty string, so callers treat it like
            // a missing setting.
            if (it == "https://api.example/node.php") "" else it
        }

        // ── URI Building ──

        @JvmStatic
        fun buildUrlWithParams(base: String, vararg params: Pair<String, String>): String = buildString {
            // Skips blank values and picks '?' or '&' depending on whether the text built so far
            // already has a '?'. Values are URL-encoded and keys are not. For example, base "h/x"
            // with a=1, b="" and c="x y" gives "h/x?a=1&c=x+y".
            append(base)
            for ((k, v) in params) {
                if (v.isNotBlank()) {
                    val sep = if (contains('?')) '&' else '?'
                    append(sep).append(k).append('=').append(URLEncoder.encode(v, "UTF-8"))
                }
            }
        }

        // ── HTTP Request ──

        @JvmStatic
        fun httpGet(url: String, timeoutMs: Int): String {
            // Blocks the calling thread. On Android's main thread, networking throws
            // NetworkOnMainThreadException. The timeout applies to the connect and to each read
            // separately. HttpURLConnection follows redirects only within the same protocol.
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = timeoutMs
                readTimeout = timeoutMs
                instanceFollowRedirects = true
                setRequestProperty("User-Agent", "SampleApp/1.0")
                setRequestProperty("Accept", "*/*")
            }
            try {
                val code = conn.responseCode
                // Non-2xx responses are read from the error stream, so the connection can be
                // reused. They then throw "HTTP <code>" rather than returning the body.
                val input = if (code in 200..299) conn.inputStream else conn.errorStream
                val body = input?.let { stream ->
                    val buf = ByteArrayOutputStream(maxOf(8192, stream.available()))
                    val tmp = ByteArray(8192)
                    var n: Int
                    while (stream.read(tmp).also { n = it } >= 0) buf.write(tmp, 0, n)
                    String(buf.toByteArray(), Charsets.UTF_8)
                }.orEmpty()
                if (code !in 200..299) throw Exception("HTTP $code")
                return body.trim()
            } finally {
                // Disconnects in every case, including after the status exception.
                conn.disconnect()
            }
        }

        // ── Node CRUD ──

        @JvmStatic
        fun getSelectedNode(): ProxyNode? = sp.getString("selected_node", "").orEmpty().ifEmpty { return null }.let { id ->
            getAllNodes().firstOrNull { it.id == id }
        }

        @JvmStatic
        fun getAllNodes(): ArrayList<ProxyNode> {
            // Manual nodes come first. getSelectedNode takes the first id match, so a manual node
            // wins over a cached public node with the same id.
            val manual = loadNodesFromPrefs("manual_nodes")
            val public = loadNodesFromPrefs("nodes_cache")
            return ArrayList<ProxyNode>(manual.size + public.size).apply {
                addAll(manual)
                addAll(public)
            }
        }

        @JvmStatic
        fun loadNodesFromPrefs(key: String): ArrayList<ProxyNode> {
            // A missing key reads as an empty array. If a parse error occurs partway through, the
            // nodes parsed before it are kept. For example, if the third element is not an object,
            // the first two are returned.
            val out = ArrayList<ProxyNode>()
            try {
                val arr = JSONArray(sp.getString(key, "[]") ?: "[]")
                for (i in 0 until arr.length()) out.add(parseNodeFromJson(arr.getJSONObject(i)))
            } catch (e: Exception) {
            }
            return out
        }

        // ProxyNode is a Java class, whose constructor takes no named arguments: this gives the calls below their
        // names and the defaults that ProxyNode's defaults constructor documents.
        private fun ProxyNode(
            id: String, name: String, host: String, port: Int, password: String = "", protocol: ProxyProtocol,
            sni: String = "", allowInsecure: Boolean = false, method: String = "aes-256-gcm", uuid: String = "",
            network: String = "tcp", security: String = "tls", path: String = "/", wsHost: String = "",
            flow: String = "", alterId: Int = 0, cipher: String = "auto", realityPublicKey: String = "",
            realityShortId: String = "", fingerprint: String = "chrome", packetEncoding: String = "xudp",
            obfs: String = "", obfsPassword: String = "", upMbps: Int = 0, downMbps: Int = 0, alpn: String = "",
            manual: Boolean = false
        ) = app.proxy.ProxyNode(
            id, name, host, port, password, protocol, sni, allowInsecure, method, uuid, network, security, path,
            wsHost, flow, alterId, cipher, realityPublicKey, realityShortId, fingerprint, packetEncoding, obfs,
            obfsPassword, upMbps, downMbps, alpn, manual
        )

        // Missing strings become "". The protocol comes from "protocol", else from "type", else
        // defaults to trojan. The port defaults to 443. The remaining defaults match those of the
        // ProxyNode helper above.
        @JvmStatic
        fun parseNodeFromJson(o: JSONObject): ProxyNode = ProxyNode(
            id = o.optString("id"),
            name = o.optString("name"),
            host = o.optString("host"),
            port = o.optInt("port", 443),
            password = o.optString("password"),
            protocol = HistoryStore.protocolFromName(
                o.optString("protocol", o.optString("type", "trojan"))
            ),
            sni = o.optString("sni"),
            allowInsecure = o.optBoolean("allowInsecure", false),
            method = o.optString("method", "aes-256-gcm"),
            uuid = o.optString("uuid"),
            network = o.optString("network", "tcp"),
            security = o.optString("security", "tls"),
            path = o.optString("path", "/"),
            wsHost = o.optString("wsHost"),
            flow = o.optString("flow"),
            alterId = o.optInt("alterId", 0),
            cipher = o.optString("cipher", "auto"),
            realityPublicKey = o.optString("realityPublicKey"),
            realityShortId = o.optString("realityShortId"),
            fingerprint = o.optString("fingerprint", "chrome"),
            packetEncoding = o.optString("packetEncoding", "xudp"),
            obfs = o.optString("obfs"),
            obfsPassword = o.optString("obfsPassword"),
            upMbps = o.optInt("upMbps", 0),
            downMbps = o.optInt("downMbps", 0),
            alpn = o.optString("alpn"),
            manual = o.optBoolean("manual", false)
        )

        @JvmStatic
        fun parseNodeLink(raw: String): ProxyNode? {
            // Dispatches on the scheme prefix, ignoring case. Each branch returns null for a link
            // it cannot use. The id is "m" plus the hex hash of the trimmed link, so importing the
            // same link again gives the same id.
            val s = raw.trim()
            val hex = Integer.toHexString(s.hashCode())

            // A trojan link carries its password in the user part. The network is reduced to ws or
            // tcp, and the security is always "tls".
            if (s.startsWith("trojan://", ignoreCase = true)) {
                val u = parseLinkUri(s, "trojan") ?: return null
                var sni = ""
                var network = "tcp"
                var wsHost = ""
                var path = "/"
                var allowInsecure = false
                // forEach is inline, so the return for "security=none" returns null from
                // parseNodeLink itself and rejects the whole link.
                u.query.forEach { (key, value) ->
                    when (key.lowercase(Locale.ROOT)) {
                        "sni", "peer" -> sni = value
                        "type", "network" -> network = value.lowercase(Locale.ROOT)
                            .let { if (it == "ws" || it == "websocket") "ws" else "tcp" }
                        "host" -> wsHost = value
                        "path" -> path = value.ifEmpty { "/" }
                        "allowinsecure", "insecure", "skip-cert-verify" -> allowInsecure = value.isTruthy()
                        "security" -> if (value.equals("none", ignoreCase = true)) return null
                    }
                }
                // A link without a password is rejected.
                if (u.user.isEmpty()) return null
                return ProxyNode(
                    id = "m$hex",
                    name = u.name.ifEmpty { "${u.host}:${u.port}" },
                    host = u.host,
                    port = u.port,
                    password = u.user,
                    protocol = ProxyProtocol.TROJAN,
                    sni = sni,
                    allowInsecure = allowInsecure,
                    network = network,
                    security = "tls",
                    wsHost = wsHost,
                    path = path
                )
            }

            if (s.startsWith("ss://", ignoreCase = true)) {
                return try {
                    // The #fragment is URL-decoded into the name, and any query part is dropped.
                    val raw2 = s.substring("ss://".length)
                    val hashIdx = raw2.indexOf('#')
                    val name = if (hashIdx >= 0)
                        URLDecoder.decode(raw2.substring(hashIdx + 1), "UTF-8") else ""
                    var core = if (hashIdx >= 0) raw2.substring(0, hashIdx) else raw2
                    val qIdx = core.indexOf('?')
                    if (qIdx >= 0) core = core.substring(0, qIdx)

                    // either the whole "method:password@host:port" or only the user info is Base64
                    val decoded = decodeBase64String(core)
                    if (decoded.contains('@') && decoded.contains(':')) core = decoded
                    // Uses the last '@', so an '@' inside the password does not split the text
                    // early.
                    val atIdx = core.lastIndexOf('@')
                    if (atIdx < 0) return null
                    val userInfo = core.substring(0, atIdx)
                    val hostPort = core.substring(atIdx + 1).trimEnd('/')

                    // User info that already contains a colon is plain text. Otherwise it is
                    // decoded from Base64.
                    val userPart = if (':' in userInfo) userInfo else decodeBase64String(userInfo)
                    val methodIdx = userPart.indexOf(':')
                    // A missing colon, or one at index 0 (an empty method), rejects the link.
                    if (methodIdx <= 0) return null
                    val method = userPart.substring(0, methodIdx)
                    val password = userPart.substring(methodIdx + 1)
                    val colonIdx = hostPort.lastIndexOf(':')
                    if (colonIdx < 0) return null
                    // Splits on the last colon and strips IPv6 brackets, so "[::1]:8388" gives
                    // host "::1" and port 8388.
                    val host = hostPort.substring(0, colonIdx).removePrefix("[").removeSuffix("]")
                    val port = hostPort.substring(colonIdx + 1).toIntOrNull() ?: return null
                    if (host.isEmpty() || password.isEmpty() || method.isEmpty()) return null

                    ProxyNode(
                        id = "m$hex",
                        name = name.ifEmpty { "$host:$port" },
                        host = host,
                        port = port,
                        password = URLDecoder.decode(password, "UTF-8"),
                        protocol = ProxyProtocol.SHADOWSOCKS,
                        allowInsecure = false,
                        method = method
                    )
                } catch (e: Exception) {
                    null
                }
            }

            // In a vless link the user part is the UUID. Security defaults to "none", and every
            // option comes from the query.
            if (s.startsWith("vless://", ignoreCase = true)) {
                val u = parseLinkUri(s, "vless") ?: return null
                var sni = ""
                var network = "tcp"
                var wsHost = ""
                var path = "/"
                var flow = ""
                var security = "none"
                var realityPublicKey = ""
                var realityShortId = ""
                var fingerprint = "chrome"
                var packetEncoding = "xudp"
                var allowInsecure = false

                u.query.forEach { (key, value) ->
                    when (key.lowercase(Locale.ROOT)) {
                        "sni", "peer", "servername" -> sni = value
                        "type", "network" -> network = when (value.lowercase(Locale.ROOT)) {
                            "ws", "websocket" -> "ws"
                            "raw", "tcp" -> "tcp"
                            else -> value.lowercase(Locale.ROOT)
                        }
                        "host" -> wsHost = value
                        "path" -> path = value.ifEmpty { "/" }
                        "security" -> security = value.lowercase(Locale.ROOT)
                        "flow" -> flow = value
                        "pbk", "publickey", "public_key" -> realityPublicKey = value
                        "sid", "shortid", "short_id" -> realityShortId = value
                        "fp", "fingerprint" -> fingerprint = value
                        "packet-encoding", "packetencoding" -> packetEncoding =
                            value.lowercase(Locale.ROOT)
                        "insecure", "allowinsecure", "skip-cert-verify" -> allowInsecure = value.isTruthy()
                    }
                }

                // TLS together with a public key is treated as reality. For example,
                // "security=tls&pbk=K" gives "reality".
                if (security == "tls" && realityPublicKey.isNotEmpty()) security = "reality"
                // A link without a UUID is rejected.
                if (u.user.isEmpty()) return null
                return ProxyNode(
                    id = "m$hex",
                    name = u.name.ifEmpty { "${u.host}:${u.port}" },
                    host = u.host,
                    port = u.port,
                    uuid = u.user,
                    network = network,
                    wsHost = wsHost,
                    path = path,
                    security = security,
                    flow = flow,
                    realityPublicKey = realityPublicKey,
                    realityShortId = realityShortId,
                    fingerprint = fingerprint,
                    packetEncoding = packetEncoding,
                    sni = sni,
                    allowInsecure = allowInsecure,
                    protocol = ProxyProtocol.VLESS
                )
            }

            if (s.startsWith("vmess://", ignoreCase = true)) {
                return try {
                    // The payload is Base64 JSON. optString turns a numeric port into text, so
                    // both 443 and "443" parse.
                    val json = JSONObject(String(decodeBase64Bytes(s.substring("vmess://".length).trim()), Charsets.UTF_8))
                    val host = json.optString("add").trim()
                    val port = json.optString("port").toIntOrNull() ?: return null
                    val uuid = json.optString("id").trim()
                    // A missing address or id rejects the link. Like any other exception in this
                    // block, it yields null.
                    if (host.isEmpty() || uuid.isEmpty()) return null
                    val netRaw = json.optString("net").lowercase(Locale.ROOT)
                    val cipher = json.optString("scy").ifEmpty { "auto" }
                    ProxyNode(
                        id = "m$hex",
                        name = json.optString("ps").ifEmpty { "$host:$port" },
                        host = host,
                        port = port,
                        uuid = uuid,
                        alterId = json.optString("aid").toIntOrNull() ?: 0,
                        cipher = cipher,
                        network = if (netRaw == "ws" || netRaw == "websocket") "ws" else "tcp",
                        wsHost = json.optString("host"),
                        path = json.optString("path").ifEmpty { "/" },
                        security = if (json.optString("tls").lowercase(Locale.ROOT) == "tls") "tls" else "none",
                        sni = json.optString("sni").ifEmpty { json.optString("host") },
                        protocol = ProxyProtocol.VMESS
                    )
                } catch (e: Exception) {
                    null
                }
            }

            if (s.startsWith("hysteria2://", ignoreCase = true) ||
                s.startsWith("hy2://", ignoreCase = true)) {
                return parseHysteriaLink(s, ProxyProtocol.HYSTERIA2)
            }

            if (s.startsWith("anytls://", ignoreCase = true)) {
                return parseHysteriaLink(s, ProxyProtocol.ANYTLS)
            }

            // Unrecognised schemes give null.
            return null
        }

        /** Parse a URI-style node link: scheme://user@host:port?query#name */
        @JvmStatic
        fun parseLinkUri(raw: String, scheme: String): ParsedAuthority? { return try {
            val rest0 = raw.substring("$scheme://".length)
            // The fragment is split off first, so '?' or '@' inside the name cannot affect the
            // query or host split.
            val hashIdx = rest0.indexOf('#')
            val name = if (hashIdx >= 0)
                URLDecoder.decode(rest0.substring(hashIdx + 1), "UTF-8") else ""
            val core = if (hashIdx >= 0) rest0.substring(0, hashIdx) else rest0

            var rest = core
            val query: List<Pair<String, String>>
            val qIdx = rest.indexOf('?')
            if (qIdx >= 0) {
                val pairs = ArrayList<Pair<String, String>>()
                // Pairs without '=' are dropped. Values are URL-decoded and keys are not. Order
                // and duplicates are kept, so in the callers' loops a later duplicate overwrites
                // an earlier one.
                rest.substring(qIdx + 1).split("&").forEach { kv ->
                    val parts = kv.split("=", limit = 2)
                    if (parts.size == 2) pairs.add(parts[0] to URLDecoder.decode(parts[1], "UTF-8"))
                }
                rest = rest.substring(0, qIdx)
                query = pairs
            } else {
                query = emptyList()
            }

            // Any path after the authority is discarded. Path options come only from the query.
            val slash = rest.indexOf('/')
            if (slash >= 0) rest = rest.substring(0, slash)

            // The last '@' separates the user from the host, and the user part is percent-decoded.
            // The user may be empty; callers check for that themselves.
            val at = rest.lastIndexOf('@')
            if (at < 0) return null
            val user = URLDecoder.decode(rest.substring(0, at), "UTF-8")
            val hostPort = rest.substring(at + 1)

            // Splits on the last colon and strips IPv6 brackets. For example, "pw@[::1]:443" gives
            // user "pw", host "::1" and port 443.
            val colonIdx = hostPort.lastIndexOf(':')
            if (colonIdx < 0) return null
            val host = hostPort.substring(0, colonIdx).removePrefix("[").removeSuffix("]")
            val port = hostPort.substring(colonIdx + 1).toIntOrNull()
            // Requires a non-empty host and a port in 1..65535. A non-numeric port gives null.
            if (port != null && host.isNotEmpty() && port in 1..65535) {
                ParsedAuthority(user, host, port, query, name)
            } else {
                null
            }
        } catch (e: Exception) {
            // Any failure, such as a malformed percent escape, makes the whole link unparseable.
            null
        }
        }

        /** Parse hysteria2/hy2/anytls share links */
        @JvmStatic
        fun parseHysteriaLink(raw: String, protocol: ProxyProtocol): ProxyNode? {
            // parseLinkUri strips the prefix by the scheme's length, so the scheme must match the
            // link's literal prefix. For hy2 links that is "hy2"; otherwise protocol.id is used.
            val scheme = if (protocol == ProxyProtocol.HYSTERIA2 && raw.startsWith("hy2://", ignoreCase = true)) "hy2" else protocol.id
            val u = parseLinkUri(raw, scheme) ?: return null

            var sni = ""
            var allowInsecure = false
            var obfs = ""
            var obfsPassword = ""
            var upMbps = 0
            var downMbps = 0
            var alpn = ""
            var auth = ""

            // Keys are lowercased and '_' becomes '-', so "obfs_password", "OBFS-PASSWORD" and
            // "obfs-password" all match.
            u.query.forEach { (key, value) ->
                when (key.lowercase(Locale.ROOT).replace("_", "-")) {
                    "sni", "peer", "servername", "server-name" -> sni = value
                    "insecure", "allowinsecure", "allow-insecure", "skip-cert-verify" -> allowInsecure = value.isTruthy()
                    "obfs" -> obfs = value.lowercase(Locale.ROOT)
                    "obfs-password", "obfspassword", "obfs-pass" -> obfsPassword = value
                    "up", "upmbps", "up-mbps" -> upMbps = value.firstInt()
                    "down", "downmbps", "down-mbps" -> downMbps = value.firstInt()
                    "alpn" -> alpn = value
                    "auth", "auth-str", "password" -> auth = value
                }
            }

            // salamander is always kept. Any other obfs value is kept only when an obfs password
            // is present and the value is not "none" or "plain". For example, obfs=foo without a
            // password becomes "".
            val effectiveObfs = if (obfs == "salamander" ||
                (obfs != "none" && obfs != "plain" && obfsPassword.isNotEmpty())
            ) obfs else ""

            // user info takes precedence over the auth parameter
            val password = u.user.ifEmpty { auth }
            // A link with neither user info nor an auth parameter is rejected.
            if (password.isEmpty()) return null

            return ProxyNode(
                id = "m${Integer.toHexString(raw.hashCode())}",
                name = u.name.ifEmpty { "${u.host}:${u.port}" },
                host = u.host,
                port = u.port,
                password = password,
                protocol = protocol,
                sni = sni,
                allowInsecure = allowInsecure,
                obfs = effectiveObfs,
                obfsPassword = obfsPassword,
                upMbps = upMbps,
                downMbps = downMbps,
                alpn = alpn
            )
        }

        // Reads the first run of digits. "50mbps" gives 50. No digits, or a value too large for
        // Int such as "99999999999", gives 0.
        @JvmStatic
        fun String.firstInt(): Int = Regex("""\d+""").find(this)?.value?.toIntOrNull() ?: 0

        // Only "1", "true" and "yes" count as true, with case ignored for the words. "on" or "0"
        // give false.
        @JvmStatic
        fun String.isTruthy(): Boolean =
            this == "1" || equals("true", ignoreCase = true) || equals("yes", ignoreCase = true)

        // ── Ad Config ──

        @JvmStatic
        fun fetchAdConfig(): AdConfig? {
            // Uses the endpoint stored under "ad_api" if set, else a built-in default. Network and
            // HTTP-status failures from httpGet are not caught here and reach the caller. Only
            // parse errors become null.
            val api = sp.getString("ad_api", "https://apidata.sample.example/ad.php")
                ?: "https://apidata.sample.example/ad.php"
            val body = httpGet(api, 15000).trim()
            return try {
                // Accepts either a wrapping "data" object or the fields at the top level.
                val root = JSONObject(body).let { it.optJSONObject("data") ?: it }
                // Enablement is read from "enable", then "show", and defaults to 1 (enabled) when
                // both are absent.
                val show = root.opt("enable") ?: root.opt("show") ?: 1
                val enable = when (show) {
                    is Boolean -> show
                    is Number -> show.toInt() != 0
                    else -> show.toString() == "1" || show.toString().equals("true", ignoreCase = true)
                }
                // The image comes from "image" or else "img", and the link from "link" or else
                // "url".
                val imageUrl = root.optString("image").ifBlank {
                    root.optString("img")
                }
                val linkUrl = root.optString("link").ifBlank {
                    root.optString("url")
                }
                // Returns null when ads are disabled or no image URL is present.
                if (!enable || imageUrl.isBlank()) return null
                AdConfig(
                    imageUrl,
                    linkUrl,
                    root.optInt("width", 76).coerceIn(24, 300),
                    root.optInt("height", 76).coerceIn(24, 300),
                    root.optInt("closable", 1) != 0,
                )
            } catch (e: Exception) {
                null
            }
        }
    }

    // ── Fonts ──

    open fun findBestFontMatch(style: Int, families: Array<FontInfo>): FontInfo? {
        // Bit 1 of style requests bold (700, otherwise 400), and bit 2 requests italic, matching
        // Typeface.BOLD and ITALIC. The score is twice the weight gap plus 1 for an italic
        // mismatch, so weight dominates and ties keep the earliest entry. For a bold-italic
        // request, a 700 upright font scores 1 and a 600 italic font scores 200. An empty array
        // gives null.
        val reqWeight = if ((style and 1) == 0) 400 else 700
        val reqItalic = (style and 2) != 0
        var best: FontInfo? = null
        var bestScore = Int.MAX_VALUE
        for (entry in families) {
            val weightDiff = abs(entry.weight - reqWeight) * 2
            val italicPenalty = if (entry.isItalic == reqItalic) 0 else 1
            val score = weightDiff + italicPenalty
            if (best == null || bestScore > score) { best = entry; bestScore = score }
        }
        return best
    }

    /**
     * Nothing is cached, so there is nothing to reset.
     */
    override fun resetFontCache() {}

    override fun releaseFontResources() {}

    /**
     * Copies the stream to a temporary cache file and builds the typeface from it. The file is
     * deleted in every case. A copy failure or RuntimeException gives null. The input stream is
     * not closed here.
     */
    open fun createFromStream(context: Context, stream: InputStream): Typeface? {
        val tmp = createTempFontFile(context) ?: return null
        return try {
            if (!copyStreamToFile(tmp, stream)) null
            else Typeface.createFromFile(tmp.path)
        } catch (_: RuntimeException) { null
        } finally { tmp.delete() }
    }

    /**
     * Takes the same temporary-file route for a raw resource, which copyResourceToFile opens and
     * closes.
     */
    open fun createFromResource(context: Context, resources: Resources, id: Int, path: String, style: Int): Typeface? {
        val tmp = createTempFontFile(context) ?: return null
        return try {
            if (!copyResourceToFile(tmp, resources, id)) null
            else Typeface.createFromFile(tmp.path)
        } catch (_: RuntimeException) { null
        } finally { tmp.delete() }
    }

    /**
     * Does nothing by default. Subclasses may override it to react when a font load finishes.
     */
    open fun onFontLoadFinished(loaded: Boolean) {}

    /**
     * Subclasses implement these members; none of them is called within this class.
     */
    abstract fun setSelectable(selectable: Boolean)
    abstract fun isSwipeDismissable(v: View?, velocity: Float): Boolean
    abstract fun onDismissed()
    abstract fun setMarginsCompat(params: ViewGroup.MarginLayoutParams, start: Int, end: Int)
    abstract fun onDrawerSettled(v: DrawerLayout, dx: Float, dy: Float)
    abstract fun getExpandedOffset(): Int
    abstract fun getMinimumValue(): Int
    abstract fun getMaximumValue(): Int
    abstract fun getPeekValue(): Int
    abstract fun getViewOffset(v: View): Int
    abstract fun getParentOffset(layout: CoordinatorLayout): Int
    abstract fun getCollapsedOffset(): Int
    abstract fun isFlinging(velocity: Float): Boolean
    abstract fun getMarginStart(params: ViewGroup.MarginLayoutParams): Int
    abstract fun isViewAttached(v: View): Boolean
    abstract fun getAlphaForIndex(index: Int): Float
    abstract fun isWithinBounds(x: Float, y: Float): Boolean
    abstract fun setOffsetState(offset: Int)
    abstract fun setTypefaceStyle(typeface: Typeface, variationStyle: Boolean)
    abstract fun createFromFamily(context: Context, family: FontFamilyFilesResourceEntry, resources: Resources, id: Int): Typeface?
    abstract fun createFromFontFamilies(context: Context, families: Array<FontInfo>, style: Int): Typeface?
}
