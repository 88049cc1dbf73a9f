/*
 * Walks a list with one shared cursor and serves it as either strings or network interfaces for
 * the libbox iterator interfaces. The cast in each next method must match what the list holds.
 */
package app.network;

import io.nekohasekai.libbox.NetworkInterface;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.StringIterator;

import java.util.List;

public final class ListBackedIterator implements NetworkInterfaceIterator, StringIterator {

    public final int mode;

    public final List items;

    public int index;

    public ListBackedIterator(List items, int mode) {
        this.mode = mode;
        this.items = items;
    }
    
    // implements StringIterator
    @Override
    public String next() {
        // Reads the item at the cursor, then advances it. Calling past the end throws from
        // List.get, so callers check hasNext first.
        int idx = index;
        index = idx + 1;
        return (String) items.get(idx);
    }

    @Override
    public boolean hasNext() {
        switch (mode) {
            case 0:
                return index < items.size();
            default:
                return index < items.size();
        }
    }

    @Override
    public int len() {
        return items.size();
    }
    
    // implements NetworkInterfaceIterator
    @Override
    public NetworkInterface next_2() {
        int i2 = this.index;
        this.index = i2 + 1;
        return (NetworkInterface) this.items.get(i2);
    }
}
