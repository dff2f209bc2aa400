package com.dalvovik.storage.gui;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.util.ConditionFilterState;
import com.dalvovik.storage.util.DataSlots;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for the condition filter item.  The required and excluded bitsets are
 * synced to the client through data slots and changed through menu button
 * clicks ({@code m_6366_}).
 *
 * <p>The {@code (wid, pinv)} constructor is used on the client; the server
 * passes the filter stack, a validity check and a callback run when the menu
 * is closed.
 */
public class ConditionFilterMenu extends AbstractFilteredMenu {

    private ItemStack stack;
    public int required;
    public int excluded;
    /**
     * Stays always-true for menus built with the two-argument constructor.
     */
    private BooleanSupplier isValid = () -> true;
    private Runnable refresh;

    public ConditionFilterMenu(int wid, Inventory pinv, ItemStack stack, BooleanSupplier isValid, Runnable refresh) {
        this(wid, pinv);
        this.stack = stack;
        this.isValid = isValid;
        this.refresh = refresh;
    }

    public ConditionFilterMenu(int wid, Inventory pinv) {
        super(Content.conditionFilterConatiner.get(), wid, pinv);

        // Only player inventory slots exist; the filter's settings change through button ids and
        // sync through data slots.
        for (int k = 0; k < 3; k++)
            for (int i1 = 0; i1 < 9; i1++)
                m_38897_(new Slot(pinv, i1 + k * 9 + 9, 8 + i1 * 18, 84 + k * 18));

        for (int l = 0; l < 9; l++)
            m_38897_(new Slot(pinv, l, 8 + l * 18, 142));

        // Without a stack, both getters read ConditionFilterState.EMPTY.
        m_38895_(DataSlots.create(v -> required = v, () -> current().required()));
        m_38895_(DataSlots.create(v -> excluded = v, () -> current().excluded()));
    }

    private ConditionFilterState current() {
        return stack == null ? ConditionFilterState.EMPTY : ConditionFilterState.read(stack);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Rejected when no stack was given, for spectators, and once the filter is no longer
        // valid.
        if (stack == null || player.m_5833_() || !isValid.getAsBoolean()) return false;

        int condition = ConditionFilterState.buttonCondition(id);
        int state = ConditionFilterState.buttonState(id);
        // Ids that map to a negative condition or state are rejected before anything is written.
        if (condition < 0 || state < 0) return false;

        ConditionFilterState cur = current();
        cur = cur.withState(condition, state);
        cur.write(stack);
        return true;
    }

    @Override
    public boolean m_6875_(Player playerIn) {
        return isValid.getAsBoolean();
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6877_(Player playerIn) {
        super.m_6877_(playerIn);
        // refresh is only set by the five-argument constructor, so other instances skip it.
        if (refresh != null) refresh.run();
    }
}
