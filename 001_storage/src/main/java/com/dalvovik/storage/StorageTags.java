package com.dalvovik.storage;

import net.minecraft.class_2248;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/** The block tags that tune how the network treats blocks. */
public class StorageTags {
    /** Blocks the inventory connector never joins. */
    public static final class_6862<class_2248> INV_CONNECTOR_SKIP = tag("inv_connector_skip");
    /** Blocks the connector's scan passes through. */
    public static final class_6862<class_2248> TRIMS = tag("trims");
    /** Blocks that are not storage (machines): the configurator skips them. */
    public static final class_6862<class_2248> INV_CONFIG_SKIP = tag("inv_config_skip");
    /** Blocks a remote (wireless) use may activate. */
    public static final class_6862<class_2248> REMOTE_ACTIVATE = tag("remote_activate");
    /** Blocks the auto-tidy leaves alone. */
    public static final class_6862<class_2248> TIDY_SKIP = tag("tidy_skip");

    private static class_6862<class_2248> tag(String path) {
        return class_6862.method_40092(class_7924.field_41254, StorageMod.id(path));
    }
}
