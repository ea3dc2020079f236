package com.dalrobex.fapindustry.beta;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.burmalda.BurmaldaMenuConfig;
import com.dalrobex.fapindustry.burmalda.BurmaldaPayloads;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;

/** Players on a fresh server and what the beta jobs need from it in tests. */
final class BetaKit {
    static Host host;

    private BetaKit() {}

    /** A fresh server with these players logged in; the first one is the current player. */
    static Host start(String... names) {
        host = Mods.fresh();
        for (String name : names) host.login(name, false);
        host.as(names[0]);
        return host;
    }

    /** Runs a console line as this player and returns what came of it. */
    static String as(String name, String line) {
        host.as(name);
        return host.run(line);
    }

    /** The player places a base collector with its centre at (x, 63, z). */
    static String base(String name, int x, int z) {
        as(name, "give fapindustry:base_collector");
        return host.run("use " + x + " 63 " + z);
    }

    static ServerPlayer p(String name) {
        return host.player(name);
    }

    static BetaState state() {
        return BetaState.get(host.server());
    }

    static BetaState.Base baseOf(String name) {
        BetaState s = state();
        return s.baseOfGroup(s.groupOf(p(name).getUUID()).id);
    }

    static Block block(int x, int y, int z) {
        return host.server().overworld().getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    static int count(String name, Item item) {
        int n = 0;
        for (int i = 0; i < p(name).getInventory().getContainerSize(); i++) {
            if (p(name).getInventory().getItem(i).is(item)) n += p(name).getInventory().getItem(i).getCount();
        }
        return n;
    }

    /** The last payload of this type the player got, or null. */
    static <T extends CustomPacketPayload> T last(String name, Class<T> type) {
        List<CustomPacketPayload> sent = PacketDistributor.sentTo(p(name));
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        }
        return null;
    }

    /** The last menu (BurmaldaPayloads.Menu) the player got. */
    static BurmaldaMenuConfig menu(String name) {
        return BurmaldaMenuConfig.fromGzip(last(name, BurmaldaPayloads.Menu.class).data());
    }

    /** The page (action) of the menu's tile with this title. */
    static String tile(BurmaldaMenuConfig menu, String title) {
        return menu.buttons.stream().filter(b -> title.equals(b.title)).findFirst().orElseThrow().page;
    }

    /** Clicks the button of the open BetaSettingsScreen that carries this action id (as drawn last). */
    @SuppressWarnings("unchecked")
    static String click(String id) throws ReflectiveOperationException {
        host.screenText();
        Object screen = Minecraft.getInstance().screen;
        List<int[]> rects = (List<int[]>) field(screen, "btnRects");
        int i = ((List<String>) field(screen, "btnIds")).indexOf(id);
        if (i < 0) throw new IllegalStateException("No button " + id);
        int[] r = rects.get(i);
        return host.run("mouse " + (r[0] + r[2] / 2) + " " + (r[1] + r[3] / 2));
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
