// Stand-in for Minecraft's one synced integer of a menu; the game sends it as a short.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prev;

    public abstract int get();

    public abstract void set(int value);

    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override
            public int get() { return data.get(index); }

            @Override
            public void set(int value) { data.set(index, value); }
        };
    }

    /** The slot of an int array. */
    public static DataSlot shared(int[] data, int index) {
        return new DataSlot() {
            @Override
            public int get() { return data[index]; }

            @Override
            public void set(int value) { data[index] = value; }
        };
    }

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override
            public int get() { return value; }

            @Override
            public void set(int value) { this.value = value; }
        };
    }

    /** Whether the value changed since the last check. */
    public boolean checkAndClearUpdateFlag() {
        int value = get();
        boolean changed = value != prev;
        prev = value;
        return changed;
    }
}
