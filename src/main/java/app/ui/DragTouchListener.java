/*
 * Lets a PlainWebActivity view be dragged within its parent and snapped to the nearer side on
 * release. The down position and starting translation live in Kotlin Ref holders passed in by the
 * creator; DOWN records them and later MOVE and UP events read them. Once a move passes touchSlop,
 * dragging begins and the activity's drag hint fades out. DOWN returns false, so the view's own
 * click and long-click handling still begins.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.symenex.app.PlainWebActivity;

import app.binding.PlainWebTab;
import androidx.core.math.MathUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.FloatRef;

public final class DragTouchListener implements View.OnTouchListener {
    /**
     * Raw screen coordinates, so deltas stay correct while the view itself is being translated.
     */
    public final FloatRef downX;
    public final FloatRef downY;
    /**
     * Translation at DOWN; each move sets the translation to this value plus the finger's delta.
     */
    public final FloatRef startX;
    public final FloatRef startY;
    public final BooleanRef dragging;
    /**
     * Pixel distance on either axis a finger must travel before a drag starts.
     */
    public final int touchSlop;
    public final PlainWebActivity activity;

        public DragTouchListener(
                FloatRef downX,
                FloatRef downY,
                FloatRef startX,
                FloatRef startY,
                BooleanRef dragging,
                int touchSlop,
                PlainWebActivity activity) {
            this.downX = downX;
            this.downY = downY;
            this.startX = startX;
            this.startY = startY;
            this.dragging = dragging;
            this.touchSlop = touchSlop;
                this.activity = activity;
        }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX.element = event.getRawX();
                    downY.element = event.getRawY();
                    startX.element = v.getTranslationX();
                    startY.element = v.getTranslationY();
                    dragging.element = false;
                    ViewParent parent = v.getParent();
                    if (parent != null) {
                        // Stops scrolling parents from taking the gesture once it turns into a
                        // drag.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // Not consumed, so the view still starts its own click and long-press
                    // handling.
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - downX.element;
                    float dy = event.getRawY() - downY.element;
                    // Dragging starts only once either axis passes touchSlop, and stays on until
                    // the next DOWN. The view never sees these moves, so its pending long click
                    // (the drag hint) is cancelled here.
                    if (!dragging.element
                            && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        dragging.element = true;
                        v.cancelLongPress();
                    }
                    if (dragging.element) {
                        PlainWebTab plainWebTab = activity.binding;
                        if (plainWebTab == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        TextView tvDragHint = plainWebTab.dragHint;
                        Intrinsics.checkNotNullExpressionValue(tvDragHint, "tvDragHint");
                        // Only a visible hint is faded, over 150 ms; TextViewRunnable kind 2 then
                        // sets it GONE.
                        if (tvDragHint.getVisibility() == View.VISIBLE) {
                            // Any running hint animation is cancelled first, so only one fade is
                            // active.
                            tvDragHint.animate().cancel();
                            tvDragHint.animate().alpha(0f).setDuration(150L)
                                    .withEndAction(new TextViewRunnable(tvDragHint, 2)).start();
                        }
                        ViewParent parent = v.getParent();
                        View parentView = parent instanceof View ? (View) parent : null;
                        // With no parent view both sizes are 0 and the bounds are computed from
                        // zeros.
                        int parentWidth = parentView != null ? parentView.getWidth() : 0;
                        int parentHeight = parentView != null ? parentView.getHeight() : 0;
                        // 8dp in pixels; for example, density 2.75 gives 22px.
                        float margin = 8 * activity.getResources().getDisplayMetrics().density;
                        // Bounds keep the view at least margin inside the parent. Example: parent
                        // 1080 wide, view left 900 and right 1040, margin 22 give minX -878 and
                        // maxX 18.
                        float minX = -v.getLeft() + margin;
                        float maxX = parentWidth - v.getRight() - margin;
                        float minY = -v.getTop() + margin;
                        float maxY = parentHeight - v.getBottom() - margin;
                        v.setTranslationX(MathUtils.clamp(startX.element + dx, minX, maxX));
                        v.setTranslationY(MathUtils.clamp(startY.element + dy, minY, maxY));
                    }
                    // Moves are consumed only once dragging has started.
                    return dragging.element;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // A release without a drag is left to the view as a normal tap or long press.
                    if (!dragging.element) {
                        return false;
                    }
                    // Snap the dragged view to the nearer horizontal edge of its parent
                    ViewParent parent = v.getParent();
                    View parentView = parent instanceof View ? (View) parent : null;
                    int parentWidth = parentView != null ? parentView.getWidth() : 0;
                    float margin = 8 * activity.getResources().getDisplayMetrics().density;
                    // Example: parent 1080, left 900, translation -500, width 140 give centerX 470
                    // < 540, so targetX = -900 + 22 = -878, against the left edge.
                    float centerX = v.getLeft() + v.getTranslationX() + v.getWidth() / 2f;
                    float targetX = centerX < parentWidth / 2f ? -v.getLeft() + margin : parentWidth - v.getRight() - margin;
                    // Only X is animated; the view keeps the Y position where it was dropped.
                    v.animate().translationX(targetX).setDuration(160L).start();
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    return true;
                }
            }
            // Other actions, such as extra pointers, are not consumed.
            return false;
        }
}
