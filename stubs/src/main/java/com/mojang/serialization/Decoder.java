// Stand-in for DataFixerUpper's Decoder (library not served here): reads a value from a data format, with what is left of the input.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface Decoder<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);
}
