/*
 * Lazily yields this view, then, if it is a ViewGroup, every descendant.
 */
package app.views

import androidx.core.view.descendants
import android.view.View
import android.view.ViewGroup

fun View.walkViewTree() = sequence {
    yield(this@walkViewTree)

    if (this@walkViewTree is ViewGroup) {
        yieldAll(this@walkViewTree.descendants)
    }
}
