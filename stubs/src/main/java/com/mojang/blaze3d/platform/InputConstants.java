// Stand-in for Blaze3D's input constants: GLFW key and mouse codes, and keys by type and code.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_0 = 48, KEY_9 = 57, KEY_A = 65, KEY_E = 69, KEY_Z = 90;
    public static final int KEY_SPACE = 32, KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_TAB = 258, KEY_BACKSPACE = 259,
            KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_DOWN = 264, KEY_UP = 265, KEY_HOME = 268, KEY_END = 269,
            KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_RSHIFT = 344, KEY_RCONTROL = 345;
    public static final int MOUSE_BUTTON_LEFT = 0, MOUSE_BUTTON_RIGHT = 1, MOUSE_BUTTON_MIDDLE = 2;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public Type getType() { return type; }

        public int getValue() { return value; }

        /** The key's name as the game shows it: a letter or digit itself, otherwise its code. */
        public String getName() {
            if (value == -1) return "key.keyboard.unknown";
            if (type == Type.MOUSE) return "key.mouse." + (value + 1);
            if ((value >= KEY_A && value <= KEY_Z) || (value >= KEY_0 && value <= KEY_9)) return "key.keyboard." + Character.toLowerCase((char) value);
            return "key.keyboard." + value;
        }
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }
}
