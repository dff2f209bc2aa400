package com.dalvovik.storage.components;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.dalvovik.storage.util.FilterCondition;

import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Tri-state trait filter.
 *
 * Each of the {@link FilterCondition} traits is in one of three states:
 * <ul>
 *   <li><b>Ignore</b> (neither bit set) -- the trait does not take part</li>
 *   <li><b>Include</b> ({@code required} bit) -- the stack must have the trait</li>
 *   <li><b>Exclude</b> ({@code excluded} bit) -- the stack must NOT have the trait</li>
 * </ul>
 *
 * A stack is identified by the AND of all enabled conditions, so a filter whose
 * every trait is ignored accepts <i>nothing</i> (empty means deactivated).
 */
public record ConditionFilterComponent(int required, int excluded) {

    public static final int STATE_IGNORE = 0;
    public static final int STATE_REQUIRED = 1;
    public static final int STATE_EXCLUDED = 2;
    public static final int STATES = 3;

    /**
     * One bit per FilterCondition trait, e.g. COUNT 4 gives 0b1111. The shift only fits an int
     * while COUNT is at most 31.
     */
    public static final int ALL_MASK = (1 << FilterCondition.COUNT) - 1;

    public static final ConditionFilterComponent EMPTY = new ConditionFilterComponent(0, 0);

    public static final Codec<ConditionFilterComponent> CODEC = RecordCodecBuilder.<ConditionFilterComponent>mapCodec(instance -> instance.group(
            Codec.INT.optionalFieldOf("required", 0).forGetter(ConditionFilterComponent::required),
            Codec.INT.optionalFieldOf("excluded", 0).forGetter(ConditionFilterComponent::excluded)
    ).apply(instance, ConditionFilterComponent::new)).codec();

    public static final class_9139<class_9129, ConditionFilterComponent> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48550, ConditionFilterComponent::required,
            class_9135.field_48550, ConditionFilterComponent::excluded,
            ConditionFilterComponent::new
    );

    public ConditionFilterComponent {
        // Bits beyond ALL_MASK are dropped, and Include wins when a trait is both required and
        // excluded. For example, required 0b011 and excluded 0b110 leave excluded as 0b100. Every
        // instance, including decoded ones, holds this.
        required &= ALL_MASK;
        excluded &= ALL_MASK & ~required;
    }

    /** No trait takes part -- the filter is deactivated and accepts nothing. */
    public boolean isEmpty() {
        return (required | excluded) == 0;
    }

    /** All traits that take part (state not ignore). */
    public int activeMask() {
        return required | excluded;
    }

    public int getState(int conditionIndex) {
        // An out-of-range index reads as ignore.
        if (conditionIndex < 0 || conditionIndex >= FilterCondition.COUNT) return STATE_IGNORE;
        int bit = 1 << conditionIndex;
        if ((required & bit) != 0) return STATE_REQUIRED;
        if ((excluded & bit) != 0) return STATE_EXCLUDED;
        return STATE_IGNORE;
    }

    public ConditionFilterComponent withState(int conditionIndex, int state) {
        // An out-of-range index or state returns this unchanged instead of throwing.
        if (conditionIndex < 0 || conditionIndex >= FilterCondition.COUNT || state < 0 || state >= STATES) return this;
        int bit = 1 << conditionIndex;
        // Clear the trait from both masks first so that setting a new state never leaves both bits
        // set.
        int r = required & ~bit;
        int e = excluded & ~bit;
        if (state == STATE_REQUIRED) {
            r |= bit;
        } else if (state == STATE_EXCLUDED) {
            e |= bit;
        }
        return new ConditionFilterComponent(r, e);
    }

    /**
     * @param traits bitmask of the {@link FilterCondition} traits a stack has
     */
    public boolean matches(int traits) {
        // Without this guard, required 0 and excluded 0 would accept every stack. An empty filter
        // must accept nothing.
        if (isEmpty()) {
            return false;
        }
        return (traits & required) == required && (traits & excluded) == 0;
    }

    public static int nextState(int state) {
        // Cycles ignore -> required -> excluded -> ignore.
        return (state + 1) % STATES;
    }

    /** Pack (condition, newState) into one int for the menu button id. */
    public static int encodeButton(int conditionIndex, int newState) {
        // For example, condition 2 with state excluded (2) gives 2*3+2 = 8. buttonCondition gives
        // 8/3 = 2 and buttonState gives 8%3 = 2.
        return conditionIndex * STATES + newState;
    }

    public static int buttonCondition(int id) {
        // Ids outside [0, COUNT*STATES) decode to -1 in both halves.
        if (id < 0 || id >= FilterCondition.COUNT * STATES) return -1;
        return id / STATES;
    }

    public static int buttonState(int id) {
        if (id < 0 || id >= FilterCondition.COUNT * STATES) return -1;
        return id % STATES;
    }
}
