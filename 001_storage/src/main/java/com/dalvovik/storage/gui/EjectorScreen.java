/*
 * Builds the ejector's GUI controls as two cycling buttons, one for the ejector mode and one for
 * the filter amount. Each click advances the enum value held on f_97732_ and sends it under a
 * string key. updateButtons re-shows both buttons from the current ordinals, so values synced from
 * elsewhere replace what the buttons last showed.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.util.EjectorMode;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class EjectorScreen extends AbstractFilterBlockScreen<EjectorMenu> {
  private GuiButton modeBtn;
  private GuiButton amountBtn;

  public EjectorScreen(EjectorMenu screenContainer, Inventory inv, Component titleIn) {
    super(screenContainer, inv, titleIn, "ejector");
  }

  @Override
  protected void initButtons() {
    modeBtn = addButton("ejector_mode", b -> {
      // Wraps to the first constant after the last; with three modes, ordinal 2 becomes (2 + 1) %
      // 3 = 0.
      f_97732_.mode = EjectorMode.VALUES[(f_97732_.mode.ordinal() + 1) % EjectorMode.VALUES.length];
      send("mode", f_97732_.mode);
    });
    // The factories receive the button state, which setState fills with an ordinal, and turn it
    // back into a constant to build the texture and tooltip keys.
    modeBtn.iconFactory = s -> iconTex("ejector_mode_" + lower(EjectorMode.byId(s)));
    modeBtn.tooltipFactory = s -> tooltip("ejector.mode_" + lower(EjectorMode.byId(s)));
    // Seeding the state here makes the first drawn icon match the value already on f_97732_.
    modeBtn.setState(f_97732_.mode.ordinal());

    amountBtn = addButton("filter_amount", b -> {
      f_97732_.amount = FilterAmount.VALUES[(f_97732_.amount.ordinal() + 1) % FilterAmount.VALUES.length];
      send("amount", f_97732_.amount);
    });
    amountBtn.iconFactory = s -> iconTex("amount_" + lower(FilterAmount.byId(s, FilterAmount.ITEM)));
    amountBtn.tooltipFactory = s -> tooltip("filter_block.amount_" + lower(FilterAmount.byId(s, FilterAmount.ITEM)));
    amountBtn.setState(f_97732_.amount.ordinal());
  }

  @Override
  protected void updateButtons() {
    show(modeBtn, f_97732_.mode.ordinal());
    show(amountBtn, f_97732_.amount.ordinal());
  }
}
