/*
 * Defines a framed inventory cable that joins cable networks as an IInventoryCable, can be painted
 * as an IPaintable and shows an outline as an IConfiguratorHighlight. next offers all six
 * neighbouring positions whatever the state. paint replaces the block with the default state of
 * StorageMod.invCablePainted and then passes the target appearance to the PaintedBlockEntity at
 * that position. The highlight shape is taken from a plain Content.invCable state whose
 * connections are set from the real neighbours, so the outline follows an unframed cable rather
 * than this block's own shape.
 */
package com.dalvovik.storage.block;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.StorageModClient;
import com.dalvovik.storage.tile.PaintedBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PaintedFramedInventoryCableBlock extends BaseEntityBlock implements IInventoryCable, IPaintable, IConfiguratorHighlight {

    public PaintedFramedInventoryCableBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60918_(SoundType.f_56736_)
                .m_60978_(2.0F).m_60955_());
    }

    @Override
    public void m_5871_(ItemStack stack, BlockGetter worldIn, List<Component> tooltip,
                        TooltipFlag flagIn) {
        tooltip.add(Component.m_237115_("tooltip.simple_storage_remastered.paintable"));
        StorageModClient.tooltip("inventory_cable", tooltip);
    }

    @Override
    public List<BlockPos> next(Level world, BlockState state, BlockPos pos) {
        // Returns the six adjacent positions in Direction order, without checking what is at them.
        List<BlockPos> next = new ArrayList<>();
        for (Direction d : Direction.values()) next.add(pos.m_121945_(d));
        return next;
    }

    @Override
    public boolean paint(Level world, BlockPos pos, BlockState to) {
        // The block is replaced before the lookup, so the block entity read next is the one
        // belonging to the new painted block.
        world.m_7731_(pos, StorageMod.invCablePainted.get().m_49966_(), 2);
        BlockEntity te = world.m_7702_(pos);
        // If no PaintedBlockEntity is found, the block stays replaced but false is returned.
        if (te != null && te instanceof PaintedBlockEntity)
            return ((PaintedBlockEntity) te).setPaintedBlockState(to);
        return false;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PaintedBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public boolean m_7420_(BlockState state, BlockGetter world, BlockPos pos) {
        return false;
    }

    @Override
    public ItemStack m_7397_(BlockGetter world, BlockPos pos, BlockState state) {
        // The picked item is Content.invCableFramed, not the painted block registered in
        // StorageMod.
        return new ItemStack(Content.invCableFramed.get());
    }

    @Override
    public int getHighlightColor() {
        // Pure red as an RGB value with no alpha byte.
        return 0xff0000;
    }

    /**
     * Shape of a plain inventory cable connected to the same neighbours as this block.
     */
    @Override
    public VoxelShape getHighlightShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Each direction's connection property is set from IInventoryCable.canConnect on that
        // neighbour's state. For example, if canConnect accepts only the north and south
        // neighbours, those two properties are true and the other four false, and the shape of
        // that state is returned.
        BlockState cable = Content.invCable.get().m_49966_();
        for (Direction d : Direction.values()) {
            BooleanProperty p = PipeBlock.f_55154_.get(d);
            cable = cable.m_61124_(p, IInventoryCable.canConnect(level.m_8055_(pos.m_121945_(d)), d));
        }
        return cable.m_60808_(level, pos);
    }


}
