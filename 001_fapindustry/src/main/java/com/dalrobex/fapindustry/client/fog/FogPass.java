/*
 * Draws a fog overlay near the world border and the edge of the loaded chunk area on top of each
 * finished frame, using only static state shared for the whole client process. On the first
 * AFTER_LEVEL frame with a level, render() lazily compiles the program, then on every frame copies
 * scene depth, uploads uniforms built from the config or the server-synced height, and draws one
 * triangle. The server toggles the overlay with setSuppressed() and sets the height with
 * applyServerTuning(), and onLoggedOut() resets both. Any init or draw exception sets a flag that
 * stops all later GL work, and every GL state the pass touches is restored afterwards.
 */
package com.dalrobex.fapindustry.client.fog;

import com.dalrobex.fapindustry.FapDiag;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

import static org.lwjgl.opengl.GL33C.*;

/**
 * Screen-space border fog overlay.
 *
 * <p>At {@code AFTER_LEVEL} the main target's depth is copied into a private depth-only
 * framebuffer, then a fullscreen triangle is drawn with that depth bound. The fragment shader
 * reconstructs each pixel's camera-relative position from the inverse projection and view
 * matrices and composites fog toward the world border and the edge of the loaded area as a
 * straight-alpha overlay over the frame.
 */
public final class FogPass {
    /**
     * Counts completed draws; it is incremented only after glDrawArrays returns and is read by
     * stats().
     */
    private static final AtomicLong FRAMES = new AtomicLong();
    // Loaded radius (in chunks) used for the fog ring on the last frame; reported by stats().
    private static volatile int lastLoadedRadiusChunks = -1;
    // Set by the server for the current session; cleared on logout.
    private static volatile boolean suppressed;

    /**
     * Zero until init() links successfully, so render() uses it to trigger lazy initialisation.
     */
    private static int program;
    /**
     * An empty vertex array object; core-profile draws need one bound even when no attributes are
     * read.
     */
    private static int vao;
    /**
     * Private depth copy and its framebuffer; both are rebuilt when the main target's size differs
     * from depthWidth/depthHeight.
     */
    private static int depthTexture;
    private static int depthFramebuffer;
    private static int depthWidth;
    private static int depthHeight;
    /**
     * Once true, render() returns at once for the rest of the process; onLoggedOut() does not
     * clear it.
     */
    private static boolean failed;

    private FogPass() {
    }

    /**
     * True only after a successful link and before any failure, so a draw failure after init makes
     * it false again.
     */
    public static boolean isReady() {
        return program != 0 && !failed;
    }

    /** Whether the server has turned the fog overlay off for this session. */
    public static boolean isSuppressed() {
        return suppressed;
    }

    public static void setSuppressed(boolean off) {
        // The volatile write is seen by render() at the start of the next frame, which then skips
        // all GL work.
        suppressed = off;
        FapDiag.diag("fog-shader", "border fog visual " + (off
                ? "SUPPRESSED by server command" : "RESTORED by server command"));
    }

    // Fog height above the player sent by the server; -1 until synced, then the client config is used.
    private static volatile int serverHeightUp = -1;

    /** Applies the server's fog height (blocks above the player) for this session. */
    public static void applyServerTuning(int heightUp) {
        // Only values above zero take effect, so applyServerTuning(0) makes effectiveHeightUp()
        // fall back to the client config.
        serverHeightUp = heightUp;
        FapDiag.diag("fog-shader",
                "server tuning: border fog height = " + heightUp
                + " blocks above the player (overrides fapfog-client.toml for this session)");
    }

    /** Current roof height (blocks above the player): server value when synced, else the toml. */
    private static double effectiveHeightUp() {
        // Example: after a server value of 40 this returns 40; at -1 it returns HEIGHT_UP.
        // render() later raises anything below 16 to 16.
        return serverHeightUp > 0 ? serverHeightUp : BorderFogConfig.HEIGHT_UP.get();
    }

    /**
     * Clears the session-only state so the next server starts with the overlay on and the config
     * height.
     */
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // failed is left as it is; the server's fog height held only for that session.
        suppressed = false; // per-session toggle
        serverHeightUp = -1;
    }

    /** One-line status: ready/failed/frames + effective tuning knobs. */
    public static String stats() {
        // Uses the effective values, so the report matches what the shader gets; calling it can
        // log the one-time profile notice.
        double[] p = effectiveParams();
        // The array indices map as p[0] visibility, p[1] max opacity, p[2] inner, p[3] haze,
        // p[4]/p[5] noise, p[6] height fade, p[7]/p[8] core; loadedRd is -1 until a frame has been
        // drawn.
        return String.format(
                """
                                borderfog-shader: ready=%b failed=%b suppressed=%b frames=%d \
                                (INNER=%.1f HAZE=%.1f VIS=%.2f maxOp=%.3f core=%.1f*g%.1f smoke=(%.2f,%.2f,%.2f)%s \
                                minY=%.0f heightUp=%.0f%s yFade=%.0f near=%.1f+%.1f noise=%.2f/%.0f loadedRd=%d chunks)""",
                program != 0, failed, suppressed, FRAMES.get(),
                p[2], p[3], p[0], p[1], p[7], p[8],
                BorderFogConfig.SMOKE_R.get(), BorderFogConfig.SMOKE_G.get(),
                BorderFogConfig.SMOKE_B.get(), BorderFogConfig.ADAPTIVE_SKY.get() ? "+sky" : "",
                BorderFogConfig.MIN_Y.get(), effectiveHeightUp(), serverHeightUp > 0 ? " (server)" : "",
                p[6], BorderFogConfig.NEAR_CLEAR.get(), BorderFogConfig.NEAR_FADE.get(), p[4], p[5],
                lastLoadedRadiusChunks);
    }

    // Untouched old client-config profile (visibility + max opacity).
    private static final double LEGACY_VIS = 4.0;
    private static final double LEGACY_MAX_OP = 0.97;
    /**
     * Makes the substitution notice log once per process; it is not reset on logout.
     */
    private static boolean legacyMigrationAnnounced;

    // Untouched old wall profile (all four values must match).
    private static final double WALL_VIS = 2.0;
    private static final double WALL_MAX_OP = 0.995;
    private static final double WALL_INNER = 10.0;
    private static final double WALL_HAZE = 20.0;

    /**
     * Effective shader-fog mist tuning {visibility, maxOpacity, inner, haze, noiseAmount,
     * noiseScale, yFade, coreWidth, coreGain}. When either untouched old profile is detected,
     * the soft fog + dense core values are used for this session instead; the config file
     * itself is not changed.
     */
    private static double[] effectiveParams() {
        double visibility = BorderFogConfig.VISIBILITY.get();
        double maxOpacity = BorderFogConfig.MAX_OPACITY.get();
        double inner = BorderFogConfig.INNER.get();
        double haze = BorderFogConfig.HAZE.get();
        double noiseAmount = BorderFogConfig.NOISE_AMOUNT.get();
        double noiseScale = BorderFogConfig.NOISE_SCALE.get();
        double yFade = BorderFogConfig.HEIGHT_FADE.get();
        double coreWidth = BorderFogConfig.CORE_WIDTH.get();
        double coreGain = BorderFogConfig.CORE_GAIN.get();
        // The tolerance compares config doubles for an exact match. Example: visibility 4.0 and
        // max opacity 0.97 replace all nine values even when inner, haze or noise were edited.
        boolean legacyToml = Math.abs(visibility - LEGACY_VIS) < 1e-9
                && Math.abs(maxOpacity - LEGACY_MAX_OP) < 1e-9;
        // This profile needs all four values to match; changing any one of them keeps the user's
        // own settings.
        boolean legacyWall = Math.abs(visibility - WALL_VIS) < 1e-9
                && Math.abs(maxOpacity - WALL_MAX_OP) < 1e-9
                && Math.abs(inner - WALL_INNER) < 1e-9
                && Math.abs(haze - WALL_HAZE) < 1e-9;
        if (legacyToml || legacyWall) {
            visibility = 22.0;
            maxOpacity = 0.99;
            inner = 4.0;
            haze = 44.0;
            noiseAmount = 0.72;
            noiseScale = 14.0;
            yFade = 26.0;
            coreWidth = 10.0;
            coreGain = 2.2;
            if (!legacyMigrationAnnounced) {
                legacyMigrationAnnounced = true;
                FapDiag.diag("fog-shader", "v2.2.3 config migration: untouched 2.0.10-2.0.12 wall defaults"
                        + " -> SOFT FOG + DENSE CORE for THIS session: visibility=22 (light haze at 30 blocks instead of a wall), inner=4, haze=44,"
                        + " maxOpacity=0.99, core=10 blocks * gain 2.2 (dense wall band + solid deep zone behind the border: ~10 blocks visibility inside),"
                        + " noise=0.72/14, heightFade=26; set your own values in config/fapfog-client.toml to override (file untouched)");
            }
        }
        // The index order here is relied on by render() and stats().
        return new double[]{visibility, maxOpacity, inner, haze,
                noiseAmount, noiseScale, yFade, coreWidth, coreGain};
    }

    /**
     * Compiles one stage; on failure the shader object is deleted first and the info log becomes
     * the exception message, so callers never get a half-built id.
     */
    private static int shader(int type, String source) {
        int id = glCreateShader(type);
        glShaderSource(id, source);
        glCompileShader(id);
        if (glGetShaderi(id, GL_COMPILE_STATUS) == GL_FALSE) {
            String log = glGetShaderInfoLog(id);
            glDeleteShader(id);
            throw new IllegalStateException(log);
        }
        return id;
    }

    /**
     * Reads the fragment source from the resource manager; a missing resource or compile or link
     * error reaches render(), which sets failed.
     */
    private static void init(Minecraft mc) throws Exception {
        ResourceLocation frag = ResourceLocation.fromNamespaceAndPath("fapindustry", "shaders/border_fog.fsh");
        String fragSource;
        try (InputStream in = mc.getResourceManager().open(frag)) {
            fragSource = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fullscreen-triangle vertex stage (gl_VertexID driven: the empty VAO draws 3
        // vertices, no vertex buffer needed).
        int vertex = shader(GL_VERTEX_SHADER, """
                #version 150
                out vec2 uv;
                void main() {
                    vec2 p = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
                    uv = p;
                    gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);
                }
                """);
        // The vertex stage is compiled first, so a fragment failure must delete it.
        int fragment;
        try {
            fragment = shader(GL_FRAGMENT_SHADER, fragSource);
        } catch (IllegalStateException e) {
            // The vertex shader is already compiled; it is deleted before the failure goes on.
            glDeleteShader(vertex);
            throw e;
        }
        int prog = glCreateProgram();
        glAttachShader(prog, vertex);
        glAttachShader(prog, fragment);
        // Deleting the stages after the link is allowed; the program keeps the linked code.
        glLinkProgram(prog);
        glDeleteShader(vertex);
        glDeleteShader(fragment);
        // On link failure program stays zero, but render() sets failed, so no retry follows.
        if (glGetProgrami(prog, GL_LINK_STATUS) == GL_FALSE) {
            String log = glGetProgramInfoLog(prog);
            glDeleteProgram(prog);
            throw new IllegalStateException(log);
        }
        // The VAO stays empty: IDs 0, 1, 2 give p = (0,0), (2,0), (0,2) and clip positions
        // (-1,-1), (3,-1), (-1,3), one triangle that covers the whole viewport.
        vao = glGenVertexArrays();
        // Assigned last so isReady() becomes true only after every step has succeeded.
        program = prog;
        FapDiag.diag("fog-shader", "BorderFog v2.2.3 soft-fog+core shader compiled and linked OK (program=" + prog
                + "; v2.2.3: soft 44-block mist approach + DENSE CORE 10 blocks at the wall"
                + " + solid deep zone behind the border (inside the fog you see ~10 blocks); height follows the server command /fapindustry fog height N"
                + " (default 40, synced to every player); 2.2.2 look kept: vertical density gradient, wavy top, two-octave drifting wisps; 2.0.11-2.0.12"
                + " GLSL + corner + loaded-edge fixes kept; vanilla world border wall stays hidden by the mixin while this pass is ready)");
    }

    /**
     * Looked up on every call; an unknown name yields -1, which GL ignores in glUniform calls.
     */
    private static int u(String name) {
        return glGetUniformLocation(program, name);
    }

    /**
     * JOML writes column-major order, so no transpose is requested.
     */
    private static void matrix(String name, Matrix4f value) {
        glUniformMatrix4fv(u(name), false, value.get(new float[16]));
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || failed || suppressed) return;
        // Suppressed by the server or failed earlier: no GL work at all.
        RenderSystem.assertOnRenderThread();
        Minecraft mc = Minecraft.getInstance();
        // With no level there is no border to fog, and init is deferred too.
        if (mc.level == null) return;

        try {
            // Init runs here because the render thread has the GL context current.
            if (program == 0) init(mc);
        } catch (Exception initFailure) {
            failed = true;
            FapDiag.error("fog-shader", "BorderFog initialization failed; vanilla border retained"
                    + " (shader overlay disabled for this session)", initFailure);
            return;
        }
        RenderTarget main = mc.getMainRenderTarget();
        // Skips frames before the target has a size or a depth attachment.
        if (main.width < 1 || main.height < 1 || main.getDepthTextureId() < 0) return;

        // Saves every binding and state the pass changes; the finally block restores them in all
        // cases.
        int lastProgram = glGetInteger(GL_CURRENT_PROGRAM);
        int lastVertexArray = glGetInteger(GL_VERTEX_ARRAY_BINDING);
        int lastActiveTexture = glGetInteger(GL_ACTIVE_TEXTURE);
        int lastDrawFbo = glGetInteger(GL_DRAW_FRAMEBUFFER_BINDING);
        int lastReadFbo = glGetInteger(GL_READ_FRAMEBUFFER_BINDING);
        int[] lastViewport = new int[4];
        glGetIntegerv(GL_VIEWPORT, lastViewport);
        boolean depthTest = glIsEnabled(GL_DEPTH_TEST);
        boolean blend = glIsEnabled(GL_BLEND);
        boolean cull = glIsEnabled(GL_CULL_FACE);
        boolean scissor = glIsEnabled(GL_SCISSOR_TEST);
        boolean depthMask = glGetBoolean(GL_DEPTH_WRITEMASK);
        int lastBlendSrcRgb = glGetInteger(GL_BLEND_SRC_RGB);
        int lastBlendDstRgb = glGetInteger(GL_BLEND_DST_RGB);
        int lastBlendSrcAlpha = glGetInteger(GL_BLEND_SRC_ALPHA);
        int lastBlendDstAlpha = glGetInteger(GL_BLEND_DST_ALPHA);
        int lastBlendEquationRgb = glGetInteger(GL_BLEND_EQUATION_RGB);
        int lastBlendEquationAlpha = glGetInteger(GL_BLEND_EQUATION_ALPHA);
        // The shader samples the captured depth on texture unit 0; capture and restore that
        // binding with the rest of our temporary GL state.
        glActiveTexture(GL_TEXTURE0);
        int lastTexture0 = glGetInteger(GL_TEXTURE_BINDING_2D);
        try {
            // Binding the main depth lets its internal format be read, so the copy matches it, as
            // a depth blit requires.
            glBindTexture(GL_TEXTURE_2D, main.getDepthTextureId());
            int depthInternalFormat = glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_INTERNAL_FORMAT);
            // Only a size change triggers rebuilding; the first frame always builds because
            // depthTexture is zero.
            if (depthTexture == 0 || depthWidth != main.width || depthHeight != main.height) {
                if (depthTexture != 0) glDeleteTextures(depthTexture);
                if (depthFramebuffer != 0) glDeleteFramebuffers(depthFramebuffer);
                depthWidth = main.width;
                depthHeight = main.height;
                depthTexture = glGenTextures();
                glBindTexture(GL_TEXTURE_2D, depthTexture);
                // Null data allocates storage only; the blit fills it.
                glTexImage2D(GL_TEXTURE_2D, 0, depthInternalFormat, depthWidth, depthHeight,
                        0, GL_DEPTH_COMPONENT, GL_FLOAT, (ByteBuffer) null);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
                depthFramebuffer = glGenFramebuffers();
                glBindFramebuffer(GL_FRAMEBUFFER, depthFramebuffer);
                glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT,
                        GL_TEXTURE_2D, depthTexture, 0);
                // Depth-only: with no colour attachment the draw and read buffers must be NONE for
                // the framebuffer to be complete.
                glDrawBuffer(GL_NONE);
                glReadBuffer(GL_NONE);
                // Thrown inside the try, so it reaches the catch that sets failed.
                if (glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE) {
                    throw new IllegalStateException("Unsupported depth framebuffer format");
                }
            }

            // The scissor test also clips blits, so it is turned off to copy the whole depth.
            glDisable(GL_SCISSOR_TEST);
            // The depth is copied because the shader samples it while drawing into the main
            // framebuffer; sampling the attached texture itself would be a feedback loop.
            glBindFramebuffer(GL_READ_FRAMEBUFFER, main.frameBufferId);
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, depthFramebuffer);
            glBlitFramebuffer(0, 0, main.width, main.height,
                    0, 0, depthWidth, depthHeight,
                    GL_DEPTH_BUFFER_BIT, GL_NEAREST);
            // Draws go back to the main framebuffer; the read binding is restored in finally.
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, main.frameBufferId);
            glViewport(0, 0, main.width, main.height);

            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, depthTexture);

            glUseProgram(program);
            glBindVertexArray(vao);
            glUniform1i(u("Depth"), 0);
            // Copies are inverted so the event's own matrices are not changed.
            matrix("InvProjection", new Matrix4f(event.getProjectionMatrix()).invert());
            matrix("InvView", new Matrix4f(event.getModelViewMatrix()).invert());
            Vec3 cam = event.getCamera().getPosition();
            WorldBorder border = mc.level.getWorldBorder();
            // Camera-relative extents; e.g. a border min X of -100 with the camera at x = 20 gives
            // -120.
            glUniform4f(u("Bounds"),
                    (float) (border.getMinX() - cam.x), (float) (border.getMinZ() - cam.z),
                    (float) (border.getMaxX() - cam.x), (float) (border.getMaxZ() - cam.z));
            // Fog ring at the edge of the loaded chunk square centred on the player's chunk,
            // sized by the effective render distance.
            int loadedRadius = Math.max(1, mc.options.getEffectiveRenderDistance());
            lastLoadedRadiusChunks = loadedRadius;
            // Floor then an arithmetic shift gives the chunk; e.g. x = -0.5 floors to -1 and -1 >>
            // 4 = -1.
            int centerChunkX = (int) Math.floor(cam.x) >> 4;
            int centerChunkZ = (int) Math.floor(cam.z) >> 4;
            // Shift binds looser than +/-, so (center - radius) << 4 is meant; e.g. center 2,
            // radius 8 gives block 176 for the far edge, one past the last loaded chunk.
            glUniform4f(u("Loaded"),
                    (float) ((centerChunkX - loadedRadius << 4) - cam.x),
                    (float) ((centerChunkZ - loadedRadius << 4) - cam.z),
                    (float) ((centerChunkX + loadedRadius + 1 << 4) - cam.x),
                    (float) ((centerChunkZ + loadedRadius + 1 << 4) - cam.z));
            double minY = BorderFogConfig.MIN_Y.get();
            // The top is a height above the camera rather than a Y level, while the bottom is
            // converted to camera-relative.
            float yTop = Math.max(16.0f, (float) effectiveHeightUp());
            double[] p = effectiveParams();
            glUniform2f(u("YBounds"), (float) (minY - cam.y), yTop); // camera-relative, like Bounds
            glUniform1f(u("YFade"), (float) Math.max(4.0, p[6]));
            glUniform1f(u("NearClear"), (float) (double) BorderFogConfig.NEAR_CLEAR.get());
            glUniform1f(u("NearFade"), Math.max(0.5f, (float) (double) BorderFogConfig.NEAR_FADE.get()));
            // Border-fog tuning; some values are clamped to a minimum.
            glUniform1f(u("Inner"), (float) p[2]);
            glUniform1f(u("Haze"), Math.max(0.5f, (float) p[3]));
            glUniform1f(u("Visibility"), (float) p[0]);
            glUniform1f(u("CoreWidth"), (float) p[7]);
            glUniform1f(u("CoreGain"), (float) p[8]);
            glUniform3f(u("CamPos"), (float) cam.x, (float) cam.y, (float) cam.z);
            // Wrapping every hour keeps seconds below 3600, so the float keeps sub-second
            // precision for the animation.
            long timeCycle = System.currentTimeMillis() % 3_600_000L;
            glUniform1f(u("Time"), timeCycle / 1000.0f);
            glUniform1f(u("NoiseAmount"), (float) p[4]);
            glUniform1f(u("NoiseScale"), Math.max(2.0f, (float) p[5]));
            glUniform1f(u("LoadedFade"), Math.max(0.5f, (float) (double) BorderFogConfig.LOADED_FADE.get()));
            // Clamp the maximum opacity, then pass it to the shader as an optical-depth cap.
            double cap = Math.min(0.9999, Math.max(0.1,
                    p[1]));
            // Example: cap 0.99 gives -ln(0.01) ≈ 4.61; the ceiling 0.9999 gives ≈ 9.21.
            glUniform1f(u("TauCap"), (float) -Math.log(1.0 - cap));
            float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            float fogR, fogG, fogB;
            if (BorderFogConfig.ADAPTIVE_SKY.get()) {
                // Blend the sky colour 65/35 with a day-scaled grey-blue, pull it toward grey
                // in rain and darken it in thunder.
                Vec3 physicalSky = mc.level.getSkyColor(cam, partialTick);
                // cos(timeOfDay·2π) is 1 at time 0 and is clamped to 0 for half the cycle, so day
                // runs from 0.12 to 1.
                float dayPhase = Math.max(0f, (float) Math.cos(mc.level.getTimeOfDay(partialTick) * Math.PI * 2.0));
                float rain = mc.level.getRainLevel(partialTick);
                float thunder = mc.level.getThunderLevel(partialTick);
                float day = 0.12f + dayPhase * 0.88f;
                float nightSkyR = 0.75f * day;
                float nightSkyG = 0.81f * day;
                float nightSkyB = 0.80f * day;
                float sr = 0.65f * (float) physicalSky.x + 0.35f * nightSkyR;
                float sg = 0.65f * (float) physicalSky.y + 0.35f * nightSkyG;
                float sb = 0.65f * (float) physicalSky.z + 0.35f * nightSkyB;
                float gray = (sr + sg + sb) / 3f;
                float dim = 1f - 0.35f * thunder;
                // Full rain leaves 40% of the colour and adds 60% grey; full thunder scales the
                // result by 0.65.
                fogR = (sr * (1f - 0.60f * rain) + gray * rain * 0.60f) * dim;
                fogG = (sg * (1f - 0.60f * rain) + gray * rain * 0.60f) * dim;
                fogB = (sb * (1f - 0.60f * rain) + gray * rain * 0.60f) * dim;
            } else {
                // Scale runs from 0.18 to 1; e.g. time 0, clear sky gives the configured smoke
                // colour unchanged, full rain and thunder give 1 × 0.8 × 0.65 = 0.52 of it.
                float scale = 0.18f + 0.82f * Math.max(0f, (float) Math.cos(
                        mc.level.getTimeOfDay(partialTick) * Math.PI * 2.0));
                scale *= (1f - 0.2f * mc.level.getRainLevel(partialTick))
                        * (1f - 0.35f * mc.level.getThunderLevel(partialTick));
                fogR = BorderFogConfig.SMOKE_R.get().floatValue() * scale;
                fogG = BorderFogConfig.SMOKE_G.get().floatValue() * scale;
                fogB = BorderFogConfig.SMOKE_B.get().floatValue() * scale;
            }
            glUniform3f(u("FogColor"), fogR, fogG, fogB);

            // Leave the scene depth untouched.
            glDisable(GL_DEPTH_TEST);
            glDepthMask(false);
            glDisable(GL_CULL_FACE);
            glDisable(GL_SCISSOR_TEST);
            glEnable(GL_BLEND);
            glBlendEquationSeparate(GL_FUNC_ADD, GL_FUNC_ADD);
            // Straight-alpha overlay; destination alpha is kept.
            glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ZERO, GL_ONE);
            // Three vertices, no attributes, one fullscreen triangle.
            glDrawArrays(GL_TRIANGLES, 0, 3);
            FRAMES.incrementAndGet();
        } catch (Exception renderFailure) {
            // The draw may have changed GL state before failing; finally still restores it.
            failed = true;
            FapDiag.error("fog-shader", "BorderFog pass failed; vanilla border restored"
                    + " (shader overlay disabled for this session)", renderFailure);
        } finally {
            // Runs after success, failure or an early throw within the try.
            glUseProgram(lastProgram);
            glBindVertexArray(lastVertexArray);
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, lastDrawFbo);
            glBindFramebuffer(GL_READ_FRAMEBUFFER, lastReadFbo);
            glViewport(lastViewport[0], lastViewport[1], lastViewport[2], lastViewport[3]);
            // The saved texture was read on unit 0, so it is rebound there before the original
            // active unit returns.
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, lastTexture0);
            glActiveTexture(lastActiveTexture);
            glDepthMask(depthMask);
            set(GL_DEPTH_TEST, depthTest);
            set(GL_BLEND, blend);
            set(GL_CULL_FACE, cull);
            set(GL_SCISSOR_TEST, scissor);
            glBlendFuncSeparate(lastBlendSrcRgb, lastBlendDstRgb, lastBlendSrcAlpha, lastBlendDstAlpha);
            glBlendEquationSeparate(lastBlendEquationRgb, lastBlendEquationAlpha);
        }
    }

    /**
     * Enables or disables a capability to match a saved glIsEnabled result.
     */
    private static void set(int capability, boolean enabled) {
        if (enabled) glEnable(capability);
        else glDisable(capability);
    }
}
