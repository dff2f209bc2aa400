/*
 * Adds two containers to the parent crafting terminal's block entity: upgrade slots that gate
 * workshop modes, and one bookshelf slot. Listeners set in the constructor mark the block entity
 * dirty whenever either container changes. Both containers are saved under their own keys after
 * the parent's data and are cleared before loading.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.menu.WorkshopTerminalMenu;
import com.dalvovik.storage.menu.workshop.WorkshopMode;

import net.minecraft.class_1262;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * The Workshop Terminal: a crafting terminal with upgrade slots that unlock further workshop
 * modes, and a slot for bookshelves. The upgrades and bookshelves live in containers of their own.
 */
public class WorkshopTerminalBlockEntity extends CraftingTerminalBlockEntity {

    /**
     * Upgrade slots, sized by WorkshopMode.UPGRADES; each mode reads the slot given by its
     * upgradeSlot().
     */
    private final class_1277 upgrades = new class_1277(WorkshopMode.UPGRADES);
    /** One-slot container for bookshelves. */
    private final class_1277 bookshelves = new class_1277(1);

    public WorkshopTerminalBlockEntity(class_2338 pos, class_2680 state) {
        super(Content.workshopTerminalBE.get(), pos, state);
        // Without these listeners, slot edits made through the menu would not mark the block
        // entity dirty, so they might not be saved.
        upgrades.method_5489(c -> method_5431());
        bookshelves.method_5489(c -> method_5431());
    }

    @Override
    public class_1703 createMenu(int id, class_1661 playerInventory, class_1657 player) {
        return new WorkshopTerminalMenu(id, playerInventory, this);
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("menu.simple_storage_remastered.workshop_terminal");
    }

    public class_1277 getUpgrades() {
        return upgrades;
    }

    /** The bookshelf holder; one slot. */
    public class_1277 getBookshelves() {
        return bookshelves;
    }

    /** Whether {@code mode}'s upgrade is installed; crafting needs none. */
    public boolean isInstalled(WorkshopMode mode) {
        // CRAFTING returns early, so its upgradeSlot() is never read.
        return mode == WorkshopMode.CRAFTING || mode.isUpgrade(upgrades.method_5438(mode.upgradeSlot()));
    }

    @Override
    public void method_11007(class_2487 compound, class_7225.class_7874 provider) {
        super.method_11007(compound, provider);
        compound.method_10566("Upgrades", class_1262.method_5426(new class_2487(), upgrades.method_54454(), provider));
        compound.method_10566("Bookshelves", class_1262.method_5426(new class_2487(), bookshelves.method_54454(), provider));
    }

    @Override
    public void method_11014(class_2487 compound, class_7225.class_7874 provider) {
        super.method_11014(compound, provider);
        // Loading fills only the slots listed in the tag, so clearing first keeps items from
        // before the load out of slots the saved data leaves empty. A missing key reads as an
        // empty compound, which leaves the container empty.
        upgrades.method_54454().clear();
        class_1262.method_5429(compound.method_10562("Upgrades"), upgrades.method_54454(), provider);
        bookshelves.method_54454().clear();
        class_1262.method_5429(compound.method_10562("Bookshelves"), bookshelves.method_54454(), provider);
    }
}
