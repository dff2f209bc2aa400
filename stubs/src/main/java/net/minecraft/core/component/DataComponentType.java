// Stand-in for Minecraft's data component type: the codec that saves a component (none for a
// transient one) and the stream codec that sends it.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    /** Null for a transient component, which is never saved. */
    Codec<T> codec();

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    default boolean isTransient() { return codec() == null; }

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** Without a stream codec, the component is sent as NBT through its codec. */
        public DataComponentType<T> build() {
            Codec<T> codec = this.codec;
            StreamCodec<? super RegistryFriendlyByteBuf, T> stream = streamCodec != null ? streamCodec
                    : nbtStreamCodec(java.util.Objects.requireNonNull(codec, "Missing Codec for component"));
            return new DataComponentType<>() {
                @Override public Codec<T> codec() { return codec; }

                @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return stream; }

                @Override public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
            };
        }

        private static <T> StreamCodec<RegistryFriendlyByteBuf, T> nbtStreamCodec(Codec<T> codec) {
            // Any value that fails to encode or parse throws DataResult's IllegalStateException in
            // this stub; the game's codec throws netty's EncoderException or DecoderException
            // instead, and it also throws when the tag read back is null, which this stub passes
            // on to parse.
            return StreamCodec.of(
                    (buf, value) -> buf.writeNbt(codec.encodeStart(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), value).getOrThrow()),
                    buf -> {
                        Tag tag = buf.readNbt(NbtAccounter.create(2097152L));
                        return codec.parse(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
                    });
        }
    }
}
