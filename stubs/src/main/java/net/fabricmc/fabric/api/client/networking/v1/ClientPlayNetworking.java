// Stand-in for the Fabric Networking API's client side of the play phase: sends payloads to the
// server and runs the client's receivers for payloads from it (the host's server is in-process).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ClientPlayNetworking {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** False, keeping the first, when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes and decodes the payload through its play C2S codec and hands it to the server. */
    public static void send(CustomPacketPayload payload) {
        if (Minecraft.getInstance() == null || Minecraft.getInstance().player == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        ServerPlayNetworking.deliver(PayloadTypeRegistry.playC2S()
                .transfer(payload, new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY)));
    }

    /** The host's side of a payload from the server: its receiver runs on the client's next tick. */
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) {
            LOGGER.warn("Dropped payload {} from the server: the client has no receiver for it", payload.type().id());
            return;
        }
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> handler.receive(payload, new Context(client, client.player)));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client, LocalPlayer player) {
    }
}
