/*
 * Base block entity for filter blocks that move items between a source position and a front
 * position through a GhostFilter. Each server tick, updateServer derives both positions from the
 * block's FACING property and applies the cooldown. It then asks the subclass through claimRun,
 * prepare and operate whether to run and what to do. When a run does nothing, attempt records a
 * snapshot and stays idle until the filter version, condition reloads, recheck period, source or
 * target changes. The class also persists filter, exact and power state, caches a status for the
 * UI, and answers network membership queries.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.AbstractFilterBlock;
import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.doctor.INetworkMember;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.util.BlockFace;
import com.dalvovik.storage.util.ConditionSnapshots;
import com.dalvovik.storage.util.FilterBlockAccess;
import com.dalvovik.storage.util.FilterBlockLogic;
import com.dalvovik.storage.util.FilterBlockStatus;
import com.dalvovik.storage.util.GhostFilter;
import com.dalvovik.storage.util.HopperLogic;
import com.dalvovik.storage.util.ItemPredicate;
import com.dalvovik.storage.util.TickerUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Shared state and network behaviour for blocks that move items between their source and target
 * inventories using a ghost filter.
 */
public abstract class AbstractFilterBlockEntity extends BlockEntity
		implements TickerUtil.TickableServer, MenuProvider, INetworkMember {

	public static final String FILTER_TAG = "Filter";
	public static final String EXACT_TAG = "Exact";
	public static final String POWERED_TAG = "Powered";

	/**
	 * getStatus recomputes at most once per this many game ticks, so a status computed at tick 100
	 * is reused through tick 104.
	 */
	private static final int STATUS_TICKS = 5;

	/**
	 * Items the source access cannot return are routed to dropAtBlock.
	 */
	protected final FilterBlockAccess source = new FilterBlockAccess(this::dropAtBlock);
	/**
	 * Per-entry predicates are built through createEntryFilter, so they depend on the current
	 * facing.
	 */
	protected final GhostFilter filter = new GhostFilter(this::createEntryFilter);

	/**
	 * Both positions stay null until the first successful updatePositions.
	 */
	protected BlockPos sourcePos;
	protected BlockPos frontPos;
	private Direction facing;
	private boolean wasPowered;
	private int cooldown;
	/**
	 * Ensures NetworkDoctor.track runs once per instance, on the first tick that resolves
	 * positions.
	 */
	private boolean tracked;

	/**
	 * Idle snapshot: filter state version, condition reload count and the game time at which the
	 * block went idle.
	 */
	private boolean idle;
	private long idleFilter;
	private long idleReloads;
	private long idleSince;

	private FilterBlockStatus status = FilterBlockStatus.RUNNING;
	/**
	 * Long.MIN_VALUE marks the cached status as stale, forcing the next getStatus to recompute.
	 */
	private long statusTime = Long.MIN_VALUE;

	protected AbstractFilterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void m_183515_(CompoundTag compound) {
		super.m_183515_(compound);
		compound.m_128365_(FILTER_TAG, filter.save());
		compound.m_128379_(EXACT_TAG, filter.isExact());
		compound.m_128379_(POWERED_TAG, wasPowered);
	}

	@Override
	public void m_142466_(CompoundTag nbtIn) {
		super.m_142466_(nbtIn);
		// 10 = compound tag type
		filter.load(nbtIn.m_128437_(FILTER_TAG, 10));
		filter.setExact(nbtIn.m_128471_(EXACT_TAG));
		wasPowered = nbtIn.m_128471_(POWERED_TAG);
		// A freshly loaded filter must be searched again rather than trusting a previous idle
		// state.
		resetSearch();
	}

	@Override
	public boolean isOnNetwork(NetworkStats network) {
		// Network identity is compared by reference; a null network or unresolved positions always
		// mean not a member.
		if (network != null && this.updatePositions()) {
			return this.source.resolve() && this.source.stats() == network;
		} else {
			return false;
		}
	}

	protected boolean updatePositions() {
		// No f_58857_, or the f_46443_ flag set, means no positions, so ticking stops and
		// getStatus reports RUNNING.
		if (this.f_58857_ == null || this.f_58857_.f_46443_) return false;
		var state = this.m_58900_();
		// Guards against a state without FACING, for example after the block was replaced.
		if (!state.m_61138_(AbstractFilterBlock.FACING)) return false;
		Direction facing = state.m_61143_(AbstractFilterBlock.FACING);

		// Rebinding happens only on the first call or when facing changes, which then invalidates
		// filter predicates and the idle search.
		if (facing != this.facing || this.sourcePos == null || this.frontPos == null) {
			this.facing = facing;
			this.frontPos = this.f_58858_.m_121945_(facing);
			this.sourcePos = this.f_58858_.m_121945_(facing.m_122424_());
			this.source.bind(this.f_58857_, this.f_58858_, this.sourcePos, facing);
			onPositionsChanged();
		}
		return true;
	}

	protected void onPositionsChanged() {
		this.filter.markDirty();
		resetSearch();
	}

	protected Direction getFacing() {
		return this.facing;
	}

	public void onNeighborChanged(BlockPos pos) {
		// Only updates at the source position invalidate the cached source access; other
		// neighbours are ignored.
		if (pos.equals(this.sourcePos)) {
			this.source.invalidate();
		}
	}

	/**
	 * Depth-first walk over cables from start, never revisiting self; returns the
	 * InventoryConnectorBlockEntity at the first connector block reached, otherwise the first link
	 * end seen, or null.
	 */
	public static BlockEntity findConnector(Level level, BlockPos self, BlockPos start) {
		Stack<BlockPos> toCheck = new Stack<>();
		Set<BlockPos> checkedBlocks = new HashSet<>();
		checkedBlocks.add(self);
		toCheck.add(start);
		int max = Config.get().invConnectorMaxCables;
		BlockEntity linkEnd = null;
		while (!toCheck.isEmpty()) {
			BlockPos cp = toCheck.pop();
			// Set.add returns false for visited positions, which stops cycles in the cable graph.
			if (!checkedBlocks.add(cp)) continue;
			if (level.m_46749_(cp)) {
				BlockState state = level.m_8055_(cp);
				if (state.m_60734_() == Content.connector.get()) {
					// A connector block without an InventoryConnectorBlockEntity falls back to any
					// link end found so far.
					return level.m_7702_(cp) instanceof InventoryConnectorBlockEntity c ? c : linkEnd;
				}
				if (linkEnd == null) {
					linkEnd = AbstractInventoryCableConnectorBlockEntity.linkEndAt(level, state, cp);
				}
				if (state.m_60734_() instanceof IInventoryCable cable) {
					toCheck.addAll(cable.next(level, state, cp));
				}
			}
			// The visited set includes self, so with a limit of 64 the walk stops after 65
			// positions.
			if (checkedBlocks.size() > max) {
				break;
			}
		}
		return linkEnd;
	}

	private ItemPredicate createEntryFilter(ItemStack stack) {
		// Null means no predicate: the block is unplaced, facing is unknown, or the item is not an
		// IItemFilter.
		if (this.f_58857_ == null || this.facing == null) return null;
		if (!(stack.m_41720_() instanceof IItemFilter f)) return null;
		return f.createFilter(BlockFace.touching(this.f_58857_, this.f_58858_, this.facing), stack);
	}

	protected void resetSearch() {
		this.idle = false;
		this.statusTime = Long.MIN_VALUE;
	}

	public boolean isIdle() {
		return this.idle;
	}

	public GhostFilter getFilter() {
		return this.filter;
	}

	public void setFilterStack(int slot, ItemStack stack) {
		this.filter.setStack(slot, stack);
		resetSearch();
		this.m_6596_();
	}

	public void setExact(boolean exact) {
		this.filter.setExact(exact);
		resetSearch();
		this.m_6596_();
	}

	public void onRedstoneUpdate(boolean powered) {
		// Edge detection uses the old value, so it must run before wasPowered is updated.
		boolean rising = HopperLogic.isRisingEdge(this.wasPowered, powered);
		// Repeated updates with the same power level do nothing.
		if (this.wasPowered != powered) {
			this.wasPowered = powered;
			this.statusTime = Long.MIN_VALUE;
			this.m_6596_();
			onPowerChanged(rising);
		}
	}

	protected void onPowerChanged(boolean rising) {}

	public boolean isPowered() {
		return this.wasPowered;
	}

	private static int cooldownTicks() {
		return FilterBlockLogic.clampCooldown(Config.get().filterBlockCooldown);
	}

	@Override
	public void updateServer() {
		if (!updatePositions()) return;
		if (!tracked) {
			tracked = true;
			NetworkDoctor.track(this);
		}
		// While cooldown is positive it counts down each tick; only throttled blocks skip the
		// tick, others keep working.
		boolean throttled = waitsForCooldown();
		if (cooldown > 0) {
			cooldown--;
			if (throttled) return;
		}
		// Nothing runs, and no cooldown is charged, with an empty filter.
		if (!claimRun() || filter.isEmpty()) return;
		if (throttled) {
			// The cooldown is charged once a run is claimed, whether or not operate later moves
			// anything.
			cooldown = FilterBlockLogic.cooldownAfterOperation(cooldownTicks());
		}
		if (!source.resolve() || !prepare()) return;
		var stats = doctorStats();
		long t0 = NetworkDoctor.begin(stats);
		// The finally block keeps each NetworkDoctor.begin paired with an end even if attempt
		// throws.
		try {
			attempt();
		} finally {
			NetworkDoctor.end(stats, this.f_58857_.m_46467_(), t0);
		}
	}

	private void attempt() {
		this.filter.updateState();
		long f = this.filter.stateVersion();
		long reloads = ConditionSnapshots.reloads();
		long now = this.f_58857_.m_46467_();
		boolean stable = this.filter.isStable();

		if (this.idle) {
			int recheck = idleRecheckTicks();
			// With recheck 40 and idleSince 100, tick 139 is not due and tick 140 is; a clock
			// running backwards counts as due.
			boolean due = recheck > 0 && (now - this.idleSince >= recheck || now < this.idleSince);
			// Staying idle requires an unchanged filter version and reload count, a stable filter,
			// and no source or target change within maxAge.
			if (!due && f == this.idleFilter && reloads == this.idleReloads && stable) {
				int maxAge = FilterBlockLogic.idleMaxAge(waitsForCooldown());
				if (!this.source.changedFor(this.filter, maxAge) && !targetChanged(maxAge)) {
					return;
				}
			}
			this.idle = false;
		}

		// Successful work returns without taking a snapshot, so the next tick searches again.
		if (operate()) return;

		// Source and target are marked seen only for a stable filter; otherwise later change
		// checks have no new baseline.
		if (stable) {
			this.source.markSeen();
			markTarget();
		}
		this.idleFilter = f;
		this.idleReloads = reloads;
		this.idleSince = now;
		this.idle = true;
	}

	/** Ticks after which an idle block searches again anyway; 0 disables the periodic recheck. */
	protected int idleRecheckTicks() {
		return 0;
	}

	/** Whether this block's runs are paced by a cooldown. */
	protected boolean waitsForCooldown() {
		return true;
	}

	protected abstract boolean claimRun();

	protected boolean prepare() {
		return true;
	}

	/** Whether the target changed within the given age; a change ends the idle state. */
	protected boolean targetChanged(int maxAge) {
		return false;
	}

	protected void markTarget() {}

	protected NetworkStats doctorStats() {
		return this.source.stats();
	}

	/** Attempts one cycle of work and returns whether it did any. The throttle is charged centrally. */
	protected abstract boolean operate();

	/** Rare fallback when an item cannot be put back into the source inventory. */
	protected void dropAtBlock(ItemStack stack) {
		// Empty stacks are ignored; others are logged and dropped at the block's centre.
		if (!stack.m_41619_() && this.f_58857_ != null) {
			StorageMod.LOGGER.warn("{} at {}: could not put {} back, dropping it", getMenuKey(), this.f_58858_, stack);
			Containers.m_18992_(this.f_58857_, this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5, this.f_58858_.m_123343_() + 0.5, stack);
		}
	}

	public FilterBlockStatus getStatus() {
		if (this.f_58857_ == null || !updatePositions()) return FilterBlockStatus.RUNNING;
		long now = this.f_58857_.m_46467_();
		// Recomputes when stale, at least STATUS_TICKS old, or when game time went backwards.
		if (this.statusTime == Long.MIN_VALUE || now - this.statusTime >= STATUS_TICKS || now < this.statusTime) {
			this.statusTime = now;
			this.status = computeStatus();
		}
		return this.status;
	}

	private FilterBlockStatus computeStatus() {
		// Order matters: a subclass blocked status wins, then a missing source, a missing target
		// and an empty filter.
		FilterBlockStatus blocked = this.blockedStatus();
		if (blocked != null) return blocked;
		if (!this.source.resolve()) return FilterBlockStatus.NO_SOURCE;
		if (!this.hasTarget()) return FilterBlockStatus.NO_TARGET;
		if (this.filter.isEmpty()) return FilterBlockStatus.NO_FILTER;
		return FilterBlockStatus.RUNNING;
	}

	protected abstract FilterBlockStatus blockedStatus();

	protected boolean hasTarget() {
		return true;
	}

	protected abstract String getMenuKey();

	@Override
	public Component m_5446_() {
		return Component.m_237115_("menu.simple_storage_remastered." + getMenuKey());
	}

	public boolean stillValid(Player player) {
		if (this.f_58857_.m_7702_(this.f_58858_) != this) return false;
		// Rejects players whose m_20275_ value to the block centre exceeds 64.0.
		return !(player.m_20275_(this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 0.5D, this.f_58858_.m_123343_() + 0.5D) > 64.0D);
	}
}
