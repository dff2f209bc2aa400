/*
 * Extends the crafting terminal with two item containers, one of WorkshopMode.UPGRADES slots for
 * upgrades and one with a single bookshelf slot, and opens WorkshopTerminalMenu in place of the
 * parent's menu. Any change to either container calls m_6596_ on this block entity. isInstalled
 * reads the upgrades container to decide which modes are available. Both containers are written
 * under "Upgrades" and "Bookshelves" after the parent's data and read back under the same keys.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.gui.WorkshopTerminalMenu;
import com.dalvovik.storage.gui.workshop.WorkshopMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class WorkshopTerminalBlockEntity extends CraftingTerminalBlockEntity {

	private final SimpleContainer upgrades;
	private final SimpleContainer bookshelves;

	public WorkshopTerminalBlockEntity(BlockPos p, BlockState s) {
		super(Content.workshopTerminalTile.get(), p, s);
		this.upgrades = new SimpleContainer(WorkshopMode.UPGRADES);
		this.bookshelves = new SimpleContainer(1);
		this.upgrades.m_19164_(c -> m_6596_());
		this.bookshelves.m_19164_(c -> m_6596_());
	}

	@Override
	public AbstractContainerMenu m_7208_(int id, Inventory plInv, Player player) {
		return new WorkshopTerminalMenu(id, plInv, this);
	}

	@Override
	public Component m_5446_() {
		return Component.m_237115_("menu.simple_storage_remastered.workshop_terminal");
	}

	public SimpleContainer getUpgrades() {
		return upgrades;
	}

	public SimpleContainer getBookshelves() {
		return bookshelves;
	}

	public boolean isInstalled(WorkshopMode mode) {
		// CRAFTING needs no upgrade; any other mode counts as installed only while the item in its
		// upgradeSlot passes mode.isUpgrade, so taking that item out turns the mode off at once.
		return mode == WorkshopMode.CRAFTING || mode.isUpgrade(upgrades.m_8020_(mode.upgradeSlot()));
	}

	@Override
	public void m_183515_(CompoundTag compound) {
		super.m_183515_(compound);
		compound.m_128365_("Upgrades", save(upgrades));
		compound.m_128365_("Bookshelves", save(bookshelves));
	}

	@Override
	public void m_142466_(CompoundTag compound) {
		super.m_142466_(compound);
		load(upgrades, compound.m_128469_("Upgrades"));
		load(bookshelves, compound.m_128469_("Bookshelves"));
	}

	private static CompoundTag save(SimpleContainer container) {
		// Copies every slot into a list of the container's size, then encodes that list into a
		// fresh tag through ContainerHelper.
		NonNullList<ItemStack> items = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
		for (int i = 0; i < items.size(); i++) {
			items.set(i, container.m_8020_(i));
		}
		return ContainerHelper.m_18973_(new CompoundTag(), items);
	}

	private static void load(SimpleContainer container, CompoundTag tag) {
		// The list begins filled with ItemStack.f_41583_ before the tag is read into it, and every
		// container slot is then overwritten from the list.
		NonNullList<ItemStack> items = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
		ContainerHelper.m_18980_(tag, items);
		for (int i = 0; i < items.size(); i++) {
			container.m_6836_(i, items.get(i));
		}
	}

}
