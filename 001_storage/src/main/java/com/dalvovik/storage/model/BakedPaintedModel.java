/*
 * Renders a block as the block state its model data carries under PaintedBlockEntity.FACADE_STATE,
 * and as the wrapped parent model when there is none. Every rendering query (quads, render types,
 * particle icon) first resolves the facade through painted(), then looks up that state's own baked
 * model through modelOf and queries it with empty model data. Ambient occlusion and custom
 * rendering flags are fixed here, while GUI, lighting, particle fallback, overrides and transforms
 * come from the parent.
 */
package com.dalvovik.storage.model;

import com.dalvovik.storage.tile.PaintedBlockEntity;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.IDynamicBakedModel;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Baked-model decorator for painted blocks: renders the painted facade
 * state's own model, or the wrapped model when the block is unpainted.
 */
public class BakedPaintedModel implements IDynamicBakedModel {

    /**
     * Wrapped model, used for unpainted blocks, as the particle-icon fallback and for all
     * item-side properties.
     */
    private final BakedModel parent;

    public BakedPaintedModel(BakedModel parent) {
        this.parent = parent;
    }

    // --- the painted facade state ----------------------------------------

    /** The painted state, or null when the block is unpainted. */
    private static BlockState painted(ModelData modelData) {
        BlockState facade = modelData.get(PaintedBlockEntity.FACADE_STATE);
        // A facade for which m_60795_ is true is treated exactly like a missing one, so the block
        // renders as the parent.
        return facade == null || facade.m_60795_() ? null : facade;
    }

    /**
     * Baked model for {@code facade}, or null when that model is itself a
     * {@link BakedPaintedModel}, which would otherwise render into itself.
     */
    private static @Nullable BakedModel modelOf(BlockState facade) {
        BakedModel model = Minecraft.m_91087_().m_91289_().m_110910_(facade);
        // Without this guard a facade whose own model is painted would forward getQuads to another
        // BakedPaintedModel, which could loop back here.
        return model instanceof BakedPaintedModel ? null : model;
    }

    // --- rendering --------------------------------------------------------

    @Override
    public @NotNull List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                             @NotNull RandomSource rand, @NotNull ModelData modelData,
                                             @Nullable RenderType renderType) {
        BlockState facade = painted(modelData);
        if (facade == null) {
            // Unpainted: the wrapped model, on a single layer only.
            return renderType == null || renderType == RenderType.m_110451_()
                    ? parent.getQuads(state, side, rand, ModelData.EMPTY, renderType)
                    : Collections.emptyList();
        }
        BakedModel model = modelOf(facade);
        // A rejected facade model renders nothing at all rather than falling back to the parent.
        if (model == null) {
            return Collections.emptyList();
        }
        // A null render type asks for all quads at once; otherwise the facade only emits on layers
        // its own model declares, so each quad is drawn in exactly one layer.
        if (renderType != null
                && !model.getRenderTypes(facade, rand, ModelData.EMPTY).contains(renderType)) {
            return Collections.emptyList();
        }
        // ModelData.EMPTY keeps FACADE_STATE away from the facade model, so it renders as a plain
        // block.
        return model.getQuads(facade, side, rand, ModelData.EMPTY, renderType);
    }

    @Override
    public @NotNull ChunkRenderTypeSet getRenderTypes(@NotNull BlockState state,
                                                      @NotNull RandomSource rand, @NotNull ModelData data) {
        BlockState facade = painted(data);
        if (facade == null) {
            // Matches getQuads, which only returns parent quads on the m_110451_ layer when
            // unpainted.
            return ChunkRenderTypeSet.of(RenderType.m_110451_());
        }
        BakedModel model = modelOf(facade);
        if (model == null) {
            // Declares the m_110451_ layer even though getQuads returns nothing for a rejected
            // facade model.
            return ChunkRenderTypeSet.of(RenderType.m_110451_());
        }
        return model.getRenderTypes(facade, rand, ModelData.EMPTY);
    }

    /**
     * Passes the given model data through unchanged.
     */
    @Override
    public @NotNull ModelData getModelData(@NotNull BlockAndTintGetter level, @NotNull BlockPos pos,
                                           @NotNull BlockState state, @NotNull ModelData modelData) {
        // Nothing is added here, so FACADE_STATE must already be in the incoming data for a facade
        // to render.
        return modelData;
    }

    @Override
    public TextureAtlasSprite getParticleIcon(@NotNull ModelData data) {
        BlockState facade = painted(data);
        if (facade != null) {
            BakedModel model = modelOf(facade);
            // A facade rejected by modelOf uses the parent's icon, unlike getQuads, which renders
            // nothing.
            return model != null
                    ? model.getParticleIcon(ModelData.EMPTY)
                    : parent.getParticleIcon(ModelData.EMPTY);
        }
        return parent.getParticleIcon(ModelData.EMPTY);
    }

    @Override
    public boolean m_7541_() { // useAmbientOcclusion
        // Fixed at true whatever the parent or facade model reports.
        return true;
    }

    @Override
    public boolean m_7539_() { // isGui3d
        return parent.m_7539_();
    }

    @Override
    public boolean m_7547_() { // usesBlockLight
        return parent.m_7547_();
    }

    @Override
    public boolean m_7521_() { // isCustomRenderer
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public TextureAtlasSprite m_6160_() { // getParticleIcon (no data)
        return parent.m_6160_();
    }

    @Override
    public ItemOverrides m_7343_() { // getOverrides
        return parent.m_7343_();
    }

    @Override
    public ItemTransforms m_7442_() { // getTransforms
        return parent.m_7442_();
    }
}
