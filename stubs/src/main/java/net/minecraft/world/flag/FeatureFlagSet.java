// Stand-in for Minecraft's set of enabled features (the host enables everything).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static FeatureFlagSet of() { return new FeatureFlagSet(); }
}
