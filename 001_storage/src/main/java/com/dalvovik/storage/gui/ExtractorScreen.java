/*
 * Shows one button that cycles the extractor's filter amount through every FilterAmount value,
 * wrapping after the last. Each click writes the new value to f_97732_.amount and sends it under
 * "amount". updateButtons re-shows the button from that field, and the icon and tooltip keys are
 * built from the constant byId gives for the state.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ExtractorScreen extends AbstractFilterBlockScreen<ExtractorMenu> {
  private GuiButton amountBtn;

  public ExtractorScreen(ExtractorMenu screenContainer, Inventory inv, Component titleIn) {
    super(screenContainer, inv, titleIn, "extractor");
  }

  @Override
  protected void initButtons() {
    amountBtn = addButton("filter_amount", b -> {
      f_97732_.amount = FilterAmount.VALUES[(f_97732_.amount.ordinal() + 1) % FilterAmount.VALUES.length];
      send("amount", f_97732_.amount);
    });
    amountBtn.iconFactory = s -> iconTex("amount_" + lower(FilterAmount.byId(s, FilterAmount.STACK)));
    amountBtn.tooltipFactory = s -> tooltip("filter_block.amount_" + lower(FilterAmount.byId(s, FilterAmount.STACK)));
    amountBtn.setState(f_97732_.amount.ordinal());
  }

  @Override
  protected void updateButtons() {
    show(amountBtn, f_97732_.amount.ordinal());
  }
}
