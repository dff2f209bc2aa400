package com.dalvovik.storage.util;

import com.dalvovik.storage.item.IItemFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Nine ghost filter slots. Plain items are stored as count-1 copies; filter items
 * ({@link IItemFilter}) are turned into predicates.
 */
public class GhostFilter {
  public static final int SLOTS = 9;

  private static final String SLOT_TAG = "Slot";

  /**
   * The slots precompiled for testing: one set lookup, one exact-match scan and a plain loop
   * over the filter predicates. Rebuilt only when the slots change.
   */
  private record Compiled(Set<Item> items, List<ItemStack> exact, List<ItemPredicate> filters, boolean stable) {
    static final Compiled NOTHING = new Compiled(Set.of(), List.of(), List.of(), true);
  }

  /**
   * All slots start empty.
   */
  private final NonNullList<ItemStack> stacks = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);

  /** Creates the predicate for a filter item. */
  private final Function<ItemStack, ItemPredicate> filterFactory;

  /**
   * In exact mode, plain entries must match item and tag, not just the item.
   */
  private boolean exact;

  private Compiled compiled = Compiled.NOTHING;
  private boolean dirty;
  /**
   * Starts at 1 and rises with every compile, even when the result is the same.
   */
  private long stateVersion = 1;

  public GhostFilter(Function<ItemStack, ItemPredicate> filterFactory) {
    this.filterFactory = filterFactory;
  }

  public ItemStack getStack(int slot) {
    // Out-of-range slots read as empty rather than throwing.
    return slot >= 0 && slot < SLOTS ? stacks.get(slot) : ItemStack.f_41583_;
  }

  public void setStack(int slot, ItemStack stack) {
    if (slot < 0 || slot >= SLOTS) return;

    stacks.set(slot, stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1));
    // Compiling is lazy: test() uses the old rules until updateState() runs.
    markDirty();
  }

  public boolean isExact() {
    return exact;
  }

  public void setExact(boolean exact) {
    if (this.exact == exact) return;
    this.exact = exact;
    markDirty();
  }

  public boolean isEmpty() {
    for (ItemStack s : stacks) if (!s.m_41619_()) return false;
    return true;
  }

  /** Non-empty, non-filter slot. */
  public boolean isPlainEntry(int slot) {
    ItemStack s = getStack(slot);
    return !s.m_41619_() && !(s.m_41720_() instanceof IItemFilter);
  }

  /** Notes that the slots or mode changed, so the next {@link #updateState()} recompiles. */
  public void markDirty() {
    dirty = true;
  }

  private void compile() {
    Set<Item> items = new HashSet<>();
    List<ItemStack> exactStacks = new ArrayList<>();
    List<ItemPredicate> filters = new ArrayList<>();
    boolean stable = true;

    for (ItemStack s : stacks) {
      if (s.m_41619_()) continue;

      if (s.m_41720_() instanceof IItemFilter) {
        // A missing factory, or a null predicate from it, leaves the slot ignored.
        ItemPredicate p = filterFactory != null ? filterFactory.apply(s) : null;
        if (p == null) continue;

        filters.add(p);
        if (p instanceof PolyFilter) stable = false;
      } else if (exact) {
        exactStacks.add(s);
      } else {
        items.add(s.m_41720_());
      }
    }

    // Immutable copies, so callers of filterEntries() cannot alter the compiled rules.
    compiled = new Compiled(Set.copyOf(items), List.copyOf(exactStacks), List.copyOf(filters), stable);
    stateVersion++;
  }

  /** Recompiles if the slots or mode changed since the last compile. */
  public void updateState() {
    if (dirty) {
      dirty = false;
      compile();
    }
  }

  /** Incremented on every recompile. */
  public long stateVersion() {
    return stateVersion;
  }

  /** False when any filter predicate is a {@link PolyFilter}. */
  public boolean isStable() {
    return compiled.stable;
  }

  public boolean test(ItemStack stack) {
    if (stack.m_41619_()) return false;

    // Plain entries are checked first; predicates run only if none of them match.
    if (testPlain(stack.m_41720_(), stack.m_41783_())) return true;

    List<ItemPredicate> filters = compiled.filters;
    for (int i = 0; i < filters.size(); i++) {
      if (filters.get(i).testStack(stack)) return true;
    }

    return false;
  }

  /** Tests only the plain item and exact-stack entries, not the filter predicates. */
  public boolean testPlain(Item item, @Nullable CompoundTag tag) {
    // Read once so the set and the exact list come from the same compile.
    Compiled c = compiled;
    if (c.items.contains(item)) return true;

    List<ItemStack> ex = c.exact;
    for (int i = 0; i < ex.size(); i++) {
      ItemStack e = ex.get(i);
      // An entry with an empty tag matches a stack with no tag, and the reverse.
      if (e.m_41720_() == item && Objects.equals(orNull(e.m_41783_()), orNull(tag))) return true;
    }

    return false;
  }

  /** Treats an empty tag like no tag. */
  private static CompoundTag orNull(CompoundTag tag) {
    return tag == null || tag.m_128456_() ? null : tag;
  }

  /** The compiled filter entries, for capabilities that need the runtime filters themselves. */
  public List<ItemPredicate> filterEntries() {
    return compiled.filters;
  }

  public ListTag save() {
    ListTag list = new ListTag();
    for (int i = 0; i < SLOTS; i++) {
      ItemStack s = stacks.get(i);
      if (s.m_41619_()) continue;

      CompoundTag e = new CompoundTag();
      e.m_128344_(SLOT_TAG, (byte) i);
      list.add(s.m_41739_(e));
    }
    return list;
  }

  public void load(ListTag list) {
    // Cleared first, so slots missing from the list load as empty.
    for (int i = 0; i < SLOTS; i++) stacks.set(i, ItemStack.f_41583_);

    // Only a list of compound tags (type 10) is read; any other list loads nothing.
    for (int i = 0; i < list.size() && list.m_7264_() == 10; i++) {
      CompoundTag e = list.m_128728_(i);
      // Read unsigned: a negative byte becomes 128–255 and is skipped as out of range.
      int slot = e.m_128445_(SLOT_TAG) & 0xFF;
      if (slot >= SLOTS) continue;

      ItemStack s = ItemStack.m_41712_(e);
      // Loaded stacks are clamped to count 1, as setStack does.
      if (!s.m_41619_()) stacks.set(slot, s.m_255036_(1));
    }

    markDirty();
  }

}
