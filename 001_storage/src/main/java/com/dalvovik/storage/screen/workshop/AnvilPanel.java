/*
 * Client panel for the anvil page. It owns one text field whose edits go to the menu as a tag
 * under WorkshopTerminalMenu.ANVIL_NAME, while tick() keeps that field in step with the stack in
 * anvil slot 0. addWidgets replaces any earlier field and carries its text over. render draws the
 * cost line on the right. isTyping and keyPressed pass keys to the field.
 */
package com.dalvovik.storage.screen.workshop;

import com.dalvovik.storage.menu.WorkshopTerminalMenu;

import java.util.function.Consumer;

import net.minecraft.class_1706;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_9334;

public class AnvilPanel implements WorkshopPanel {

    private final WorkshopTerminalMenu menu;
    private final class_1706 anvil;
    private final class_327 font;
    private class_342 name;
    /**
     * Copy of the slot 0 stack seen at the last tick, starting as class_1799.field_8037; tick
     * compares the live stack against it with class_1799.method_7973.
     */
    private class_1799 lastInput = class_1799.field_8037;

    public AnvilPanel(WorkshopTerminalMenu menu, class_1706 anvil, class_327 font) {
        this.menu = menu;
        this.anvil = anvil;
        this.font = font;
    }

    @Override
    public void addWidgets(int x, int y, Consumer<class_339> add) {
        // Keep the text of the field being replaced so a repeated call does not lose what was
        // typed.
        String old = name != null ? name.method_1882() : "";
        name = new class_342(font, x + 62, y + 115, 103, 12, class_2561.method_43471("container.repair"));
        name.method_1856(true);
        name.method_1868(-1);
        name.method_1860(-1);
        name.method_1858(false);
        name.method_1880(50);
        name.method_1852(old);
        // The responder is attached only after the old text is restored, so restoring it does not
        // go through onNameChanged.
        name.method_1863(this::onNameChanged);
        // The field is editable only while slot 0 holds an item.
        name.method_1888(anvil.method_7611(0).method_7681());
        add.accept(name);
    }

    /**
     * Runs on every edit and sends nothing while slot 0 is empty. For a stack without component
     * class_9334.field_49631 whose display name is "Stick", typing "Stick" takes the else branch
     * and sends "". If the stack has that component, the text is sent as typed even when it
     * matches.
     */
    private void onNameChanged(String text) {
        class_1735 slot = anvil.method_7611(0);
        if (!slot.method_7681()) return;
        // Typing the item's default name clears the rename
        if (slot.method_7677().method_57826(class_9334.field_49631)
                || !text.equals(slot.method_7677().method_7964().getString())) {
            // The name reaches the menu only when the local anvil accepts it through method_7625.
            if (anvil.method_7625(text)) {
                class_2487 tag = new class_2487();
                tag.method_10582(WorkshopTerminalMenu.ANVIL_NAME, text);
                menu.sendMessage(tag);
            }
        } else {
            if (anvil.method_7625("")) {
                class_2487 tag = new class_2487();
                tag.method_10582(WorkshopTerminalMenu.ANVIL_NAME, "");
                menu.sendMessage(tag);
            }
        }
    }

    @Override
    public void tick() {
        class_1799 in = anvil.method_7611(0).method_7677();
        if (!class_1799.method_7973(in, lastInput)) {
            // A copy is stored because keeping a reference to the live stack would later compare
            // it with itself.
            lastInput = in.method_7972();
            // Refreshing from the item replaces any text typed for the previous item; an empty
            // slot clears and disables the field.
            if (name != null) {
                if (in.method_7960()) {
                    name.method_1852("");
                    name.method_1888(false);
                } else {
                    name.method_1852(in.method_7964().getString());
                    name.method_1888(true);
                }
            }
        }
    }

    @Override
    public void render(class_332 st, int x, int y, int mouseX, int mouseY) {
        int cost = anvil.method_17369();
        // Nothing is drawn while the cost is zero or negative.
        if (cost <= 0) return;
        var mc = class_310.method_1551();
        int color = 8453920;
        class_2561 text;
        // At 40 or more the expensive text shows unless the player's field_7477 flag is set.
        // Otherwise the cost shows only when result slot 2 has an item, in the second color when
        // that slot's method_7674 rejects the player.
        if (cost >= 40 && !mc.field_1724.method_31549().field_7477) {
            text = class_2561.method_43471("container.repair.expensive");
            color = 16736352;
        } else if (!anvil.method_7611(2).method_7681()) {
            return;
        } else {
            text = class_2561.method_43469("container.repair.cost", cost);
            if (!anvil.method_7611(2).method_7674(mc.field_1724)) {
                color = 16736352;
            }
        }
        // right aligned at panel x 168
        st.method_27535(font, text, x + 168 - font.method_27525(text), y + 157, color);
    }

    @Override
    public boolean isTyping() {
        // Without a field both methods return false, leaving the key unconsumed.
        return name != null && name.method_25370();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        return name != null && name.method_25404(key, scan, mods);
    }
}
