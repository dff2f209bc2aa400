/*
 * Keeps a storage terminal's item list in step between server and client and turns the player's
 * clicks into pulls and pushes against the terminal. On the server, m_38946_ feeds the terminal
 * snapshot through the TerminalSyncManager, fills the tidy status buffer and, every 10 ticks,
 * sends fluid contents. On the client, receiveClientNBTPacket decodes these packets into itemList
 * and itemListClient and then runs onPacket. Client intents are built as tags and sent through
 * sendMessage. receive handles search, sort, tidy, locate and fluid keys itself and lets the sync
 * manager call back into onInteract for item clicks. Storage slots are virtual and show whatever
 * row window scrollTo last copied from itemListClientSorted.
 */
package com.dalvovik.storage.menu;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.fluid.FluidKey;
import com.dalvovik.storage.fluid.FluidNetwork;
import com.dalvovik.storage.fluid.XpTransfer;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.platform.PlatformRecipeMenu;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.IDataReceiver;
import com.dalvovik.storage.util.IntDataSlots;
import com.dalvovik.storage.util.TerminalSyncManager;
import com.dalvovik.storage.util.TerminalSyncManager.SlotAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public class StorageTerminalMenu extends PlatformRecipeMenu implements IDataReceiver, TerminalSyncManager.InteractHandler {
    /**
     * Null when the menu is built without a terminal; the per-tick sync, the validity check,
     * shift-click and the fluid paths check for this.
     */
    protected StorageTerminalBlockEntity te;
    /**
     * Index of the last real slot before the player grid, so player slots begin at
     * playerSlotsStart+1. Storage slots are never registered, so with no other real slots this is
     * -1.
     */
    protected int playerSlotsStart;
    /**
     * Virtual grid cells in row-major order; scrollTo sets which stored stack each one shows.
     */
    protected List<SlotStorage> storageSlotList = new ArrayList<>();
    /**
     * The last full list taken from the sync manager on a structural update.
     */
    public List<StoredItemStack> itemList = Lists.newArrayList();
    /** Client copy of {@link #itemList}; with {@link #noSort} only its counts are refreshed. */
    public List<StoredItemStack> itemListClient = Lists.newArrayList();
    /**
     * The list scrollTo pages through; the view only changes after this list is refreshed and
     * scrollTo runs again.
     */
    public List<StoredItemStack> itemListClientSorted = Lists.newArrayList();
    /**
     * Original position of every registered slot, recorded by the m_38897_ override, so setOffset
     * can shift from the origin instead of adding up shifts.
     */
    public List<SlotData> slotData = new ArrayList<>();
    public TerminalSyncManager sync = new TerminalSyncManager();
    /**
     * Number of visible storage rows, set by addStorageSlots and used by scrollTo for the window
     * size.
     */
    private int lines;
    protected Inventory pinv;
    /**
     * Client callback run after item, fluid or sort data arrives; it may be null.
     */
    public Runnable onPacket;

    // Network status synced from the terminal through data slots.
    public int terminalData;
    public int beaconLvl;
    public int slotCount;
    public int freeCount;
    public int tidyStatus;
    public int tidyDone;
    public int tidyPlanned;
    public int tidyMovesPerTick;
    /**
     * Counts only list packets, not fluid or search-only messages.
     */
    public int clientSyncCount;
    /**
     * Server-side buffer of four tidy values; index 0 to 3 feed the four int data slots in
     * constructor order.
     */
    private final int[] tidyView = new int[4];
    /**
     * On the server, compared with the terminal's last search so the string is sent only when it
     * changed.
     */
    public String search;
    /** When true the client keeps its list order and only refreshes counts. */
    public boolean noSort;
    /** Set when the last server update was count-only (no {@link #itemList} swap). */
    public boolean countOnlyUpdate;
    /** Offhand slot, placed left of the hotbar. */
    public Slot offhand;
    /** Player inventory slots (3 bag rows + hotbar), counted from {@link #playerSlotsStart}. */
    private static final int PLAYER_INV_SLOTS = 36;

    /**
     * Adds player slots after the storage slots, with the grid at (8,120).
     */
    public StorageTerminalMenu(int windowId, Inventory inv, StorageTerminalBlockEntity te) {
        this(Content.storageTerminal.get(), windowId, inv, te);
        addPlayerSlots(inv, 8, 120);
    }

    /**
     * Adds no player slots itself, so callers and subclasses choose where the player grid goes.
     */
    public StorageTerminalMenu(MenuType<?> type, int windowId, Inventory inv, StorageTerminalBlockEntity te) {
        super(type, windowId);
        this.te = te;
        this.pinv = inv;
        addStorageSlots();
        // A new sort value clears countOnlyUpdate and runs onPacket, so a sort change leads to a
        // full refresh rather than a count-only one; without a terminal the getter gives 0.
        m_38895_(DataSlots.create(v -> { terminalData = v; countOnlyUpdate = false; if (onPacket != null) onPacket.run(); },
            () -> te != null ? te.getSorting() : 0));
        m_38895_(DataSlots.create(v -> beaconLvl = v, () -> te != null ? te.getBeaconLevel() : -1));
        m_38895_(DataSlots.create(v -> slotCount = v, () -> te != null ? te.getSlotCount() : 0));
        m_38895_(DataSlots.create(v -> freeCount = v, () -> te != null ? te.getFreeCount() : 0));
        // tidy status rides int data slots (filled by TidyManager.fillStatus)
        m_38884_(IntDataSlots.create(v -> tidyStatus = v, () -> tidyView[0]));
        m_38884_(IntDataSlots.create(v -> tidyDone = v, () -> tidyView[1]));
        m_38884_(IntDataSlots.create(v -> tidyPlanned = v, () -> tidyView[2]));
        m_38884_(IntDataSlots.create(v -> tidyMovesPerTick = v, () -> tidyView[3]));
    }

    /**
     * Builds the menu with no terminal, so m_6875_ always passes and m_38946_ returns at once.
     */
    public StorageTerminalMenu(MenuType<?> type, int windowId, Inventory inv) {
        this(type, windowId, inv, null);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are set.
     */
    protected void addStorageSlots() {
        addStorageSlots(5, 8, 18);
    }

    public StorageTerminalMenu(int windowId, Inventory inv) {
        this(Content.storageTerminal.get(), windowId, inv);
        addPlayerSlots(inv, 8, 120);
    }

    protected void addPlayerSlots(Inventory playerInventory, int xInv, int yInv) {
        // Example: with no real slots yet the size is 0, so playerSlotsStart is -1 and the bag
        // rows take indices 0 to 26.
        playerSlotsStart = f_38839_.size()-1;
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 9; ++j) {
                // Bag rows use inventory indices 9 to 35; the hotbar row uses 0 to 8 and sits 4
                // pixels lower.
                m_38897_(new Slot(playerInventory, j + i * 9 + 9, xInv + j * 18, yInv + i * 18));
            }
        }

        for (int i = 0; i < 9; ++i) {
            m_38897_(new Slot(playerInventory, i, xInv + i * 18, yInv + 3 * 18 + 4));
        }
        // Placed one column left of the grid at yInv+58, the same height as the hotbar row
        // (3*18+4).
        this.offhand = m_38897_(new Slot(playerInventory, playerInventory.f_35974_.size() + playerInventory.f_35975_.size(), xInv - 18, yInv + 58) {
            // Passes the OFFHAND equipment slot, the current stack and the new stack to the player
            // before the new stack is stored.
            @Override public void m_5852_(ItemStack stack) {
                playerInventory.f_35978_.m_238392_(net.minecraft.world.entity.EquipmentSlot.OFFHAND, m_7993_(), stack);
                super.m_5852_(stack);
            }

            @Override public Pair<ResourceLocation, ResourceLocation> m_7543_() {
                return Pair.of(InventoryMenu.f_39692_, InventoryMenu.f_39697_);
            }
        });
    }

    /** Exclusive end of the player inventory grid; the offhand slot is not included. */
    protected int pullEnd() {
        // `min` guards menus that have fewer slots than the full player grid
        return Math.min(playerSlotsStart + 1 + PLAYER_INV_SLOTS, f_38839_.size());
    }

    /**
     * Every real slot, the offhand included, gets its SlotData before it is registered.
     */
    @Override protected Slot m_38897_(Slot slotIn) {
        slotData.add(new SlotData(slotIn));
        return super.m_38897_(slotIn);
    }

    /**
     * Each slot is placed at its recorded origin plus (x, y), so calling this twice with the same
     * values gives the same layout.
     */
    public void setOffset(int x, int y) {
        slotData.forEach(s -> s.setOffset(x, y));
    }

    /**
     * Clears the old grid first, so calling this again replaces the layout. Cell ids run row-major
     * (i*9+j), and scrollTo(0) fills them from the top.
     */
    public final void addStorageSlots(int lines, int xPos, int yPos) {
        this.storageSlotList.clear();
        this.lines = lines;
        for (int i = 0; i < lines; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.addSlotToContainer(new SlotStorage(this.te, i * 9 + j, xPos + j * 18, yPos + i * 18));
            }
        }
        this.scrollTo(0.0f);
    }

    protected final void addSlotToContainer(SlotStorage slotIn) {
        this.storageSlotList.add(slotIn);
    }

    /** Virtual slot, do not register to container */
    public static class SlotStorage {
        public int xDisplayPosition;
        public int yDisplayPosition;
        private final int slotIndex;
        public final StorageTerminalBlockEntity inventory;
        public StoredItemStack stack;

        public SlotStorage(StorageTerminalBlockEntity inventory, int index, int xPosition, int yPosition) {
            xDisplayPosition = xPosition;
            yDisplayPosition = yPosition;
            this.slotIndex = index;
            this.inventory = inventory;
        }

        /**
         * Gives an empty stack when nothing is shown, the count is below 1, there is no terminal,
         * or the terminal returns null.
         */
        public ItemStack pullFromSlot(long count) {
            if (stack == null || count < 1 || inventory == null) {
                return ItemStack.f_41583_;
            }
            StoredItemStack r = inventory.pullStack(stack, count);
            if (r != null) {
                return r.getActualStack();
            }
            return ItemStack.f_41583_;
        }

        /**
         * Returns what is left over: the input unchanged without a terminal, the terminal's
         * remainder, or empty when that remainder is null.
         */
        public ItemStack pushStack(ItemStack stack) {
            if (inventory == null) {
                return stack;
            }
            StoredItemStack r = inventory.pushStack(new StoredItemStack(stack, stack.m_41613_()));
            if (r != null) {
                return r.getActualStack();
            } else {
                return ItemStack.f_41583_;
            }
        }

        public int getSlotIndex() {
            return slotIndex;
        }
    }

    @Override public boolean m_6875_(Player playerIn) {
        return te == null || te.canInteractWith(playerIn, true);
    }

    public final void scrollTo(float position) {
        // Ceiling division gives the total rows. Example: 50 items make (50+8)/9 = 6 rows; with 5
        // visible lines, 1 row is hidden.
        int hiddenRows = (this.itemListClientSorted.size() + 9 - 1) / 9 - this.lines;
        // Rounds to the nearest row. Example: position 0.6 with 1 hidden row gives 1.1, so the
        // view starts at row 1.
        int firstRow = (int)((double)(position * (float)hiddenRows) + 0.5D);

        // Lists shorter than the window make hiddenRows negative; clamping keeps the view at the top.
        if (firstRow < 0) {
            firstRow = 0;
        }

        for (int k = 0; k < this.lines; ++k) {
            for (int l = 0; l < 9; ++l) {
                // The list index of this cell is column plus (visible row + first row) * 9; the
                // cell id ignores firstRow.
                int index = l + (k + firstRow) * 9;

                // Cells past the end are set to null so entries from an earlier scroll do not
                // linger.
                if (index >= 0 && index < this.itemListClientSorted.size()) {
                    this.setSlotContents(l + k * 9, this.itemListClientSorted.get(index));
                } else {
                    this.setSlotContents(l + k * 9, null);
                }
            }
        }
    }

    public final void setSlotContents(int slotId, StoredItemStack stack) {
        this.storageSlotList.get(slotId).stack = stack;
    }

    public final SlotStorage getSlotByID(int id) {
        return this.storageSlotList.get(id);
    }

    /**
     * Server tick. The sync runs between NetworkDoctor begin and end in try/finally, so timing is
     * closed even if the update throws. Then sent packets are counted, tidy status and fluids are
     * updated, and the base call comes last.
     */
    @Override public void m_38946_() {
        if (te == null) {
            return;
        }
        com.dalvovik.storage.doctor.NetworkStats stats = te.getDoctorStats();
        long time = te.m_58904_() != null ? te.m_58904_().m_46467_() : 0;
        long t0 = com.dalvovik.storage.doctor.NetworkDoctor.begin(stats);
        try {
            // The search callback is passed only when the terminal's last search differs. It
            // copies that search into the field, so the "s" key goes out once per change. The
            // player cast has no type check.
            sync.update(te.getSnapshot(), (ServerPlayer) pinv.f_35978_, !te.getLastSearch().equals(search) ? ((tag) -> {
                search = te.getLastSearch();
                tag.m_128359_("s", search);
            }) : null);
        } finally {
            com.dalvovik.storage.doctor.NetworkDoctor.end(stats, time, t0);
        }
        // count the packets and bytes the sync sent
        int packets = sync.takeSentPackets();
        long bytes = sync.takeSentBytes();
        // Stats are recorded only when they exist and at least one packet went out.
        if (stats != null && packets > 0) {
            stats.addPackets(time, packets, bytes);
        }
        if (pinv.f_35978_ instanceof ServerPlayer serverPlayer) {
            // Fills tidyView before the base call at the end of this method.
            com.dalvovik.storage.tidy.TidyManager.fillStatus(te, serverPlayer, tidyView);
        }
        syncFluids();
        super.m_38946_();
    }

    /**
     * Client entry for server tags. Fluid packets are handled and end here. A structural list
     * update swaps in the server list; with noSort the client keeps its own order and only its
     * counts change. A search key from the server overrides the count-only flag, and onPacket runs
     * last.
     */
    public final void receiveClientNBTPacket(CompoundTag message) {
        // fluid updates are handled separately from item list updates
        if (receiveFluids(message)) {
            return;
        }
        boolean listPacket = sync.receiveUpdate(message);
        // Counts every list packet, whether it is structural or count-only.
        if (listPacket) clientSyncCount++;
        if (listPacket) {
            if (sync.isStructuralChange()) {
                // Add/remove: swap the server's list in
                itemList = sync.getAsList();
                if (this.noSort) {
                    itemListClient.forEach(i -> i.setCount(sync.getAmount(i)));
                } else {
                    itemListClient = new ArrayList<>(itemList);
                }
            } else if (noSort) {
                itemListClient.forEach(i -> i.setCount(sync.getAmount(i)));
            }
            // True only for a count-only list packet when a callback is set. Example: counts
            // change with a screen open gives true; an item added or removed gives false.
            countOnlyUpdate = !sync.isStructuralChange() && onPacket != null;
            pinv.m_6596_();
        } else {
            countOnlyUpdate = false;
        }
        if (message.m_128441_("s")) {
            search = message.m_128461_("s");
            countOnlyUpdate = false; // search came back from the server: the client filter may be stale
        }
        if (this.onPacket != null) {
            this.onPacket.run();
        }
    }

    /**
     * Called when a player shift-clicks on a slot. You must override this or you will crash when someone does that.
     */
    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        // An index beyond the slot list returns empty and does nothing.
        if (this.f_38839_.size() > index) {
            // Slots up to playerSlotsStart, or any slot when there is no terminal, go to the
            // shiftClickItems hook; player slots are pushed into the terminal.
            if (index <= playerSlotsStart || this.te == null) {
                return this.shiftClickItems(playerIn, index);
            }
            if (this.f_38839_.get(index) != null && this.f_38839_.get(index).m_6657_()) {
                Slot slot = this.f_38839_.get(index);
                ItemStack slotStack = slot.m_7993_();
                // The whole stack is offered; the slot gets the remainder back, or an empty stack
                // if the terminal took it all.
                StoredItemStack r = this.te.pushStack(new StoredItemStack(slotStack, slotStack.m_41613_()));
                ItemStack itemstack = r != null ? r.getActualStack() : ItemStack.f_41583_;
                slot.m_5852_(itemstack);
                // When the level's f_46443_ flag is false, the sync runs at once instead of
                // waiting for the next tick.
                if (!playerIn.m_9236_().f_46443_) this.m_38946_();
            }
        }

        // Every branch returns an empty stack.
        return ItemStack.f_41583_;
    }

    /**
     * Called for shift-clicks on slots before the player inventory, or when there is no terminal.
     */
    protected ItemStack shiftClickItems(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_5816_(StackedContents helper) {}

    @Override
    public void m_6650_() {}

    // Stub: this menu matches no recipe.
    @Override
    public boolean recipeMatches(RecipeHolder<CraftingRecipe> p_75185_) {
        return false;
    }

    @Override
    public int m_6636_() {
        return 0;
    }

    @Override
    public int m_6635_() {
        return 0;
    }

    @Override
    public int m_6656_() {
        return 0;
    }

    @Override
    public int m_6653_() {
        return 0;
    }

    /**
     * The client intent methods below send their tags through here.
     */
    public void sendMessage(CompoundTag compound) {
        NetworkHandler.sendDataToServer(compound);
    }

    @Override public net.minecraft.world.inventory.RecipeBookType m_5867_() {
        return net.minecraft.world.inventory.RecipeBookType.CRAFTING;
    }

    @Override
    public boolean m_142157_(int slot) {
        return false;
    }

    /**
     * Server handler. Each key is checked on its own, so one message can carry several actions.
     * The "c" compound's "d" int sets the terminal's sorting.
     */
    @Override
    public void receive(CompoundTag message) {
        // When the player's m_5833_ check is true, the method returns before reading any key.
        if (pinv.f_35978_.m_5833_()) {
            return;
        }

        if (message.m_128441_("s")) {
            te.setLastSearch(message.m_128461_("s"));
        }
        // The sync manager decodes item clicks here and calls onInteract on this menu.
        this.sync.receiveInteract(message, this);
        receiveFluidAction(message);
        if (message.m_128441_("tidy") && pinv.f_35978_ instanceof ServerPlayer serverPlayer) {
            com.dalvovik.storage.tidy.TidyManager.onClick(serverPlayer, this, message.m_128471_("tidy"));
        }
        if (message.m_128441_("locate_all") && pinv.f_35978_ instanceof ServerPlayer player) {
            com.dalvovik.storage.util.ItemLocator.locateAll(player, this);
        }
        if (message.m_128441_("c")) {
            CompoundTag d = message.m_128469_("c");
            this.te.setSorting(d.m_128451_("d"));
        }
    }

    // === Fluids (client caches current contents + network flag; fill/empty/xp intents ride one action message) ===
    public List<Map.Entry<FluidKey, Long>> fluidsClient = java.util.List.of();
    /** Whether the terminal reaches a fluid network. */
    public boolean fluidNetworkClient;
    /**
     * Starts null, so the first comparison fails and the first fluid sync is always sent.
     */
    private Map<FluidKey, Long> fluidsSent;
    private boolean fluidNetworkSent;
    /**
     * Starts at 0; the pre-decrement makes it -1, so the first tick checks at once.
     */
    private int fluidTimer;

    /** Server: every 10 ticks, sends the fluid contents when they changed. */
    private void syncFluids() {
        // After a check the timer is reset to 10, so nine ticks are skipped and every tenth tick
        // compares.
        if (te == null || !(pinv.f_35978_ instanceof ServerPlayer sp) || --fluidTimer > 0) {
            return;
        }
        fluidTimer = 10;
        FluidNetwork net = te.fluids.network(te.m_58904_(), te.getAttachedPos());
        Map<FluidKey, Long> now = net == null ? Map.of() : net.contents();
        // Sends only when the contents or the presence of a network change. Example: if the
        // network disappears, the map becomes empty and the "fnet" flag flips.
        if (now.equals(fluidsSent) && (net != null) == fluidNetworkSent) {
            return;
        }
        fluidsSent = now;
        fluidNetworkSent = net != null;
        // Each fluid becomes a compound with its saved key under "k" and its amount under "a".
        ListTag l = new ListTag();
        now.forEach((k, a) -> {
            CompoundTag t = new CompoundTag();
            t.m_128365_("k", k.save());
            t.m_128356_("a", a);
            l.add(t);
        });
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("fluids", l);
        tag.m_128379_("fnet", fluidNetworkSent);
        NetworkHandler.sendTo(sp, tag);
    }

    /**
     * Returns false for messages without "fluids" so the caller goes on to the item list. Reads
     * list type 10 (compounds) and drops keys that fail to load.
     */
    private boolean receiveFluids(CompoundTag message) {
        if (!message.m_128441_("fluids")) {
            return false;
        }
        java.util.List<Map.Entry<FluidKey, Long>> l = new java.util.ArrayList<>();
        for (net.minecraft.nbt.Tag t : message.m_128437_("fluids", 10)) {
            FluidKey k = FluidKey.load(((CompoundTag) t).m_128423_("k"));
            if (k != null) {
                l.add(Map.entry(k, ((CompoundTag) t).m_128454_("a")));
            }
        }
        fluidsClient = l;
        fluidNetworkClient = message.m_128471_("fnet");
        if (onPacket != null) {
            onPacket.run();
        }
        return true;
    }
    /** Client intents, sent to the server. */
    public void fillCursor(FluidKey fluid) {
        CompoundTag t = new CompoundTag();
        t.m_128365_("fl_fill", fluid.save());
        sendMessage(t);
    }

    public void emptyCursor() {
        CompoundTag t = new CompoundTag();
        t.m_128379_("fl_empty", true);
        sendMessage(t);
    }

    /**
     * The deposit flag goes under "xp" and the level count under "n"; the server clamps the count.
     */
    public void moveXp(boolean deposit, int levels) {
        CompoundTag t = new CompoundTag();
        t.m_128379_("xp", deposit);
        t.m_128405_("n", levels);
        sendMessage(t);
    }

    /** Server: the three client intents, re-validated against the live network (no client trust). */
    public void receiveFluidAction(CompoundTag m) {
        if (te == null || !(pinv.f_35978_ instanceof ServerPlayer sp)) {
            return;
        }
        if (!m.m_128441_("fl_fill") && !m.m_128441_("fl_empty") && !m.m_128441_("xp")) {
            return;
        }
        FluidNetwork net = te.fluids.network(te.m_58904_(), te.getAttachedPos());
        if (net == null) {
            return;
        }
        if (m.m_128441_("fl_fill")) {
            FluidKey k = FluidKey.load(m.m_128423_("fl_fill"));
            // A key that fails to load does nothing; only a failed fill falls back to emptying.
            if (k != null && !net.fillCursor(sp, this, k)) {
                // filling failed: empty the cursor instead
                net.emptyCursor(sp, this);
            }
        } else if (m.m_128441_("fl_empty")) {
            net.emptyCursor(sp, this);
        } else {
            // Clamped to the range -1 to 10000. Example: 50000 becomes 10000 and -5 becomes -1.
            // Zero returns without resetting the fluid timer.
            int n = Mth.m_14045_(m.m_128451_("n"), -1, 10_000);
            if (n == 0) {
                return;
            }
            if (m.m_128471_("xp")) {
                XpTransfer.deposit(sp, net, n);
            } else {
                XpTransfer.withdraw(sp, net, n);
            }
        }
        // With the timer at 0, the next syncFluids decrements it to -1 and compares at once.
        fluidTimer = 0; // re-sync on the next tick
    }

    /**
     * Server-side; the player is cast without a check, so this must only run for a ServerPlayer.
     */
    @Override
    public void onInteract(StoredItemStack stack, SlotAction action, boolean ctrlPressed) {
        ServerPlayer player = (ServerPlayer) this.pinv.f_35978_;
        player.m_9243_();
        if (action == SlotAction.LOCATE) {
            com.dalvovik.storage.util.ItemLocator.locate(player, this, stack);
        } else if (action == SlotAction.SPACE_CLICK) {
            // shift-move the main inventory rows into storage
            for (int i = playerSlotsStart+1; i < playerSlotsStart+28; i++) {
                m_7648_(player, i);
            }
        } else if (action == SlotAction.PULL_OR_PUSH_STACK) {
            // A held stack is pushed whole and the cursor gets the remainder back. With an empty
            // cursor, up to one max stack is pulled onto it.
            ItemStack stackHeld = m_142621_();
            if (!stackHeld.m_41619_()) {
                StoredItemStack r = this.te.pushStack(new StoredItemStack(stackHeld));
                ItemStack itemstack = r == null ? ItemStack.f_41583_ : r.getActualStack();
                m_142503_(itemstack);
            } else if (stack != null) {
                StoredItemStack pulled = this.te.pullStack(stack, stack.getMaxStackSize());
                if (pulled != null) {
                    m_142503_(pulled.getActualStack());
                }
            }
        } else if (action == SlotAction.PULL_ONE) {
            ItemStack stackHeld = m_142621_();
            if (stack == null) return;
            // Ctrl pulls one item into the player grid; anything that does not fit is pushed back
            // or dropped by the terminal.
            if (ctrlPressed) {
                StoredItemStack pulled = this.te.pullStack(stack, 1);
                if (pulled != null) {
                    ItemStack itemstack = pulled.getActualStack();
                    this.m_38903_(itemstack, playerSlotsStart+1, pullEnd(), true);
                    if (itemstack.m_41613_() > 0) {
                        te.pushOrDrop(itemstack);
                    }
                    player.m_150109_().m_6596_();// setChanged
                }
            } else {
                if (!stackHeld.m_41619_()) {
                    // Only when the held stack matches and has room for one more; the pulled item
                    // itself is not used, and the held stack simply grows by one.
                    if (ItemStack.isSameItemSameComponents(stackHeld, stack.getStack()) && stackHeld.m_41613_() + 1 <= stackHeld.m_41741_()) {
                        StoredItemStack pulled = this.te.pullStack(stack, 1);
                        if (pulled != null) {
                            stackHeld.m_41769_(1);
                        }
                    }
                } else {
                    StoredItemStack pulled = this.te.pullStack(stack, 1);
                    if (pulled != null) {
                        m_142503_(pulled.getActualStack());
                    }
                }
            }
        } else if (action == SlotAction.GET_HALF) {
            ItemStack stackHeld = m_142621_();
            if (!stackHeld.m_41619_()) {
                // Example: 64 held with a max of 64 splits off 32; 1 held gives max(0, 1) = 1. The
                // terminal's remainder is added back onto the cursor stack.
                ItemStack half = stackHeld.m_41620_((Math.max(Math.min(stackHeld.m_41613_(), stackHeld.m_41741_())/2, 1)));
                ItemStack itemstack = this.te.pushStack(half);
                stackHeld.m_41769_(!itemstack.m_41619_() ? itemstack.m_41613_() : 0);
                m_142503_(stackHeld);
            } else if (stack != null) {
                // Example: 1000 stored with a max of 64 pulls 32; 1 stored still pulls 1.
                StoredItemStack pulled = this.te.pullStack(stack, Math.max(Math.min(stack.getQuantity(), stack.getMaxStackSize())/2, 1));
                if (pulled != null) {
                    m_142503_(pulled.getActualStack());
                }
            }
        } else if (action == SlotAction.GET_QUARTER) {
            ItemStack stackHeld = m_142621_();
            if (!stackHeld.m_41619_()) {
                // Example: 64 held splits off 16; 3 held gives max(0, 1) = 1.
                ItemStack quarter = stackHeld.m_41620_((Math.max(Math.min(stackHeld.m_41613_(), stackHeld.m_41741_())/4, 1)));
                ItemStack itemstack = this.te.pushStack(quarter);
                stackHeld.m_41769_(!itemstack.m_41619_() ? itemstack.m_41613_() : 0);
                m_142503_(stackHeld);
            } else if (stack != null) {
                StoredItemStack pulled = this.te.pullStack(stack, Math.max(Math.min(stack.getQuantity(), stack.getMaxStackSize())/4, 1));
                if (pulled != null) {
                    m_142503_(pulled.getActualStack());
                }
            }
        } else {//Shift
            // Any other action falls here and pulls up to one max stack into the player grid,
            // pushing back or dropping the overflow.
            if (stack == null) return;
            StoredItemStack pulled = this.te.pullStack(stack, stack.getMaxStackSize());
            if (pulled != null) {
                ItemStack itemstack = pulled.getActualStack();
                this.m_38903_(itemstack, playerSlotsStart+1, pullEnd(), true);
                if (itemstack.m_41613_() > 0) {
                    te.pushOrDrop(itemstack);
                }
                player.m_150109_().m_6596_();// setChanged
            }
        }
    }

    /**
     * x and y are the slot's position at registration, the origin that setOffset adds to.
     */
    public record SlotData(Slot slot, int x, int y) {
        public SlotData(Slot slot) {
            this(slot, slot.f_40220_, slot.f_40221_);
        }
        public void setOffset(int x, int y) {
            slot.f_40220_ = this.x + x;
            slot.f_40221_ = this.y + y;
        }
    }

    /**
     * May return null when the menu was built without a terminal.
     */
    public StorageTerminalBlockEntity getTerminal() {
        return te;
    }
}
