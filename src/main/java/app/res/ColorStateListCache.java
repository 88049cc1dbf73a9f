package app.res;

import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * The colour state list cache of AppHelper.getColorStateList (private in androidx's
 * ResourcesCompat): entries by key, then by resource id, guarded by lock.
 */
public final class ColorStateListCache {
    public static final Object lock = new Object();
    public static final WeakHashMap<ResourcesKey, SparseArray<ColorStateListCacheEntry>> cache = new WeakHashMap<>(0);
    public static final ThreadLocal<TypedValue> tempValues = new ThreadLocal<>();

    private ColorStateListCache() {
    }
}
