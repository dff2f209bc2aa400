/*
 * Turns the block position stored on a wireless terminal item into a status, plus the world and
 * position when they can be found. resolve checks, in order: the item type, the bound component,
 * the server, the dimension, whether the position is loaded, range, the block tag and claim
 * access. The first failure decides the result. A result is then used by isOk, showMessage, open
 * and getTerminal. Separately, reachTo scans the player's inventory for the longest range among
 * terminals bound to one position.
 */
package com.dalvovik.storage.item;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageTags;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.compat.opac.OpacCompat;
import com.dalvovik.storage.components.WorldPos;
import com.dalvovik.storage.util.PlayerInvUtil;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

public record BoundTerminal(Status status, class_1937 level, class_2338 pos) {

    /**
     * Each constant carries the translation key that showMessage sends to the player; constants
     * with a null key give no message.
     */
    public enum Status {
        NOT_BOUND(null),
        NO_LEVEL(null),
        NOT_LOADED("chat.simple_storage_remastered.terminal_not_loaded"),
        OUT_OF_RANGE("chat.simple_storage_remastered.terminal_out_of_range"),
        INVALID_BLOCK("chat.simple_storage_remastered.terminal_invalid_block"),
        CLAIM_DENIED("chat.simple_storage_remastered.claim_denied"),
        OK(null);

        private final String message;

        Status(String message) {
            this.message = message;
        }
    }

    /**
     * These shared results have null level and pos, while open reads both, so open needs a result
     * built with a world and position.
     */
    private static final BoundTerminal NOT_BOUND = new BoundTerminal(Status.NOT_BOUND, null, null);

    private static final BoundTerminal NO_LEVEL = new BoundTerminal(Status.NO_LEVEL, null, null);

    /**
     * The dimension keys are compared with ==, not equals; a stack without the bound component
     * gives false.
     */
    public static boolean isBoundTo(class_1799 stack, class_1937 level, class_2338 pos) {
        WorldPos bound = stack.method_57824(Content.boundPosComponent.get());
        return bound != null && bound.dim() == level.method_27983() && bound.pos().equals(pos);
    }

    public static int reachTo(class_1657 player, class_1937 level, class_2338 pos) {
        // A one-element array lets the lambda update the maximum; with bound terminals of range 16
        // and 64 the result is 64, and with none it is 0.
        final int[] best = new int[1];
        // Visits every item (never matches), keeping the longest range of terminals bound to pos
        PlayerInvUtil.findItem(player, s -> {
            if (s.method_7909() instanceof WirelessTerminal term) {
                if (isBoundTo(s, level, pos)) {
                    best[0] = Math.max(best[0], term.getRange(player, s));
                }
            }
            return false;
        }, 0, s -> 0);
        return best[0];
    }

    /**
     * Because the first failing check returns, a terminal that is both unloaded and out of range
     * reports NOT_LOADED.
     */
    public static BoundTerminal resolve(class_1657 player, class_1799 stack) {
        if (!(stack.method_7909() instanceof WirelessTerminal term)) {
            return NOT_BOUND;
        }
        WorldPos bound = stack.method_57824(Content.boundPosComponent.get());
        if (bound == null) return NOT_BOUND;

        // Without a server or a world for the bound dimension, the shared NO_LEVEL result is
        // returned, which has no position.
        MinecraftServer server = player.method_5682();
        if (server == null) return NO_LEVEL;
        class_1937 termWorld = server.method_3847(bound.dim());
        if (termWorld == null) return NO_LEVEL;

        class_2338 pos = bound.pos();
        if (!termWorld.method_8477(pos)) {
            return new BoundTerminal(Status.NOT_LOADED, termWorld, pos);
        }
        if (!term.isInRange(player, stack, termWorld, pos)) {
            return new BoundTerminal(Status.OUT_OF_RANGE, termWorld, pos);
        }
        // The block at the bound position must carry the REMOTE_ACTIVATE tag, otherwise the result
        // is INVALID_BLOCK.
        if (!termWorld.method_8320(pos).method_26164(StorageTags.REMOTE_ACTIVATE)) {
            return new BoundTerminal(Status.INVALID_BLOCK, termWorld, pos);
        }
        if (!OpacCompat.canInteract(player, termWorld, pos, stack)) {
            return new BoundTerminal(Status.CLAIM_DENIED, termWorld, pos);
        }
        return new BoundTerminal(Status.OK, termWorld, pos);
    }

    public boolean isOk() {
        return status == Status.OK;
    }

    public void showMessage(class_1657 player) {
        if (status.message != null) {
            player.method_7353(class_2561.method_43471(status.message), true);
        }
    }

    /**
     * Builds a hit result at the block's corner coordinates on face field_11036 and hands it to
     * the block state at pos, as if the player clicked it there.
     */
    public class_1269 open(class_1657 player) {
        class_3965 hit = new class_3965(
                new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260()), class_2350.field_11036, pos, true);
        return level.method_8320(pos).method_55781(level, player, hit);
    }

    /**
     * Returns null unless the status is OK, the block entity is a StorageTerminalBlockEntity,
     * method_11015 is false and canInteractWith(player, false) passes.
     */
    public StorageTerminalBlockEntity getTerminal(class_1657 player) {
        if (!isOk()) return null;
        return level.method_8321(pos) instanceof StorageTerminalBlockEntity te
                && !te.method_11015() && te.canInteractWith(player, false) ? te : null;
    }
}
