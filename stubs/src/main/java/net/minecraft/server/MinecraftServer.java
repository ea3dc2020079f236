// Stand-in for Minecraft's MinecraftServer: the levels, player list, recipes and commands of one running server.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final RecipeManager recipeManager = new RecipeManager();
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread serverThread = Thread.currentThread();
    private int tickCount;

    /** Stand-in: builds the overworld, the nether and the end, then the player list. */
    public MinecraftServer() {
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        this.playerList = new PlayerList(this);
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public PlayerList getPlayerList() { return playerList; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public Commands getCommands() { return commands; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.EMPTY; }
    public int getPlayerCount() { return playerList.getPlayers().size(); }
    public int getTickCount() { return tickCount; }

    /** The console: permission level 4, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, (Entity) null, 4);
    }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Runs the task now on the server thread, else at the start of the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run(); else tasks.add(task);
    }

    /** One server tick: queued tasks, the tick count, then every level's tick (the host posts ServerTickEvent). */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
    }
}
