/*
 * Lets a player edit a condition filter card through button clicks. Each click id is decoded into
 * a condition and a state, and the updated component is written back onto the card's stack. The
 * required and excluded masks reach the client through two data slots read from that stack. With
 * no stack, as in the two-argument constructor, the masks read as empty and every click is
 * rejected.
 */
package com.dalvovik.storage.menu;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.components.ConditionFilterComponent;
import com.dalvovik.storage.util.DataSlots;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

// Configuration GUI for a condition filter card. Reads and writes the ConditionFilterComponent on the given stack;
// the card is purely for configuration, so quick-moving does nothing.
public class ConditionFilterMenu extends AbstractFilteredMenu {
    /**
     * The card being edited, which stays null when the menu is built from the two-argument
     * constructor.
     */
    private class_1799 stack;
    private BooleanSupplier isValid = () -> true;
    private Runnable refresh;
    private Runnable onChange;

    // Synced masks: required, excluded.
    public int required;
    public int excluded;

    /**
     * The four player inventory rows and the two data slots are set up first by the two-argument
     * constructor; this one then attaches the card and its callbacks.
     */
    public ConditionFilterMenu(int wid, class_1661 pinv, class_1799 stack, BooleanSupplier isValid, Runnable refresh) {
        this(wid, pinv);

        this.stack = stack;
        this.isValid = isValid;
        this.refresh = refresh;
    }

    public ConditionFilterMenu(int wid, class_1661 pinv) {
        super(Content.conditionFilterMenu.get(), wid, pinv);

        // Player inventory.
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Main inventory indices start at 9 after the hotbar, so row 1, column 2 gives
                // index 20, drawn at x 44, y 102.
                this.method_7621(new class_1735(pinv, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }

        // Hotbar.
        for (int slot = 0; slot < 9; slot++) {
            this.method_7621(new class_1735(pinv, slot, 8 + slot * 18, 142));
        }

        // Sync the two masks to the client.
        method_17362(DataSlots.create(v -> required = v, () -> current().required()));
        // The getters read the card each time the slots are checked, so edits made by clicks are
        // picked up without extra bookkeeping.
        method_17362(DataSlots.create(v -> excluded = v, () -> current().excluded()));
    }

    public void onChange(Runnable onChange) {
        this.onChange = onChange;
    }

    private ConditionFilterComponent current() {
        // A missing card, or a card without the component, reads as EMPTY instead of null.
        return stack == null ? ConditionFilterComponent.EMPTY
                : stack.method_57825(Content.conditionFilterComponent.get(), ConditionFilterComponent.EMPTY);
    }

    @Override
    public boolean method_7604(class_1657 player, int id) {
        // A click is ignored when there is no card, when the player check fails, or when isValid
        // reports false.
        if (stack == null || player.method_7325() || !isValid.getAsBoolean()) {
            return false;
        }

        // Decode the button id into condition and state, then persist it on the card.
        int condition = ConditionFilterComponent.buttonCondition(id);
        int state = ConditionFilterComponent.buttonState(id);
        // A negative condition or state marks an id the component does not recognise, so the card
        // is left unchanged.
        if (condition < 0 || state < 0) {
            return false;
        }

        stack.method_57379(Content.conditionFilterComponent.get(), current().withState(condition, state));

        if (onChange != null) {
            // This runs only after the new component is stored, so listeners see the updated card.
            onChange.run();
        }

        return true;
    }

    @Override
    public boolean method_7597(class_1657 playerIn) {
        return isValid.getAsBoolean();
    }

    @Override
    public class_1799 method_7601(class_1657 playerIn, int index) {
        // Returning the empty stack means nothing is moved by a shift-click.
        return class_1799.field_8037;
    }

    @Override
    public void method_7595(class_1657 playerIn) {
        super.method_7595(playerIn);

        if (refresh != null) {
            // Runs after the superclass close logic, and only when a refresh callback was given.
            refresh.run();
        }
    }
}
