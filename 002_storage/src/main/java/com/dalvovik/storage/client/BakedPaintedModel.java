package com.dalvovik.storage.client;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.PaintedBlockEntity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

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
 * Render-path model proxy for painted blocks.
 * Wraps an existing baked model and, at render time, emits the quads of the painted block's model.
 * All other model methods delegate to the parent model; only emitBlockQuads checks
 * for a PaintedBlockEntity and renders its painted block state if one is present.
 */
@SuppressWarnings("deprecation")
public class BakedPaintedModel implements class_1087 {

    /**
     * Every unpainted path and every delegated method reads from this model.
     */
    private class_1087 parent;

    /**
     * Cache of baked models keyed by painted BlockState, emptied by {@link #clearCache()}.
     * The baked model is cached (not the sprite directly) so model data/overrides
     * still apply.
     */
    private static final ConcurrentHashMap<class_2680, class_1087> MODEL_CACHE = new ConcurrentHashMap<>();

    /**
     * Entries are only ever removed here, so a model rebuild leaves stale entries in the cache
     * until this runs.
     */
    public static void clearCache() {
        MODEL_CACHE.clear();
    }

    public BakedPaintedModel(class_1087 parent) {
        this.parent = parent;
    }

    @Override
    public boolean isVanillaAdapter() {
        return false; // Use custom pipeline so emitBlockQuads is called
    }

    @Override
    public void emitBlockQuads(class_1920 blockView, class_2680 state, class_2338 pos,
                               Supplier<class_5819> randomSupplier, RenderContext context) {
        // Check if the block entity has a painted texture
        class_2586 tile = blockView.method_8321(pos);
        boolean emitted = false;
        // Any other block entity, or none at all, goes straight to the cube fallback below.
        if (tile instanceof PaintedBlockEntity) {
            class_1087 model = null;
            try {
                // Prefer full painted blockstate when available (e.g. wood logs rotate + correct textures).
                class_2680 blockstate = ((PaintedBlockEntity) tile).getPaintedBlockState();
                // Both null and the default state of class_2246.field_10124 mean nothing is
                // painted, and the cache is not used for them.
                if (blockstate == null || blockstate == class_2246.field_10124.method_9564()) {
                    blockstate = state;
                    model = parent; // Fallback: treat as unpainted and delegate to parent.
                }

                // Get the cached baked model for this BlockState and emit quads through
                // the model pipeline so overrides/model-data paths are honored.
                if (model == null) {
                    // Capture effectively-final local for lambda capture.
                    class_2680 lookupState = blockstate;
                    // The cache is shared by all instances and by both render paths.
                    // ConcurrentHashMap stores no entry when the lookup returns null, so a null
                    // model is looked up again on the next call.
                    model = MODEL_CACHE.computeIfAbsent(lookupState, s ->
                            class_310.method_1551().method_1541().method_3349(s));
                }
                // Skipping a painted model keeps a painted state that resolves back to this class
                // from recursing into this method. The painted state and the block's position are
                // passed on.
                if (!(model instanceof BakedPaintedModel)) {
                    model.emitBlockQuads(blockView, blockstate, pos, randomSupplier, context);
                    emitted = true;
                }
            } catch (Exception e) {
                // Any failure leaves emitted false and falls through to the plain cube.
                StorageMod.LOGGER.debug("Failed to get painted block model", e);
            }
        }

        if (emitted) return;

        // Fallback is a full cube: one unit square per face at depth 0, textured with the sprite
        // that method_4711 takes from the parent. A colour of -1 makes every vertex opaque white,
        // so the sprite gets no tint.
        QuadEmitter emitter = context.getEmitter();
        for (class_2350 direction : class_2350.values()) {
            emitter.square(direction, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f);
            emitter.spriteBake(method_4711(), 4); // MC_BAKE_LOCK_UV
            emitter.color(-1, -1, -1, -1);
            emitter.emit();
        }
    }

    /**
     * Returns the quads for one face of the painted state. Returns fallback when the block entity
     * is not painted, the painted state is empty, the model is missing or is itself painted, or
     * any step throws.
     */
    public static List<class_777> paintedQuads(class_1920 world, class_2338 pos, class_2350 face, class_5819 random, List<class_777> fallback) {
        try {
            class_2586 tile = world.method_8321(pos);
            if (!(tile instanceof PaintedBlockEntity painted)) return fallback;
            return paintedQuads(painted.getPaintedBlockState(), BakedPaintedModel::cachedModel, face, random, fallback);
        } catch (Exception e) {
            StorageMod.LOGGER.debug("Failed to get painted block quads", e);
            return fallback;
        }
    }

    /**
     * The model lookup is a parameter; the public overload passes cachedModel. Like
     * emitBlockQuads, this picks quads with the painted state itself.
     */
    static List<class_777> paintedQuads(class_2680 paintedState, Function<class_2680, class_1087> modelLookup,
                                       class_2350 face, class_5819 random, List<class_777> fallback) {
        if (paintedState == null || paintedState == class_2246.field_10124.method_9564()) return fallback;

        try {
            class_1087 model = modelLookup.apply(paintedState);
            if (model == null || model instanceof BakedPaintedModel) return fallback;
            return model.method_4707(paintedState, face, random);
        } catch (Exception e) {
            StorageMod.LOGGER.debug("Failed to get painted block quads", e);
            return fallback;
        }
    }

    private static class_1087 cachedModel(class_2680 state) {
        return MODEL_CACHE.computeIfAbsent(state, s -> class_310.method_1551().method_1541().method_3349(s));
    }

    @Override
    public void emitItemQuads(class_1799 stack, Supplier<class_5819> randomSupplier, RenderContext context) {
        // When rendering as an item, use the parent model normally (no painted texture for item form)
        parent.emitItemQuads(stack, randomSupplier, context);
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

    /**
     * Depth in the GUI and side lighting come from the parent; the other two flags are fixed here.
     */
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
