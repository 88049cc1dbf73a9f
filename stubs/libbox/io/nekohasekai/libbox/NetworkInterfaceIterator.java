// Stands in for sing-box's Android binding libbox (io.nekohasekai.libbox), which no registry here serves.
// Only the members the app calls or overrides; it routes no traffic.
// The app serves this and StringIterator from one class, so its next is named next_2 here.
package io.nekohasekai.libbox;

public interface NetworkInterfaceIterator {
    boolean hasNext();

    NetworkInterface next_2();
}
