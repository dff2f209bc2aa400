package com.dalvovik.storage.client;

import com.dalvovik.storage.StorageMod;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;

/** Helpers for what the client shows. */
public class ClientUtil {

    /** Adds the hover text {@code tooltip.simple_storage_remastered.<key>}, in grey. */
    public static void tooltip(String key, List<class_2561> tooltip, Object... args) {
        tooltip.add(class_2561.method_43469("tooltip." + StorageMod.MODID + "." + key, args).method_27692(class_124.field_1080));
    }
}
