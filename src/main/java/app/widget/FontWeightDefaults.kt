package app.widget

/**
 * AppHelper.createTypefaceMaker's type 1: the same typeface maker as FontProvider.
 */
class FontWeightDefaults : FontProvider(0)
