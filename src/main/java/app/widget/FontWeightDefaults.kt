package app.widget

/**
 * AppHelper.createCalibrator's type 1: the same typeface maker as FontProvider.
 */
class FontWeightDefaults : FontProvider(0)
