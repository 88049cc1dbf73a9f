package app.measure;

/**
 * Stands in for constraintlayout's BasicMeasure.Measure with int behaviours: what to measure and
 * what was measured.
 */
public final class Measurement {
    public int horizontalBehavior;
    public int verticalBehavior;
    public int horizontalDimension;
    public int verticalDimension;
    public int measuredWidth;
    public int measuredHeight;
    public int measuredBaseline;
    public boolean measuredHasBaseline;
    public boolean needsSolverPass;
    public boolean reuseDimensions;
}
