// Stand-in for NeoForge's key mapping registration on the client (fired on the mod bus).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** The host's list of the client's key mappings. */
    public static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    public void register(KeyMapping key) { MAPPINGS.add(key); }
}
