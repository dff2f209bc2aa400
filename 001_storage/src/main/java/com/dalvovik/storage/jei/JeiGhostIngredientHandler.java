/*
 * Answers JEI drag-and-drop queries for the filtered screens. For an item-stack ingredient it
 * walks the open menu's slots and offers a drop target for each phantom slot and, when the dragged
 * item is not a filter, for each filter slot not already holding a filter. Each target covers its
 * slot's 16x16 screen area and hands a dropped stack to the menu's setPhantom, which sends it to
 * the server.
 */
package com.dalvovik.storage.jei;

import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.menu.AbstractFilteredMenu;
import com.dalvovik.storage.menu.slot.FilterSlot;
import com.dalvovik.storage.menu.slot.PhantomSlot;
import com.dalvovik.storage.screen.AbstractFilteredScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_768;

/**
 * Lets JEI "ghost" (drag-and-drop) items into the phantom slots and, for
 * non-filter items, into filter slots that don't hold a filter. The drop is
 * sent to the server, which applies it to the slot.
 */
public class JeiGhostIngredientHandler implements IGhostIngredientHandler<AbstractFilteredScreen> {

    @Override
    @SuppressWarnings("unchecked")
    public <I> List<Target<I>> getTargetsTyped(AbstractFilteredScreen gui, ITypedIngredient<I> ingredient, boolean doStart) {
        // Any other ingredient type gets no targets, so JEI shows no drop zones on this screen.
        if (ingredient.getType() != VanillaTypes.ITEM_STACK) {
            return Collections.emptyList();
        }
        class_1799 stack = (class_1799) ingredient.getIngredient();
        List<Target<class_1799>> targets = new ArrayList<>();
        boolean filter = stack.method_7909() instanceof IItemFilter;
        for (class_1735 slot : gui.method_17577().field_7761) {
            if (slot instanceof PhantomSlot) {
                targets.add(new SlotTarget(gui, slot));
            } else if (!filter && slot instanceof FilterSlot) {
                class_1799 s = slot.method_7677();
                // A filter slot that already holds a filter item is skipped, matching the server
                // check in receive that would ignore such a drop.
                boolean sf = !s.method_7960() && s.method_7909() instanceof IItemFilter;
                if (!sf) {
                    targets.add(new SlotTarget(gui, slot));
                }
            }
        }
        return (List<Target<I>>) (List<?>) targets;
    }

    @Override
    public void onComplete() {
    }

    private static class SlotTarget implements Target<class_1799> {
        private class_1735 slot;
        private class_768 area;
        private AbstractFilteredScreen gui;

        public SlotTarget(AbstractFilteredScreen gui, class_1735 slot) {
            this.slot = slot;
            this.gui = gui;
            // Slot coordinates are relative to the GUI, so the screen's left and top offsets are
            // added; a slot at x 8 on a screen whose left is 100 gives an area starting at x 108.
            this.area = new class_768(gui.getGuiLeft() + slot.field_7873, gui.getGuiTop() + slot.field_7872, 16, 16);
        }

        @Override
        public class_768 getArea() {
            return area;
        }

        @Override
        public void accept(class_1799 ingredient) {
            ((AbstractFilteredMenu) gui.method_17577()).setPhantom(slot, ingredient);
        }
    }
}
