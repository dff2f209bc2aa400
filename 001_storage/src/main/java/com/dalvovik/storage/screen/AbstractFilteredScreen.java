package com.dalvovik.storage.screen;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * Base of the screens over a filter menu: the filter blocks' screens and the condition card's.
 * JEI's ghost handler drops items on the phantom and filter slots of any screen of this type; each
 * screen names the areas beside it that overlays should keep clear.
 */
public abstract class AbstractFilteredScreen<T extends class_1703> extends AbstractContainerScreen<T> implements IScreen {

    public AbstractFilteredScreen(T menu, class_1661 inv, class_2561 title) {
        super(menu, inv, title);
    }
}
