// Stand-in for Minecraft's sound to be played (the host plays none).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
