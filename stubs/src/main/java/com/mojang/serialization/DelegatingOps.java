// Stand-in for DataFixerUpper's DelegatingOps: ops that pass every call to another (the base of
// Minecraft's RegistryOps).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Only the methods of this stub's smaller DynamicOps are forwarded, while DataFixerUpper's
 * DelegatingOps forwards its whole interface to the delegate, list and map merging included.
 */
public abstract class DelegatingOps<T> implements DynamicOps<T> {
    protected final DynamicOps<T> delegate;

    protected DelegatingOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    @Override public T createNumeric(Number value) { return delegate.createNumeric(value); }

    @Override public T createInt(int value) { return delegate.createInt(value); }

    @Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }

    @Override public T createString(String value) { return delegate.createString(value); }

    @Override public T createList(Stream<T> values) { return delegate.createList(values); }

    @Override public T createMap(Map<String, T> entries) { return delegate.createMap(entries); }

    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }

    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }

    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }

    @Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }

    @Override public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }
}
