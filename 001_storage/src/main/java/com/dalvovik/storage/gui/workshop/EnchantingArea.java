package com.dalvovik.storage.gui.workshop;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.fluid.XpMath;
import com.dalvovik.storage.fluid.XpTransfer;
import com.dalvovik.storage.util.DataSlots;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * Enchanting: a live {@link EnchantmentMenu} whose bookshelf power comes from
 * a shelf slot, and whose xp may be drawn from the network as well as from
 * the player.
 */
public class EnchantingArea extends WorkArea {

    /** Most shelves that count, as at a vanilla table. */
    public static final int MAX_SHELVES = 15;

    /** Xp the enchantment can draw from besides the player's own. */
    public interface XpSource {
        long points();

        /**
         * With simulate true, this returns what would be taken and moves nothing.
         */
        long take(long points, boolean simulate);
    }

    /** The enchantment menu behind the area: offers follow the shelf slot,
     *  and the xp cost is split between the network and the player. */
    private static class Table extends EnchantmentMenu {
        private final ContainerLevelAccess access;
        private final Container shelfInv;
        private final RandomSource random = RandomSource.m_216327_();
        XpSource xp;

        Table(Inventory pinv, ContainerLevelAccess access, Container shelfInv) {
            super(0, pinv, access);
            this.access = access;
            this.shelfInv = shelfInv;
        }

        @Override
        public boolean m_6366_(Player player, int id) {
            // These cases go to the vanilla path unchanged: no source, an id outside 0..2, an
            // empty offer, creative, or a client-side player.
            if (xp == null || id < 0 || id >= 3 || f_39446_[id] <= 0
                    || player.m_150110_().f_35937_ || !(player instanceof ServerPlayer sp)) {
                return super.m_6366_(player, id);
            }
            int cost = f_39446_[id];
            long own = XpTransfer.playerPoints(sp);
            long network = xp.points();
            // With nothing stored in the network, the vanilla charge applies as is.
            if (network <= 0) {
                return super.m_6366_(player, id);
            }
            if (!XpMath.enchantUsable(sp.f_36078_, own, network, cost, id)) {
                return false;
            }
            // The price in points, with the network's share taken first.
            long pay = XpMath.enchantPoints(cost, id);
            // Simulated only: nothing leaves the network until the vanilla step has succeeded.
            long fromNet = xp.take(XpMath.networkShare(pay, network), true);
            // The rest comes off the player, never more than they have.
            long fromPlayer = pay - fromNet;
            if (fromPlayer > own) {
                return false;
            }
            // Top the player up so the vanilla level check passes; the real
            // charge is settled once the enchantment has been applied.
            if (sp.f_36078_ < cost) {
                // Math.max keeps the top-up from ever lowering the player's points.
                XpTransfer.setPlayerPoints(sp, Math.max(own, XpMath.pointsForLevel(cost)));
            }
            if (!super.m_6366_(player, id)) {
                // The vanilla step refused, so the player's points go back to what they were and
                // nothing is charged.
                XpTransfer.setPlayerPoints(sp, own);
                return false;
            }
            xp.take(fromNet, false);
            // Setting an absolute amount replaces whatever the vanilla step took off the player.
            // For example, own 500 and pay 300 with 120 from the network leaves the player 320.
            XpTransfer.setPlayerPoints(sp, own - fromPlayer);
            return true;
        }

        @Override
        public void m_6199_(Container c) {
            // Only a change to the table's own item container recomputes the offers. Without a
            // shelf container, nothing is recomputed.
            if (shelfInv == null || c != m_38853_(0).f_40218_) {
                return;
            }
            ItemStack stack = c.m_8020_(0);
            // For an empty stack, or one that fails the check, all three offers are cleared.
            if (stack.m_41619_() || !stack.m_41792_()) {
                for (int i = 0; i < 3; ++i) {
                    f_39446_[i] = 0;
                    // -1 means no clue, which the panel's tooltip skips.
                    f_39447_[i] = -1;
                    f_39448_[i] = -1;
                }
                return;
            }
            this.access.m_39292_((level, pos) -> {
                int shelves = EnchantingArea.shelfCount(this.shelfInv);
                // Reseeding from the synced seed gives the same offers each time for the same
                // stack and shelf count.
                this.random.m_188584_(this.m_39493_());
                for (int j = 0; j < 3; ++j) {
                    this.f_39446_[j] = EnchantmentHelper.m_220287_(this.random, j, shelves, stack);
                    this.f_39447_[j] = -1;
                    this.f_39448_[j] = -1;
                    // Offer j needs at least j + 1 levels, so a lower cost empties that offer.
                    if (this.f_39446_[j] < j + 1) {
                        this.f_39446_[j] = 0;
                    }
                }
                for (int j = 0; j < 3; ++j) {
                    if (this.f_39446_[j] <= 0) {
                        continue;
                    }
                    // The list is seeded with seed + j, so each offer's list is repeatable
                    // whatever order the offers are built in.
                    List<EnchantmentInstance> list = this.enchantments(stack, j, this.f_39446_[j]);
                    if (list.isEmpty()) {
                        continue;
                    }
                    EnchantmentInstance e = list.get(this.random.m_188503_(list.size()));
                    this.f_39447_[j] = BuiltInRegistries.f_256876_.m_7447_(e.f_44947_);
                    this.f_39448_[j] = e.f_44948_;
                }
            });
        }

        private List<EnchantmentInstance> enchantments(ItemStack stack, int i, int cost) {
            this.random.m_188584_(this.m_39493_() + i);
            List<EnchantmentInstance> list = EnchantmentHelper.m_220297_(this.random, stack, cost, false);
            // A book with more than one candidate loses one of them at random.
            if (stack.m_150930_(Items.f_42517_) && list.size() > 1) {
                list.remove(this.random.m_188503_(list.size()));
            }
            return list;
        }
    }

    private final Table menu;
    private final Slot shelves;

    public EnchantingArea(Inventory pinv, ContainerLevelAccess access, Container shelfInv) {
        super(WorkshopMode.ENCHANTING, new Table(pinv, access, shelfInv), -1, MAX_SHELVES, 143, 35, 143);
        this.menu = (Table) this.vanilla;
        this.shelves = new Slot(shelfInv, 0, 15, 113) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return isShelf(stack);
            }

            @Override
            public int m_6641_() {
                // At most MAX_SHELVES fit, so no stack in the slot counts beyond the cap.
                return MAX_SHELVES;
            }

            @Override
            public void m_6654_() {
                super.m_6654_();
                // recompute the offers when the shelf count changes
                EnchantingArea.this.menu.m_6199_(EnchantingArea.this.menu.m_38853_(0).f_40218_);
            }
        };
        this.slots.add(this.shelves);
    }

    /** Sets where the enchantment's xp is drawn from besides the player. */
    public void setXpSource(XpSource source) {
        menu.xp = source;
    }

    /** Bookshelves and compressed bookshelves. */
    public static boolean isShelf(ItemStack stack) {
        return stack.m_150930_(Items.f_41997_) || stack.m_150930_(Content.compressedBookshelf.get().m_5456_());
    }

    /** The vanilla enchantment menu, for {@link EnchantingPanel}'s buttons. */
    public EnchantmentMenu getMenu() {
        return menu;
    }

    /** The shelf slot, for drawing and for {@link EnchantingPanel}'s tooltip. */
    public Slot getShelfSlot() {
        return shelves;
    }

    /** Shelves in the slot, capped at {@link #MAX_SHELVES}. */
    public static int shelfCount(Container shelves) {
        ItemStack stack = shelves.m_8020_(0);
        // A non-shelf item counts 0. A stack of 64 counts 15.
        return isShelf(stack) ? Math.min(MAX_SHELVES, stack.m_41613_()) : 0;
    }

    @Override
    public boolean returnsItems(Slot slot) {
        // The shelf slot is left out of the slots the base class returns items from.
        return slot != this.shelves && super.returnsItems(slot);
    }

    @Override
    public void addDataSlots(Consumer<DataSlot> add) {
        // Ten slots in all: cost, enchantment id and level for each offer, then the seed. The
        // order must be the same on both sides.
        for (int i = 0; i < 3; ++i) {
            int j = i;
            add.accept(DataSlots.create(v -> this.menu.f_39446_[j] = v, () -> this.menu.f_39446_[j]));
            add.accept(DataSlots.create(v -> this.menu.f_39447_[j] = v, () -> this.menu.f_39447_[j]));
            add.accept(DataSlots.create(v -> this.menu.f_39448_[j] = v, () -> this.menu.f_39448_[j]));
        }
        add.accept(DataSlots.create(v -> this.menu.m_7511_(3, v), this.menu::m_39493_));
    }

    /**
     * Shelves go to the shelf slot, lapis to the lapis slot, anything else to
     * the item slot. A stack that does not match the slot's content moves
     * nothing.
     */
    @Override
    public void fill(ItemStack stack) {
        // Lapis goes to slot 1; every item that is neither a shelf nor lapis goes to slot 0.
        Slot target = isShelf(stack) ? this.shelves
                : stack.m_150930_(Items.f_42534_) ? this.slots.get(1)
                : this.slots.get(0);
        ItemStack existing = target.m_7993_();
        int max = target.m_5866_(stack);
        if (existing.m_41619_()) {
            target.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
        } else if (ItemStack.m_150942_(existing, stack)) {
            // Zero or less when the target is already full, and then nothing moves.
            int moved = Math.min(stack.m_41613_(), max - existing.m_41613_());
            if (moved > 0) {
                existing.m_41769_(moved);
                stack.m_41774_(moved);
                // For the shelf slot this also recomputes the offers, through its override.
                target.m_6654_();
            }
        }
    }
}
