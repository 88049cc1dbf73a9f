/*
 * Adds nothing to BaseView; any behavior it has is inherited.
 */
package app.ui3;

import app.views.BaseView;

public final class PlaceholderView extends BaseView {
}
