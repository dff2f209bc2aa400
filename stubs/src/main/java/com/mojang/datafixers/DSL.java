// Stand-in for DataFixerUpper's DSL: only the named type reference that data fixers update by.
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
