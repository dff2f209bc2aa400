/*
 * A button that triggers network highlighting through the caller's Runnable, shown only when
 * ItemLocator reports the feature enabled. Its tooltip names the bound key when one exists.
 */
package com.dalvovik.storage.screen.widget;

import com.dalvovik.storage.StorageModClient;
import com.dalvovik.storage.util.ItemLocator;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

public class HighlightNetworkButton extends IconButton {

    private static final class_2960 ICON =
            class_2960.method_43902("simple_storage_remastered", "icons/highlight_network");

    public HighlightNetworkButton(int x, int y, Runnable onClick) {
        super(x, y, class_2561.method_43471("narrator.simple_storage_remastered.terminal_highlight_network"),
                ICON, b -> onClick.run());
        
        // Visibility is read once here, so if ItemLocator.isEnabled() changes later this button
        // keeps its old visibility.
        this.field_22764 = ItemLocator.isEnabled();
        
        method_25355(class_2561.method_43471("narrator.simple_storage_remastered.terminal_highlight_network"));
        
        method_47400(class_7919.method_47407(tooltip()));
    }

    /**
     * Called only from the constructor, so the key shown is the binding at construction time; a
     * later rebind appears only on a newly built button.
     */
    private static class_2561 tooltip() {
        class_5250 base = class_2561.method_43471("tooltip.simple_storage_remastered.highlight_network");
        class_304 key = StorageModClient.highlightNetwork;
        // The key line is appended only when a binding object exists and method_1415 is false; the
        // null check keeps the tooltip valid when StorageModClient.highlightNetwork is unset.
        if (key != null && !key.method_1415()) {
            base.method_27693("\n").method_10852(class_2561.method_43469("tooltip.simple_storage_remastered.highlight_network.key",
                    key.method_16007()).method_27692(class_124.field_1080));
        }
        return base;
    }
}
