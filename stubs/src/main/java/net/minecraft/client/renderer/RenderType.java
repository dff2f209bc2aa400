// Stand-in for Minecraft's render types: a named way of drawing (the host draws nothing).
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines");
    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType lines() { return LINES; }

    @Override
    public String toString() { return name; }
}
