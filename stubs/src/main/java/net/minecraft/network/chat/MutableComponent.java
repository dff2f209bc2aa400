// Stand-in for Minecraft's mutable text component. The host has no language files: a translated
// component reads as its key followed by its arguments.
package net.minecraft.network.chat;

import java.util.Arrays;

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
    public String getString() { return args == null || args.length == 0 ? text : text + Arrays.toString(args); }

    @Override
    public String toString() { return getString(); }
}
