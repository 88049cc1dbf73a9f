/*
 * Computes a value once, on first request, and caches it. It uses double-checked locking on a
 * volatile field, with Uninitialized.MARKER as the sentinel for a value not yet computed.
 */
package app.util.result;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Lazy implements Serializable {

    public Function0 initializer;

    public volatile Object cachedValue;

    public final Object lock;

    public Lazy(Function0 initializer) {
        Object obj = Uninitialized.MARKER;
        this.initializer = initializer;
        this.cachedValue = obj;
        this.lock = this;
    }

    public final Object getValue() {
        Object obj = this.cachedValue;
        Uninitialized marker = Uninitialized.MARKER;
        // Fast path without the lock once any value, even null, has been cached.
        if (obj != marker) {
            return obj;
        }
        Object result;
        synchronized (this.lock) {
            result = this.cachedValue;
            if (result == marker) {
                Function0 init = this.initializer;
                Intrinsics.checkNotNull(init);
                Object invoke = init.invoke();
                this.cachedValue = invoke;
                // Dropping the initializer after use releases whatever it captured; it is never
                // called twice.
                this.initializer = null;
                result = invoke;
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        // toString never triggers initialization; before the first getValue it returns a fixed
        // text.
        return this.cachedValue != Uninitialized.MARKER ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
