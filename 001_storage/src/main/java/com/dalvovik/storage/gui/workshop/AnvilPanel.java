package com.dalvovik.storage.gui.workshop;

import com.dalvovik.storage.gui.WorkshopTerminalMenu;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Anvil: an editable item-name field, sent to the server as it changes, and
 * the XP cost of the current repair or combine.
 */
public class AnvilPanel implements WorkshopPanel {

    private final WorkshopTerminalMenu menu;
    private final AnvilMenu anvil;
    private final Font font;
    private EditBox name;
    /** Input stack last seen, to reset the name field when it changes. */
    private ItemStack lastInput = ItemStack.f_41583_;

    public AnvilPanel(WorkshopTerminalMenu menu, AnvilMenu anvil, Font font) {
        this.menu = menu;
        this.anvil = anvil;
        this.font = font;
    }

    @Override
    public void addWidgets(int x, int y, Consumer<AbstractWidget> add) {
        // A new field is built on every call, so the typed text is carried over from the old one.
        String old = name != null ? name.m_94155_() : "";
        name = new EditBox(font, x + 62, y + 115, 103, 12,
                Component.m_237115_("container.repair"));
        name.m_94190_(true);
        name.m_94202_(-1);
        name.m_94205_(-1);
        name.m_94182_(false);
        name.m_94199_(50);
        name.m_94144_(old);
        name.m_94151_(this::onNameChanged);
        // Editable only while the left input holds a stack; tick keeps this in step as the input
        // changes.
        name.m_94186_(anvil.m_38853_(0).m_6657_());
        add.accept(name);
    }

    /**
     * Applies the typed name to the anvil and sends it to the server. Typing
     * the default name of an item without a custom name means no rename.
     */
    private void onNameChanged(String text) {
        Slot slot = anvil.m_38853_(0);
        if (!slot.m_6657_()) {
            return;
        }
        String newName = text;
        if (!slot.m_7993_().m_41788_() && newName.equals(slot.m_7993_().m_41786_().getString())) {
            newName = "";
        }
        // Only a name the anvil accepts is sent to the server.
        if (anvil.m_39020_(newName)) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("anvil_name", newName);
            menu.sendMessage(tag);
        }
    }

    @Override
    public void tick() {
        if (name != null) {
            name.m_94120_();
        }
        ItemStack input = anvil.m_38853_(0).m_7993_();
        // The copy is needed because the slot's stack can change in place, and a kept reference
        // would then always compare equal.
        if (!ItemStack.m_41728_(input, lastInput)) {
            lastInput = input.m_41777_();
            if (name != null) {
                // A new input restarts the field from that item's name; an empty input clears the
                // field.
                name.m_94144_(input.m_41619_() ? "" : input.m_41786_().getString());
                name.m_94186_(!input.m_41619_());
            }
        }
    }

    /**
     * The anvil XP cost, as vanilla shows {@code container.repair.*}: red when
     * too expensive or when the result cannot be taken.
     */
    @Override
    public void render(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        int cost = anvil.m_39028_();
        // Zero or less means nothing to pay, so nothing is drawn.
        if (cost <= 0) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        int colour = 0x80FF20; // vanilla's 'affordable' green
        Component text;
        // At 40 or more, a player outside creative sees "too expensive" instead of the number.
        if (cost >= 40 && !mc.f_91074_.m_150110_().f_35937_) {
            text = Component.m_237115_("container.repair.expensive");
            colour = 0xFF6060; // and 'too expensive'
        } else if (anvil.m_38853_(2).m_6657_()) {
            text = Component.m_237110_("container.repair.cost", cost);
            if (!anvil.m_38853_(2).m_8010_(mc.f_91074_)) {
                colour = 0xFF6060;
            }
        } else {
            // No result and not too expensive: nothing is shown.
            return;
        }
        // Right-aligned, so the text always ends at x + 168.
        graphics.m_280430_(font, text, x + 168 - font.m_92852_(text), y + 157, colour);
    }

    @Override
    public boolean isTyping() {
        return name != null && name.m_93696_();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        return name != null && name.m_7933_(key, scan, mods);
    }
}
