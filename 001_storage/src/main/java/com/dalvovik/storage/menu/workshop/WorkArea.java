package com.dalvovik.storage.menu.workshop;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3915;

/**
 * The slot area of one workshop mode: either slots taken from a vanilla menu and moved to the
 * workshop layout, or a plain slot list.
 */
public class WorkArea {
    public final WorkshopMode mode;
    /** This area's slots — moved vanilla slots, or the given list. */
    public final List<class_1735> slots = new ArrayList<>();
    protected final class_1703 vanilla;
    private final class_1735 result;

    /** Takes the first vanilla menu slots and places them at the given x/y pairs. */
    public WorkArea(WorkshopMode mode, class_1703 vanilla, int result, int... xy) {
        this.mode = mode;
        this.vanilla = vanilla;
        // Pair i moves vanilla slot i, so the pair count sets how many slots are taken; an odd
        // trailing value is ignored.
        for (int i = 0; i < xy.length / 2; i++) {
            class_1735 slot = vanilla.field_7761.get(i);
            slot.field_7873 = xy[2 * i];
            slot.field_7872 = xy[2 * i + 1];
            slots.add(slot);
        }
        // result indexes the moved slots and must be below the pair count; a negative value means
        // no result slot.
        this.result = result >= 0 ? slots.get(result) : null;
    }

    /** An area with its own slot list (no vanilla menu backing). */
    public WorkArea(WorkshopMode mode, List<class_1735> slots) {
        this.mode = mode;
        this.vanilla = null;
        // Without a vanilla menu there is no result, and returnsItems is always false.
        this.result = null;
        this.slots.addAll(slots);
    }

    public class_1703 vanilla() {
        return vanilla;
    }

    /** Whether the slot is this area's result slot. */
    public boolean isResult(class_1735 s) {
        return s == result;
    }

    /** Whether the slot's contents are to be returned to the player. */
    public boolean returnsItems(class_1735 s) {
        // Only vanilla-backed areas return items, and never from the result slot.
        return vanilla != null && s != result;
    }

    public void addDataSlots(Consumer<class_3915> add) {}

    /** Forwards button clicks to the vanilla menu. */
    public boolean clickButton(class_1657 player, int id) {
        // Always false without a vanilla menu.
        return vanilla != null && vanilla.method_7604(player, id);
    }

    /** Whether an auto-feed stack may enter this mode's input slots. */
    public boolean canFill(class_1799 stack, class_1937 level) {
        return true;
    }

    /** Auto-feed: stack the stack into the mode's eligible slots (top-up, then first-empty). */
    public void fill(class_1799 stack) {
        // Pass 0 tops up matching stacks so items merge before empty slots are used; pass 1 puts
        // the rest into empty slots.
        for (int pass = 0; pass < 2; pass++) {
            for (class_1735 s : slots) {
                if (stack.method_7960()) return;
                if (isResult(s) || !s.method_7680(stack)) continue;
                class_1799 in = s.method_7677();
                int max = s.method_7676(stack);
                if (pass == 0) {
                    if (in.method_7960() || !class_1799.method_31577(in, stack)) continue;
                    // max is the slot's limit for this stack; a full slot gives n <= 0.
                    int n = Math.min(stack.method_7947(), max - in.method_7947());
                    if (n > 0) {
                        in.method_7933(n);
                        stack.method_7934(n);
                        s.method_7668();
                    }
                } else if (in.method_7960()) {
                    s.method_53512(stack.method_7971(Math.min(stack.method_7947(), max)));
                }
            }
        }
    }
}
