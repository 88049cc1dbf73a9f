package app.state;

/**
 * Turns a view state numbered from 1 (1 removed, 2 visible, 3 gone, 4 invisible, as
 * ViewUtils.toVisibility gives it) into its index from 0, as ViewUtils.applyState switches on it.
 */
public final class StateMapper {

    public static int fromState(int state) {
        return state - 1;
    }
}
