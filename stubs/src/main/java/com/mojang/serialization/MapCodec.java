// Stand-in for DataFixerUpper's map codec, as the blocks name theirs: a holder of the factory that
// builds the type from its properties (the host encodes nothing through it).
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    private final Function<Object, A> factory;

    @SuppressWarnings("unchecked")
    public MapCodec(Function<?, A> factory) {
        this.factory = (Function<Object, A>) factory;
    }

    public A create(Object input) { return factory.apply(input); }
}
