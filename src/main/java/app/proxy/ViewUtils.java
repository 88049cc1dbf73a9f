/*
 * Static helpers for the view code and the value classes: converting Android view visibility to
 * small integer state codes and applying such codes to views, one step of a 31-multiplier hash,
 * string joining, and methods that throw ClassCastException or NullPointerException on values they
 * do not accept.
 */
package app.proxy;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.state.StateMapper;

public abstract class ViewUtils {
    /**
     * Converts the code through StateMapper.fromState and acts on the result: 0 detaches the view
     * from its parent when it has one, 1 makes it VISIBLE, 2 GONE, 3 INVISIBLE, and any other
     * value leaves the view unchanged.
     */
    public static final void applyState(View decorChild, int state) {
        int state2 = StateMapper.fromState(state);
        if (state2 != 0) {
            if (state2 != 1) {
                if (state2 != 2) {
                    if (state2 == 3) {
                        if (Log.isLoggable("FragmentManager", 2)) {
                            Objects.toString(decorChild);
                        }
                        decorChild.setVisibility(4);
                        return;
                    }
                    return;
                }
                if (Log.isLoggable("FragmentManager", 2)) {
                    Objects.toString(decorChild);
                }
                decorChild.setVisibility(8);
                return;
            }
            if (Log.isLoggable("FragmentManager", 2)) {
                Objects.toString(decorChild);
            }
            decorChild.setVisibility(0);
            return;
        }
        ViewGroup viewGroup = (ViewGroup) decorChild.getParent();
        if (viewGroup != null) {
            if (Log.isLoggable("FragmentManager", 2)) {
                decorChild.toString();
                viewGroup.toString();
            }
            viewGroup.removeView(decorChild);
        }
    }

    /**
     * Maps VISIBLE (0) to 2, INVISIBLE (4) to 4 and GONE (8) to 3; any other value throws
     * IllegalArgumentException that names it.
     */
    public static int toVisibility(int visibility) {
        if (visibility == 0) {
            return 2;
        }
        if (visibility == 4) {
            return 4;
        }
        if (visibility == 8) {
            return 3;
        }
        throw new IllegalArgumentException(concatWithInt("Unknown visibility ", visibility));
    }

    public static int getViewState(View view) {
        // A VISIBLE view whose alpha is exactly 0 is reported as 4, the same code as INVISIBLE.
        if (view.getAlpha() == 0.0f && view.getVisibility() == 0) {
            return 4;
        } else {
            return toVisibility(view.getVisibility());
        }
    }

    public static int hashCombine(String value, int seed, int multiplier) {
        // Example: seed 31 and value "a" (hash 97) give (31 + 97) * 31 = 3968. The value must not
        // be null.
        return (seed + value.hashCode()) * multiplier;
    }

    public static String appendRecyclerViewInfo(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return sb.toString();
    }

    public static String concatWithInt(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static void requireNullParcelable(Parcelable parcelable) {
        // Accepts only null; any instance throws ClassCastException.
        if (parcelable != null) {
            throw new ClassCastException();
        }
    }

    public static void throwCastFailure(Object obj) {
        throw new ClassCastException();
    }

    public static void requireNullObject(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static String anchorName(int anchor) {
        switch (anchor) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                // A value outside 1 to 9 reaches throw null, which throws NullPointerException.
                throw null;
        }
    }
}
