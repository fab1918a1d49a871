/*
 * Gives each thread its own MapserverTaskChain, created on first use. clear removes it, so a
 * pooled thread starts with a fresh chain next time.
 */
package com.garralin.cutserver.task;

public final class MapserverTransactionManager {

    private static final ThreadLocal<MapserverTaskChain> CHAIN = ThreadLocal.withInitial(MapserverTaskChain::new);

    private MapserverTransactionManager() {
    }

    public static MapserverTaskChain getTaskChain() {
        return CHAIN.get();
    }

    public static void clear() {
        CHAIN.remove();
    }
}
