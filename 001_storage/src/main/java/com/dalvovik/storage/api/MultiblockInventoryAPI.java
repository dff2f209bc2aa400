package com.dalvovik.storage.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Lets other mods tell which blocks make up one inventory with a block (multiblock storages).
 */
public class MultiblockInventoryAPI {
    public static final Event EVENT = new Event();

    @FunctionalInterface
    public interface MultiblockDetector {
        /** Hands every other position of the multiblock that holds {@code pos} to {@code member}. */
        void detectMultiblocks(class_1937 level, class_2338 pos, class_2680 state, Consumer<class_2338> member);
    }

    /** The registered detectors; the invoker asks each of them. */
    public static final class Event {
        private final List<MultiblockDetector> listeners = new CopyOnWriteArrayList<>();

        public void register(MultiblockDetector detector) {
            listeners.add(detector);
        }

        public MultiblockDetector invoker() {
            return (level, pos, state, member) -> listeners.forEach(l -> l.detectMultiblocks(level, pos, state, member));
        }

        public int listenerCount() {
            return listeners.size();
        }
    }
}
