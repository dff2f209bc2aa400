// Stand-in for the Fabric Networking API's server side of the play phase: sends payloads to the
// client and runs the server's receivers for payloads from it (the host's client is in-process).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ServerPlayNetworking {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** False, keeping the first, when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes and decodes the payload through its play S2C codec and hands it to the client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ClientPlayNetworking.deliver(PayloadTypeRegistry.playS2C()
                .transfer(payload, new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY)));
    }

    /** The host's side of a payload from the client: its receiver runs on the server's next tick. */
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) {
            LOGGER.warn("Dropped payload {} from the client: the server has no receiver for it", payload.type().id());
            return;
        }
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        server.execute(() -> handler.receive(payload, new Context(server, server.getPlayers().get(0))));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
