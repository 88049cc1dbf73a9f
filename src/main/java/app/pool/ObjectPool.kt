/*
 * Keeps released objects in a fixed-capacity array used as a stack, where size counts the filled
 * slots from index 0. acquire pops the most recently released item and clears its slot. release
 * pushes onto the top, and releaseUnique does the same after an identity check.
 */
package app.pool

open class ObjectPool {
    constructor() {
        kind = 1
        items = arrayOfNulls<Any?>(256)
    }

    constructor(maxSize: Int) {
        kind = 0
        // Zero or negative capacity is rejected here, so items always has at least one slot.
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        items = arrayOfNulls(maxSize)
    }

    val items: Array<Any?>
    open var size: Int = 0

    /**
     * Returns null when empty; otherwise both kind branches take the top item at size - 1. For
     * example, with size 3 it returns items[2] and leaves size at 2.
     */
    open fun acquire(): Any? {
        var size = size
        if (kind != 0) {
            if (size > 0) {
                val newSize = size - 1
                val item: Any? = items[newSize]
                items[newSize] = null
                this.size = newSize
                return item
            }
            return null
        }
        if (size <= 0) {
            return null
        }
        size--
        val item = items[size]
        items[size] = null
        this.size--
        return item
    }

    open fun release(item: Any) {
        val size = size
        // When the array is full the item is dropped and nothing signals it.
        if (size < items.size) {
            items[size] = item
            this.size = size + 1
        }
    }

    open fun releaseUnique(instance: Any): Boolean {
        val size = size
        var found = false
        var i = 0
        while (true) {
            if (i >= size) {
                break
            }
            // Compares by identity, so an equal but distinct object is still accepted.
            if (items[i] === instance) {
                found = true
                break
            }
            i++
        }
        if (found) {
            throw IllegalStateException("Already in the pool!")
        }
        val current = size
        if (current < items.size) {
            items[current] = instance
            this.size = current + 1
            return true
        }
        // Reached only when no duplicate was found but every slot is taken.
        return false
    }

    // Chosen by the constructor: 0 for a sized pool, 1 for the default 256-slot pool.
    val kind: Int
}
