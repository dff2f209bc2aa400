// Stand-in for Minecraft's basic stream codecs: numbers, booleans, strings and collections.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);

    /** 7 bits a byte, low bits first, the high bit set on every byte but the last; at most 5 bytes. */
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buffer, value) -> {
        int v = value;
        for (; (v & ~0x7F) != 0; v >>>= 7) buffer.writeByte(v & 0x7F | 0x80);
        buffer.writeByte(v);
    }, buffer -> {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    });

    /** UTF-8 bytes after their var-int count; at most 32767 characters. */
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, value) -> {
        // Throws IllegalArgumentException, and the decoder below IllegalStateException, where the
        // game throws netty's EncoderException and DecoderException; handlers catching those miss
        // these.
        if (value.length() > 32767) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max 32767)");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        int length = VAR_INT.decode(buffer);
        if (length < 0 || length > 32767 * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not in range: " + length);
        }
        String value = buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (value.length() > 32767) throw new IllegalStateException("The received string is longer than 32767 characters");
        return value;
    });

    /** A var-int count, then each element; a count above maxSize fails both ways. */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of((buffer, values) -> {
            // Both this and the read-side count check throw plain Java exceptions, where the game
            // throws netty's EncoderException and DecoderException.
            if (values.size() > maxSize) {
                throw new IllegalArgumentException(values.size() + " elements exceeded max size of: " + maxSize);
            }
            VAR_INT.encode(buffer, values.size());
            for (V value : values) codec.encode(buffer, value);
        }, buffer -> {
            int count = VAR_INT.decode(buffer);
            if (count > maxSize) throw new IllegalStateException(count + " elements exceeded max size of: " + maxSize);
            C values = factory.apply(Math.min(count, 65536));
            for (int i = 0; i < count; i++) values.add(codec.decode(buffer));
            return values;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> ByteBufCodecs.<B, V, List<V>>collection(ArrayList::new, codec, maxSize);
    }
}
