// Stand-in for Minecraft's text hover event (a text shown over a chat line).
package net.minecraft.network.chat;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    public Object getValue() { return value; }

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }
}
