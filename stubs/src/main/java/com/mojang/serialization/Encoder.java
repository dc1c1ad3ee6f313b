// Stand-in for DataFixerUpper's Encoder (library not served here): writes a value into a data format, onto a prefix.
package com.mojang.serialization;

public interface Encoder<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
}
