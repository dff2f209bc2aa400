// Stand-in for Minecraft's client: the host's one client (player, open screen, game mode), ticked by the server.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** The window's size in GUI pixels. */
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;

    private static Minecraft instance;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    private final net.minecraft.server.MinecraftServer server;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Options options = new Options();
    /** What the crosshair points at; the host sets it (null: nothing). */
    public HitResult hitResult;
    /** Where the mouse is in the window (outside it at first). */
    private double mouseX = -1, mouseY = -1;
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    private Minecraft(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    public static Minecraft getInstance() { return instance; }

    /** The host makes its client when the server starts. */
    public static Minecraft start(net.minecraft.server.MinecraftServer server) {
        instance = new Minecraft(server);
        return instance;
    }

    /** The server in this process, which the client talks to. */
    public net.minecraft.server.MinecraftServer getSingleplayerServer() { return server; }

    public SoundManager getSoundManager() { return soundManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /** Closes the open screen (removed) and opens the new one at the window's size; null closes. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = null;
        if (old != null) old.removed();
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Runs the task on the client's next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** A tick, then one frame: the level's render stages, the buffers drawn at its end, the HUD, the open screen. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (level == null) return;
        PoseStack poseStack = new PoseStack();
        for (RenderLevelStageEvent.Stage stage : new RenderLevelStageEvent.Stage[] {RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_LEVEL}) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack));
        }
        renderBuffers.bufferSource().endBatch();
        GuiGraphics gui = new GuiGraphics(this, renderBuffers.bufferSource());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        // The open screen draws over the HUD, with the mouse where it last was.
        if (screen != null) screen.render(gui, (int) mouseX, (int) mouseY, 0F);
    }

    /**
     * Host: the mouse moves to (x, y) in the window and clicks; as in the game, a frame is drawn
     * with the mouse there before the open screen gets the click.
     */
    public boolean clickScreen(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        if (screen == null) return false;
        screen.render(new GuiGraphics(this, renderBuffers.bufferSource()), (int) x, (int) y, 0F);
        return screen.mouseClicked(x, y, button);
    }

    /** The client leaves the world (when the host's server stops): NeoForge's logging-out event, then no level or player. */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        level = null;
        player = null;
    }

    /**
     * Host: the player presses the pick-block key. The client's level holds no blocks here, so
     * the game's own pick (selecting a hotbar slot that holds the block) finds nothing to do.
     */
    public void pickBlock() {
        NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(InputConstants.MOUSE_BUTTON_MIDDLE, options.keyPickItem, InteractionHand.MAIN_HAND));
    }
}
