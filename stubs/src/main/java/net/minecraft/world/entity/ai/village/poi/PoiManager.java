// Stand-in for Minecraft's point-of-interest store, only as a type in the mod's mixin.
package net.minecraft.world.entity.ai.village.poi;

public class PoiManager {
}
