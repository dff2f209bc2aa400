// Stand-in for Minecraft's render types: a named way of drawing, built from state shards (the host
// draws nothing, it keeps the states).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

public abstract class RenderType extends RenderStateShard {
    private static final RenderType LINES = create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 1536, false, false,
            CompositeState.builder().setShaderState(RENDERTYPE_LINES_SHADER).setLineState(new LineStateShard(OptionalDouble.empty()))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setWriteMaskState(COLOR_DEPTH_WRITE).setCullState(NO_CULL)
                    .createCompositeState(false));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * bufferSize, affectsCrumbling and sortOnUpload are ignored and not stored, unlike Minecraft's
     * render type, which keeps them.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType lines() { return LINES; }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::setupRenderState), () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        /** Host: the shards this type is drawn with. */
        public List<RenderStateShard> states() { return state.states; }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;

        CompositeState(List<RenderStateShard> states) {
            this.states = List.copyOf(states);
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> states = new ArrayList<>();

            /**
             * Only the shards that were set are kept, in the order of the calls; Minecraft's
             * builder fills every unset shard with a default in a fixed order.
             */
            private CompositeStateBuilder add(RenderStateShard shard) {
                states.add(shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard s) { return add(s); }

            public CompositeStateBuilder setLineState(LineStateShard s) { return add(s); }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard s) { return add(s); }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard s) { return add(s); }

            public CompositeStateBuilder setCullState(CullStateShard s) { return add(s); }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard s) { return add(s); }

            /**
             * The outline flag is ignored in this stub; Minecraft keeps it on the composite state.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(states); }
        }
    }
}
