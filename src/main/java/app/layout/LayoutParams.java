package app.layout;

/**
 * Stands in for constraintlayout's ConstraintWidget with int behaviours: its size, ratio and
 * baseline.
 */
public class LayoutParams {
    public int[] dimensionBehaviors = new int[2];
    public int[] matchConstraintDefaults = new int[2];
    public float dimensionRatio;
    public boolean hasBaseline;
    public int baselineDistance;
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
