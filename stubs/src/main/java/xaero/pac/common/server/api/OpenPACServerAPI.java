// Stand-in for Open Parties and Claims' server API (a plain stand-in for the claims mod: no
// parties and no claims).
package xaero.pac.common.server.api;

import net.minecraft.server.MinecraftServer;
import xaero.pac.common.server.claims.protection.api.IChunkProtectionAPI;
import xaero.pac.common.server.parties.party.api.IPartyManagerAPI;

public class OpenPACServerAPI {
    private static final OpenPACServerAPI INSTANCE = new OpenPACServerAPI();

    public static OpenPACServerAPI get(MinecraftServer server) { return INSTANCE; }

    public IPartyManagerAPI getPartyManager() { return member -> null; }

    public IChunkProtectionAPI getChunkProtection() { return (entity, hand, held, level, pos, dir, breaking, messages, targetsEntity) -> false; }
}
