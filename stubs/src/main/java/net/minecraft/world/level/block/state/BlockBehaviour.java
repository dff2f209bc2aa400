// Stand-in for Minecraft's block behaviour: the hooks a block overrides, its properties, and the
// state base that the host calls them through.
package net.minecraft.world.level.block.state;

import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    /**
     * MapCodec.unit reads and writes no fields, so this codec encodes nothing and decodes to a new
     * block with default properties, while the game's simple codec carries the block's properties.
     */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {}

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !newState.is(state.getBlock())) level.removeBlockEntity(pos);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    /** The redstone power the block gives out toward the side ({@code side} points from the reader to it). */
    protected int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, net.minecraft.core.Direction side) { return 0; }

    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        float destroyTime;
        float explosionResistance;

        public static Properties of() { return new Properties(); }

        /** The same properties as the block's. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties();
            p.mapColor = block.properties.mapColor;
            p.soundType = block.properties.soundType;
            p.destroyTime = block.properties.destroyTime;
            p.explosionResistance = block.properties.explosionResistance;
            return p;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }
    }

    /** The calls the host makes on a placed block go through its state, as in the game. */
    public abstract static class BlockStateBase {
        private final Block block;

        protected BlockStateBase(Block block) {
            this.block = block;
        }

        public Block getBlock() { return block; }

        public boolean is(Block other) { return block == other; }

        public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isInTag(tag, block); }

        /**
         * Only Blocks.AIR counts as air here, while the game reads an air flag from the block's
         * properties, which is set for each of its air blocks.
         */
        public boolean isAir() { return block == net.minecraft.world.level.block.Blocks.AIR; }

        /** Whether redstone passes through the block: the host counts every solid block without a block entity. */
        public boolean isRedstoneConductor(net.minecraft.world.level.BlockGetter level, BlockPos pos) { return !isAir() && !hasBlockEntity(); }

        public boolean hasBlockEntity() { return block instanceof EntityBlock; }

        public RenderShape getRenderShape() { return block.getRenderShape(asState()); }

        public int getSignal(net.minecraft.world.level.BlockGetter level, BlockPos pos, net.minecraft.core.Direction side) { return block.getSignal(asState(), level, pos, side); }

        public boolean hasAnalogOutputSignal() { return block.hasAnalogOutputSignal(asState()); }

        public int getAnalogOutputSignal(Level level, BlockPos pos) { return block.getAnalogOutputSignal(asState(), level, pos); }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
            block.neighborChanged(asState(), level, pos, neighborBlock, neighborPos, movedByPiston);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            block.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
            block.onRemove(asState(), level, pos, newState, movedByPiston);
        }

        /** NeoForge: the item that pick-block gives for this state. */
        public net.minecraft.world.item.ItemStack getCloneItemStack(net.minecraft.world.phys.HitResult target, net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, Player player) {
            return getBlock().getCloneItemStack(level, pos, (BlockState) this);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
            return block.useWithoutItem(asState(), level, hitResult.getBlockPos(), player, hitResult);
        }

        public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
            return block.useItemOn(stack, asState(), level, hitResult.getBlockPos(), player, hand, hitResult);
        }

        protected abstract BlockState asState();
    }
}
