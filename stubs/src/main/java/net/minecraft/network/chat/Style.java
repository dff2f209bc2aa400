// Stand-in for Minecraft's text style: the host shows plain text, so a style keeps only its events.
package net.minecraft.network.chat;

public class Style {
    public static final Style EMPTY = new Style(null, null);

    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style withClickEvent(ClickEvent event) { return new Style(event, hoverEvent); }

    public Style withHoverEvent(HoverEvent event) { return new Style(clickEvent, event); }

    public Style withColor(net.minecraft.ChatFormatting color) { return this; }

    public Style withInsertion(String insertion) { return this; }
}
