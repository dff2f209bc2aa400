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
 * Holds at most one storage box, docked whole inside the dock. The box item is kept with nothing
 * inside it; its contents live in a 27-slot container of the dock's own block entity.
 */
public class ShulkerDockBlockEntity extends class_2586 implements ComparatorOutput.Source, ITidyExempt {
    public static final class_6862<class_1792> DOCKABLE =
            class_6862.method_40092(class_7924.field_41197, class_2960.method_43902("simple_storage_remastered", "dockable"));

    private static final String BOX_TAG = "Box";

    private final ShulkerDockContainer inv = new ShulkerDockContainer(this);

    /** The docked box. Kept empty — its contents are held in {@link #inv}, not in this stack. */
    private class_1799 box = class_1799.field_8037;

    /** Cached comparator signal; {@code -1} when not yet computed. */
    private int comparator = -1;

    public ShulkerDockBlockEntity(class_2338 pos, class_2680 state) {
        super(Content.shulkerDockBE.get(), pos, state);
    }

    /**
     * Whether {@code stack} may be docked.
     */
    public static boolean isDockable(class_1799 stack) {
        // Stacks carrying that component are refused even when tagged dockable.
        if (stack.method_7960() || !stack.method_31573(DOCKABLE)) return false;
        if (stack.method_57826(class_9334.field_49626)) return false;
        // Only boxes holding at most 27 stacks fit the dock's slots.
        class_9288 c = stack.method_57824(class_9334.field_49622);
        // No contents record at all counts as an empty box and is dockable.
        return c == null || c.method_57489().count() <= ShulkerDockContainer.SLOTS;
    }

    public boolean hasBox() {
        return !box.method_7960();
    }

    public class_1263 getInv() {
        return inv;
    }

    /** The docked box as one would take it out — its contents written back into its component. */
    public class_1799 peekBox() {
        return hasBox() ? withContents() : class_1799.field_8037;
    }

    /**
     * Docks {@code stack}, unless a box is already docked or it is not a single dockable box.
     */
    public boolean dock(class_1799 stack) {
        // Only a single box is taken: a stack of several would need splitting, which is left to
        // the caller.
        if (hasBox() || !isDockable(stack) || stack.method_7947() != 1) return false;
        // A fresh 27-slot list, so slots the contents record doesn't list stay empty.
        class_2371<class_1799> items = class_2371.method_10213(ShulkerDockContainer.SLOTS, class_1799.field_8037);
        class_9288 c = stack.method_57824(class_9334.field_49622);
        if (c != null) c.method_57492(items);
        // Copy first, so the caller's stack keeps its contents; the stored box is stripped so
        // nothing is held both in the box and in inv.
        class_1799 b = stack.method_7972();
        stripContents(b);
        inv.load(items);
        box = b;
        changed();
        return true;
    }

    /** Takes the box out of the dock, contents and all. */
    public class_1799 undock() {
        if (!hasBox()) return class_1799.field_8037;
        class_1799 out = withContents();
        box = class_1799.field_8037;
        inv.clearDock();
        changed();
        return out;
    }

    /** Docks one box taken from the player's hand, returning a box that was already docked. */
    public void insertFromHand(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!isDockable(stack)) return;
        // A one-item copy is docked, so the hand stack shrinks only once docking has succeeded.
        class_1799 one = stack.method_46651(1);
        // The old box must come out first, or dock() would refuse because a box is already
        // present.
        class_1799 old = undock();
        // The old box goes to the player only after the new one is in. If docking fails, the old
        // box is put back so it is never lost.
        if (dock(one)) {
            stack.method_7934(1);
            if (!old.method_7960()) give(player, hand, old);
            playSound(true);
        } else if (!old.method_7960()) {
            dock(old);
        }
    }

    /** Takes the docked box out to the player's hand (or inventory / the ground). */
    public void takeOutToHand(class_1657 player) {
        class_1799 out = undock();
        if (out.method_7960()) return;
        give(player, class_1268.field_5808, out);
        playSound(false);
    }

    /** Drops the docked box on the block, for breaking it. */
    public void dropBox() {
        class_1799 out = undock();
        if (!out.method_7960() && field_11863 != null) {
            class_1264.method_5449(field_11863, field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5,
                    field_11867.method_10260() + 0.5, out);
        }
    }

    /**
     * Salvages an insert that landed while no box was docked, rather than letting it be discarded.
     */
    public void rescue(class_1799 stack) {
        StorageMod.LOGGER.warn("Shulker Dock at {}: an item was written while no box is docked, dropping {}",
                field_11867, stack);
        // Always logged, but dropped only on the server side. It drops one block up, not mid-block
        // like dropBox. The stack is copied so the caller's reference can't alter the drop.
        if (field_11863 == null || field_11863.field_9236) return;
        class_1264.method_5449(field_11863, field_11867.method_10263() + 0.5, field_11867.method_10264() + 1,
                field_11867.method_10260() + 0.5, stack.method_7972());
    }

    private static void give(class_1657 player, class_1268 hand, class_1799 stack) {
        // An empty hand takes the box directly. Otherwise it goes to the inventory, and what
        // doesn't fit is dropped by the player.
        if (player.method_5998(hand).method_7960()) {
            player.method_6122(hand, stack);
        } else if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    private void playSound(boolean docking) {
        if (field_11863 == null) return;
        field_11863.method_8396(null, field_11867, docking ? class_3417.field_14751 : class_3417.field_14825,
                class_3419.field_15245, 0.5F, 1.1F);
    }

    /** The docked box with the dock's contents written into it — what goes to the world or menu. */
    private class_1799 withContents() {
        // Works on a copy, so the stored box stays empty while the returned stack carries the
        // contents.
        class_1799 out = box.method_7972();
        writeContents(out, inv.items());
        return out;
    }

    private static void writeContents(class_1799 stack, List<class_1799> items) {
        class_9288 c = class_9288.method_57493(items);
        // An empty record is removed only when the item's defaults carry none. Where the defaults
        // do carry one, the empty record is set explicitly so the defaults can't reappear.
        if (c.equals(class_9288.field_49334) && !stack.method_58658().method_57832(class_9334.field_49622)) {
            // Leave no empty contents record on a stack whose components don't carry one.
            stack.method_57381(class_9334.field_49622);
        } else {
            stack.method_57379(class_9334.field_49622, c);
        }
    }

    /** Leaves the box with nothing recorded in it. */
    private static void stripContents(class_1799 stack) {
        writeContents(stack, List.of());
    }

    /**
     * Takes a box's old block entity data, reading each slot by the index it was stored under, or
     * into the first free slot if that one is taken. Items that don't fit stay in the data.
     */
    private static void takeLegacyBlockEntityItems(class_1799 box, class_2371<class_1799> into,
                                                   class_7225.class_7874 registries) {
        class_9279 data = box.method_57824(class_9334.field_49611);
        if (data == null || !data.method_57450("Items")) return;
        class_2487 tag = data.method_57461();
        class_2499 list = tag.method_10554("Items", 10);
        class_2499 leftover = new class_2499();
        for (int i = 0; i < list.size(); i++) {
            class_2487 t = list.method_10602(i);
            class_1799 s = LegacyData.parseItemStack(registries, t);
            if (s.method_7960()) continue;
            // The slot byte is read unsigned, so 0–255. A stored -1 becomes 255, falls outside the
            // 27 slots and goes to the first free slot instead.
            int slot = t.method_10571("Slot") & 255;
            if (slot >= into.size() || !into.get(slot).method_7960()) {
                slot = into.indexOf(class_1799.field_8037);
                // With no free slot left, the entry is kept in the old data rather than discarded.
                if (slot < 0) {
                    leftover.add(t);
                    continue;
                }
            }
            into.set(slot, s);
        }
        // The old list is dropped once fully taken, so a later load can't take the same items
        // twice.
        if (leftover.isEmpty()) {
            tag.method_10551("Items");
        } else {
            tag.method_10566("Items", leftover);
        }
        box.method_57379(class_9334.field_49611, class_9279.method_57456(tag));
    }

    /**
     * The cache is cleared and the entity marked dirty even on the client. World and block-state
     * changes happen on the server only, and never for a removed entity.
     */
    private void changed() {
        comparator = -1;
        method_5431();
        if (field_11863 == null || field_11863.field_9236 || method_11015()) return;
        class_2680 st = field_11863.method_8320(field_11867);
        // Only touch the block state while this is still the dock's block entity.
        if (!(st.method_26204() instanceof ShulkerDockBlock)
                || field_11863.method_8321(field_11867) != this) {
            return;
        }
        ShulkerDockBlock.Box b = ShulkerDockBlock.Box.of(box);
        // The block state is rewritten only when the shown box kind actually differs, avoiding
        // needless block updates.
        if (st.method_11654(ShulkerDockBlock.BOX) != b) {
            field_11863.method_8652(field_11867, st.method_11657(ShulkerDockBlock.BOX, b), 3);
        }
        field_11863.method_33596(null, class_5712.field_28733, field_11867);
    }

    /** Clears the cached comparator signal; for changes that don't mark the block entity dirty. */
    public void invalidateComparator() {
        comparator = -1;
    }

    @Override
    public void method_5431() {
        // Any inventory change has to drop the cached comparator signal.
        comparator = -1;
        super.method_5431();
    }

    @Override
    public int getComparatorSignal() {
        // -1 marks a stale cache. Every change that resets it leads here to a full recount over
        // the 27 slots.
        if (comparator < 0) {
            if (!hasBox()) {
                comparator = 0;
            } else {
                float sum = 0;
                boolean any = false;
                for (class_1799 s : inv.items()) {
                    if (s.method_7960()) continue;
                    any = true;
                    sum += RedstoneSignals.slotFill(s.method_7947(), inv.method_58350(s));
                }
                comparator = RedstoneSignals.fill(sum, any, ShulkerDockContainer.SLOTS);
            }
        }
        return comparator;
    }

    /** The vanilla comparator signal for the dock's contents; 0 without a box. */
    public int vanillaComparatorSignal() {
        return hasBox() ? class_1703.method_7618(inv) : 0;
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // The box is saved with its contents written back, so the saved tag is a complete item.
        if (hasBox()) tag.method_10566(BOX_TAG, withContents().method_57358(registries));
        Platform.writeCrossLoaderData(this, tag, registries);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        class_2520 boxTag = tag.method_10580(BOX_TAG);
        // Checked on the raw tag before parsing, since parsing would lose whether the old format
        // was used.
        boolean legacy = boxTag instanceof class_2487 ct && LegacyData.isLegacyItemStack(ct);
        class_1799 loaded = boxTag != null
                ? LegacyData.parseItemStack(registries, boxTag).orElse(class_1799.field_8037)
                : class_1799.field_8037;
        // Reset before loading, so a tag with no box leaves the dock empty rather than keeping
        // earlier contents.
        box = class_1799.field_8037;
        inv.clearDock();
        if (!loaded.method_7960()) {
            class_2371<class_1799> items = class_2371.method_10213(ShulkerDockContainer.SLOTS, class_1799.field_8037);
            class_9288 c = loaded.method_57824(class_9334.field_49622);
            if (c != null) {
                c.method_57492(items);
            } else if (legacy) {
                takeLegacyBlockEntityItems(loaded, items, registries);
            }
            // Forced to one, matching dock()'s single-box rule.
            loaded.method_7939(1);
            stripContents(loaded);
            inv.load(items);
            box = loaded;
        }
        comparator = -1;
        Platform.readCrossLoaderData(this, tag, registries);
        // Only on the server, and after the platform data is read, so the block state follows the
        // loaded box.
        if (field_11863 != null && !field_11863.field_9236) changed();
    }
}
