package com.dalvovik.storage.util;

import com.google.common.collect.MapMaker;
import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.network.NetworkHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

/**
 * Glow item frames hung on an inventory label it: {@link #apply} wraps the inventory's storage
 * with a {@link FrameLabel} built from the framed items and filter items.
 */
public final class FrameLabels {

  /**
   * Static utility holder; it is never instantiated.
   */
  private FrameLabels() {}

  /** NBT key of the status list sent to clients. */
  public static final String STATUS_KEY = "simple_storage_remastered:frame_labels";

  /** Status flag bits reported per anchor. */
  public static final int CONNECTED = 1;
  /**
   * Distinct bits so both flags OR into one int: connected and overridden gives 3.
   */
  public static final int OVERRIDDEN = 2;

  /**
   * statusNear reports anchors within RANGE + 2 blocks of the player, which is 18.
   */
  public static final int RANGE = 16;

  /** How long (game ticks) an anchor counts as connected / overridden after it was last marked. */
  static final long SEEN_TICKS = 45;
  /** How often (game ticks) the status is pushed to players. */
  private static final int STATUS_INTERVAL = 10;
  /** Ticks between detecting a frame change and announcing it to the player. */
  private static final int MESSAGE_DELAY = 8;

  // -- caches ----------------------------------------------------------------

  /** Glow item frames per level, keyed by the block they hang on. */
  private static final Map<Level, LevelIndex> INDEX = new MapMaker().weakKeys().makeMap();
  /** Wrappers per base storage, so unchanged labels keep the same wrapper. Weak on both sides. */
  private static final Map<Object, Object> WRAPS = new MapMaker().weakKeys().weakValues().makeMap();

  /**
   * Keyed by frame identity, so each frame has at most one outstanding click or announcement.
   */
  private static final Map<ItemFrame, Pending> PENDING = new IdentityHashMap<>();
  /** Each player's last pushed snapshot, so the packet only goes out when it actually changes. */
  private static final Map<UUID, ListTag> LAST_STATUS = new HashMap<>();

  /** The frames hanging on one block, and when it was last connected / overridden. */
  static final class Anchor {
    final List<ItemFrame> frames = new ArrayList<>(1);
    long connectedAt = Long.MIN_VALUE;
    long overriddenAt = Long.MIN_VALUE;

    /**
     * Marked at tick 100, the anchor reads connected through tick 145 and not at 146.
     */
    boolean connected(long now) {
      return connectedAt != Long.MIN_VALUE && now - connectedAt <= SEEN_TICKS;
    }

    boolean overridden(long now) {
      return overriddenAt != Long.MIN_VALUE && now - overriddenAt <= SEEN_TICKS;
    }
  }

  static final class LevelIndex {
    final Map<BlockPos, Anchor> anchors = new HashMap<>();

    /** The anchors at pos and at its other half, or null if neither has one. */
    @Nullable
    List<Anchor> group(BlockPos pos, @Nullable BlockPos otherHalf) {
      // Both lookups can return the same anchor when otherHalf equals pos; the identity check
      // below keeps it from being listed twice.
      Anchor self = anchors.get(pos);
      Anchor other = otherHalf != null ? anchors.get(otherHalf) : null;
      if (self == null && other == null) return null;
      List<Anchor> out = new ArrayList<>(2);
      if (self != null) out.add(self);
      if (other != null && other != self) out.add(other);
      return out;
    }
  }

  /**
   * after is null until the first pass sees a change; due is compared with the server tick
   * counter.
   */
  private record Pending(ServerPlayer player, ItemStack before, int due, ItemStack after) {}

  /** The block the frame hangs on. */
  public static BlockPos anchorOf(ItemFrame f) {
    return f.m_31748_().m_121945_(f.m_6350_().m_122424_());
  }

  /**
   * The other half of a double chest at pos, or null if the chest is single or the neighbour
   * does not form a matching half.
   */
  @Nullable
  public static BlockPos chestPartner(Level level, BlockPos pos) {
    BlockState state = level.m_8055_(pos);
    if (!(state.m_60734_() instanceof ChestBlock)) return null;
    ChestType type = state.m_61143_(ChestBlock.f_51479_);
    if (type == ChestType.SINGLE) return null;
    BlockPos opos = pos.m_121945_(ChestBlock.m_51584_(state));
    BlockState ostate = level.m_8055_(opos);
    // The neighbour must be the same chest block, have the opposite non-single type and share the
    // f_51478_ property value; otherwise it is not this chest's partner.
    if (ostate.m_60734_() != state.m_60734_()) return null;
    ChestType otype = ostate.m_61143_(ChestBlock.f_51479_);
    if (otype == ChestType.SINGLE || otype == type) return null;
    return state.m_61143_(ChestBlock.f_51478_) == ostate.m_61143_(ChestBlock.f_51478_) ? opos : null;
  }

  // -- index -----------------------------------------------------------------

  /** Null when the feature is disabled or nothing is indexed for the level. */
  @Nullable
  private static LevelIndex index(Level level) {
    if (!Config.get().frameLabelsEnabled) return null;
    LevelIndex idx = INDEX.get(level);
    // An empty index is treated as absent so callers return early.
    return idx != null && !idx.anchors.isEmpty() ? idx : null;
  }

  // -- entity tracking ---------------------------------------------------

  /** Indexes a server-side glow item frame under the block it hangs on. */
  public static void onEntityLoad(Entity e, Level level) {
    if (!(e instanceof GlowItemFrame f) || level.f_46443_) return;
    BlockPos a = anchorOf(f);
    Anchor an = INDEX.computeIfAbsent(level, key -> new LevelIndex()).anchors.computeIfAbsent(a, key -> new Anchor());
    // Guards against indexing the same frame twice if the load event repeats.
    if (!an.frames.contains(f)) an.frames.add(f);
  }

  /** Drops the frame from the index; a destroyed frame (not merely unloaded) counts as a change. */
  public static void onEntityUnload(Entity e, Level level) {
    if (!(e instanceof GlowItemFrame f) || level.f_46443_) return;
    LevelIndex idx = INDEX.get(level);
    if (idx == null) return;
    BlockPos a = anchorOf(f);
    Anchor an = idx.anchors.get(a);
    if (an == null) return;
    an.frames.remove(f);
    // Empty anchors are removed so group() returns null and index() can report the level as empty.
    if (an.frames.isEmpty()) idx.anchors.remove(a);
    Entity.RemovalReason r = f.m_146911_();
    // A null removal reason also counts as a change.
    if (r == null || r.m_146965_()) changed(level, a);
  }

  /** Signals a network change unless the anchor's chunk is loaded and holds no block entity there. */
  private static void changed(Level level, BlockPos a) {
    if (!Config.get().frameLabelsEnabled) return;

    LevelChunk c = level.m_7726_().m_7131_(SectionPos.m_123171_(a.m_123341_()), SectionPos.m_123171_(a.m_123343_()));
    // A chunk that is not loaded (null) still bumps.
    if (c != null && !c.m_8055_(a).m_155947_()) return;
    NetworkChanges.bump();
  }

  // -- the rules applied -----------------------------------------------------

  /**
   * Wraps a base storage with the attached frames of the whole connected inventory.
   */
  @SuppressWarnings("unchecked")
  public static <S> S apply(Level level, BlockPos pos, @Nullable BlockPos otherHalf, boolean findPartner,
                            S storage, BiFunction<S, FrameLabel, S> wrapper) {
    LevelIndex idx = index(level);
    if (idx == null || storage == null) return storage;
    // Looks up the partner only when the caller passed none and asks for it.
    if (otherHalf == null && findPartner) otherHalf = chestPartner(level, pos);

    List<Anchor> group = idx.group(pos, otherHalf);
    if (group == null) return storage;

    long now = level.m_46467_();
    Set<Item> items = null;
    List<ItemStack> filters = null;
    Map<ItemStack, ItemFrame> filterFrames = null;
    for (Anchor a : group) {
      // Every anchor in the group is stamped, even one whose frames yield no rules; statusAt and
      // announce read this stamp.
      a.connectedAt = now;
      for (ItemFrame f : a.frames) {
        if (!isLive(f)) continue; // removed but not yet dropped from the index
        ItemStack s = f.m_31822_();
        if (s.m_41619_()) continue;
        if (FrameLabel.isFilterItem(s)) {
          // Identity map, so two equal filter stacks in different frames each keep their own
          // frame.
          if (filters == null) { filters = new ArrayList<>(); filterFrames = new IdentityHashMap<>(); }
          filters.add(s);
          filterFrames.put(s, f);
        } else {
          // Only the item counts for plain labels; count and tags are ignored.
          if (items == null) items = new HashSet<>();
          items.add(s.m_41720_());
        }
      }
    }

    // No label items at all: the base storage goes back unwrapped.
    if (items == null && filters == null) return storage;
    Set<Item> it = items != null ? items : Set.of();
    List<ItemStack> fl = filters != null ? filters : List.of();

    // Unchanged rules: reuse the previous wrapper.
    if (WRAPS.get(storage) instanceof FrameLabel.Labelled l && l.getLabel().sameContent(it, fl)) return (S) l;

    final Map<ItemStack, ItemFrame> ff = filterFrames;
    // FrameLabel must call the factory with the very stack instances in fl; any other instance
    // finds no frame and yields null. The filter gets a copy, not the framed stack.
    FrameLabel label = new FrameLabel(it, fl, stack -> createFilter(level, stack.m_41777_(), ff.get(stack)));
    S w = wrapper.apply(storage, label);
    // Guava weak keys compare by identity, so each base storage instance gets its own wrapper.
    WRAPS.put(storage, w);
    return w;
  }

  /** Not removed and still the level's entity for its id. */
  private static boolean isLive(ItemFrame f) {
    return !f.m_213877_() && f.m_9236_().m_6815_(f.m_19879_()) == f;
  }

  /**
   * Instantiates the native filter behind a filter item, bound to that frame's face.
   * {@code null} if the stack is not an {@link IItemFilter} or there is no frame.
   */
  @Nullable
  private static ItemPredicate createFilter(Level level, ItemStack s, @Nullable ItemFrame frame) {
    if (!(s.m_41720_() instanceof IItemFilter f) || frame == null) return null;
    return f.createFilter(new BlockFace(level, anchorOf(frame), frame.m_6350_()), s);
  }

  // -- framework voices ------------------------------------------------------

  /** Marks the anchors at pos (and its other half) as connected and overridden now. */
  public static void markOverridden(Level level, BlockPos pos, @Nullable BlockPos otherHalf, boolean findPartner) {
    LevelIndex idx = index(level);
    if (idx == null) return;
    if (otherHalf == null && findPartner) otherHalf = chestPartner(level, pos);
    long now = level.m_46467_();
    mark(idx.anchors.get(pos), now);
    if (otherHalf != null) mark(idx.anchors.get(otherHalf), now);
  }

  private static void mark(@Nullable Anchor a, long now) {
    // Sets connected as well, so an overridden anchor also reports CONNECTED.
    if (a != null) { a.connectedAt = now; a.overriddenAt = now; }
  }

  /** The {@link #CONNECTED} / {@link #OVERRIDDEN} flags of the anchor at pos, 0 if there is none. */
  public static int statusAt(Level level, BlockPos pos) {
    // Reads INDEX directly, so the config flag is not consulted here.
    LevelIndex idx = INDEX.get(level);
    if (idx == null) return 0;
    Anchor a = idx.anchors.get(pos);
    return a == null ? 0 : flags(a, level.m_46467_());
  }

  private static int flags(Anchor a, long now) {
    return (a.connected(now) ? CONNECTED : 0) | (a.overridden(now) ? OVERRIDDEN : 0);
  }

  // -- telling -----------------------------------------------------------------

  /**
   * A player interacted with a glow item frame: remember its item now so the outcome can be
   * compared on the next tick.
   */
  public static void onFrameInteract(Player player, Entity target) {
    if (!(target instanceof GlowItemFrame f) || !(player instanceof ServerPlayer sp) || f.m_9236_().f_46443_) return;
    if (!Config.get().frameLabelsEnabled) return;

    // The first click wins until it is processed. Later clicks before then keep the original
    // before snapshot.
    if (!PENDING.containsKey(f)) {
      // The copy keeps the snapshot fixed if the frame's stack changes. Due is the next tick.
      PENDING.put(f, new Pending(sp, f.m_31822_().m_41777_(), sp.f_8924_.m_129921_() + 1, null));
    }
  }

  public static void tick(MinecraftServer server) {
    int now = server.m_129921_();
    if (!PENDING.isEmpty()) processPending(now);
    // Status goes out every STATUS_INTERVAL ticks, and only while players are online.
    if (now % STATUS_INTERVAL == 0 && !server.m_6846_().m_11314_().isEmpty()) pushStatus(server);
  }

  /**
   * First pass (no {@code after} yet): compare the frame's item with the one before the click; on a
   * change, signal it and schedule the announcement. Second pass: announce.
   */
  private static void processPending(int now) {
    List<Map.Entry<ItemFrame, Pending>> later = null;
    Iterator<Map.Entry<ItemFrame, Pending>> itr = PENDING.entrySet().iterator();

    while (itr.hasNext()) {
      Map.Entry<ItemFrame, Pending> e = itr.next();
      Pending p = e.getValue();
      if (now < p.due()) continue;
      ItemFrame f = e.getKey();
      // Removed before handling; rescheduled entries go into later and are added after the loop,
      // since adding a key while iterating would throw ConcurrentModificationException.
      itr.remove();

      if (p.after() == null) {
        // A removed frame counts as emptied, which announces a removal.
        ItemStack after = f.m_213877_() ? ItemStack.f_41583_ : f.m_31822_();
        if (sameLabelItem(p.before(), after)) continue; // nothing changed

        changed(f.m_9236_(), anchorOf(f));
        if (later == null) later = new ArrayList<>();
        // The after stack is copied; the announcement is due MESSAGE_DELAY (8) ticks later, within
        // SEEN_TICKS.
        later.add(Map.entry(f, new Pending(p.player(), p.before(), now + MESSAGE_DELAY, after.m_41777_())));
      } else {
        announce(f, p);
      }
    }
    if (later != null) {
      // An entry already present for the frame is kept.
      for (Map.Entry<ItemFrame, Pending> e : later) PENDING.putIfAbsent(e.getKey(), e.getValue());
    }
  }

  /** Same item and tags; two empty stacks count as equal. */
  static boolean sameLabelItem(ItemStack a, ItemStack b) {
    // Empty vs empty is equal; empty vs non-empty is not; otherwise m_150942_ decides.
    return a.m_41619_() || b.m_41619_() ? a.m_41619_() == b.m_41619_() : ItemStack.m_150942_(a, b);
  }

  private static void announce(ItemFrame f, Pending p) {
    if (p.player().m_9232_()) return;
    if (!Config.get().frameLabelsEnabled) return;
    Level level = f.m_9236_();
    LevelIndex idx = INDEX.get(level);
    if (idx == null) return;
    BlockPos a = anchorOf(f);
    // The group and partner are resolved again at announcement time, since the blocks may have
    // changed meanwhile.
    List<Anchor> group = idx.group(a, chestPartner(level, a));
    if (group == null) return; // no anchor indexed here anymore
    long now = level.m_46467_();
    int flags = 0;
    for (Anchor an : group) flags |= flags(an, now);
    // Silent unless apply or markOverridden touched some anchor of the group within SEEN_TICKS.
    if ((flags & CONNECTED) == 0) return; // not connected to any storage

    MutableComponent msg = p.after().m_41619_()
        ? Component.m_237115_("chat.simple_storage_remastered.frame_label.removed").m_130940_(ChatFormatting.GRAY)
        : Component.m_237110_("chat.simple_storage_remastered.frame_label.set",
            p.after().m_41786_().m_6881_().m_130940_(ChatFormatting.WHITE)).m_130940_(ChatFormatting.AQUA);
    if ((flags & OVERRIDDEN) != 0)
      msg.m_130946_(" ").m_7220_(Component.m_237115_("tooltip.simple_storage_remastered.config_overlay.label.overridden").m_130940_(ChatFormatting.DARK_GRAY));

    p.player().m_5661_(msg, true);
  }

  // -- companion status ------------------------------------------------------

  /**
   * Sends each player holding the configurator the status of nearby anchors, only when it changed;
   * an empty list clears it once they stop.
   */
  private static void pushStatus(MinecraftServer server) {
    for (ServerPlayer p : server.m_6846_().m_11314_()) {
      // Null when the player holds no configurator; this is handled like an empty list.
      ListTag st = holdsConfigurator(p) ? statusNear(p) : null;
      UUID id = p.m_20148_();
      ListTag last = LAST_STATUS.get(id);

      if (st != null && !st.isEmpty()) {
        // Compared by content so an unchanged status is not resent.
        if (!st.equals(last)) {
          send(p, st);
          LAST_STATUS.put(id, st);
        }
      } else if (last != null) {
        send(p, new ListTag());
        LAST_STATUS.remove(id);
      }
    }
  }

  private static boolean holdsConfigurator(Player p) {
    return p.m_21120_(InteractionHand.MAIN_HAND).m_150930_(Content.invConfig.get())
        || p.m_21120_(InteractionHand.OFF_HAND).m_150930_(Content.invConfig.get());
  }

  private static ListTag statusNear(ServerPlayer p) {
    ListTag out = new ListTag();
    Level level = p.m_9236_();
    LevelIndex idx = index(level);
    if (idx == null) return out;
    long now = level.m_46467_();
    double r = FrameLabels.RANGE + 2.0;
    for (var e : idx.anchors.entrySet()) {
      BlockPos b = e.getKey();
      // Squared distance to the block centre is compared with 18 × 18 = 324.
      if (p.m_20275_(b.m_123341_() + 0.5, b.m_123342_() + 0.5, b.m_123343_() + 0.5) > r * r) continue;
      // Each entry holds four ints: x, y, z, flags.
      out.add(new IntArrayTag(new int[] {b.m_123341_(), b.m_123342_(), b.m_123343_(), flags(e.getValue(), now)}));
    }
    return out;
  }

  private static void send(ServerPlayer p, ListTag list) {
    CompoundTag tag = new CompoundTag();
    tag.m_128365_(STATUS_KEY, list);
    NetworkHandler.sendTo(p, tag);
  }

  /** Drops all cached state. */
  public static void clear() {
    INDEX.clear();
    WRAPS.clear();
    PENDING.clear();
    LAST_STATUS.clear();
  }

}
