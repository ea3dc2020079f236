package com.dalrobex.fapindustry.burmalda;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Подписки на события: команды, сетевые пакеты, старт сервера, выход игрока.
 */
@EventBusSubscriber(modid = "fapindustry")
public final class BurmaldaEvents {

    static {
        // Метка в логе: факт загрузки класса.
        Burmalda.logBoot("BurmaldaEvents загружен (подписки: команды, сеть, старт сервера)");
    }

    /**
     * Holds only static handlers and is never instantiated.
     */
    private BurmaldaEvents() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Throwable is caught so a command registration failure is logged as an error and the
        // other listeners still run.
        try {
            BurmaldaCommands.register(event);
            Burmalda.logBoot("команды /burmaldrop (рулетка) и /burmalda (крейт-меню; reload и settings — только опка)");
        } catch (Throwable t) {
            // Сбой регистрации команд не роняет сервер, но логируется как ошибка.
            Burmalda.LOGGER.error("[Burmaldrop] Команда не зарегистрировалась", t);
        }
    }

    /** Регистрация сетевых пакетов. */
    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        BurmaldaNetworking.register(event);
    }

    /**
     * После старта сервера прогревает матрицу ценности и заранее загружает
     * статистику. Любой сбой — только warn.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        try {
            MinecraftServer server = event.getServer();
            // The engine must exist before engine() is read two lines below.
            BurmaldaSpinService.INSTANCE.ensureEngine(server);
            // Called only to load the stats early; the return value is not used.
            BurmaldaStats.get(server);
            BurmaldaValueEngine.Snapshot snap = BurmaldaSpinService.INSTANCE.engine().snapshot();
            Burmalda.logBoot("матрица ценности прогрета: " + snap.itemCount() + " предметов, "
                    + snap.recipeCount() + " рецептов");
        } catch (Throwable t) {
            // A failed warm-up is only a warning; the matrix is built on first open instead.
            Burmalda.LOGGER.warn("[Burmaldrop] Прогрев матрицы не удался (рассчитаю при первом открытии): {}", t.toString());
        }
    }

    /** При выходе игрока сбрасывает его ожидающую награду. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the pending reward by UUID so it does not outlive the session.
        if (event.getEntity() != null) {
            BurmaldaSpinService.INSTANCE.clearPendingReward(event.getEntity().getUUID());
        }
    }
}
