package app.views

import K.Z_2
import K.y_2
import android.view.View
import android.view.ViewGroup

/**
 * Lazy: this view is yielded first, before the ViewGroup branch runs.
 */
fun View.walkViewTree() = sequence {
    yield(this@walkViewTree)

    if (this@walkViewTree is ViewGroup) {
        yieldAll(y_2(Z_2(0, this@walkViewTree)))
    }
}
