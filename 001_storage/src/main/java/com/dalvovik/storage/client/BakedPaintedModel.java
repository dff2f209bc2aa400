package com.dalvovik.storage.client;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.PaintedBlockEntity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1920;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_806;
import net.minecraft.class_809;

/**
 * Wraps a parent model. When the block entity at the position is painted, it renders the painted
 * state's model instead, and falls back to the parent (or a plain cube) otherwise. Everything that
 * doesn't depend on the position delegates to the parent.
 */
@SuppressWarnings("UnstableApiUsage")
public class BakedPaintedModel implements class_1087 {

    /**
     * Stable cache of painted blockstate -> baked model, so the same model instance is returned
     * for a given block state across calls.
     */
    private static final ConcurrentHashMap<class_2680, class_1087> MODEL_CACHE = new ConcurrentHashMap<>();

    private class_1087 parent;
    public BakedPaintedModel(class_1087 parent) {
        this.parent = parent;
    }

    /** Clears the cached painted models. */
    public static void clearCache() {
        // Entries are never removed anywhere else, so a cached model stays in use until this runs.
        MODEL_CACHE.clear();
    }

    @Override
    public boolean isVanillaAdapter() {
        // Returning false makes the Fabric renderer call emitBlockQuads, so the painted lookup
        // runs for every block rendered with this model.
        return false;
    }

    @Override
    public void emitBlockQuads(class_1920 blockAndTintGetter, class_2680 blockState, class_2338 blockPos, Supplier<class_5819> supplier, RenderContext renderContext) {
        class_2586 blockEntity = blockAndTintGetter.method_8321(blockPos);
        if (blockEntity instanceof PaintedBlockEntity) {
            class_1087 model = null;
            try {
                class_2680 paintedState = ((PaintedBlockEntity)blockEntity).getPaintedBlockState();
                // This is an identity check, so only that exact state instance counts as
                // unpainted. An unpainted block renders with the parent model and its own state.
                if (paintedState == null || paintedState == class_2246.field_10124.method_9564()) {
                    paintedState = blockState;
                    model = parent;
                }
                if (model == null) {
                    final class_2680 lookupState = paintedState;
                    // Keyed by the painted state, so every painted block of the same state shares
                    // one model instance.
                    model = MODEL_CACHE.computeIfAbsent(lookupState,
                            s -> class_310.method_1551().method_1541().method_3349(s));
                }
                // A model that is itself a BakedPaintedModel is never delegated to, which stops
                // painted lookups from recursing. Such a case falls through to the cube below, as
                // do exceptions and non-painted block entities.
                if (!(model instanceof BakedPaintedModel)) {
                    model.emitBlockQuads(blockAndTintGetter, paintedState, blockPos, supplier, renderContext);
                    return;
                }
            } catch (Exception e) {
                // Logged at debug level only; rendering continues with the fallback cube.
                StorageMod.LOGGER.debug("Failed to get painted block model", e);
            }
        }
        // Fallback to a simple cube
        QuadEmitter emitter = renderContext.getEmitter();

        for (class_2350 direction : class_2350.values()) {
            // A full unit square on each of the six block faces at depth 0.
            emitter.square(direction, 0, 0, 1, 1, 0); // Define face geometry
            // Locking UVs derives the texture coordinates from the quad's position, so the whole
            // sprite covers each face.
            emitter.spriteBake(method_4711(), MutableQuadView.BAKE_LOCK_UV); // Set sprite and lock UVs
            emitter.color(-1, -1, -1, -1); // Fully opaque white color
            emitter.emit(); // Emit the face to the mesh
        }
    }

    /**
     * Returns the painted block's quads for the given face and random context, falling back to the
     * supplied quads when the block is left unpainted (or its model can't be resolved).
     */
    public static List<class_777> paintedQuads(class_1920 level, class_2338 pos, class_2350 face,
                                               class_5819 random, List<class_777> fallback) {
        try {
            class_2586 blockEntity = level.method_8321(pos);
            if (!(blockEntity instanceof PaintedBlockEntity painted)) return fallback;
            // Goes through the same cache as emitBlockQuads, so both paths return the same model
            // instance for a state.
            return paintedQuads(painted.getPaintedBlockState(), BakedPaintedModel::cachedModel, face, random, fallback);
        } catch (Exception e) {
            StorageMod.LOGGER.debug("Failed to get painted block quads", e);
            return fallback;
        }
    }

    /**
     * Core of {@link #paintedQuads}, with the model lookup passed in.
     *
     * <p>{@code paintedState == null} (or air) means unpainted, and the fallback quads are returned
     * unchanged. A lookup that yields no model or another painted model also falls back.
     */
    static List<class_777> paintedQuads(class_2680 paintedState, Function<class_2680, class_1087> model,
                                        class_2350 face, class_5819 random, List<class_777> fallback) {
        if (paintedState == null || paintedState == class_2246.field_10124.method_9564()) return fallback;
        try {
            class_1087 paintedModel = model.apply(paintedState);
            // Another painted model would only lead back here, so it falls back instead.
            if (paintedModel == null || paintedModel instanceof BakedPaintedModel) return fallback;
            return paintedModel.method_4707(paintedState, face, random);
        } catch (Exception e) {
            StorageMod.LOGGER.debug("Failed to get painted block quads", e);
            return fallback;
        }
    }

    /**
     * Shared cache lookup; a state is only built once until clearCache empties it.
     */
    private static class_1087 cachedModel(class_2680 state) {
        return MODEL_CACHE.computeIfAbsent(state,
                s -> class_310.method_1551().method_1541().method_3349(s));
    }

    @Override
    public void emitItemQuads(class_1799 itemStack, Supplier<class_5819> supplier, RenderContext renderContext) {
        // Item stacks have no block entity to read a paint from, so items always render as the
        // parent.
        parent.emitItemQuads(itemStack, supplier, renderContext);
    }

    @Override
    public class_806 method_4710() {
        return parent.method_4710();
    }

    @Override
    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        return parent.method_4707(state, face, random);
    }

    @Override
    public class_1058 method_4711() {
        return parent.method_4711();
    }

    @Override
    public class_809 method_4709() {
        return parent.method_4709();
    }

    @Override
    public boolean method_4712() {
        return parent.method_4712();
    }

    @Override
    public boolean method_4713() {
        return false;
    }

    @Override
    public boolean method_24304() {
        return parent.method_24304();
    }

    @Override
    public boolean method_4708() {
        return true;
    }
}
