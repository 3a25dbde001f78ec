package com.meldelia.levelup.ui.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids that are unique within the process, e.g. for loaders.
 */
public final class IdGenerator {

    /**
     * The last id handed out.
     */
    private static final AtomicInteger lastId = new AtomicInteger();

    private IdGenerator() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * @return a new id, greater than 0 and different from every id returned before.
     */
    public static int generateId() {
        return lastId.incrementAndGet();
    }
}
