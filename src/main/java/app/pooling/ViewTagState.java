package app.pooling;

import java.util.ArrayList;

/**
 * The pooling-container listeners kept in a view's tag (customview-poolingcontainer keeps them in
 * its internal PoolingContainerListenerHolder).
 */
public final class ViewTagState {
    public final ArrayList<Object> listeners = new ArrayList<>();
}
