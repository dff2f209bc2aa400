// Stand-in for Minecraft's block state: a block and a value for each of its properties. States are
// shared, so one block with the same values is always the same state object.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * States of one block made from its first state share one cache keyed by their value map, so
 * setValue returns the existing object for a combination already seen; Minecraft instead builds
 * every state of a block when its definition is made.
 */
public class BlockState extends BlockBehaviour.BlockStateBase {
    /** A state as text: the block id, then its property values in brackets ("minecraft:barrel[facing=up]"). */
    public static final Codec<BlockState> CODEC = Codec.STRING.comapFlatMap(BlockState::parse, BlockState::write);
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states;

    /** The first state of a block: each property at its first value. */
    public BlockState(Block block, StateDefinition<Block, BlockState> definition) {
        super(block);
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : definition.getProperties()) first.put(p, p.getPossibleValues().get(0));
        this.values = Collections.unmodifiableMap(first);
        this.states = new HashMap<>();
        states.put(values, this);
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> states) {
        super(block);
        this.values = values;
        this.states = states;
    }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        // A value outside the property's possible values is stored anyway here; Minecraft throws
        // IllegalArgumentException for it.
        changed.put(property, value);
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(changed);
        return states.computeIfAbsent(key, k -> new BlockState(getBlock(), k, states));
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    private static DataResult<BlockState> parse(String text) {
        int open = text.indexOf('[');
        ResourceLocation id = ResourceLocation.tryParse(open < 0 ? text : text.substring(0, open));
        if (id == null || BuiltInRegistries.BLOCK.getOptional(id).isEmpty()) return DataResult.error(() -> "Unknown block: " + text);
        BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        if (open >= 0 && text.endsWith("]") && open + 1 < text.length() - 1) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                Property<?> p = state.getBlock().getStateDefinition().getProperty(kv[0]);
                if (p == null || kv.length < 2) return DataResult.error(() -> "Unknown property in " + text);
                state = with(state, p, kv[1]);
            }
        }
        return DataResult.success(state);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) { return property.getName((T) value); }

    private static String write(BlockState state) {
        StringBuilder sb = new StringBuilder(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.values.isEmpty()) {
            sb.append('[');
            state.values.forEach((p, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p.getName()).append('=').append(name(p, v)));
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    protected BlockState asState() { return this; }

    @Override
    public String toString() { return write(this); }
}
