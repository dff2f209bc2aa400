// Stand-in for Mod Menu's API entry point, which a mod implements and declares as its "modmenu" entry point.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
