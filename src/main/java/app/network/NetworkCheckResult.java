/*
 * Immutable value holding one network check's outcome, a readable message and the measured
 * latency. Equality is value-based, so two results match only when all three fields match.
 */
package app.network;

import app.proxy.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkCheckResult {
    public final boolean success;

    public final String message;

    /**
     * Zero when the check failed, because the failure path never measures latency.
     */
    public final long latencyMs;

    public NetworkCheckResult(boolean success, String message, long latencyMs) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.success = success;
        this.message = message;
        this.latencyMs = latencyMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkCheckResult)) {
            return false;
        }
        NetworkCheckResult networkCheckResult = (NetworkCheckResult) obj;
        return this.success == networkCheckResult.success && Intrinsics.areEqual(this.message, networkCheckResult.message) && this.latencyMs == networkCheckResult.latencyMs;
    }

    @Override
    public final int hashCode() {
        // Mixes success and message through ViewUtils.hashCombine, then adds the latency hash, so
        // every field used by equals feeds the hash.
        return Long.hashCode(this.latencyMs) + ViewUtils.hashCombine(this.message, Boolean.hashCode(this.success) * 31, 31);
    }

    @Override
    public final String toString() {
        return "Result(success=" + this.success + ", message=" + this.message + ", latencyMs=" + this.latencyMs + ")";
    }
}
