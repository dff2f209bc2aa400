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

    public MutableComponent withStyle(net.minecraft.ChatFormatting format) { return this; }

    @Override
    public String key() { return args == null ? null : text; }

    @Override
    public Object[] args() { return args == null ? new Object[0] : args; }

    @Override
    public String getString() {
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
