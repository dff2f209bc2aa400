package com.dalvovik.storage.platform;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.BlockFilterAttachment;
import com.dalvovik.storage.migration.LegacyIds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The NeoForge side of what differs between loaders: the block filter as a data attachment, the
 * Fabric form of the same data in saved block entities, other mods' presence, block use events
 * and furnace fuels.
 */
public class Platform {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, StorageMod.MODID);

    /** Saved under the same id as the Fabric component (see {@link LegacyIds#blockFilterKey()}). */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<BlockFilterAttachment>> BLOCK_FILTER =
            ATTACHMENT_TYPES.register(LegacyIds.BLOCK_FILTER_PATH, () -> AttachmentType.serializable(BlockFilterAttachment::new).build());

    /** Whether Open Parties and Claims is present, so OpacCompat asks it about claims. */
    public static final boolean opac = ModList.get().isLoaded("openpartiesandclaims");

    /**
     * A use of the block as NeoForge's right-click event lets it happen: the result of a
     * cancelled event, or null when the block itself is to handle the use.
     */
    public static InteractionResult checkUse(Level level, BlockHitResult hit, Player player, InteractionHand hand) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        return event.isCanceled() ? event.getCancellationResult() : null;
    }

    /** The item pick-block gives for the block at pos, as NeoForge asks the block state for it. */
    public static ItemStack getCloneItemStack(Level level, BlockHitResult hit, BlockPos pos, Player player) {
        return level.getBlockState(pos).getCloneItemStack(hit, level, pos, player);
    }

    /** The furnace fuel table now in force; a new table object means the fuels were reloaded. */
    public static Object fuelSource() {
        return AbstractFurnaceBlockEntity.getFuel();
    }

    public static boolean isFuel(ItemStack stack) {
        return AbstractFurnaceBlockEntity.isFuel(stack);
    }

    public static void readCrossLoaderData(BlockEntity be, CompoundTag tag, HolderLookup.Provider provider) {
        FabricDataCompat.readFabricBlockFilter(be, tag, provider);
    }

    public static void writeCrossLoaderData(BlockEntity be, CompoundTag tag, HolderLookup.Provider provider) {
        FabricDataCompat.writeFabricBlockFilter(be, tag, provider);
    }
}
