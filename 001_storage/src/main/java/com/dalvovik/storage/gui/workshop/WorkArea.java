package com.dalvovik.storage.gui.workshop;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * One workbench: its slots at their screen positions, which one (if any) is the result slot, and its vanilla menu for button clicks, or null.
 */
public class WorkArea {
    public final WorkshopMode mode;
    public final List<Slot> slots = new ArrayList<>();
    protected final AbstractContainerMenu vanilla;
    private final Slot result;

    /**
     * @param xy alternating slot x/y, one pair per vanilla slot in order
     */
    public WorkArea(WorkshopMode mode, AbstractContainerMenu vanilla, int result, int... xy) {
        this.mode = mode;
        this.vanilla = vanilla;

        // Takes the first xy.length / 2 vanilla slots in menu order; later slots are left out and
        // an odd last value is ignored.
        for (int i = 0; i < xy.length / 2; i++) {
            Slot s = vanilla.f_38839_.get(i);
            s.f_40220_ = xy[2 * i];
            s.f_40221_ = xy[2 * i + 1];
            slots.add(s);
        }

        // result indexes into slots; a negative value means no result slot.
        this.result = result >= 0 ? slots.get(result) : null;
    }

    public WorkArea(WorkshopMode mode, List<Slot> slots) {
        this.mode = mode;
        // Without a vanilla menu, clickButton and returnsItems are always false.
        this.vanilla = null;
        this.result = null;
        this.slots.addAll(slots);
    }

    /**
     * The vanilla menu, or null.
     */
    public AbstractContainerMenu vanilla() {
        return vanilla;
    }

    public boolean isResult(Slot s) {
        return s == result;
    }

    public boolean returnsItems(Slot s) {
        return vanilla != null && s != result;
    }

    public void addDataSlots(Consumer<DataSlot> add) {}

    /**
     * Passes a button click on to the vanilla menu.
     */
    public boolean clickButton(Player player, int id) {
        return vanilla != null && vanilla.m_6366_(player, id);
    }

    public boolean canFill(ItemStack stack, Level level) {
        return true;
    }

    /**
     * Distributes the stack over the input slots: top up partial stacks first, then fill empty slots. Touches no result slot.
     */
    public void fill(ItemStack stack) {
        for (int pass = 0; pass < 2; pass++) {
            for (Slot s : slots) {
                // Stops as soon as the stack is used up, in either pass.
                if (stack.m_41619_()) return;
                if (isResult(s) || !s.m_5857_(stack)) continue;

                ItemStack in = s.m_7993_();
                int max = s.m_5866_(stack);

                // Pass 0 only tops up matching stacks: 40 offered to a slot holding 60 of 64 moves
                // 4, and the other 36 go to empty slots in pass 1.
                if (pass == 0 && !in.m_41619_() && ItemStack.m_150942_(in, stack)) {
                    int n = Math.min(stack.m_41613_(), max - in.m_41613_());
                    if (n > 0) {
                        in.m_41769_(n);
                        stack.m_41774_(n);
                        s.m_6654_();
                    }
                } else if (pass == 1 && in.m_41619_()) {
                    // An empty slot gets at most max, split off the offered stack.
                    s.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                }
            }
        }
    }
}
