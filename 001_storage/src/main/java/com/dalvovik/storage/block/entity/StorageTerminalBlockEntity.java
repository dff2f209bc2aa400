/*
 * Keeps a server-side view of the storage block this terminal faces and lets menus read, pull from
 * and push into it. handler() looks up the attached storage at most once per game tick through
 * storageCache, and pulls and pushes go through that access, setting forceRebuild when anything
 * moves. Menus call getSnapshot, which only flags updateItems; the next updateServer then recounts
 * items, slots and free slots into the fields the getters return, at most once every
 * REBUILD_INTERVAL ticks unless forced, timed through NetworkDoctor. updateServer also rescans
 * nearby beacons every 40 ticks, and canInteractWith uses that level to widen reach for bound
 * terminals.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.AbstractStorageTerminalBlock;
import com.dalvovik.storage.doctor.INetworkMember;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.fluid.TerminalFluids;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.InventorySlot;
import com.dalvovik.storage.inventory.NetworkInventory;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.inventory.filter.ItemPredicate;
import com.dalvovik.storage.item.BoundTerminal;
import com.dalvovik.storage.menu.StorageTerminalMenu;
import com.dalvovik.storage.util.TickerUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.phys.AABB;

public class StorageTerminalBlockEntity extends BlockEntity implements MenuProvider, TickerUtil.TickableServer, INetworkMember {

	private IInventoryAccess itemHandler;
	/**
	 * Tick of the last lookup; starting at Long.MIN_VALUE makes the first call perform a lookup.
	 */
	private long handlerTick = Long.MIN_VALUE;
	// The storage in front, reached as the exporter reaches its target.
	private final NetworkInventory storageCache = new NetworkInventory();
	/**
	 * Item kinds mapped to their total count, replaced as a whole by refresh and handed out as is
	 * by getSnapshot.
	 */
	private Map<StoredItemStack, Long> items = new LinkedHashMap<>();
	private int slotCount;
	private int freeCount;
	private static final int REBUILD_INTERVAL = 4;
	private static final int MAX_SEARCH_LENGTH = 100;

	private long lastRebuild;
	private boolean forceRebuild;

	private int sort;

	private String lastSearch = "";

	private boolean updateItems;
	private boolean tracked;

	private int beaconLevel;

	public final TerminalFluids fluids = new TerminalFluids();

	public StorageTerminalBlockEntity(BlockPos p, BlockState s) {
		this(Content.terminalTile.get(), p, s);
	}

	public StorageTerminalBlockEntity(BlockEntityType<?> tileEntityTypeIn, BlockPos p, BlockState s) {
		super(tileEntityTypeIn, p, s);
	}

	@Override
	public AbstractContainerMenu m_7208_(int id, Inventory plInv, Player player) {
		return new StorageTerminalMenu(id, plInv, this);
	}

	@Override
	public Component m_5446_() {
		return Component.m_237115_("menu.simple_storage_remastered.storage_terminal");
	}

	public IInventoryAccess getItemHandler() {
		return handler();
	}

	private IInventoryAccess handler() {
		// When f_58857_ is null or f_58857_.f_46443_ is set, no lookup happens and whatever
		// itemHandler last held is returned, possibly null.
		if (f_58857_ == null || f_58857_.f_46443_) {
			return itemHandler;
		}
		long time = f_58857_.m_46467_();
		// Caching by tick means all pulls and pushes within one tick share one lookup; a change to
		// the attached block is only seen on a later tick.
		if (handlerTick != time) {
			handlerTick = time;
			itemHandler = lookupHandler();
		}
		return itemHandler;
	}

	private IInventoryAccess lookupHandler() {
		BlockState state = f_58857_.m_8055_(f_58858_);
		// Without both properties there is no direction to follow, so null is returned.
		if (!state.m_61138_(AbstractStorageTerminalBlock.FACING) || !state.m_61138_(AbstractStorageTerminalBlock.TERMINAL_POS)) {
			return null;
		}
		Direction dir = getAttachedDirection(state);
		BlockPos attached = f_58858_.m_121945_(dir);
		// The storage at the neighbour is entered from the side facing back at this terminal,
		// dir.m_122424_(); the access is handed out only if storageCache then reports itself
		// valid.
		storageCache.onLoad(f_58857_, attached, dir.m_122424_(), this);
		IInventoryAccess access = storageCache.getAccess(f_58857_, attached);
		return storageCache.isValid() ? access : null;
	}

	public BlockPos getAttachedPos() {
		return f_58858_.m_121945_(getAttachedDirection(m_58900_()));
	}

	/**
	 * TERMINAL_POS UP or DOWN overrides FACING, so a terminal set to UP reads the block above it
	 * whichever way it faces; any other value keeps FACING.
	 */
	private static Direction getAttachedDirection(BlockState state) {
		Direction dir = state.m_61143_(AbstractStorageTerminalBlock.FACING);
		AbstractStorageTerminalBlock.TerminalPos terminalPos = state.m_61143_(AbstractStorageTerminalBlock.TERMINAL_POS);
		if (terminalPos == AbstractStorageTerminalBlock.TerminalPos.UP) {
			dir = Direction.UP;
		}
		if (terminalPos == AbstractStorageTerminalBlock.TerminalPos.DOWN) {
			dir = Direction.DOWN;
		}
		return dir;
	}

	public Map<StoredItemStack, Long> getSnapshot() {
		// Only flags a recount for the next updateServer; the returned map is the one from the
		// last refresh and may lag the storage until then.
		updateItems = true;
		return items;
	}

	/** Counts every kind of item in the storage, and its slots, filled and free. */
	private void refresh(IInventoryAccess access) {
		Map<StoredItemStack, Long> counted = new LinkedHashMap<>();
		int filled = 0;
		if (access != null) {
			IInventoryAccess.IInventoryChangeTracker tracker = access.tracker();
			// The tracker is walked from null, each call continuing after the slot it was given;
			// every slot it returns counts as filled.
			for (InventorySlot slot = tracker.findSlotAfter(null, null, false, false); slot != null; slot = tracker.findSlotAfter(slot, null, false, false)) {
				ItemStack stack = slot.getStack();
				// Keys are built with count 1 so stacks of one kind merge: slots holding 64 and 10
				// of one item give a single entry of 74.
				counted.merge(new StoredItemStack(stack, 1), (long) stack.m_41613_(), Long::sum);
				filled++;
			}
		}
		items = counted;
		slotCount = access == null ? 0 : access.getSlotCount();
		// For example, 27 slots with 5 returned by the walk leave 22 free; the max keeps the
		// result from going negative if the walk returns more slots than getSlotCount reports.
		freeCount = Math.max(0, slotCount - filled);
	}

	public StoredItemStack pullStack(StoredItemStack stack, long max) {
		ItemStack itemStack = stack.getStack();
		IInventoryAccess handler = handler();
		if (handler == null) {
			return null;
		}
		long ext = 0;
		ItemPredicate kind = ItemPredicate.sameItemSameTags(itemStack);
		// Slots matching the same item and tags are drained in turn until max is reached or none
		// remain; each request is capped at Integer.MAX_VALUE because max is a long.
		for (InventorySlot slot = handler.tracker().findSlotAfter(null, kind, false, false); slot != null && ext < max; slot = handler.tracker().findSlotAfter(slot, kind, false, false)) {
			ext += slot.extract((int) Math.min(max - ext, Integer.MAX_VALUE)).m_41613_();
		}
		// The returned stack carries the amount actually taken, which can be below max; taking
		// nothing gives null and leaves forceRebuild unchanged.
		if (ext > 0) {
			forceRebuild = true;
			return new StoredItemStack(itemStack, ext);
		}
		return null;
	}

	public StoredItemStack pullStackFuzzy(StoredItemStack stack, long max) {
		return pullStack(stack, max);
	}

	public StoredItemStack pushStack(StoredItemStack stack) {
		long ins = 0;
		IInventoryAccess handler = stack != null? handler() : null;
		if (handler == null) {
			return stack;
		}
		// Inserts in batches no larger than one stack: 200 items with a stack size of 64 go in as
		// 64, 64, 64 and 8. A batch that is only partly accepted ends the loop.
		while (ins < stack.getQuantity()) {
			int batch = (int) Math.min(stack.getQuantity() - ins, stack.getMaxStackSize());
			// The handler's pushStack returns what it could not take, so subtracting its count
			// from batch gives what went in.
			int in = batch - handler.pushStack(stack.getStack().m_255036_(batch)).m_41613_();
			ins += in;
			if (in < batch) break;
		}
		// Returns the very same stack when nothing went in, null when all of it did, and otherwise
		// a new stack holding the rest.
		if (ins == 0) {
			return stack;
		}
		forceRebuild = true;
		if (ins == stack.getQuantity()) {
			return null;
		}
		return new StoredItemStack(stack.getStack(), stack.getQuantity() - ins);
	}

	public ItemStack pushStack(ItemStack stack) {
		StoredItemStack stored = pushStack(new StoredItemStack(stack));
		// A null result from the stored version means everything fit, which maps to
		// ItemStack.f_41583_.
		return stored == null? ItemStack.f_41583_ : stored.getActualStack();
	}

	public void pushOrDrop(ItemStack stack) {
		if (stack.m_41619_()) {
			return;
		}
		StoredItemStack remainder = pushStack(new StoredItemStack(stack));
		// Whatever the storage refuses is dropped at the centre of this block.
		if (remainder != null) {
			dropItem(remainder.getActualStack());
		}
	}

	public void dropItem(ItemStack stack) {
		Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5f, f_58858_.m_123342_() + 0.5f, f_58858_.m_123343_() + 0.5f, stack);
	}

	@Override
	public void updateServer() {
		long time = f_58857_.m_46467_();
		// Registers with NetworkDoctor once, on the first server tick.
		if (!tracked) {
			tracked = true;
			NetworkDoctor.track(this);
		}
		if (updateItems) {
			IInventoryAccess current = handler();
			boolean force = forceRebuild;
			// time < lastRebuild lets a clock that moved backwards still rebuild. Within the
			// interval the request is dropped: asked at tick 102 after a rebuild at tick 100,
			// nothing is recounted and updateItems is still cleared.
			if (force || time < lastRebuild || time - lastRebuild >= REBUILD_INTERVAL) {
				forceRebuild = false;
				lastRebuild = time;
				NetworkStats stats = NetworkDoctor.statsOf(current);
				long started = NetworkDoctor.begin(stats);
				try {
					refresh(current);
				} finally {
					NetworkDoctor.end(stats, time, started);
				}
			}
			updateItems = false;
		}
		// Beacons are rescanned at ticks 5, 45, 85 and so on; between scans beaconLevel holds the
		// last result.
		if (time % 40 == 5) {
			beaconLevel = scanBeaconLevel();
		}
	}

	private int scanBeaconLevel() {
		// A setting of -1 skips the scan, and canInteractWith ignores beacons in that case as
		// well.
		if (Config.get().wirelessTermBeaconLvl == -1) {
			return 0;
		}
		// The box is this block grown by 8 on each side; for a terminal at x = 100 the floored
		// bounds are 92 and 109, and the same applies to y and z.
		AABB box = new AABB(f_58858_).m_82400_(8);
		int minX = Mth.m_14107_(box.f_82288_);
		int maxX = Mth.m_14107_(box.f_82291_);
		int minY = Mth.m_14107_(box.f_82289_);
		int maxY = Mth.m_14107_(box.f_82292_);
		int minZ = Mth.m_14107_(box.f_82290_);
		int maxZ = Mth.m_14107_(box.f_82293_);
		int best = 0;
		// Shifting by 4 gives chunk coordinates, so x from 92 to 109 visits chunk columns 5 and 6;
		// chunks for which m_7131_ returns null are skipped.
		for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
			for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
				LevelChunk chunk = f_58857_.m_7726_().m_7131_(cx, cz);
				if (chunk == null) {
					continue;
				}
				for (BlockEntity be : chunk.m_62954_().values()) {
					if (!(be instanceof BeaconBlockEntity)) {
						continue;
					}
					BlockPos p = be.m_58899_();
					// Whole chunks are scanned, so beacons outside the box are filtered out here.
					if (p.m_123341_() < minX || p.m_123341_() > maxX || p.m_123342_() < minY || p.m_123342_() > maxY || p.m_123343_() < minZ || p.m_123343_() > maxZ) {
						continue;
					}
					if (!be.m_58900_().m_60713_(Blocks.f_50273_)) {
						continue;
					}
					best = Math.max(best, calcBeaconLevel(f_58857_, p.m_123341_(), p.m_123342_(), p.m_123343_()));
				}
			}
		}
		return best;
	}

	/** A beacon's level: how many full layers of beacon base blocks lie under it, up to 4. */
	private static int calcBeaconLevel(Level level, int x, int y, int z) {
		int layers = 0;
		// Layer i lies i blocks below and spans (2i+1) by (2i+1) blocks, from 3 by 3 up to 9 by 9;
		// layers takes the value i only once layer i is fully checked, so a gap in layer 3 returns
		// 2.
		for (int i = 1; i <= 4; layers = i++) {
			for (int dx = -i; dx <= i; dx++) {
				for (int dz = -i; dz <= i; dz++) {
					if (!level.m_8055_(new BlockPos(x + dx, y - i, z + dz)).is(BlockTags.BEACON_BASE_BLOCKS)) {
						return layers;
					}
				}
			}
		}
		return layers;
	}

	public boolean canInteractWith(Player player, boolean menuCheck) {
		// Fails as soon as the block entity at this position is no longer this one.
		if (f_58857_.m_7702_(f_58858_) != this) {
			return false;
		}
		int distance = 6;
		int termReach = BoundTerminal.reachTo(player, f_58857_, f_58858_);
		// With a bound terminal in reach and a beacon level at least the configured one, distance
		// no longer matters: the player needs the same f_58857_, or none at all once the
		// cross-dimension level is also met.
		if (Config.get().wirelessTermBeaconLvl != -1 && beaconLevel >= Config.get().wirelessTermBeaconLvl && termReach > 0) {
			if (Config.get().wirelessTermBeaconLvlCrossDim != -1 && beaconLevel >= Config.get().wirelessTermBeaconLvlCrossDim) {
				return true;
			}
			return player.m_9236_() == f_58857_;
		}
		distance = Math.max(distance, termReach);
		if (menuCheck) {
			// Menu checks allow a quarter more by integer division: 6 becomes 7, and a reach of 20
			// becomes 25.
			distance += distance / 4;
		}
		// Compares the squared distance to the block centre with distance squared, so no square
		// root is needed.
		return player.m_9236_() == f_58857_ && !(player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) > distance * distance);
	}

	public int getSorting() {
		return sort;
	}

	public void setSorting(int newSort) {
		sort = newSort;
		m_6596_();
	}

	@Override
	protected void saveAdditional(CompoundTag compound, HolderLookup.Provider registries) {
		// Only sort is written; lastSearch, beaconLevel and the item counts start empty or zero on
		// a new instance.
		compound.m_128405_("sort", sort);
	}

	@Override
	protected void loadAdditional(CompoundTag compound, HolderLookup.Provider registries) {
		sort = compound.m_128451_("sort");
		super.loadAdditional(compound, registries);
	}

	public String getLastSearch() {
		return lastSearch;
	}

	public void setLastSearch(String search) {
		// Search text is cut to its first MAX_SEARCH_LENGTH, 100, characters.
		lastSearch = search.length() > MAX_SEARCH_LENGTH? search.substring(0, MAX_SEARCH_LENGTH) : search;
	}

	public int getBeaconLevel() {
		return beaconLevel;
	}

	public NetworkStats getDoctorStats() {
		return NetworkDoctor.statsOf(itemHandler);
	}

	@Override
	public boolean isOnNetwork(NetworkStats network) {
		// Compares by identity with the stats of the storage found through handler(), and is false
		// whenever f_58857_ is null or f_46443_ is set.
		return network != null && f_58857_ != null && !f_58857_.f_46443_ && NetworkDoctor.statsOf(handler()) == network;
	}

	public int getSlotCount() {
		// Counts are clamped to 0 through Short.MAX_VALUE, so a storage with 40000 slots reports
		// 32767.
		return Mth.m_14045_(slotCount, 0, Short.MAX_VALUE);
	}

	public int getFreeCount() {
		return Mth.m_14045_(freeCount, 0, Short.MAX_VALUE);
	}

}
