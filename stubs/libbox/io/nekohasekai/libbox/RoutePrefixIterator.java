// Stands in for sing-box's Android binding libbox (io.nekohasekai.libbox), which no registry here serves.
// Only the members the app calls or overrides; it routes no traffic.
package io.nekohasekai.libbox;

public interface RoutePrefixIterator {
    boolean hasNext();

    RoutePrefix next();
}
