package com.dalvovik.storage.util;

import java.util.function.Supplier;

import net.minecraftforge.items.IItemHandler;

/**
 * A handler that stands in for another one, supplied by {@link #get()}.
 */
public interface IProxy extends Supplier<IItemHandler> {

    /** Peels any proxy off {@code in}, returning the real handler underneath. */
    static IItemHandler resolve(IItemHandler in) {
        // Recurses until a non-proxy is reached, so nested proxies unwrap fully; null passes
        // through unchanged.
        if (in instanceof IProxy) {
            return resolve(((IProxy) in).get());
        }
        return in;
    }
}
