package com.dalvovik.storage.util;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Identity of a stack for storage purposes: the item plus an optional NBT tag.
 *
 * <p>Instances either are shared NBT-less keys or hold a tag; keys from {@link #of(ItemStack)}
 * and {@link #own()} hold a private tag copy, so mutating a stack later can never rewrite a key
 * that has already been stored in a map.
 */
public final class ItemKey {

    private static final Map<Item, ItemKey> PLAIN = new ConcurrentHashMap<>();
    public static final ItemKey BLANK = new ItemKey(Items.f_41852_, null);

    private final Item item;
    @Nullable
    private final CompoundTag tag;
    private final int hash;

    private ItemKey(Item item, @Nullable CompoundTag tag) {
        this.item = item;
        this.tag = tag;
        // Items are singletons, so their identity hash is enough.
        this.hash = 31 * System.identityHashCode(item) + (tag != null ? tag.hashCode() : 0);
    }

    /** A safe, shareable key for {@code stack} (copies the tag). */
    public static ItemKey of(ItemStack stack) {
        if (stack.m_41619_()) return BLANK;
        CompoundTag t = stack.m_41783_();
        // A missing tag and a tag passing m_128456_ both map to the shared plain key, so the two
        // cases compare equal.
        if (t == null || t.m_128456_()) return of(stack.m_41720_());
        return new ItemKey(stack.m_41720_(), t.m_6426_());
    }

    /** A shareable NBT-less key. */
    public static ItemKey of(Item item) {
        if (item == Items.f_41852_) return BLANK;
        // computeIfAbsent on the concurrent map keeps one plain key instance per item, even when
        // called from several threads.
        return PLAIN.computeIfAbsent(item, i -> new ItemKey(i, null));
    }

    /**
     * A throwaway view over {@code stack}'s tag for *queries*. The returned key may reference the
     * stack's CompoundTag directly - it MUST NOT be stored in a map (use {@link #own()} first).
     */
    static ItemKey probe(ItemStack stack) {
        if (stack.m_41619_()) return BLANK;
        CompoundTag t = stack.m_41783_();
        if (t == null || t.m_128456_()) return of(stack.m_41720_());
        return new ItemKey(stack.m_41720_(), t);
    }

    /** Copy-on-store: returns this key if it has no tag, else a copy with its own tag. */
    ItemKey own() {
        return tag == null ? this : new ItemKey(item, tag.m_6426_());
    }

    public boolean isBlank() {
        return item == Items.f_41852_;
    }

    public Item getItem() {
        return item;
    }

    @Nullable
    public CompoundTag getTag() {
        return tag;
    }

    public boolean isOf(Item item) {
        return this.item == item;
    }

    public boolean nbtMatches(@Nullable CompoundTag other) {
        // A tag passing m_128456_ is treated like null, which agrees with how of() drops such
        // tags.
        if (other != null && other.m_128456_()) other = null;
        return Objects.equals(tag, other);
    }

    public boolean matches(ItemStack stack) {
        // A stack for which m_41619_ is true matches only blank keys.
        if (stack.m_41619_()) return isBlank();
        return stack.m_41720_() == item && nbtMatches(stack.m_41783_());
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        if (isBlank()) return ItemStack.f_41583_;
        ItemStack s = new ItemStack(item, count);
        // The tag is copied so the new stack cannot change this key's tag.
        if (tag != null) s.m_41751_(tag.m_6426_());
        return s;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ItemKey o)) return false;
        // The cached hash is a cheap early reject before the tag comparison.
        return hash == o.hash && item == o.item && Objects.equals(tag, o.tag);
    }

    @Override
    public String toString() {
        return "ItemKey[" + item + (tag != null ? tag : "") + "]";
    }
}
