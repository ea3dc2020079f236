// Stand-in for Minecraft's client: one client whose player and level mirror the current server player and level.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.joml.Matrix4f;
import org.slf4j.Logger;

public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    // 960x540 pixels at GUI scale 2: screens are 480x270.
    private final Window window = new Window(960, 540, 2);
    private final RenderTarget mainRenderTarget = new RenderTarget(960, 540);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager() { };
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    private ServerLevel mirroredLevel;
    private List<String> hudText = List.of();
    private boolean noGlLogged;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    // Stand-in: the client now plays as this server player (login / switching player); any screen closes.
    public void attach(ServerPlayer serverPlayer) {
        if (mirrors(serverPlayer)) return;
        setScreen(null);
        mirror(serverPlayer);
    }

    // Stand-in: the client leaves the world (logout).
    public void detach() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        player = null;
        level = null;
        mirroredLevel = null;
    }

    // Stand-in: whether the client plays as this server player.
    public boolean mirrors(ServerPlayer serverPlayer) {
        return player != null && player.serverPlayer() == serverPlayer;
    }

    private void mirror(ServerPlayer serverPlayer) {
        mirroredLevel = (ServerLevel) serverPlayer.level();
        level = new ClientLevel(mirroredLevel);
        player = new LocalPlayer(level, serverPlayer);
    }

    // Follows the server player: a new client level (and player) after a dimension change, else the position.
    private void syncPlayer() {
        if (player == null) return;
        ServerPlayer serverPlayer = player.serverPlayer();
        if (serverPlayer.level() != mirroredLevel) {
            mirror(serverPlayer);
        } else {
            player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        }
    }

    public void setScreen(@Nullable Screen guiScreen) {
        if (screen != null) screen.removed();
        // A null screen stays null here, where the real client opens the title screen when no
        // level is loaded, or the death screen for a dead player.
        screen = guiScreen;
        if (guiScreen != null) {
            syncPlayer();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // Stand-in for one client tick and one frame: tick events, screen tick, player tick events,
    // then the level stages, the HUD and the open screen.
    public void runTick() {
        syncPlayer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (player != null && !isPaused()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (level != null && player != null) renderLevel();
        GuiGraphics guiGraphics = new GuiGraphics(this);
        if (level != null && player != null) {
            // Nothing is drawn between Pre and Post, where the real client renders the vanilla
            // HUD.
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics, DeltaTracker.ONE));
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, DeltaTracker.ONE));
        }
        hudText = List.copyOf(guiGraphics.drawnStrings());
        // The cursor is fixed at -1, -1 and the partial tick at 1, where the real client passes
        // the mouse position and the frame's partial tick.
        if (screen != null) screen.render(guiGraphics, -1, -1, 1.0F);
    }

    private void renderLevel() {
        // A new frame: what the level drew last frame is gone.
        renderBuffers.bufferSource().drawnText().clear();
        itemRenderer.rendered().clear();
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(player);
        PoseStack poseStack = new PoseStack();
        // A new JOML Matrix4f is the identity, so stage listeners get identity model-view and
        // projection matrices, not the camera's real transforms.
        Matrix4f modelView = new Matrix4f();
        Matrix4f projection = new Matrix4f();
        // NeoForge also posts other stages, such as after entities and after block entities, which
        // this stub never posts; only these four and the two below reach listeners.
        RenderLevelStageEvent.Stage[] before = {RenderLevelStageEvent.Stage.AFTER_SKY,
                RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_PARTICLES};
        for (RenderLevelStageEvent.Stage stage : before) {
            postStage(new RenderLevelStageEvent(stage, poseStack, modelView, projection, DeltaTracker.ONE, camera));
        }
        levelRenderer.renderWorldBorder(camera);
        postStage(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, modelView, projection,
                DeltaTracker.ONE, camera));
        postStage(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, modelView, projection,
                DeltaTracker.ONE, camera));
    }

    // There is no OpenGL library here: a listener that calls into GL fails with a LinkageError; the frame goes on.
    private void postStage(RenderLevelStageEvent event) {
        try {
            NeoForge.EVENT_BUS.post(event);
        } catch (LinkageError noGl) {
            if (!noGlLogged) {
                noGlLogged = true;
                LOGGER.warn("No OpenGL here: a level render listener failed at {} ({})", event.getStage(), noGl.toString());
            }
        }
    }

    // Stand-in: the strings the HUD drew in the last frame.
    public List<String> hudText() {
        return hudText;
    }

    // Single player: a pause screen pauses the game.
    public boolean isPaused() {
        // The real client reads a pause flag that is set once per tick and also needs a
        // singleplayer server that is not opened to LAN.
        return screen != null && screen.isPauseScreen();
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    // Frames are drawn once per tick here.
    public int getFps() {
        // The real client returns the number of frames counted over the last second.
        return 20;
    }
}
