/*
 * Drives a fresh host through creating a base at the origin, then checks what the client shows:
 * Xaero minimap and world-map highlighters and a waypoint, HUD texts on entering the base, and the
 * colour wheel texture on the settings screen. Each test starts from Mods.fresh(), runs chat-style
 * commands on the host, advances it with tick() and reads the single Minecraft client instance.
 * The two HUD checks rely on walk, which moves a player out of the base's chunk and back in so
 * that the HUD looks the territory up again.
 */
package com.dalrobex.fapindustry.beta.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.beta.BetaPayloads;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Host;
import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.common.minimap.write.MinimapWriter;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.map.WorldMapSession;

/** Xaero maps, HUD warnings, the territory chunk labels and the settings colour wheel. */
class BetaClientJobsTest {
    /**
     * Expected HUD lines, matched whole against mc.hudText(). The first must appear only once the
     * player is on the base's blacklist, and the second only once the world border has shrunk
     * close to the player.
     */
    private static final String BLACKLISTED = "\u0412\u042b \u041d\u0410\u0425\u041e\u0414\u0418\u0422\u0415\u0421\u042c \u0412 \u0427\u0415\u0420\u041d\u041e\u041c \u0421\u041f\u0418\u0421\u041a\u0415 \u042d\u0422\u041e\u0419 \u0411\u0410\u0417\u042b";
    private static final String FOG_NEAR = "\u0443\u0436\u0430\u0441\u043d\u044b\u0439 \u0437\u0430\u043f\u0430\u0445 \u043f\u0440\u043e\u0437\u043d\u0430\u0435\u0442 \u0432\u0430\u0441";

    @Test
    void xaeroMapsHighlightTheBaseAndGetItsWaypoint() {
        Host host = Mods.fresh();
        MinimapWriter writer = XaeroMinimapSession.getCurrentSession().getMinimapProcessor().getMinimapWriter();
        // Sampled before the base exists, so the later comparison proves that the sync caused at
        // least one more refresh.
        int refreshes = writer.getDimensionHighlightHandler().refreshRequests();
        host.run("/base create");
        host.run("use 0 64 0");
        // The tick carries the new base through to the client state that the assertions below
        // read.
        host.tick();
        Minecraft mc = Minecraft.getInstance();
        assertTrue(writer.getHighlighterRegistry().getHighlighters().contains(BetaXaeroMinimapHighlighter.INSTANCE));
        assertTrue(WorldMapSession.getCurrentSession().getMapProcessor().getHighlighterRegistry().getHighlighters()
                .contains(BetaXaeroWorldMapHighlighter.INSTANCE));
        assertTrue(writer.getDimensionHighlightHandler().refreshRequests() > refreshes); // redrawn on the sync

        // The base's four defensive chunks: highlit in the base colour (#E8A33D, BGRA) with the
        // denser fill, as Xaero's five colours (centre and edges) on both maps.
        assertTrue(BetaXaeroMinimapHighlighter.INSTANCE.chunkIsHighlit(Level.OVERWORLD, 0, 0));
        // Chunk (3, 3) lies outside the four defensive chunks, so it is not highlit and its colour
        // lookup returns null instead of an array.
        assertFalse(BetaXaeroWorldMapHighlighter.INSTANCE.chunkIsHighlit(Level.OVERWORLD, 3, 3));
        assertNull(BetaXaeroWorldMapHighlighter.INSTANCE.getChunkHighlitColor(Level.OVERWORLD, 3, 3));
        // Worked: #E8A33D splits into R=E8, G=A3 and B=3D, which in BGRA order give 3D A3 E8,
        // followed by alpha 0x60 for the fill. Index 0 is the first of the five colours, and both
        // maps must agree on it.
        assertEquals(0x3DA3E860, BetaXaeroMinimapHighlighter.INSTANCE.getChunkHighlitColor(Level.OVERWORLD, 0, 0)[0]);
        assertEquals(0x3DA3E860, BetaXaeroWorldMapHighlighter.INSTANCE.getChunkHighlitColor(Level.OVERWORLD, 0, 0)[0]);
        // The overlay labels them on the minimap, and the chunk labels stand over them in the world.
        assertEquals(4, Collections.frequency(mc.hudText(), "З"));
        List<String> labels = mc.renderBuffers().bufferSource().drawnText();
        assertEquals(4, Collections.frequency(labels, "Защита (З)"), labels.toString());
        assertTrue(labels.contains("база Op"), labels.toString());

        Map<String, Waypoint> waypoints = BuiltInHudModules.MINIMAP.getCurrentSession().getWorldManager().getCurrentWorld()
                .getContainer().getThirdPartyWaypointManager().get(ResourceLocation.fromNamespaceAndPath("fapindustry", "bases"))
                .getWaypoints();
        // Exactly one waypoint is registered for the single base, under the key shown here.
        assertEquals(List.of("база Op@0:0"), List.copyOf(waypoints.keySet()));
        Waypoint base = waypoints.get("база Op@0:0");
        // Name, initials, position and colour are joined into one string, so a mismatch shows
        // every field at once. The expected Y of 80 differs from the 64 used to place the base.
        assertEquals("база Op ба 0 80 0 GOLD", base.getName() + " " + base.getInitials() + " " + base.getX() + " "
                + base.getY() + " " + base.getZ() + " " + base.getWaypointColor());
    }

    @Test
    void hudWarnsOnEnteringAForeignBaseOnItsBlacklistAndNearTheBorder() {
        Host host = Mods.fresh();
        host.run("/base create");
        host.run("use 0 64 0");
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer bob = host.login("Bob", false);
        walk(host, bob);
        assertTrue(mc.hudText().contains("База Op"), mc.hudText().toString());
        // Before any blacklist entry exists and with the border untouched, neither warning may
        // show.
        assertFalse(mc.hudText().contains(BLACKLISTED) || mc.hudText().contains(FOG_NEAR));

        host.as("Op");
        // Op acts here and sends the same UiAction payload a client would send to blacklist Bob.
        PacketDistributor.sendToServer(new BetaPayloads.UiAction("bladd", "Bob"));
        host.logout("Bob");
        bob = host.login("Bob", false); // the territory sync of the login carries the blacklist
        walk(host, bob);
        assertTrue(mc.hudText().contains(BLACKLISTED), mc.hudText().toString());

        // A 30-block border around the default centre puts its edges 15 blocks from the origin.
        // After one tick, the player at x 0.5 stands about 14.5 blocks from an edge.
        host.server().overworld().getWorldBorder().setSize(30);
        host.tick();
        assertTrue(mc.hudText().contains(FOG_NEAR), mc.hudText().toString());
    }

    /** Out of the base and back into its chunk: the HUD looks the territory up on a chunk change. */
    private static void walk(Host host, ServerPlayer player) {
        // X 200.5 falls in chunk 12, outside the base. Stepping back to chunk 0 is a chunk change,
        // which is what makes the HUD recompute.
        player.setPos(200.5, 64, 200.5);
        host.tick();
        player.setPos(0.5, 64, 0.5);
        host.tick();
    }

    @Test
    void settingsColourWheelIsPaintedInNativeImageOrder() {
        Host host = Mods.fresh();
        host.run("/base create");
        host.run("use 0 64 0");
        host.run("/base settings");
        // The settings screen is rendered once before its texture is looked up below.
        host.screenText();
        Minecraft mc = Minecraft.getInstance();
        // The wheel texture is registered under the screen's identity hash, so it has to be
        // fetched for the instance now in mc.screen.
        DynamicTexture wheel = (DynamicTexture) mc.getTextureManager().getTexture(ResourceLocation.fromNamespaceAndPath(
                "fapindustry", "beta_wheel_" + System.identityHashCode(mc.screen)));
        // Right of the centre lies red (hue 0); NativeImage keeps red in the low byte.
        int abgr = wheel.getPixels().getPixelRGBA(125, 63);
        // Worked: in this ABGR int, the low byte is red and bits 16 to 23 are blue. A pixel right
        // of the centre must therefore read red above 200 and blue below 40. The hex string
        // reports the pixel on failure.
        assertTrue((abgr & 0xFF) > 200 && (abgr >> 16 & 0xFF) < 40, Integer.toHexString(abgr));
    }
}
