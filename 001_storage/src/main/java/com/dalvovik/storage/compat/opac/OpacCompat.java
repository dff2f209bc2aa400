package com.dalvovik.storage.compat.opac;

import com.dalvovik.storage.platform.Platform;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import xaero.pac.common.parties.party.api.IPartyAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.parties.party.api.IPartyManagerAPI;

// Open Parties and Claims integration. OPAC is optional, so every call is gated on Platform.opac
// and the OPAC classes stay behind Api, which is never touched without it.
public final class OpacCompat {

    // Translation key of the message shown when a claim denies an interaction.
    public static final String DENIED_MESSAGE = "chat.simple_storage_remastered.claim_denied";

    private OpacCompat() {}

    public static boolean isLoaded() {
        return Platform.opac;
    }

    // True when both players are members of the same OPAC party.
    public static boolean sameParty(MinecraftServer server, UUID a, UUID b) {
        // isLoaded() is checked first, so without OPAC the Api class is never reached and its OPAC
        // imports are never resolved. A null server gives false.
        return isLoaded() && server != null && Api.sameParty(server, a, b);
    }

    // True when the player would be allowed to do this interaction in this spot. Always true when
    // OPAC is absent or the level is not a server level.
    public static boolean canInteract(class_1657 player, class_1937 level, class_2338 pos, class_1799 stack) {
        if (!isLoaded() || !(level instanceof class_3218 serverLevel)) {
            return true;
        }
        // OPAC reports true when the interaction is blocked, so the result is negated here.
        return !Api.isProtected(player, serverLevel, pos, stack);
    }

    // canInteract, plus the deny message to the player when it is denied.
    public static boolean checkInteract(class_1657 player, class_1937 level, class_2338 pos, class_1799 stack) {
        if (canInteract(player, level, pos, stack)) {
            return true;
        }
        // Sent only on denial; the allowed path stays silent.
        player.method_7353(class_2561.method_43471(DENIED_MESSAGE), true);
        return false;
    }

    // All OPAC API calls live here.
    private static final class Api {
        static boolean sameParty(MinecraftServer server, UUID a, UUID b) {
            IPartyManagerAPI parties = OpenPACServerAPI.get(server).getPartyManager();
            IPartyAPI pa = parties.getPartyByMember(a);
            // A player with no party is never in the same party as anyone, not even as themselves.
            if (pa == null) return false;
            IPartyAPI pb = parties.getPartyByMember(b);
            return pb != null && pa.getId().equals(pb.getId());
        }

        // Asks OPAC's chunk protection whether a main-hand block interaction here is blocked.
        static boolean isProtected(class_1657 player, class_3218 level, class_2338 pos, class_1799 stack) {
            // Only reached when OPAC is loaded. The server comes from the level, so no separate
            // server argument is needed.
            return OpenPACServerAPI.get(level.method_8503()).getChunkProtection()
                .onBlockInteraction(player, class_1268.field_5808, stack, level, pos, class_2350.field_11036,
                    false, false, true);
        }
    }
}
