/*
 * Serializable holder for a successful value, compared and hashed by that value; a null value
 * hashes to 0.
 */
package app.util.result;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Success implements Serializable {

    public final Object value;

    public Success(Object obj) {
        this.value = obj;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Success) && Intrinsics.areEqual(this.value, ((Success) obj).value);
    }

    @Override
    public final int hashCode() {
        Object obj = this.value;
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    @Override
    public final String toString() {
        // When the held value is itself a Failure, prints the Failure's own text instead of
        // wrapping it in Success(...).
        return this.value instanceof Failure ? this.value.toString() : "Success(" + this.value + ')';
    }
}
