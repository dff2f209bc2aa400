/*
 * Base client screen for AbstractFilterBlockMenu. Init places the exact-match toggle first in a
 * button column to the left of the GUI, then lets subclasses add their buttons through addButton.
 * Every render syncs the toggle from the menu's exact field before calling updateButtons. Button
 * presses change menu state locally and send a one-key CompoundTag to the server through
 * NetworkHandler, where the menu's receive applies it. The background is a single texture named by
 * the constructor's texture argument.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.util.ComponentJoiner;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractFilterBlockScreen<T extends AbstractFilterBlockMenu<?>> extends AbstractFilteredScreen<T> {

    private final ResourceLocation gui;
    private GuiButton exactBtn;
    private int buttons;

    protected AbstractFilterBlockScreen(T screenContainer, Inventory inv, Component titleIn, String texture) {
        super(screenContainer, inv, titleIn);
        gui = new ResourceLocation("simple_storage_remastered", "textures/gui/" + texture + ".png");
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Reset so that each run of init starts the column at the top again instead of continuing
        // below buttons from an earlier run.
        buttons = 0;

        exactBtn = addButton("filter_exact", b -> {
            // The menu field is flipped locally at once, so the icon changes before the data slot
            // brings the server's value back.
            f_97732_.exact = !f_97732_.exact;
            send(AbstractFilterBlockMenu.MSG_EXACT, f_97732_.exact);
        });
        exactBtn.iconFactory = s -> s == 1 ? iconTex("match_tag_on") : iconTex("match_tag_off");
        exactBtn.tooltipFactory = s -> tooltip(s == 1 ? "filter_block.exact_on" : "filter_block.exact_off");

        exactBtn.setState(f_97732_.exact ? 1 : 0);

        initButtons();
    }

    protected abstract void initButtons();

    protected abstract void updateButtons();

    /**
     * Adds a button to the column left of the GUI, one row below the previous one.
     */
    protected GuiButton addButton(String narration, Button.OnPress pressable) {
        // buttons++ places each new button 18 pixels below the previous one: the exact button sits
        // at top offset 5, the next at 23, then 41.
        GuiButton b = m_142416_(new GuiButton(f_97735_ - 18, f_97736_ + 5 + 18 * buttons++, 0, pressable));
        b.m_93666_(Component.m_237115_("narrator.simple_storage_remastered." + narration));
        return b;
    }

    protected static void show(GuiButton button, int state) {
        // Skips setState when the state is unchanged, so calling this every frame does nothing
        // while the state holds steady.
        if (button.getState() != state) button.setState(state);
    }

    protected static ResourceLocation iconTex(String id) {
        return new ResourceLocation("simple_storage_remastered", "textures/gui/sprites/icons/" + id + ".png");
    }

    /**
     * Translated tooltip; a backslash in the translation starts a new line.
     */
    protected static Tooltip tooltip(String key, Object... args) {
        // The translation is split on single backslashes (the regex "\\\\" matches one backslash),
        // and the pieces are joined with newline components, so a translation "a\b" becomes the
        // two lines a and b.
        return Tooltip.m_257550_(Arrays.stream(I18n.m_118938_("tooltip.simple_storage_remastered." + key, args).split("\\\\"))
                .map(Component::m_237113_).collect(ComponentJoiner.joining(Component.m_237119_(), Component.m_237113_("\n"))));
    }

    protected static String lower(Enum<?> e) {
        return e.name().toLowerCase(Locale.ROOT);
    }

    protected void send(String key, boolean value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(key, value);
        NetworkHandler.sendDataToServer(tag);
    }

    protected void send(String key, Enum<?> value) {
        CompoundTag tag = new CompoundTag();
        // Sends the ordinal as an int, the form that readOrdinal in AbstractFilterBlockMenu
        // range-checks.
        tag.m_128405_(key, value.ordinal());
        NetworkHandler.sendDataToServer(tag);
    }

    @Override
    public void m_88315_(GuiGraphics matrixStack, int mouseX, int mouseY, float partialTicks) {
        renderBackground(matrixStack, mouseX, mouseY, partialTicks);

        // Refreshed every frame so that changes to exact coming from the server's data slot reach
        // the button.
        show(exactBtn, f_97732_.exact ? 1 : 0);
        updateButtons();

        super.m_88315_(matrixStack, mouseX, mouseY, partialTicks);
        m_280072_(matrixStack, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics matrixStack, float partialTicks, int x, int y) {
        // Centres the background by halving the spare space; for example, a 176-wide image on a
        // 400-wide screen starts at x 112.
        int i = (f_96543_ - f_97726_) / 2;
        int j = (f_96544_ - f_97727_) / 2;
        matrixStack.m_280218_(gui, i, j, 0, 0, f_97726_, f_97727_);
    }
}
