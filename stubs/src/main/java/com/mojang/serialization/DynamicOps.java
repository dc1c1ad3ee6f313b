// Stand-in for DataFixerUpper's DynamicOps (library not served here): how codecs build and read one data format (strings, numbers, booleans, lists, maps).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Map<String, T> values);

    /** The entries of a map value, in order. */
    DataResult<Map<String, T>> getMapValues(T input);
}
