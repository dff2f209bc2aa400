/*
 * Holds the exporter's amount mode and keep count for its GUI and applies changes sent from the
 * screen to the block entity. Two data slots copy the block entity's values into the amount and
 * keep fields. handle reads an "amount" ordinal and a numeric "keep" from an incoming tag and
 * writes whichever is present to te.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.tile.ExporterBlockEntity;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;

public class ExporterMenu extends AbstractFilterBlockMenu<ExporterBlockEntity> {
  public static final String MSG_AMOUNT = "amount";
  public static final String MSG_KEEP = "keep";

  public FilterAmount amount = FilterAmount.STACK;
  /**
   * 64 is also what the keep slot reports when there is no block entity.
   */
  public int keep = 64;

  public ExporterMenu(int wid, Inventory pinv) {
    this(wid, pinv, null);
  }

  public ExporterMenu(int wid, Inventory pinv, ExporterBlockEntity te) {
    super(Content.exporterMenu.get(), wid, pinv, te, 62);

    // Without a block entity the slot reports ordinal 0, and received values are looked up in the
    // EXPORTER subset rather than in every value.
    m_38895_(DataSlots.create(
      v -> amount = FilterAmount.byId(FilterAmount.EXPORTER, v, FilterAmount.STACK),
      () -> te != null ? te.getAmount().ordinal() : 0));
    m_38895_(DataSlots.create(v -> keep = v, () -> te != null ? te.getKeep() : 64));
  }

  @Override
  protected void handle(CompoundTag tag) {
    // The bound is EXPORTER's length, so the index is used on that array, not on VALUES; a
    // negative result leaves the amount unchanged.
    int index = readOrdinal(tag, MSG_AMOUNT, FilterAmount.EXPORTER.length);
    if (index >= 0)
      te.setAmount(FilterAmount.EXPORTER[index]);

    // 99 matches any numeric tag type
    if (tag.m_128425_(MSG_KEEP, 99))
      te.setKeep(tag.m_128451_(MSG_KEEP));
  }
}
