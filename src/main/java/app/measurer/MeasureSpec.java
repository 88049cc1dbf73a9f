package app.measurer;

import app.layout.LayoutParams;
import app.measure.Measurement;

/**
 * Stands in for constraintlayout's BasicMeasure.Measurer.
 */
public interface MeasureSpec {
    void measure(LayoutParams layoutParams, Measurement measurement);
}
