/*
 * Places the given menu's first three slots for anvil mode, slot 2 being the result, and syncs one
 * menu value through method_7606(0, ...) and method_17369.
 */
package com.dalvovik.storage.menu.workshop;

import com.dalvovik.storage.util.DataSlots;

import java.util.function.Consumer;

import net.minecraft.class_1706;
import net.minecraft.class_3915;

public class AnvilArea extends WorkArea {
    private final class_1706 menu;

    public AnvilArea(class_1706 menu) {
        super(WorkshopMode.ANVIL, menu, 2, 27, 135, 76, 135, 134, 135);
        this.menu = menu;
    }

    public class_1706 getMenu() {
        return menu;
    }

    @Override
    public void addDataSlots(Consumer<class_3915> add) {
        add.accept(DataSlots.create(value -> menu.method_7606(0, value), menu::method_17369));
    }
}
