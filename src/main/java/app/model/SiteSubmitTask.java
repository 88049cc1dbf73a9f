/*
 * No-argument function that, when invoked, sends one GET request built from the stored device UUID
 * and the given URL, with mode choosing the endpoint. The two branches differ only in the base
 * address. Both swallow every Exception and return Unit.INSTANCE.
 */
package app.model;

import android.content.SharedPreferences;

import app.compat.AppHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a URL together with the device UUID: mode 0 to the VIP user
 * endpoint, any other mode to the custom endpoint. Failures are ignored.
 */
public final class SiteSubmitTask implements Function0<Unit> {

    public final int mode;
    public final String url;

    public SiteSubmitTask(String url, int mode) {
        this.mode = mode;
        this.url = url;
    }

    @Override
    public final Unit invoke() {
        // Mode 0 picks the first branch; every other value, negatives included, falls to default.
        switch (mode) {
        case 0: {
            String url = this.url;
            try {
                SharedPreferences prefs = AppHelper.prefs;
                // With prefs unset, the Intrinsics call throws
                // UninitializedPropertyAccessException, a RuntimeException, so the catch below
                // absorbs it and no request is made.
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                String uuid = prefs.getString("device_uuid", "");
                // A null stored UUID is sent as an empty string; the empty-string default of
                // getString already covers a missing key.
                String requestUrl = AppHelper.buildUrlWithParams(
                        "https://apidata.example/vipuser.php",
                        new Pair("uuid",
                                uuid != null ? uuid : ""),
                        new Pair("url", url));
                AppHelper.httpGet(requestUrl, 10_000);
            } catch (Exception ignored) {
            }
            return Unit.INSTANCE;
        }
        default: {
            String url = this.url;
            try {
                SharedPreferences prefs = AppHelper.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                String uuid = prefs.getString("device_uuid", "");
                String requestUrl = AppHelper.buildUrlWithParams(
                        "https://apidata.example/zdy.php",
                        new Pair("uuid",
                                uuid != null ? uuid : ""),
                        new Pair("url", url));
                AppHelper.httpGet(requestUrl, 10_000);
            } catch (Exception ignored) {
            }
            return Unit.INSTANCE;
        }
        }
    }
}
