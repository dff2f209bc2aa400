/*
 * Exposes the extractor's amount setting to its GUI and applies amount changes from the screen.
 * One data slot syncs the block entity's amount ordinal into the amount field. handle reads an
 * ordinal from the "amount" key, bounded by FilterAmount.VALUES, and sets it on te only when one
 * is present.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.tile.ExtractorBlockEntity;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;

public class ExtractorMenu extends AbstractFilterBlockMenu<ExtractorBlockEntity> {
  public static final String MSG_AMOUNT = "amount";

  public FilterAmount amount = FilterAmount.STACK;

  public ExtractorMenu(int wid, Inventory pinv) {
    this(wid, pinv, null);
  }

  public ExtractorMenu(int wid, Inventory pinv, ExtractorBlockEntity te) {
    super(Content.extractorMenu.get(), wid, pinv, te, 62);

    // Without a block entity the slot reports ordinal 0.
    m_38895_(DataSlots.create(
      v -> amount = FilterAmount.byId(v, FilterAmount.STACK),
      () -> te != null ? te.getAmount().ordinal() : 0));
  }

  @Override
  protected void handle(CompoundTag tag) {
    int index = readOrdinal(tag, MSG_AMOUNT, FilterAmount.VALUES.length);
    if (index >= 0)
      te.setAmount(FilterAmount.VALUES[index]);
  }
}
