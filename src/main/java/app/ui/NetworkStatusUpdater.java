/*
 * Pushes a network state onto the main screen. run first derives the activity's networkStatus text
 * from state and message. It then uses that text, together with online and detail, to set the
 * search button tint, the footer line, the network status line and the VPN switch. networkStatus
 * is written before any binding is checked, so it still changes when an uninitialized binding
 * makes the method throw.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.symenex.app.MainActivity;

import app.databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkStatusUpdater implements Runnable {
    public final MainActivity activity;
    public final String detail;
    public final boolean online;
    public final String state;

    public final String message;

    public NetworkStatusUpdater(MainActivity activity, String state, String message, boolean online, String detail) {
        this.activity = activity;
        this.state = state;
        this.message = message;
        this.online = online;
        this.detail = detail;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.getClass();
        final String state = this.state;
        final String message = this.message;
        // For "online", "failed" and unknown states, a non-empty message replaces the default
        // text. "checking" and "connecting" always use their fixed text and ignore message.
        activity.networkStatus = switch (state) {
            case "online" -> message.length() > 0 ? message : "网络可用";
            case "failed" -> message.length() > 0 ? message : "网络不可用";
            case "checking" -> "正在检测网络…";
            case "connecting" -> "正在建立隧道…";
            default -> message.length() > 0 ?
                    message :
                    "加速未开启 · 使用当前网络";
        };
        boolean enabled = this.online;
        // When online is false the tint is white whatever the state. Otherwise "online" and
        // "failed" each have their own value, and every other state shares a third.
        int tintColor = !enabled ? Color.WHITE :
                state.equals("online") ? -12723068 :
                (state.equals("failed") ? -38037 : -15844);
        ActivityMainBinding activityMainBinding = activity.binding;
        if (activityMainBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
        }
        activityMainBinding.searchButton.setImageTintList(ColorStateList.valueOf(tintColor));
        ActivityMainBinding activityMainBinding2 = activity.binding;
        if (activityMainBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
        }
        String statusText;
        // Example: online true, state "online", an empty message and detail "X" give networkStatus
        // 网络可用 and the footer 加速：X · 连接成功 · 网络可用. An empty detail drops the "：X" part.
        if (enabled) {
            String detail = this.detail;
            String detailSuffix = detail.length() > 0 ? "：".concat(detail) : "";
            String stateText = switch (state) {
                case "online" -> "连接成功 · " + activity.networkStatus;
                case "failed" -> "连接失败 · " + activity.networkStatus;
                case "checking" -> "已连接 · 正在检测网络";
                case "connecting" -> "正在连接";
                default -> activity.networkStatus;
            };
            statusText = "加速".concat(detailSuffix).concat(" · ").concat(stateText);
        } else if (state.equals("failed") && message.length() > 0) {
            statusText = "加速连接失败 · ".concat(activity.networkStatus);
        } else {
            statusText = "加速未开启 · 使用当前网络";
        }
        activityMainBinding2.footerText.setText(statusText);
        ActivityMainBinding activityMainBinding3 = activity.binding;
        if (activityMainBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
        }
        activityMainBinding3.networkStatusText.setText("网络检测：".concat(activity.networkStatus));
        ActivityMainBinding activityMainBinding4 = activity.binding;
        if (activityMainBinding4 != null) {
            activityMainBinding4.vpnSwitch.setChecked(enabled);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
        }
    }
}
