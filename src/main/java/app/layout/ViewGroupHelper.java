package app.layout;

/**
 * Stands in for constraintlayout's ConstraintWidgetContainer: a widget with minimum sizes that
 * lays out its children.
 */
public class ViewGroupHelper extends LayoutParams {
    public int minWidth;
    public int minHeight;

    public void layout() {
    }
}
