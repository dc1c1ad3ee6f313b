// Stand-in for DataFixerUpper's Type (library not served here): a data-fixer type; the parts only pass null where one is asked for.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
