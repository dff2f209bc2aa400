// Stand-in for NeoForge's list of loaded mods: the mods the host's launcher built.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** The launcher's record of a mod it built. */
    public void add(String modId) { loaded.add(modId); }
}
