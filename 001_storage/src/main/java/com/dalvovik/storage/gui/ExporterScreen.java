/*
 * Drives the exporter GUI through a button that cycles the amount within FilterAmount.EXPORTER and
 * a digit-only text field for the keep count. Clicks change f_97732_.amount and send it. Text
 * edits are clamped by FilterBlockLogic.clampKeep, stored on f_97732_.keep and sent to the server
 * in a tag keyed by ExporterMenu.MSG_KEEP. updateButtons ties the field's f_93624_ flag to KEEP
 * mode and rewrites its text from f_97732_.keep when they differ.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockLogic;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public class ExporterScreen extends AbstractFilterBlockScreen<ExporterMenu> {
  private GuiButton amountBtn;
  private EditBox keepF;

  public ExporterScreen(ExporterMenu screenContainer, Inventory inv, Component titleIn) {
    super(screenContainer, inv, titleIn, "exporter");
  }

  @Override
  protected void initButtons() {
    amountBtn = addButton("filter_amount", b -> {
      // Wraps at the length of EXPORTER, so the button only offers the exporter's subset.
      f_97732_.amount = FilterAmount.EXPORTER[(f_97732_.amount.ordinal() + 1) % FilterAmount.EXPORTER.length];
      send("amount", f_97732_.amount);
    });
    amountBtn.iconFactory = s -> iconTex("amount_" + lower(FilterAmount.byId(FilterAmount.EXPORTER, s, FilterAmount.STACK)));
    amountBtn.tooltipFactory = s -> tooltip("filter_block.amount_" + lower(FilterAmount.byId(FilterAmount.EXPORTER, s, FilterAmount.STACK)));
    amountBtn.setState(f_97732_.amount.ordinal());

    keepF = m_142416_(new EditBox(f_96547_, f_97735_ - 30, amountBtn.m_252907_() + 20, 28, 14, Component.m_237115_("narrator.simple_storage_remastered.exporter_keep")));
    keepF.m_94199_(4);
    // Only digit characters pass this filter, so the parse below never meets a sign or a letter.
    keepF.m_94153_(t -> t.chars().allMatch(Character::isDigit));
    keepF.m_94144_(Integer.toString(f_97732_.keep));
    keepF.m_257544_(tooltip("exporter.keep"));
    keepF.m_94151_(t -> {
      // An empty field, as after deleting every digit, sends nothing and leaves keep as it was.
      if (t.isEmpty()) return;

      int clamped = FilterBlockLogic.clampKeep(Integer.parseInt(t));
      // When clamping maps the text back to the current keep, no packet is sent.
      if (clamped == f_97732_.keep) return;

      f_97732_.keep = clamped;

      CompoundTag tag = new CompoundTag();
      tag.m_128405_(ExporterMenu.MSG_KEEP, clamped);
      NetworkHandler.sendDataToServer(tag);
    });
  }

  @Override
  protected void updateButtons() {
    show(amountBtn, f_97732_.amount.ordinal());

    // The field's f_93624_ flag is set only while the amount is KEEP.
    keepF.f_93624_ = f_97732_.amount == FilterAmount.KEEP;
    // The text is rewritten only when keepF.m_93696_() is false and the shown text differs from
    // the synced f_97732_.keep.
    if (!keepF.m_93696_() && !keepF.m_94155_().equals(Integer.toString(f_97732_.keep)))
      keepF.m_94144_(Integer.toString(f_97732_.keep));
  }

  @Override
  public boolean m_7933_(int key, int scanCode, int modifiers) {
    // While f_93624_ and m_93696_ both hold, every key except Escape goes to the field and is
    // reported handled, so super never sees it; Escape still reaches super.
    if (keepF.f_93624_ && keepF.m_93696_() && key != GLFW.GLFW_KEY_ESCAPE) {
      keepF.m_7933_(key, scanCode, modifiers);
      return true;
    }
    return super.m_7933_(key, scanCode, modifiers);
  }
}
