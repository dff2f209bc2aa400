// Stand-in for Minecraft's item stack: an item, a count and data components (the item's defaults
// with a patch over them), saved as {id, count, components}. A stack read from data gets its item's
// verifyComponentsAfterLoad; one saved by 1.20.1 ({id, Count, tag}) is upgraded by the data fixer.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.SharedConstants;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds an item, a count and components patched over the item's defaults, with codecs for saved
 * data and the network. A stack with no item, air or a count of 0 or less is empty and reads as
 * air, 0 and no components. Unlike Minecraft's stack, it sends item ids as strings and upgrades
 * legacy saved tags on parse.
 */
public final class ItemStack implements DataComponentHolder {
    private static final Logger LOGGER = LogManager.getLogger();

    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private static final int DATA_VERSION_1_20_1 = 3465;

    private static final Codec<Item> ITEM_NON_AIR_CODEC = BuiltInRegistries.ITEM.byNameCodec().flatXmap(ItemStack::nonAir, ItemStack::nonAir);

    /** A count of 1 to 99; a missing or unreadable one reads as 1. */
    private static final MapCodec<Integer> COUNT = new MapCodec<>() {
        @Override
        public <T> DataResult<Integer> decode(DynamicOps<T> ops, Map<String, T> input) {
            T value = input.get("count");
            int count = value == null ? 1 : ops.getNumberValue(value).result().map(Number::intValue).orElse(1);
            return DataResult.success(count >= 1 && count <= 99 ? count : 1);
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(Integer count, DynamicOps<T> ops, Map<String, T> output) {
            if (count < 1 || count > 99) return DataResult.error(() -> "Value " + count + " outside of range [1:99]");
            output.put("count", ops.createInt(count));
            return DataResult.success(output);
        }
    };

    /** A non-empty stack. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEM_NON_AIR_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            COUNT.forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, ItemStack::new));

    /** A stack or the empty one, as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : CODEC.encodeStart(ops, stack);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMap(input);
            return map.isSuccess() && map.getOrThrow().isEmpty() ? DataResult.success(EMPTY) : CODEC.parse(ops, input);
        }
    };

    /** A count (0 for the empty stack), then the item's id and the component patch. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) {
            ByteBufCodecs.VAR_INT.encode(buf, 0);
            return;
        }
        ByteBufCodecs.VAR_INT.encode(buf, stack.getCount());
        // The item goes out as its id string, where Minecraft writes the item's numeric registry
        // id, so both ends must use this codec.
        ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
    }, buf -> {
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        if (count <= 0) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(ByteBufCodecs.STRING_UTF8.decode(buf)));
        return new ItemStack(item, count, DataComponentPatch.STREAM_CODEC.decode(buf));
    });

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        OPTIONAL_STREAM_CODEC.encode(buf, stack);
    }, buf -> {
        ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        return stack;
    });

    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item, count, new PatchedDataComponentMap(prototypeOf(item)));
    }

    private static DataComponentMap prototypeOf(ItemLike item) {
        Item i = item == null ? null : item.asItem();
        return i == null ? DataComponentMap.EMPTY : i.components();
    }

    /** A stack read from data, which its item then checks. */
    private ItemStack(ItemLike item, int count, DataComponentPatch patch) {
        this(item, count, new PatchedDataComponentMap(prototypeOf(item)));
        components.applyPatch(patch);
        getItem().verifyComponentsAfterLoad(this);
    }

    private ItemStack(ItemLike item, int count, PatchedDataComponentMap components) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = components;
    }

    private static DataResult<Item> nonAir(Item item) {
        return item == Items.AIR ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(item);
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.isInTag(tag, getItem()); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    /**
     * Takes the item's default and ignores any max-stack-size component on the stack; Minecraft
     * reads the stack's component, with 1 as the default.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1; }

    @Override
    public DataComponentMap getComponents() { return isEmpty() ? DataComponentMap.EMPTY : components; }

    /** The item's default components. */
    public DataComponentMap getPrototype() { return getItem().components(); }

    public DataComponentPatch getComponentsPatch() { return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch(); }

    public void applyComponents(DataComponentPatch patch) {
        if (this != EMPTY) components.applyPatch(patch);
    }

    /** Sets the component (null removes it) and returns the value it replaced. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        return this == EMPTY ? null : components.set(type, value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : components.remove(type);
    }

    /**
     * Minecraft also treats a stack with the unbreakable component as not damageable; this stub
     * has no such check.
     */
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    /** The custom name, or the item's translated name. */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) return name;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        return Component.translatable((getItem() instanceof BlockItem ? "block." : "item.") + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    /** A single item with no enchantments yet that its item lets enchant. */
    public boolean isEnchantable() {
        return getItem().isEnchantable(this) && !isEnchanted();
    }

    public boolean isEnchanted() { return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }

    /** Adds the enchantment at the level, keeping a higher level already there. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable e = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(this));
        e.upgrade(enchantment, level);
        EnchantmentHelper.setEnchantments(this, e.toImmutable());
    }

    /** A copy as another item, keeping the count and the components set on this one. */
    public ItemStack transmuteCopy(ItemLike item) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.applyComponents(getComponentsPatch());
        return copy;
    }

    /** The stack's name, then the lines its item adds. */
    public java.util.List<net.minecraft.network.chat.Component> getTooltipLines(Item.TooltipContext context, net.minecraft.world.entity.player.Player player, TooltipFlag flag) {
        // Minecraft's tooltip also lists enchantments, lore, attributes and more; here it is only
        // the name and the item's own lines.
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy()); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return item.use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!matches(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack == null || stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.getComponents().hashCode();
    }

    public static int hashStackList(List<ItemStack> list) {
        int hash = 0;
        for (ItemStack stack : list) hash = hash * 31 + hashItemAndComponents(stack) * 31 + stack.getCount();
        return hash;
    }

    /** Throws for an empty stack or a count outside 1 to 99. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    /** Writes the stack's keys into the given compound tag, and returns it. */
    public Tag save(HolderLookup.Provider registries, Tag outputTag) {
        CompoundTag saved = (CompoundTag) save(registries);
        CompoundTag out = (CompoundTag) outputTag;
        for (String key : saved.getAllKeys()) out.put(key, saved.get(key));
        return out;
    }

    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag()); }

    /** The stack, or empty (logged) for a tag that is no valid non-empty stack. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // Legacy tags go through the data fixer first, and only a full result is kept; Minecraft's
        // parse does neither and also keeps a partial result.
        DataResult<ItemStack> result = CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), upgradeLegacy(tag));
        result.error().ifPresent(e -> LOGGER.error("Tried to load invalid item: '{}'", e.message()));
        return result.result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    /**
     * The host keeps no data version with a saved stack, so one still in the 1.20.1 form (a Count
     * but no count, or a tag but no components) is taken as data of 1.20.1 and upgraded, as the game
     * upgrades the data of a world saved by that version.
     */
    private static Tag upgradeLegacy(Tag tag) {
        // For example, {id, Count: 3b} has Count but no count, so it goes through the fixer, while
        // {id, count: 3, components: {...}} has neither Count nor tag and is returned as is, as is
        // any tag that is not a compound.
        if (!(tag instanceof CompoundTag c) || !(c.contains("Count") && !c.contains("count") || c.contains("tag") && !c.contains("components"))) return tag;
        return DataFixers.getDataFixer().update(References.ITEM_STACK, new Dynamic<>(NbtOps.INSTANCE, tag), DATA_VERSION_1_20_1, SharedConstants.WORLD_VERSION).getValue();
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
