/*
 * Presents a large backing container through a five-row, 45-slot window placed above the player
 * inventory. A LimitedContainer wraps the parent, and setRow moves its start offset in steps of
 * nine, so the same window slots map to different parent slots. Window slots hold one item each
 * and are hidden when their index is not below the size their container reports. An item is
 * accepted only when FilingCabinetContainer.canStore allows it and it is the same item as the
 * first non-empty parent slot. Shift-click moves stacks between the window and the 36 player
 * slots.
 */
package com.dalvovik.storage.menu;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.util.FilingCabinetContainer;
import com.dalvovik.storage.util.LimitedContainer;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class FilingCabinetMenu extends AbstractContainerMenu {
  private final Container containerParent;
  private final LimitedContainer container;
  private final int containerRows;

  public FilingCabinetMenu(int id, Inventory playerInv) {
    // This constructor supplies an empty 512-slot SimpleContainer as the parent.
    this(id, playerInv, new SimpleContainer(512));
  }

  public FilingCabinetMenu(int id, Inventory playerInv, Container inv) {
    super(Content.filingCabinetContainer.get(), id);
    containerParent = inv;
    container = new LimitedContainer(inv, 45);
    containerRows = 5;

    // With five rows, (5 - 4) * 18 = 18 pixels push the player inventory below the taller window.
    int yOffset = (containerRows - 4) * 18;
    for (int row = 0; row < containerRows; ++row)
      for (int col = 0; col < 9; ++col)
        m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18) {
          @Override
          public int m_6641_() {
            // Together with the per-stack limit below, this keeps each window slot to a single
            // item.
            return 1;
          }

          @Override
          public int m_5866_(ItemStack stack) {
            return 1;
          }

          @Override
          public boolean m_5857_(ItemStack stack) {
            if (!FilingCabinetContainer.canStore(stack) || !isVisible()) return false;

            // The first non-empty parent slot decides: the stack must be the same item. A parent
            // with no items accepts anything canStore allows.
            for (int i = 0; i < containerParent.m_6643_(); i++) {
              ItemStack in = containerParent.m_8020_(i);

              if (!in.m_41619_()) return in.m_41720_() == stack.m_41720_();
            }

            return true;
          }

          @Override
          public boolean m_8010_(Player player) {
            return isVisible();
          }

          @Override
          public ItemStack m_7993_() {
            // Hidden slots report an empty stack whatever the container holds at that index.
            if (!isVisible()) return ItemStack.f_41583_;

            return super.m_7993_();
          }

          // Slots beyond the size of the visible window are hidden
          private boolean isVisible() {
            return f_40218_.m_6643_() > m_150661_();
          }
        });

    for (int row = 0; row < 3; ++row)
      for (int col = 0; col < 9; ++col)
        m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + yOffset));

    for (int col = 0; col < 9; ++col)
      m_38897_(new Slot(playerInv, col, 8 + col * 18, 161 + yOffset));
  }

  @Override
  public ItemStack m_7648_(Player player, int index) {
    // The copy taken before merging is what gets returned; an empty stack is returned when nothing
    // could be moved.
    ItemStack result = ItemStack.f_41583_;
    Slot slot = f_38839_.get(index);

    if (slot != null && slot.m_6657_()) {
      ItemStack stack = slot.m_7993_();
      result = stack.m_41777_();

      // Indices below 45 are window slots and are moved into the player slots after them; player
      // slots are moved into the window.
      if (index < containerRows * 9) {
        if (!m_38903_(stack, containerRows * 9, f_38839_.size(), true)) return ItemStack.f_41583_;
      } else if (!m_38903_(stack, 0, containerRows * 9, false)) return ItemStack.f_41583_;

      if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
      else slot.m_6654_();
    }
    return result;
  }

  @Override
  public boolean m_6875_(Player player) {
    return container.m_6542_(player);
  }

  @Override
  public boolean m_6366_(Player player, int row) {
    // The incoming number is treated as a scroll row; setRow clamps it, so any value is accepted.
    setRow(row);
    return true;
  }

  public void setRow(int row) {
    int visibleSize = containerRows * 9;
    // With 512 slots, (512 - 45 + 8) / 9 = 52, so the row is clamped to 0 through 52 and the offset to
    // at most 468.
    int maxRow = Math.max(0, (containerParent.m_6643_() - visibleSize + 8) / 9);
    // Negative requests become 0 and large ones maxRow. A 30-slot parent gives (30 - 45 + 8) / 9 =
    // 0, so the window cannot scroll.
    row = Math.max(0, Math.min(row, maxRow));
    // The offset counts slots, nine per row; row 3 starts the window at parent slot 27.
    container.setStartOffset(row * 9);
  }

  public int getContainerSize() {
    // Reports the parent's full size, not the 45-slot window.
    return containerParent.m_6643_();
  }
}
