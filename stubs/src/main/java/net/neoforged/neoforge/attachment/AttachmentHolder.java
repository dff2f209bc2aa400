// Stand-in for NeoForge's attachment holder: attachments by type, saved by the id their type is
// registered under in NeoForgeRegistries.ATTACHMENT_TYPES; saved data under an unknown id is
// dropped with a warning on load.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.apache.logging.log4j.LogManager;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    /**
     * NeoForge throws in this and its other data methods for a type missing from
     * NeoForgeRegistries.ATTACHMENT_TYPES, while this stub accepts any type.
     */
    @Override
    public <T> boolean hasData(Supplier<AttachmentType<T>> type) { return attachments.containsKey(type.get()); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.defaultValue.apply(this));
    }

    /**
     * NeoForge also throws on null data, while this stub stores null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return (T) attachments.put(type.get(), data); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(Supplier<AttachmentType<T>> type) { return (T) attachments.remove(type.get()); }

    @SuppressWarnings("unchecked")
    protected final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType<Object> type = (AttachmentType<Object>) e.getKey();
            if (type.serializer == null) continue;
            Tag saved = type.serializer.write(e.getValue(), provider);
            if (saved == null) continue;
            if (tag == null) tag = new CompoundTag();
            tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), saved);
        }
        return tag;
    }

    protected final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || type.serializer == null) {
                LogManager.getLogger().warn("Unknown attachment type {}, its data is dropped", key);
                continue;
            }
            attachments.put(type, type.serializer.read(this, tag.get(key), provider));
        }
    }
}
