package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.ShulkerDockBlock;
import com.dalvovik.storage.inventory.ITidyExempt;
import com.dalvovik.storage.migration.LegacyData;
import com.dalvovik.storage.platform.Platform;
import com.dalvovik.storage.util.ComparatorOutput;
import com.dalvovik.storage.util.RedstoneSignals;
import com.dalvovik.storage.util.ShulkerDockContainer;

import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5712;
import net.minecraft.class_6862;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Holds one docked shulker box. While docked, the box's items live in {@link #inv}; when the
 * box is taken out or dropped, the items are written back onto the stack.
 */
public class ShulkerDockBlockEntity extends class_2586 implements ComparatorOutput.Source, ITidyExempt {
    public static final class_6862<class_1792> DOCKABLE =
            class_6862.method_40092(class_7924.field_41197, class_2960.method_43902("obscuras_storage", "dockable"));

    private static final String BOX_TAG = "Box";

    private final ShulkerDockContainer inv = new ShulkerDockContainer(this);
    /** The docked box without its contents; its items live in {@link #inv}. */
    private class_1799 box = class_1799.field_8037;
    /**
     * -1 marks the cached signal as stale. 0 is a valid cached value.
     */
    private int comparator = -1;

    public ShulkerDockBlockEntity(class_2338 pos, class_2680 state) {
        super(Content.shulkerDockBE.get(), pos, state);
    }

    /** Whether {@code stack} can be docked: a {@link #DOCKABLE} item whose contents fit the dock. */
    public static boolean isDockable(class_1799 stack) {
        if (stack.method_7960() || !stack.method_31573(DOCKABLE)) return false;
        if (stack.method_57826(class_9334.field_49626)) return false;
        class_9288 contents = stack.method_57824(class_9334.field_49622);
        // 27 matches the dock's slot count, so longer contents would not fit.
        return contents == null || contents.method_57489().count() <= 27L;
    }

    public boolean hasBox() {
        return !box.method_7960();
    }

    public class_1263 getInv() {
        return inv;
    }

    /** A copy of the docked box with its live contents, or an empty stack if none. */
    public class_1799 peekBox() {
        return hasBox() ? withContents() : class_1799.field_8037;
    }

    /** Dock {@code stack} if nothing is docked and it is a single {@link #isDockable} item. */
    public boolean dock(class_1799 stack) {
        if (hasBox() || stack.method_7947() != 1 || !isDockable(stack)) return false;

        class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);
        class_9288 contents = stack.method_57824(class_9334.field_49622);
        if (contents != null) contents.method_57492(items);

        // The caller's stack is left untouched. Only the copy is stripped and kept.
        class_1799 holder = stack.method_7972();
        stripContents(holder); // the bare holder, other components kept

        inv.load(items);
        this.box = holder;
        changed();
        return true;
    }

    /** Take the box back out with its contents, leaving the dock empty. */
    public class_1799 undock() {
        if (!hasBox()) return class_1799.field_8037;
        // The output is built before the box and slots are cleared, so the contents go with it.
        class_1799 out = withContents();
        this.box = class_1799.field_8037;
        inv.clear();
        changed();
        return out;
    }

    /** Dock a box from {@code player}'s {@code hand}, handing any previously docked box to the player. */
    public void insertFromHand(class_1657 player, class_1268 hand) {
        class_1799 held = player.method_5998(hand);
        if (!isDockable(held)) return;

        // A one-item copy, since dock takes only stacks of exactly one. The held stack shrinks
        // only after the dock succeeds.
        class_1799 one = held.method_46651(1);
        class_1799 old = undock();
        // The old box is taken out first because dock refuses while a box is held. If the new one
        // is still refused, the old box goes back, so a failed swap changes nothing.
        if (!dock(one)) {
            if (!old.method_7960()) dock(old);
            return;
        }
        held.method_7934(1);
        if (!old.method_7960()) give(player, hand, old);
        playSound(true);
    }

    /** Take the docked box out into {@code player}'s main hand, else the inventory, else drop it. */
    public void takeOutToHand(class_1657 player) {
        class_1799 out = undock();
        if (out.method_7960()) return;
        give(player, class_1268.field_5808, out);
        playSound(false);
    }

    public void dropBox() {
        class_1799 out = undock();
        if (out.method_7960() || field_11863 == null) return;
        // Dropped at the block centre. Nothing is dropped without a level, and the box is still
        // cleared.
        class_1264.method_5449(field_11863, field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5, field_11867.method_10260() + 0.5, out);
    }

    /**
     * An item write arrived while no box is docked, so drop the stack above the block
     * rather than destroying it.
     */
    public void rescue(class_1799 stack) {
        StorageMod.LOGGER.warn("Shulker Dock at {}: an item was written while no box is docked, dropping {}", field_11867, stack);
        if (field_11863 != null && !field_11863.field_9236) {
            // Dropped one block up, above the dock, and only on the server. The copy keeps the
            // caller's stack separate from the dropped entity.
            class_1264.method_5449(field_11863, field_11867.method_10263() + 0.5, field_11867.method_10264() + 1, field_11867.method_10260() + 0.5, stack.method_7972());
        }
    }

    private static void give(class_1657 player, class_1268 hand, class_1799 stack) {
        // An empty hand takes the box directly. Otherwise it goes into the inventory, and if that
        // fails it is dropped at the player.
        if (player.method_5998(hand).method_7960()) {
            player.method_6122(hand, stack);
        } else if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    private void playSound(boolean insert) {
        if (field_11863 == null) return;
        field_11863.method_8396(null, field_11867,
                insert ? class_3417.field_14751 : class_3417.field_14825,
                class_3419.field_15245, 0.5F, 1.1F);
    }

    private class_1799 withContents() {
        class_1799 out = box.method_7972();
        writeContents(out, inv.items());
        return out;
    }

    private static void writeContents(class_1799 stack, List<class_1799> items) {
        class_9288 contents = class_9288.method_57493(items);
        // An empty list with no default container component removes the component, so no explicit
        // empty entry is left. If the item's defaults do carry one, an explicit empty value is set
        // so those defaults do not come back.
        if (contents.equals(class_9288.field_49334) && !stack.method_58658().method_57832(class_9334.field_49622)) {
            stack.method_57381(class_9334.field_49622);
        } else {
            stack.method_57379(class_9334.field_49622, contents);
        }
    }

    private static void stripContents(class_1799 stack) {
        writeContents(stack, java.util.List.of());
    }

    /**
     * Moves the items of a legacy block entity data {@code "Items"} list into {@code items}.
     * Entries that find no free slot stay in the list; the key is removed once it is empty.
     */
    private static void takeLegacyBlockEntityItems(class_1799 box, class_2371<class_1799> items, class_7225.class_7874 registries) {
        class_9279 data = box.method_57824(class_9334.field_49611);
        if (data == null || !data.method_57450("Items")) return;
        class_2487 tag = data.method_57461();
        class_2499 list = tag.method_10554("Items", 10);
        class_2499 left = new class_2499();
        for (int i = 0; i < list.size(); i++) {
            class_2487 slot = list.method_10602(i);
            class_1799 stack = LegacyData.parseItemStack(registries, slot);
            if (stack.method_7960()) continue;
            // The saved slot byte is signed, so masking maps it to 0..255. A saved -1 becomes 255,
            // which is past the 27 slots and falls through to the first free slot.
            int index = slot.method_10571("Slot") & 0xFF;
            // Keep the saved slot if it is free, otherwise take the first free one.
            if (index >= items.size() || !items.get(index).method_7960()) {
                // Looks for a slot that still holds the shared empty stack the list was filled
                // with. Entries that find none are kept for the rewritten data.
                index = items.indexOf(class_1799.field_8037);
                if (index < 0) {
                    left.add(slot);
                    continue;
                }
            }
            items.set(index, stack);
        }
        if (left.isEmpty()) tag.method_10551("Items"); else tag.method_10566("Items", left);
        box.method_57379(class_9334.field_49611, class_9279.method_57456(tag));
    }

    private void changed() {
        comparator = -1;
        method_5431();
        if (field_11863 != null && !field_11863.field_9236 && !method_11015()) {
            class_2680 state = field_11863.method_8320(field_11867);
            // Stops if the block has been replaced or another block entity now sits here, so a
            // foreign state is never rewritten.
            if (!(state.method_26204() instanceof ShulkerDockBlock) || field_11863.method_8321(field_11867) != this) return;
            ShulkerDockBlock.Box type = ShulkerDockBlock.Box.of(box);
            if (state.method_11654(ShulkerDockBlock.BOX) != type) {
                // Flag 3 notifies neighbours and sends the change to clients. Sets only when the
                // shown box type actually differs.
                field_11863.method_8652(field_11867, state.method_11657(ShulkerDockBlock.BOX, type), 3);
            }
            field_11863.method_33596(null, class_5712.field_28733, field_11867);
        }
    }

    /** Drop the cached comparator read. */
    public void invalidateComparator() {
        comparator = -1;
    }

    @Override
    public void method_5431() {
        comparator = -1;
        super.method_5431();
    }

    // Cached fill-based signal over the docked box's slots; 0 when no box is docked.
    @Override
    public int getComparatorSignal() {
        // Recomputed only after an invalidation. Every change path resets the cache to -1.
        if (comparator < 0) {
            if (!hasBox()) {
                comparator = 0;
            } else {
                float sum = 0f;
                boolean any = false;
                for (class_1799 stack : inv.items()) {
                    if (stack.method_7960()) continue;
                    any = true;
                    sum += RedstoneSignals.slotFill(stack.method_7947(), inv.method_58350(stack));
                }
                // The fill is measured against all 27 slots, empty ones included.
                comparator = RedstoneSignals.fill(sum, any, 27);
            }
        }
        return comparator;
    }

    /** The vanilla container comparator signal for the docked contents, or 0 without a box. */
    public int vanillaComparatorSignal() {
        return hasBox() ? class_1703.method_7618(inv) : 0;
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // Saved as one stack with its contents embedded, so the box and its items load back
        // together.
        if (hasBox()) tag.method_10566(BOX_TAG, withContents().method_57358(registries));
        Platform.writeCrossLoaderData(this, tag, registries);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        class_2520 raw = tag.method_10580(BOX_TAG);
        // Decided before parsing, because the parsed stack no longer shows which format it came
        // from.
        boolean legacy = raw instanceof class_2487 slot && LegacyData.isLegacyItemStack(slot);
        class_1799 loaded = raw != null
                ? LegacyData.parseItemStack(registries, raw).orElse(class_1799.field_8037)
                : class_1799.field_8037;

        // Reset first, so a tag without a box clears a box that was docked before.
        this.box = class_1799.field_8037;
        inv.clear();
        if (!loaded.method_7960()) {
            class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);
            class_9288 contents = loaded.method_57824(class_9334.field_49622);
            if (contents != null) {
                contents.method_57492(items);
            } else if (legacy) {
                // Legacy stacks keep their items in the block entity data instead.
                takeLegacyBlockEntityItems(loaded, items, registries);
            }
            // The dock holds exactly one box, whatever count was saved.
            loaded.method_7939(1);
            stripContents(loaded);
            inv.load(items);
            this.box = loaded;
        }
        comparator = -1;
        Platform.readCrossLoaderData(this, tag, registries);
        // Runs only on the server with a level attached. A load without a level skips the block
        // state sync.
        if (field_11863 != null && !field_11863.field_9236) {
            changed();
        }
    }
}
