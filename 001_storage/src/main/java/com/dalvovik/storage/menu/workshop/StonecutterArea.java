/*
 * Places the given menu's first two slots for stonecutter mode, slot 1 being the result, syncs one
 * menu value, and limits auto-feed to stacks the level's recipes can use.
 */
package com.dalvovik.storage.menu.workshop;

import com.dalvovik.storage.util.DataSlots;

import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3915;
import net.minecraft.class_3956;
import net.minecraft.class_3971;
import net.minecraft.class_9696;

public class StonecutterArea extends WorkArea {
    private final class_3971 menu;

    public StonecutterArea(class_3971 menu) {
        super(WorkshopMode.STONECUTTER, menu, 1, 20, 130, 143, 130);
        this.menu = menu;
    }

    public class_3971 getMenu() {
        return menu;
    }

    @Override
    public void addDataSlots(Consumer<class_3915> add) {
        add.accept(DataSlots.create(value -> menu.method_7606(0, value), menu::method_17862));
    }

    @Override
    public boolean canFill(class_1799 stack, class_1937 level) {
        // Accepts a stack only if a field_17641 recipe matches it as a single input in this level.
        return level.method_8433().method_8132(class_3956.field_17641, new class_9696(stack), level).isPresent();
    }
}
