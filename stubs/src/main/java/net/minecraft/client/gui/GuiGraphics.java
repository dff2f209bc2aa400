// Stand-in for Minecraft's GUI drawing context: draws nothing, but keeps its pose stack.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    /**
     * Both arguments are ignored in this stub, while the game's context draws through the given
     * buffer source.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {}

    public PoseStack pose() { return pose; }

    /**
     * Both sizes are fixed constants in this stub, while the game's context gives the window's
     * current scaled GUI size.
     */
    public int guiWidth() { return Minecraft.GUI_WIDTH; }

    public int guiHeight() { return Minecraft.GUI_HEIGHT; }

    /**
     * Every colour, fill, outline, wrapped or centred text, blit, sprite, item and tooltip call in
     * this stub does nothing, while the game's context draws them.
     */
    public void setColor(float red, float green, float blue, float alpha) {}

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}

    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    /** The draw calls return the x where the text ends, as the game's do. */
    public int drawString(Font font, String text, int x, int y, int color) { return x + font.width(text); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return x + font.width(text); }

    public int drawString(Font font, Component text, int x, int y, int color) { return x + font.width(text); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return x + font.width(text); }

    public void drawWordWrap(Font font, net.minecraft.network.chat.FormattedText text, int x, int y, int lineWidth, int color) {}

    public void drawCenteredString(Font font, String text, int x, int y, int color) {}

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {}

    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite, float red, float green, float blue, float alpha) {}

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}

    public void blitSprite(ResourceLocation sprite, int x, int y, int z, int width, int height) {}

    public void renderItem(ItemStack stack, int x, int y) {}

    public void renderItem(ItemStack stack, int x, int y, int seed) {}

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {}

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {}

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {}

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {}
}
