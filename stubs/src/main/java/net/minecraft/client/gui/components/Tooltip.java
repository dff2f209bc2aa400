// Stand-in for Minecraft's widget tooltip: its text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    public static Tooltip create(Component message, Component narration) { return new Tooltip(message); }

    /** Host read-out of the text the tooltip would show. */
    public Component getMessage() { return message; }
}
