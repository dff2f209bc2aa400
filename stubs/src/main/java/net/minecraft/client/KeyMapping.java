// Stand-in for Minecraft's key binding: a named key in a category, which the host can press.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
    }

    public String getName() { return name; }

    public InputConstants.Key getKey() { return key; }

    public boolean isUnbound() { return key.getValue() == -1; }

    public Component getTranslatedKeyMessage() { return Component.translatable(key.getName()); }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == -1 ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    /** True once for each press since the last call. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return isDown; }

    /** Host: the player presses the key once. */
    public void press() { clickCount++; }
}
