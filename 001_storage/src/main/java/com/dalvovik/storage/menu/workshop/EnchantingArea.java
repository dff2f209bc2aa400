/*
 * Wraps a subclassed enchanting menu whose two input slots move into the workshop and whose shelf
 * power comes from a separate shelf slot, not the world. Changing the shelf slot makes the menu
 * recompute its three offers through method_7609, which reads shelfCount. With an XpSource set,
 * method_7604 splits each enchant's point cost between that source and the player, simulating the
 * source's share first and charging both only after the vanilla click succeeds.
 */
package com.dalvovik.storage.menu.workshop;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.fluid.XpMath;
import com.dalvovik.storage.fluid.XpTransfer;
import com.dalvovik.storage.util.DataSlots;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1718;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_1890;
import net.minecraft.class_2359;
import net.minecraft.class_3222;
import net.minecraft.class_3914;
import net.minecraft.class_3915;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;
import net.minecraft.class_9636;

public class EnchantingArea extends WorkArea {
    public static final int MAX_SHELVES = 15;

    /**
     * Field initializers run after the super constructor has set vanilla, so this cast sees the
     * Table built in the constructor.
     */
    private final Table menu = (Table) vanilla;
    private final class_1735 shelves;

    public EnchantingArea(class_1661 pinv, class_3914 access, class_1263 shelfInv) {
        // Index -1 means the area has no result slot; the two pairs place the first two table
        // slots.
        super(WorkshopMode.ENCHANTING, new Table(pinv, access, shelfInv), -1, 15, 143, 35, 143);
        shelves = new class_1735(shelfInv, 0, 15, 113) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return isShelf(stack);
            }

            @Override
            public int method_7675() {
                return MAX_SHELVES;
            }

            @Override
            public void method_7668() {
                super.method_7668();
                // Passes slot 0's own container because method_7609 ignores any other one; without
                // this call, changing the shelf count would not refresh the offers.
                menu.method_7609(menu.method_7611(0).field_7871);
            }
        };
        slots.add(shelves);
    }

    public void setXpSource(XpSource source) {
        menu.xp = source;
    }

    public static boolean isShelf(class_1799 stack) {
        return stack.method_31574(class_1802.field_8536) || stack.method_31574(Content.compressedBookshelf.get().method_8389());
    }

    public class_1718 getMenu() {
        return menu;
    }

    public class_1735 getShelfSlot() {
        return shelves;
    }

    /**
     * Reads slot 0 of the shelf inventory: a stack of 40 shelves counts as 15, and a non-shelf
     * stack counts as 0.
     */
    public static int shelfCount(class_1263 shelfInv) {
        class_1799 st = shelfInv.method_5438(0);
        return isShelf(st) ? Math.min(MAX_SHELVES, st.method_7947()) : 0;
    }

    @Override
    public boolean returnsItems(class_1735 s) {
        // Shelves stay in their own inventory; both input slots are returned, as this area has no
        // result slot.
        return s != shelves && super.returnsItems(s);
    }

    @Override
    public void addDataSlots(Consumer<class_3915> add) {
        // Each offer index adds three values in turn, and the method_7606(3, ...) value follows,
        // giving ten; the add order fixes their positions.
        for (int i = 0; i < 3; i++) {
            int index = i;
            add.accept(DataSlots.create(value -> menu.field_7808[index] = value, () -> menu.field_7808[index]));
            add.accept(DataSlots.create(value -> menu.field_7812[index] = value, () -> menu.field_7812[index]));
            add.accept(DataSlots.create(value -> menu.field_7810[index] = value, () -> menu.field_7810[index]));
        }
        add.accept(DataSlots.create(value -> menu.method_7606(3, value), menu::method_17413));
    }

    @Override
    public void fill(class_1799 stack) {
        // Shelf stacks go to the shelf slot, field_8759 items to slot 1, and everything else to
        // slot 0; no other slot is tried.
        class_1735 s = isShelf(stack) ? shelves : stack.method_31574(class_1802.field_8759) ? slots.get(1) : slots.get(0);
        class_1799 in = s.method_7677();
        int max = s.method_7676(stack);
        if (in.method_7960()) {
            s.method_53512(stack.method_7971(Math.min(stack.method_7947(), max)));
        } else if (class_1799.method_31577(in, stack)) {
            // Tops up a matching stack: with max 64, 60 already in and 10 offered, n is 4 and 6
            // stay in the offered stack; a different item leaves both untouched.
            int n = Math.min(stack.method_7947(), max - in.method_7947());
            if (n > 0) {
                in.method_7933(n);
                stack.method_7934(n);
                s.method_7668();
            }
        }
    }

    /**
     * A store of XP points that enchanting can draw from besides the player.
     */
    public interface XpSource {
        long points();

        /**
         * method_7604 calls this with simulate true to size the source's share and with false to
         * charge it, using the return value as the amount taken.
         */
        long take(long amount, boolean simulate);
    }

    /**
     * Enchanting table that counts bookshelves from the shelf slot and can pay part of the cost
     * from an {@link XpSource}.
     */
    private static class Table extends class_1718 {
        private final class_3914 access;
        private final class_1263 shelfInv;
        private final class_5819 random = class_5819.method_43047();

        /**
         * Null until setXpSource is called; while null, clicks go straight to the vanilla menu.
         */
        XpSource xp;

        Table(class_1661 pinv, class_3914 access, class_1263 shelfInv) {
            super(0, pinv, access);
            this.access = access;
            this.shelfInv = shelfInv;
        }

        @Override
        public boolean method_7604(class_1657 player, int id) {
            // Falls back to vanilla with no source, an invalid or empty offer, a player whose
            // method_31549().field_7477 is set, or a non-server player.
            if (xp == null || id < 0 || id >= 3 || field_7808[id] <= 0
                    || player.method_31549().field_7477 || !(player instanceof class_3222 sp)) {
                return super.method_7604(player, id);
            }

            int cost = field_7808[id];
            long own = XpTransfer.playerPoints(sp);
            long net = xp.points();
            if (net <= 0) {
                return super.method_7604(player, id);
            }
            if (!XpMath.enchantUsable(sp.field_7520, own, net, cost, id)) {
                return false;
            }

            long pay = XpMath.enchantPoints(cost, id);
            long fromNet = xp.take(XpMath.networkShare(pay, net), true);
            // Example: pay 100 with a simulated network share of 70 leaves 30 for the player; with
            // own 20 the click is refused before anything changes.
            long fromPlayer = pay - fromNet;
            if (fromPlayer > own) {
                return false;
            }

            // Raise the player's points to the level cost so vanilla's check passes; restore them if
            // vanilla fails, otherwise charge the network and player shares.
            if (sp.field_7520 < cost) {
                XpTransfer.setPlayerPoints(sp, Math.max(own, XpMath.pointsForLevel(cost)));
            }
            if (!super.method_7604(player, id)) {
                XpTransfer.setPlayerPoints(sp, own);
                return false;
            }

            xp.take(fromNet, false);
            // Sets points absolutely from the saved value, replacing whatever vanilla deducted, so
            // the player ends at own minus fromPlayer, e.g. 50 - 30 = 20.
            XpTransfer.setPlayerPoints(sp, own - fromPlayer);
            return true;
        }

        public void method_7609(class_1263 container) {
            if (shelfInv == null || container != this.method_7611(0).field_7871) return;
            class_1799 st = container.method_5438(0);

            if (st.method_7960() || !st.method_7923()) {
                for (int i = 0; i < 3; i++) {
                    this.field_7808[i] = 0;
                    this.field_7812[i] = -1;
                    this.field_7810[i] = -1;
                }
                return;
            }

            this.access.method_17393((level, pos) -> {
                class_2359<class_6880<class_1887>> ids = level.method_30349().method_30530(class_7924.field_41265).method_40295();
                // Power comes from the shelf slot's count, at most MAX_SHELVES, not from blocks
                // around pos.
                int shelves = shelfCount(shelfInv);

                this.random.method_43052(this.method_17413());
                for (int j = 0; j < 3; ++j) {
                    this.field_7808[j] = class_1890.method_8227(this.random, j, shelves, st);
                    this.field_7812[j] = -1;
                    this.field_7810[j] = -1;
                    // A cost below j + 1 disables that offer, so offer 2 needs a cost of at least
                    // 3.
                    if (this.field_7808[j] < j + 1) {
                        this.field_7808[j] = 0;
                    }
                }

                for (int j = 0; j < 3; ++j) {
                    if (this.field_7808[j] <= 0) {
                        continue;
                    }
                    List<class_1889> list = this.enchantments(level.method_30349(), st, j, this.field_7808[j]);
                    if (!list.isEmpty()) {
                        class_1889 e = list.get(this.random.method_43048(list.size()));
                        // Stores the chosen entry's id from the registry's id map, and its level,
                        // in the offer arrays.
                        this.field_7812[j] = ids.method_10206(e.field_9093);
                        this.field_7810[j] = e.field_9094;
                    }
                }
            });
        }

        private List<class_1889> enchantments(class_5455 ra, class_1799 st, int i, int cost) {
            // Feeding method_17413() plus the offer index makes each offer's list repeatable for
            // the same value.
            this.random.method_43052(this.method_17413() + i);
            Optional<class_6885.class_6888<class_1887>> tag = ra.method_30530(class_7924.field_41265).method_40266(class_9636.field_51547);
            if (tag.isEmpty()) {
                return List.of();
            }
            List<class_1889> list = class_1890.method_8230(this.random, st, cost, tag.get().method_40239());
            // For field_8529 items with several results, one random entry is dropped.
            if (st.method_31574(class_1802.field_8529) && list.size() > 1) {
                list.remove(this.random.method_43048(list.size()));
            }
            return list;
        }
    }
}
