package com.dalvovik.storage.client;

import com.dalvovik.storage.StorageMod;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/** Helpers for what the client shows. */
public class ClientUtil {

    /** Adds the hover text {@code tooltip.simple_storage_remastered.<key>}, in grey. */
    public static void tooltip(String key, List<class_2561> tooltip, Object... args) {
        tooltip(key, true, tooltip, args);
    }

    /** The same; without {@code grey} the line keeps the default colour. */
    public static void tooltip(String key, boolean grey, List<class_2561> tooltip, Object... args) {
        class_5250 line = class_2561.method_43469("tooltip." + StorageMod.MODID + "." + key, args);
        tooltip.add(grey ? line.method_27692(class_124.field_1080) : line);
    }

    /** The translated text of {@code fullKey} with its arguments, where each backslash starts a new line. */
    public static class_2561 multilineTooltip(String fullKey, Object... args) {
        return class_2561.method_43470(class_2561.method_43469(fullKey, args).getString().replace("\\", "\n"));
    }
}
