// Stand-in for Minecraft's "has a name in saved data".
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
