// Stand-in for Open Parties and Claims' server API (a plain stand-in for the claims mod: no
// parties; chunks claimed by someone else, which the host or a test claims, refuse every block
// interaction).
package xaero.pac.common.server.api;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import xaero.pac.common.server.claims.protection.api.IChunkProtectionAPI;
import xaero.pac.common.server.parties.party.api.IPartyManagerAPI;

public class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> BY_SERVER = new WeakHashMap<>();
    /** Claimed chunks, as "dimension chunkX chunkZ". */
    private final Set<String> claims = new HashSet<>();

    public static OpenPACServerAPI get(MinecraftServer server) { return BY_SERVER.computeIfAbsent(server, s -> new OpenPACServerAPI()); }

    public IPartyManagerAPI getPartyManager() { return member -> null; }

    public IChunkProtectionAPI getChunkProtection() {
        return (entity, hand, held, level, pos, dir, breaking, messages, targetsEntity) -> claims.contains(key(level, pos));
    }

    /** Host: someone else claims the chunk holding the position. */
    public void claim(ServerLevel level, BlockPos pos) { claims.add(key(level, pos)); }

    private static String key(ServerLevel level, BlockPos pos) {
        return level.dimension().location() + " " + (pos.getX() >> 4) + " " + (pos.getZ() >> 4);
    }
}
