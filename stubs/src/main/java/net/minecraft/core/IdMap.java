// Stand-in for Minecraft's map between values and their numeric ids.
package net.minecraft.core;

public interface IdMap<T> extends Iterable<T> {
    /** The value's id, or -1 when it has none. */
    int getId(T value);

    T byId(int id);

    int size();
}
