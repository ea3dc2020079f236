// The host's part: what NeoForge's loader and Minecraft do to run the mods (buses, mod construction, registration events, server, players, ticks, console).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    static {
        // The event bus logs through log4j-api; without log4j-core it would complain on every start.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private static final RecipeType<PlainRecipe> CRAFTING = RecipeType.register("crafting");

    private static Host current;

    private final List<Class<?>> mods;
    private final List<Class<?>> subscribers;
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private MinecraftServer server;
    private ServerPlayer player;
    private int mouseX;
    private int mouseY;

    private Host(List<Class<?>> mods, List<Class<?>> subscribers) {
        this.mods = mods;
        this.subscribers = subscribers;
    }

    /**
     * Loads the mods, once per JVM as the game does: constructs the @Mod classes (those of this dist),
     * registers the subscriber classes and posts the registration events. Later calls with the same
     * classes return the same host.
     */
    public static synchronized Host load(List<Class<?>> mods, List<Class<?>> subscribers) {
        if (current != null) {
            if (current.mods.equals(mods) && current.subscribers.equals(subscribers)) {
                return current;
            }
            throw new IllegalStateException("Other mods are already loaded in this JVM");
        }
        Host host = new Host(List.copyOf(mods), List.copyOf(subscribers));
        for (Class<?> cls : host.mods) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (Arrays.asList(mod.dist()).contains(FMLEnvironment.dist)) {
                host.construct(cls, host.containers.computeIfAbsent(mod.value(), ModContainer::new));
            }
        }
        host.subscribers.forEach(host::subscribe);
        List<ResourceKey<? extends Registry<?>>> keys =
                List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU);
        for (ResourceKey<? extends Registry<?>> key : keys) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            host.modBus.post(new RegisterEvent(registry.key(), registry));
        }
        host.modBus.post(new RegisterPayloadHandlersEvent());
        host.modBus.post(new RegisterMenuScreensEvent());
        current = host;
        return host;
    }

    public ModContainer container(String modId) {
        return containers.get(modId);
    }

    public MinecraftServer server() {
        return server;
    }

    /** The current player: the one the client mirrors and console actions act as (null if none). */
    public ServerPlayer player() {
        return player;
    }

    /** An online player by name, or null. */
    public ServerPlayer player(String name) {
        return server == null ? null : server.getPlayerList().getPlayers().stream()
                .filter(p -> p.getGameProfile().getName().equals(name)).findFirst().orElse(null);
    }

    /** Starts a new server with an overworld (stopping the running one first). */
    public MinecraftServer startServer() {
        stopServer();
        PacketDistributor.clearSent();
        server = new MinecraftServer();
        // As the game loads its data: one plain crafting recipe for each vanilla item, with that item as its result.
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (item != Items.AIR && id.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE)) {
                server.getRecipeManager().addRecipe(new RecipeHolder<>(id, new PlainRecipe(item)));
            }
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public void stopServer() {
        if (server == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        attach(null);
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            server.getPlayerList().remove(p);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        players.clear();
        server = null;
    }

    /** Logs a player in (its UUID derived from the name) and makes it the current player. */
    public ServerPlayer login(String name, boolean op) {
        if (player(name) != null) {
            throw new IllegalStateException(name + " is already online");
        }
        running();
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (op) {
            server.getPlayerList().op(profile);
        }
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile);
        players.add(p);
        ServerPlayer previous = player;
        attach(p); // the client is connected before the login events, as in the game
        server.getPlayerList().placeNewPlayer(p);
        if (!online(p)) {
            attach(previous != null && online(previous) ? previous : null);
        }
        return p;
    }

    /** Makes an online player the current one (the client mirrors it). */
    public void as(String name) {
        attach(required(name));
    }

    /** Logs a player out; if it was the current player, the first one still online becomes current. */
    public void logout(String name) {
        ServerPlayer p = required(name);
        if (p == player) {
            attach(null);
        }
        server.getPlayerList().remove(p);
        if (player == null && !server.getPlayerList().getPlayers().isEmpty()) {
            attach(server.getPlayerList().getPlayers().get(0));
        }
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** One server tick (tick events around the levels' tick, player ticks), then one client tick. */
    public void tick() {
        running();
        BooleanSupplier haveTime = () -> true;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, server));
        server.tickServer(haveTime);
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
            // As the game's player tick does: the open menu's changes reach the client.
            p.containerMenu.broadcastChanges();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, server));
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().runTick();
        }
    }

    /** The strings the open screen draws (empty if none is open). */
    public List<String> screenText() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            return List.of();
        }
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        screen.render(graphics, mouseX, mouseY, 0f);
        return List.copyOf(graphics.drawnStrings());
    }

    /** Reads lines until `quit` or the end of input, printing what each line gave. */
    public void console(BufferedReader in, PrintStream out) throws IOException {
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            out.println("> " + line);
            out.print(run(line));
            out.flush();
        }
    }

    /**
     * Runs one console line and returns what came of it: the chat and action-bar lines players
     * received (the current player's plain, others' after their name), effects they gained, sounds
     * played in the current player's level, players who left, and the screen opened or changed, with its text.
     */
    public String run(String line) {
        Minecraft mc = Minecraft.getInstance();
        Screen screenBefore = mc.screen;
        String shownBefore = shown();
        List<String> hudBefore = mc.hudText();
        ServerPlayer playerBefore = player;
        Map<ServerPlayer, int[]> seen = new HashMap<>();
        Map<ServerPlayer, List<String>> effects = new HashMap<>();
        for (ServerPlayer p : players) {
            seen.put(p, new int[] {p.receivedChat().size(), p.receivedActionBar().size(), online(p) ? 1 : 0});
            effects.put(p, effects(p));
        }
        List<SoundEvent> sounds = player == null ? null : player.level().playedSounds();
        int soundsBefore = sounds == null ? 0 : sounds.size();
        StringBuilder out = new StringBuilder();
        try {
            action(line.strip(), out);
        } catch (RuntimeException e) {
            out.append("error: ").append(e).append('\n');
        }
        if (player != null && !online(player)) {
            List<ServerPlayer> left = server == null ? List.of() : server.getPlayerList().getPlayers();
            attach(left.isEmpty() ? null : left.get(0));
        }
        for (ServerPlayer p : List.copyOf(players)) {
            int[] before = seen.getOrDefault(p, new int[] {0, 0, 1});
            String who = p == player ? "" : "[" + p.getGameProfile().getName() + "] ";
            for (Component c : p.receivedChat().subList(before[0], p.receivedChat().size())) {
                out.append(who).append(c.getString()).append('\n');
            }
            for (Component c : p.receivedActionBar().subList(before[1], p.receivedActionBar().size())) {
                out.append(who).append("[action bar] ").append(c.getString()).append('\n');
            }
            for (String effect : effects(p)) {
                if (!effects.getOrDefault(p, List.of()).contains(effect)) {
                    out.append(who).append("[effect] ").append(effect).append('\n');
                }
            }
            if (before[2] == 1 && !online(p)) {
                Component reason = p.connection == null ? null : p.connection.disconnectReason();
                out.append("[").append(p.getGameProfile().getName()).append(" left")
                        .append(reason == null ? "" : ": " + reason.getString()).append("]\n");
                players.remove(p);
            }
        }
        if (sounds != null) {
            for (SoundEvent sound : sounds.subList(soundsBefore, sounds.size())) {
                out.append("[sound] ").append(sound).append('\n');
            }
        }
        if (player != playerBefore) {
            out.append(player == null ? "[no current player]\n" : "[as " + player.getGameProfile().getName() + "]\n");
        }
        // The HUD's text too, when it changed.
        if (!mc.hudText().equals(hudBefore) && !mc.hudText().isEmpty()) {
            out.append("[hud] ").append(String.join(" | ", mc.hudText().stream().distinct().toList())).append('\n');
        }
        String shown = shown();
        if (shown == null && screenBefore != null) {
            out.append("[screen closed]\n");
        } else if (shown != null && (mc.screen != screenBefore || !shown.equals(shownBefore)) && !line.strip().equals("screen")) {
            out.append(shown);
        }
        return out.toString();
    }

    /** A player's active effects, e.g. "minecraft:wither 3". */
    private static List<String> effects(ServerPlayer p) {
        return p.getActiveEffects().stream().map(e -> e.getEffect().value() + " " + (e.getAmplifier() + 1)).toList();
    }

    private void action(String line, StringBuilder out) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            CommandSourceStack source = player != null ? player.createCommandSourceStack() : running().createCommandSourceStack();
            server.getCommands().performPrefixedCommand(source, line);
            return;
        }
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        String[] w = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (parts[0]) {
            case "login" -> login(w[0], w.length > 1 && w[1].equals("op"));
            case "as" -> as(w[0]);
            case "logout" -> logout(w[0]);
            case "give" -> give(w[0], w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "use" -> use(pos(w));
            case "break" -> mine(pos(w));
            case "tick" -> tick(w.length > 0 ? Integer.parseInt(w[0]) : 1);
            case "click" -> click(Integer.parseInt(w[0]), w.length > 1 ? w[1] : "");
            case "screen" -> out.append(shown() == null ? "[no screen]\n" : shown());
            case "press" -> press(rest);
            case "mouse" -> mouse(num(w, 0), num(w, 1), w.length > 2 ? num(w, 2) : 0);
            case "type" -> rest.chars().forEach(c -> screen().charTyped((char) c, 0));
            case "key" -> screen().keyPressed(Integer.parseInt(w[0]), 0, 0);
            case "chatclick" -> chatClick(rest);
            case "explode" -> explode(pos(w), w.length > 3 ? Float.parseFloat(w[3]) : 3.0F);
            default -> out.append("unknown action; use /command, login NAME [op], as NAME, logout NAME, give ITEM [COUNT], "
                    + "use X Y Z, break X Y Z, tick [N], click SLOT [right|shift], screen, press LABEL, "
                    + "mouse X Y [BUTTON], type TEXT, key CODE, chatclick LABEL, explode X Y Z [RADIUS], quit\n");
        }
    }

    /** Puts the stack in the main hand; what was there goes into the inventory. */
    private void give(String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null || item == Items.AIR) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        ServerPlayer p = currentPlayer();
        ItemStack old = p.getMainHandItem();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        if (!old.isEmpty()) {
            p.getInventory().add(old);
        }
    }

    /** Mines the block: as the game's mining does, the player's dig speed for it is asked first, then it is destroyed. */
    private void mine(BlockPos pos) {
        ServerPlayer p = currentPlayer();
        p.getDigSpeed(p.level().getBlockState(pos), pos);
        p.gameMode.destroyBlock(pos);
    }

    /** Right-clicks the block's top face with the main hand. */
    private void use(BlockPos pos) {
        ServerPlayer p = currentPlayer();
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5),
                Direction.UP, pos, false);
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /** Clicks the newest chat button (a RUN_COMMAND part) the current player got whose text is LABEL or [LABEL]. */
    private void chatClick(String label) {
        List<Component> chat = currentPlayer().receivedChat();
        for (int i = chat.size() - 1; i >= 0; i--) {
            ClickEvent click = clickOf(chat.get(i), label);
            if (click != null) {
                // As the game's chat screen does: only a command with its slash runs, sent without it.
                if (click.getValue().startsWith("/")) {
                    Minecraft.getInstance().player.connection.sendCommand(click.getValue().substring(1));
                }
                return;
            }
        }
        throw new IllegalArgumentException("No chat button '" + label + "'");
    }

    private static ClickEvent clickOf(Component c, String label) {
        ClickEvent click = c.getStyle().getClickEvent();
        if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND
                && (c.getString().equals(label) || c.getString().equals("[" + label + "]"))) {
            return click;
        }
        for (Component sibling : c.getSiblings()) {
            ClickEvent found = clickOf(sibling, label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A projectile shot by the current player explodes at the block's centre (a fireball's blast). */
    private void explode(BlockPos pos, float radius) {
        ServerPlayer p = currentPlayer();
        Projectile shot = new Projectile(new EntityType<>("small_fireball", 0.3125F, 0.3125F), p.level()) { };
        shot.setOwner(p);
        p.level().explode(shot, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, radius, Level.ExplosionInteraction.MOB);
    }

    /** A mouse press and release on the screen (the release goes to the screen open by then). */
    private void mouse(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        screen().mouseClicked(x, y, button);
        if (Minecraft.getInstance().screen != null) {
            Minecraft.getInstance().screen.mouseReleased(x, y, button);
        }
    }

    /** A click on a slot of the open container screen (Shift held for `shift`), as the player makes it. */
    private void click(int slot, String mode) {
        if (!(Minecraft.getInstance().screen instanceof AbstractContainerScreen<?> screen)) {
            throw new IllegalStateException("No container screen is open");
        }
        Slot target = screen.getMenu().slots.get(slot);
        InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, mode.equals("shift"));
        try {
            mouse(screen.getGuiLeft() + target.x + 8, screen.getGuiTop() + target.y + 8, mode.equals("right") ? 1 : 0);
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
        }
    }

    /** Clicks the middle of the open screen's widget whose text is the label. */
    private void press(String label) {
        Screen screen = screen();
        List<String> labels = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                String text = widget.getMessage().getString();
                if (text.equals(label)) {
                    mouse(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2, 0);
                    return;
                }
                labels.add(text);
            }
        }
        throw new IllegalArgumentException("No button '" + label + "' on the screen; there are " + labels);
    }

    /** The open screen as the console shows it, or null. */
    private String shown() {
        Screen screen = Minecraft.getInstance().screen;
        try {
            return screen == null ? null : describe(screen);
        } catch (RuntimeException e) {
            return "[screen " + screen.getClass().getSimpleName() + " failed to render: " + e + "]\n";
        }
    }

    /** The screen's text; for a container screen also its menu's filled slots (items draw no text; blank-named fillers left out). */
    private String describe(Screen screen) {
        StringBuilder out = new StringBuilder("[screen ").append(screen.getClass().getSimpleName()).append("]\n");
        screenText().stream().filter(s -> !s.isBlank()).forEach(s -> out.append("  ").append(s).append('\n'));
        if (screen instanceof AbstractContainerScreen<?> && Minecraft.getInstance().player != null) {
            List<Slot> slots = Minecraft.getInstance().player.containerMenu.slots;
            for (int i = 0; i < slots.size(); i++) {
                ItemStack stack = slots.get(i).getItem();
                String name = stack.isEmpty() ? "" : stack.getHoverName().getString();
                if (!name.isBlank()) { // blank-named stacks are a menu's filler panes
                    out.append("  slot ").append(i).append(": ").append(stack.getCount()).append(" x ").append(name).append('\n');
                }
            }
        }
        return out.toString();
    }

    private void attach(ServerPlayer p) {
        player = p;
        if (p == null) {
            Minecraft.getInstance().detach();
        } else {
            Minecraft.getInstance().attach(p);
        }
    }

    private boolean online(ServerPlayer p) {
        return server != null && server.getPlayerList().getPlayers().contains(p);
    }

    private ServerPlayer required(String name) {
        ServerPlayer p = player(name);
        if (p == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return p;
    }

    private MinecraftServer running() {
        if (server == null) {
            throw new IllegalStateException("No server is running");
        }
        return server;
    }

    private ServerPlayer currentPlayer() {
        if (player == null) {
            throw new IllegalStateException("No current player (login NAME or as NAME)");
        }
        return player;
    }

    private Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return screen;
    }

    private static int num(String[] w, int i) {
        return Integer.parseInt(w[i]);
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(num(w, 0), num(w, 1), num(w, 2));
    }

    private void construct(Class<?> cls, ModContainer container) {
        Constructor<?> constructor = cls.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> {
            if (type == IEventBus.class) {
                return modBus;
            }
            if (type == ModContainer.class) {
                return container;
            }
            if (type == Dist.class) {
                return FMLEnvironment.dist;
            }
            throw new IllegalArgumentException(cls.getName() + " asks for a " + type.getName());
        }).toArray();
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each static @SubscribeEvent method goes on the bus its event belongs to. */
    private void subscribe(Class<?> cls) {
        for (Method method : cls.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe != null && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1) {
                Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
                listen(IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS, subscribe, type, method);
            }
        }
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent subscribe, Class<T> type, Method method) {
        method.setAccessible(true);
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A vanilla crafting recipe as the server loads it; only its result matters here. */
    private record PlainRecipe(Item result) implements Recipe<Object> {
        @Override
        public ItemStack getResultItem(HolderLookup.Provider registries) {
            return new ItemStack(result);
        }

        @Override
        public RecipeType<?> getType() {
            return CRAFTING;
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof Error error) {
            throw error;
        }
        return t instanceof RuntimeException r ? r : new IllegalStateException(t);
    }
}
