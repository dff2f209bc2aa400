package com.dalvovik.storage;

import com.dalvovik.storage.util.FilterBlockLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

/**
 * The file name here must stay in step with LegacyConfigFiles.fileName(), or the migrated file
 * would not be read.
 */
@me.shedaniel.autoconfig.annotation.Config(name = "obscuras_storage")
public class Config implements ConfigData {

    // ---- Config schema version, raised by migrate() ----
    @ConfigEntry.Gui.Excluded public int configVersion = 0;

    // ---- Item behaviour ----
    public boolean onlyTrims = false;
    public boolean runMultithreaded = true;

    // ---- Item ranges ----
    public int invConnectorScanRange = 16;
    public int wirelessRange = 32;
    public int invConnectorMaxCables = 2048;
    public int advWirelessRange = 128;

    // ---- Hopper cooldowns (ticks) ----
    public int basicHopperCooldown = 8;

    // ---- Filter block behaviour ----
    @ConfigEntry.Gui.Tooltip
    public int filterBlockCooldown = 8;

    // ---- Beacon Tiers ----
    @ConfigEntry.Gui.Tooltip
    public int wirelessTermBeaconLvl = 1;
    @ConfigEntry.Gui.Tooltip
    public int wirelessTermBeaconLvlCrossDim = 3;
    @ConfigEntry.Gui.Tooltip
    public int invLinkBeaconLvl = 0;
    @ConfigEntry.Gui.Tooltip
    public int invLinkBeaconRange = 4096;
    @ConfigEntry.Gui.Tooltip
    public int invLinkBeaconLvlSameDim = 1;
    @ConfigEntry.Gui.Tooltip
    public int invLinkBeaconLvlCrossDim = 3;

    // ---- Block / mod filtering ----
    public List<String> blockedBlocks = new ArrayList<>(Arrays.asList("create:belt"));
    public List<String> blockedMods = new ArrayList<>();

    // ---- Builders' Reach / Restock kill-switches ----
    @ConfigEntry.Gui.Tooltip public boolean buildersReachEnabled = true;
    @ConfigEntry.Gui.Tooltip public boolean restockEnabled = true;

    // ---- QoL kill-switches ----
    @ConfigEntry.Gui.Tooltip public boolean itemLocatorEnabled = true;
    @ConfigEntry.Gui.Tooltip public boolean frameLabelsEnabled = true;

    // ---- Network Doctor (/storage doctor) ----
    @ConfigEntry.Gui.Tooltip public int doctorMaxInventories = 0;
    @ConfigEntry.Gui.Tooltip public double doctorWarnMs = 5.0;
    @ConfigEntry.Gui.Tooltip public int doctorWarnInventories = 0;

    // ---- Auto-Tidy ----
    @ConfigEntry.Gui.Tooltip public boolean tidyEnabled = true;
    /** Moves per tick while tidying. */
    @ConfigEntry.Gui.Tooltip public int tidyMovesPerTick = 8;
    /** Maximum duration of a run, seconds. */
    @ConfigEntry.Gui.Tooltip public int tidyMaxSeconds = 30;
    /** Cooldown between runs, seconds. */
    @ConfigEntry.Gui.Tooltip public int tidyCooldownSeconds = 30;
    /** When true only ops may tidy. */
    @ConfigEntry.Gui.Tooltip public boolean tidyOpsOnly = false;
    /** Whether dock inventories take part in tidying. */
    @ConfigEntry.Gui.Tooltip public boolean tidyIncludeDocks = false;

    /**
     * Transient flag: true for the lifetime of this load if {@link #migrate()} bumped
     * {@link #configVersion}. Never shown in the GUI config screen.
     */
    @ConfigEntry.Gui.Excluded
    private transient boolean migrated;

    /**
     * The flag is transient and not written to the file, so it only reports what happened during
     * the current load.
     */
    public boolean wasMigrated() { return migrated; }

    /**
     * Bring a freshly-loaded config up to the current version. Repeated calls on an
     * already-current config are no-ops.
     */
    void migrate() {
        // A configVersion of 0 or 1 runs every step below. At 2 or above the method returns at
        // once, so repeated calls change nothing.
        int CURRENT_VERSION = 2;
        if (configVersion >= CURRENT_VERSION) return;
        int from = configVersion;

        if (from < 2) {
            // Only the old defaults are migrated; values the player changed are left alone.
            if (wirelessRange == 16) wirelessRange = 32;
            // Each step swaps one old default for its new value. For example, advWirelessRange 64
            // becomes 128, while a saved 100 stays 100.
            if (advWirelessRange == 64) advWirelessRange = 128;
            if (wirelessTermBeaconLvlCrossDim == 4) wirelessTermBeaconLvlCrossDim = 3;
            if (invLinkBeaconLvlCrossDim == 2) invLinkBeaconLvlCrossDim = 3;
            if (basicHopperCooldown == 10) basicHopperCooldown = 8;
        }

        // The version is stamped only after every step has run.
        configVersion = CURRENT_VERSION;
        migrated = true;
    }

    /** Apply migrations + clamp values. */
    public void validatePostLoad() {
        // Migration first sees the values exactly as loaded. Anything it writes still passes
        // through the bounds below.
        migrate();
        invConnectorScanRange = class_3532.method_15340(invConnectorScanRange, 1, 64);
        // Worked example: a saved wirelessRange of 300 ends as 256, and 0 ends as 4.
        wirelessRange = class_3532.method_15340(wirelessRange, 4, 256);
        invConnectorMaxCables = class_3532.method_15340(invConnectorMaxCables, 1, 16384);
        advWirelessRange = class_3532.method_15340(advWirelessRange, 16, 1024);
        basicHopperCooldown = class_3532.method_15340(basicHopperCooldown, 1, 200);
        filterBlockCooldown = class_3532.method_15340(filterBlockCooldown, FilterBlockLogic.MIN_COOLDOWN, FilterBlockLogic.MAX_COOLDOWN);
        // All beacon level settings share the same range, -1 to 4.
        wirelessTermBeaconLvl = class_3532.method_15340(wirelessTermBeaconLvl, -1, 4);
        wirelessTermBeaconLvlCrossDim = class_3532.method_15340(wirelessTermBeaconLvlCrossDim, -1, 4);
        invLinkBeaconLvl = class_3532.method_15340(invLinkBeaconLvl, -1, 4);
        invLinkBeaconRange = class_3532.method_15340(invLinkBeaconRange, 1, 65536);
        invLinkBeaconLvlSameDim = class_3532.method_15340(invLinkBeaconLvlSameDim, -1, 4);
        invLinkBeaconLvlCrossDim = class_3532.method_15340(invLinkBeaconLvlCrossDim, -1, 4);
        doctorMaxInventories = class_3532.method_15340(doctorMaxInventories, 0, 1_000_000);
        // NaN fails every comparison and cannot be bounded, so it falls back to the 5.0 default.
        doctorWarnMs = Double.isNaN(doctorWarnMs) ? 5.0 : class_3532.method_15350(doctorWarnMs, 0.0, 1000.0);
        doctorWarnInventories = class_3532.method_15340(doctorWarnInventories, 0, 1_000_000);
        tidyMovesPerTick = class_3532.method_15340(tidyMovesPerTick, 1, 64);
        // Runs last at least 5 seconds, while the cooldown between runs may be 0.
        tidyMaxSeconds = class_3532.method_15340(tidyMaxSeconds, 5, 600);
        tidyCooldownSeconds = class_3532.method_15340(tidyCooldownSeconds, 0, 3600);
    }

    /** Accessor for the live config instance. */
    public static Config get() {
        return com.dalvovik.storage.StorageMod.CONFIG;
    }

    /** Fresh instance with all defaults. */
    public static Config defaults() {
        return new Config();
    }

    /** Resolves the blocked block ids once and caches the result; unknown ids and air are skipped. */
    public Set<class_2248> getBlockedBlocks() {
        // The resolved set is cached in a static field and shared by every Config instance.
        Set<class_2248> result = com.dalvovik.storage.StorageMod.blockedBlocks;
        if (result == null) {
            // Ids that fail to parse or are unregistered are dropped without any error, as is the
            // excluded block. Set.copyOf makes the cached set unmodifiable.
            result = Set.copyOf(
                    this.blockedBlocks.stream()
                            .map(class_2960::method_12829)
                            .filter(Objects::nonNull)
                            .map(id -> class_7923.field_41175.method_10223(id))
                            .filter(block -> block != null && block != class_2246.field_10124)
                            .collect(Collectors.toSet())
            );
            // After this, edits to blockedBlocks are not seen until the static field is cleared
            // back to null.
            com.dalvovik.storage.StorageMod.blockedBlocks = result;
        }
        return result;
    }

    /** Drops the cached blocked blocks, so the next getBlockedBlocks() resolves the ids again. */
    public void invalidateBlockedBlocks() {
        com.dalvovik.storage.StorageMod.blockedBlocks = null;
    }

    /**
     * This returns the live list rather than a copy, so changes made through it alter the config
     * itself.
     */
    public List<String> getBlockedMods() { return blockedMods; }

    public List<String> getBlockedBlockIds() { return blockedBlocks; }
}
