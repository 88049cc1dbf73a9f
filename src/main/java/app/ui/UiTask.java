/*
 * Runs one of three UI updates, chosen by the constructor that built it: kind 0 ends a swipe
 * refresh and shows a site list, kind 1 reports a version check result, and kind 2 shows a custom
 * toast overlay. flag means something different per kind. It adds a success toast for kind 0,
 * silences the already-latest toast for kind 1, and lengthens the display time for kind 2. The
 * overlay keeps its current view and pending hide callback in ToastHolder's static fields, so each
 * new toast first tears down the previous one.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symenex.app.MainActivity;

import java.util.List;

import app.databinding.ActivityMainBinding;
import app.model.RemoteVersion;
import app.ui2.HideRunnable;
import app.ui2.ToastHolder;

public final class UiTask implements Runnable {
    public final int kind;
    public final boolean flag;
    public final Object payload;
    public final Activity context;

    /**
     * Kind 0: payload is the site list, and flag true adds a success toast.
     */
    public UiTask(MainActivity context, List sites, boolean flag) {
        this.kind = 0;
        this.context = context;
        this.payload = sites;
        this.flag = flag;
    }

    /**
     * Kind 2: payload is the toast text. Any Activity works, because this path only uses its
     * content frame and resources.
     */
    public UiTask(Activity context, boolean flag, String text) {
        this.kind = 2;
        this.context = context;
        this.flag = flag;
        this.payload = text;
    }

    /**
     * Kind 1: a null remoteVersion means no newer version was found.
     */
    public UiTask(RemoteVersion remoteVersion, MainActivity context, boolean flag) {
        this.kind = 1;
        this.payload = remoteVersion;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean z = this.flag;
        final Object message = this.payload;
        Activity activity = this.context;
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) activity;
                ActivityMainBinding activityMainBinding = mainActivity.binding;
                if (activityMainBinding == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // The refresh spinner is stopped before the list is shown, so it stops even if
                // showSites throws.
                activityMainBinding.swipeRefresh.setRefreshing(false);
                mainActivity.showSites((List) message);
                if (z) {
                    mainActivity.showToast("刷新成功");
                }
                return;
            }
            case 1: {
                final RemoteVersion remoteVersion = (RemoteVersion) message;
                MainActivity mainActivity = (MainActivity) activity;
                if (remoteVersion != null) {
                    mainActivity.getClass();
                    StringBuilder sb = new StringBuilder("当前版本：v1.0.5\n最新版本：v");
                    final String versionName = remoteVersion.versionName;
                    sb.append(versionName);
                    String notes = remoteVersion.notes;
                    // Notes and the download address are each appended after a blank line, and
                    // only when non-empty. A version with neither gives just the two version
                    // lines.
                    if (notes.length() > 0) {
                        sb.append("\n\n");
                        sb.append(notes);
                    }
                    String url = remoteVersion.url;
                    if (url.length() > 0) {
                        sb.append("\n\n下载地址：\n");
                        sb.append(url);
                    }
                    String dialogMessage = sb.toString();
                    // Both buttons get an UpdateDialogListener for the same version: kind 0 for
                    // the positive button and kind 1 for the neutral one.
                    new AlertDialog.Builder(mainActivity)
                            .setTitle("发现新版本 v" + versionName)
                            .setMessage(dialogMessage)
                            .setPositiveButton(
                                    "下载更新",
                                    new UpdateDialogListener(remoteVersion, mainActivity, 0)
                            )
                            .setNeutralButton(
                                    "复制链接",
                                    new UpdateDialogListener(remoteVersion, mainActivity, 1)
                            )
                            .setNegativeButton("以后再说", null)
                            .show();
                } else if (!z) {
                    // With no newer version, the toast appears only when flag is false, so a
                    // silent check ends with nothing visible.
                    mainActivity.showToast("当前已是最新版本");
                }
                return;
            }
            default:
                FrameLayout frameLayout =
                        (FrameLayout) context.findViewById(android.R.id.content);
                // Without a content frame nothing happens, and any toast already showing is left
                // in place.
                if (frameLayout != null) {
                    // Drop any toast that is still showing before adding the new one
                    HideRunnable pendingHide = ToastHolder.pendingHide;
                    Handler handler = ToastHolder.mainHandler;
                    if (pendingHide != null) {
                        handler.removeCallbacks(pendingHide);
                    }
                    ToastHolder.pendingHide = null;
                    View view = ToastHolder.currentView;
                    if (view != null) {
                        view.animate().cancel();
                        ViewParent viewParent = view.getParent();
                        if (viewParent instanceof ViewGroup) {
                            ((ViewGroup) viewParent).removeView(view);
                        }
                    }
                    ToastHolder.currentView = null;
                    // Sizes are given in dp, multiplied by density and truncated. At density 2.75,
                    // paddings of 18 and 12 dp become 49 and 33 px.
                    float density = context.getResources().getDisplayMetrics().density;
                    TextView textView = new TextView(context);
                    textView.setText((String) message);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(14.0f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setMaxLines(4);
                    int horizontalPadding = (int) (18 * density);
                    int verticalPadding = (int) (12 * density);
                    textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(14 * density);
                    gradientDrawable.setColor(Color.parseColor("#F0202B3D"));
                    textView.setBackground(gradientDrawable);
                    // The same 8 dp value sets both the elevation and the upward slide distance of
                    // the entry animation.
                    float elevation = 8 * density;
                    textView.setElevation(elevation);
                    // The view starts fully transparent and fades to alpha 1 over 180 ms once
                    // added. It is made non-clickable and non-focusable so it does not take taps
                    // or focus from the screen below.
                    textView.setAlpha(0.0f);
                    textView.setClickable(false);
                    textView.setFocusable(false);
                    int heightPixels = context
                            .getResources()
                            .getDisplayMetrics()
                            .heightPixels;
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The bottom margin is a third of screen height, so a 2400 px screen gives
                    // 792 px.
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    layoutParams.bottomMargin =
                            (int) (heightPixels * 0.33f);
                    int sideMargin = (int) (32 * density);
                    layoutParams.leftMargin = sideMargin;
                    layoutParams.rightMargin = sideMargin;
                    frameLayout.addView(textView, layoutParams);
                    // currentView is recorded before the animation starts, so a toast requested
                    // right after can cancel and remove this one.
                    ToastHolder.currentView = textView;
                    textView
                            .animate()
                            .alpha(1.0f)
                            .translationY(-elevation)
                            .setDuration(180L)
                            .start();
                    // The hide runnable is kept in pendingHide so the next toast can remove the
                    // callback. flag true keeps this toast up for 3200 ms instead of 2000 ms.
                    HideRunnable hideRunnable = new HideRunnable(textView, frameLayout);
                    ToastHolder.pendingHide = hideRunnable;
                    handler.postDelayed(hideRunnable, z ? 3200L : 2000L);
                    return;
                }
                return;
        }
    }
}
