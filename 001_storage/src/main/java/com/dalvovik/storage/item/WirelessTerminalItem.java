/*
 * Lets a single item reach a storage terminal block from a distance. Sneak-clicking a block in the
 * REMOTE_ACTIVATE tag stores that block's dimension and position on the stack. Later uses go
 * through activateBoundTerminal, which resolves the stored location with BoundTerminal and then
 * opens the terminal, reports a problem, or passes. When the stack is unbound, or resolution
 * passes, use falls back to a raycast limited to the configured wireless range and activates the
 * tagged block it hits. The same configured range drives the tooltip, the raycast and isInRange.
 */
package com.dalvovik.storage.item;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageTags;
import com.dalvovik.storage.client.ClientUtil;
import com.dalvovik.storage.compat.opac.OpacCompat;
import com.dalvovik.storage.components.WorldPos;
import com.dalvovik.storage.migration.LegacyItemComponents;
import com.dalvovik.storage.platform.Platform;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_9326;

public class WirelessTerminalItem extends class_1792 implements WirelessTerminal {
    @Override
    public void method_7860(class_1799 stack) {
        super.method_7860(stack);
        LegacyItemComponents.onLoad(stack);
    }


    public WirelessTerminalItem() {
        // The stack size is capped at one, so each stack holds at most one bound position.
        super(new class_1792.class_1793().method_7889(1));
    }

    @Override
    public void method_7851(class_1799 itemStack, class_1792.class_9635 tooltipContext, List<class_2561> tooltip, class_1836 tooltipFlag) {
        ClientUtil.tooltip("wireless_terminal", tooltip, Config.get().wirelessRange);

        if (Config.get().buildersReachEnabled) {
            ClientUtil.tooltip("wireless_terminal.pick_block", false, tooltip);
        }

        // Only bound stacks get this line, which shows the x, y and z coordinates and the
        // dimension's identifier.
        var bound = itemStack.method_57824(Content.boundPosComponent.get());
        if (bound != null) {
            int x = bound.pos().method_10263();
            int y = bound.pos().method_10264();
            int z = bound.pos().method_10260();
            String dim = bound.dim().method_29177().toString();
            tooltip.add(class_2561.method_43469(
                    "tooltip.simple_storage_remastered.wireless_terminal.bound",
                    x, y, z, dim));
        }
    }

    /**
     * Opens the bound terminal, or activates the remote-activatable block
     * the player is looking at within wireless range
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);

        // Open bound terminal first
        var bound = stack.method_57824(Content.boundPosComponent.get());
        if (bound != null) {
            class_1269 result = activateBoundTerminal(level, stack, player);
            // A failure that already showed a message also ends here, so only a pass reaches the
            // raycast. On the client activateBoundTerminal returns early with a non-pass result,
            // so a bound stack stops here on the client as well.
            if (result != class_1269.field_5811) {
                return new class_1271<>(result, player.method_5998(hand));
            }
        }

        // Fall back to looking at a block
        class_3965 hit = (class_3965) player.method_5745(Config.get().wirelessRange, 0.0F, true);
        class_2680 state = level.method_8320(hit.method_17777());

        if (state.method_26164(StorageTags.REMOTE_ACTIVATE)) {
            class_1269 result = Platform.checkUse(level, hit, player, hand);
            // A null from Platform.checkUse leaves the decision to the block state's own use
            // handling.
            if (result == null) {
                result = state.method_55781(level, player, hit);
            }
            return new class_1271<>(result, player.method_5998(hand));
        }

        // A block outside the tag falls through to the default item use.
        return super.method_7836(level, player, hand);
    }

    /**
     * Binds the terminal to the remote-activatable block clicked while sneaking
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        if (context.method_8046()) {
            // On the client this returns at once, so the binding is only written on the server.
            if (context.method_8045().field_9236)
                return class_1269.field_21466;

            class_2338 pos = context.method_8037();
            class_2680 state = context.method_8045().method_8320(pos);

            if (state.method_26164(StorageTags.REMOTE_ACTIVATE)) {
                class_1799 stack = context.method_8041();

                // The claim check runs only when there is a player; a refusal fails without
                // touching the stack.
                if (context.method_8036() != null &&
                        !OpacCompat.checkInteract(context.method_8036(), context.method_8045(), pos, stack))
                    return class_1269.field_5814;

                // This overwrites any earlier binding with the clicked block's dimension key and
                // position.
                stack.method_57366(class_9326.method_57841()
                        .method_57854(Content.boundPosComponent.get(),
                            new WorldPos(context.method_8045().method_27983(), pos)).method_57852());

                if (context.method_8036() != null) {
                    // Passing true sends the confirmation to the action bar instead of the chat
                    // log.
                    context.method_8036().method_7353(class_2561.method_43471("chat.simple_storage_remastered.terminal_bound"), true);
                }

                return class_1269.field_5812;
            }
        }

        // Not sneaking, or clicking an untagged block, passes so normal item use can continue.
        return class_1269.field_5811;
    }

    /**
     * Tries to open the terminal by its stored location
     */
    private static class_1269 activateBoundTerminal(class_1937 level, class_1799 stack, class_1657 player) {
        if (level.field_9236)
            return class_1269.field_21466;

        var terminal = BoundTerminal.resolve(player, stack);

        // NOT_BOUND passes so the caller can try its fallback. Every other non-OK status shows its
        // message and fails.
        return switch (terminal.status()) {
            case OK -> terminal.open(player);
            case NOT_BOUND -> class_1269.field_5811;
            default -> {
                terminal.showMessage(player);
                yield class_1269.field_5814;
            }
        };
    }

    /**
     * Quick check to see if the player is holding a wireless terminal
     */
    public static boolean isPlayerHolding(class_1657 player) {
        // Compares item identity in both the main hand and the off hand.
        return player.method_6047().method_7909() == Content.wirelessTerminal.get() ||
                player.method_6079().method_7909() == Content.wirelessTerminal.get();
    }

    @Override
    public int getRange(class_1657 player, class_1799 stack) {
        return Config.get().wirelessRange;
    }

    @Override
    public void open(class_1657 sender, class_1799 stack) {
        var bound = stack.method_57824(Content.boundPosComponent.get());
        if (bound != null) {
            // The result is discarded, and an unbound stack does nothing.
            activateBoundTerminal(sender.method_37908(), stack, sender);
        }

    }

    @Override
    public boolean canOpen(class_1799 stack) {
        return stack.method_57824(Content.boundPosComponent.get()) != null;
    }

    @Override
    public boolean isInRange(class_1657 player, class_1799 stack, class_1937 termLevel, class_2338 pos) {
        // Player and terminal must be in the same dimension
        if (player.method_37908().method_27983() != termLevel.method_27983())
            return false;

        // Distance is measured to the block's centre. With the player at (0.5, 64.5, 0.5) and the
        // terminal at (0, 64, 48), distSq is 48² = 2304.
        double distSq = player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        int range = getRange(player, stack);
        // Squaring in double keeps a large range from overflowing int. A range of 64 allows distSq
        // up to 4096, so the 2304 example is in range.
        return distSq <= (double) range * range;
    }

}
