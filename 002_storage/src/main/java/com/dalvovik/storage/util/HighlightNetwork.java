package com.dalvovik.storage.util;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.AbstractStorageTerminalBlock;
import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.doctor.DoctorScan;
import com.dalvovik.storage.item.BoundTerminal;
import com.dalvovik.storage.item.WirelessTerminal;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the storage network a highlight request targets and hands it to
 * {@link ItemLocator}, which reports every inventory of that network to the player.
 */
public final class HighlightNetwork {
    /** Maximum reach, in blocks, from the player's eyes to a requested block. */
    public static final double MAX_DISTANCE = 8.0D;

    private HighlightNetwork() {}

    /** Whether {@code state} is part of a network -- a storage terminal or an inventory cable. */
    public static boolean isNetworkBlock(class_2680 state) {
        return state.method_26204() instanceof AbstractStorageTerminalBlock
                || state.method_26204() instanceof IInventoryCable;
    }

    /**
     * Locate every inventory of the network targeted by {@code pos} (see {@link #resolve})
     * and reply to {@code player}, subject to the locator's shared cooldown.
     */
    public static void request(class_3222 player, @Nullable class_2338 pos) {
        // The cooldown is checked last, so a disabled locator or a dead player never uses it up. A
        // request that then resolves to nothing still does.
        if (!ItemLocator.isEnabled() || !player.method_5805()
                || !ItemLocator.tryStartRequest(player)) {
            return;
        }
        class_2586 source = resolve(player, pos);
        // A null result or any other kind of block entity sends no reply.
        if (source instanceof StorageTerminalBlockEntity te) {
            ItemLocator.locateAll(player, te);
        } else if (source instanceof InventoryConnectorBlockEntity connector) {
            ItemLocator.locateAll(player, connector);
        }
    }

    /**
     * Resolve the network a request targets: a null {@code pos} resolves the bound
     * wireless terminal the player holds; otherwise the block at {@code pos} must be
     * within {@link #MAX_DISTANCE} of the player's eyes and in a loaded chunk, and is
     * either a storage terminal or a cable whose network is looked up with {@link DoctorScan}.
     */
    @Nullable
    public static class_2586 resolve(class_3222 player, @Nullable class_2338 pos) {
        if (pos == null) return wirelessTerminal(player);
        class_3218 level = player.method_51469();
        // Squared distance from the eyes to the block's unit box, compared with 8 * 8 = 64 so no
        // square root is needed. An unloaded position resolves to nothing before anything at it is
        // read.
        if (new class_238(pos).method_49271(player.method_33571())
                > MAX_DISTANCE * MAX_DISTANCE || !level.method_8477(pos)) {
            return null;
        }
        // A terminal is recognised by its block entity, a cable by its block state.
        if (level.method_8321(pos) instanceof StorageTerminalBlockEntity te) return te;
        if (level.method_8320(pos).method_26204() instanceof IInventoryCable) {
            return DoctorScan.find(level, pos);
        }
        return null;
    }

    /** The bound wireless terminal the player holds, resolved to its block entity, or null. */
    @Nullable
    private static StorageTerminalBlockEntity wirelessTerminal(class_3222 player) {
        // The main hand wins; the off hand is only tried when the main hand holds no bound
        // wireless terminal.
        class_1799 held = boundWirelessTerminal(player.method_6047());
        if (held.method_7960()) held = boundWirelessTerminal(player.method_6079());
        if (held.method_7960()) return null;

        BoundTerminal bound = BoundTerminal.resolve(player, held);
        // On failure the player is shown the reason, and no network is returned.
        if (!bound.isOk()) {
            bound.showMessage(player);
            return null;
        }
        return bound.getTerminal(player);
    }

    /** The stack if it is a wireless terminal bound to a position, otherwise empty. */
    private static class_1799 boundWirelessTerminal(class_1799 stack) {
        // An unbound wireless terminal counts as empty, so the off hand is still tried.
        return stack.method_7909() instanceof WirelessTerminal
                && stack.method_57826(Content.boundPosComponent.get())
                ? stack : class_1799.field_8037;
    }
}
