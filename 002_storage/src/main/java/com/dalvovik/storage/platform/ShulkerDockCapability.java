/*
 * Attaches an item-handler capability to each shulker dock block entity when Forge fires the
 * attach event, and serves the dock's inventory through an InvWrapper. The handler is built lazily
 * on the first item-handler query and cached in one LazyOptional until the event's invalidation
 * listener clears it. After that, the next query builds a fresh one. Queries for other
 * capabilities, or made while the block entity's own check fails, get an empty optional.
 */
package com.dalvovik.storage.platform;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.tile.ShulkerDockBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Exposes dock contents as an {@link IItemHandler} on the Forge block entity. */
public final class ShulkerDockCapability implements ICapabilityProvider {

    private static final ResourceLocation ID = StorageMod.id("shulker_dock_items");

    private final ShulkerDockBlockEntity be;
    /**
     * Starts empty so the first query builds the wrapper; holders of an invalidated optional then
     * see it as absent.
     */
    private LazyOptional<IItemHandler> cap = LazyOptional.empty();

    private ShulkerDockCapability(ShulkerDockBlockEntity be) {
        this.be = be;
    }

    public static void attach(AttachCapabilitiesEvent<BlockEntity> event) {
        if (!(event.getObject() instanceof ShulkerDockBlockEntity be)) {
            return;
        }
        ShulkerDockCapability p = new ShulkerDockCapability(be);
        event.addCapability(ID, p);
        // Registered so Forge can invalidate the cached handler when the capability is dropped.
        event.addListener(p::invalidate);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> c, @Nullable Direction side) {
        if (c == ForgeCapabilities.ITEM_HANDLER && !be.m_58901_()) {
            if (!cap.isPresent()) {
                cap = LazyOptional.of(() -> new InvWrapper(be.getInv()));
            }
            return cap.cast();
        }
        return LazyOptional.empty();
    }

    private void invalidate() {
        cap.invalidate();
        cap = LazyOptional.empty();
    }
}
