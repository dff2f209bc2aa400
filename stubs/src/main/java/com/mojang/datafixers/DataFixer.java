// Stand-in for DataFixerUpper's DataFixer: upgrades serialized data of one type between data versions.
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public interface DataFixer {
    <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion);
}
