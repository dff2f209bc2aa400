// Stand-in for Minecraft's mutable text component: a literal text, or a translation key whose
// en_us text is filled with the arguments (a key with no text reads as the key itself).
package net.minecraft.network.chat;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    private final java.util.List<Component> siblings = new java.util.ArrayList<>();

    private Style style = Style.EMPTY;

    /**
     * Ignores the formats and returns itself unchanged, where the game applies them to the style.
     */
    public MutableComponent withStyle(net.minecraft.ChatFormatting... formats) { return this; }

    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String key() { return args == null ? null : text; }

    @Override
    public Object[] args() { return args == null ? new Object[0] : args; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(own());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        // The copy gets the text, arguments and siblings but a blank style, unlike the game, whose
        // copy keeps the style.
        MutableComponent copy = new MutableComponent(text, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    private String own() {
        if (args == null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String format = Language.getInstance().getOrDefault(text, text);
        try {
            return String.format(format, shown);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    @Override
    public String toString() { return getString(); }
}
