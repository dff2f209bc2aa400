// Stand-in for DataFixerUpper's DynamicOps: how one serialized form (NBT, JSON...) builds and reads
// numbers, strings, lists and string-keyed maps.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    /** A number tag of the boxed type's kind (Byte, Short, Integer, Long, Float or Double). */
    T createNumeric(Number value);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createNumeric((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map, in a new map the caller may change. */
    DataResult<Map<String, T>> getMap(T input);
}
