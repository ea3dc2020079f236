/*
 * Hooks two screen factories into MenuScreens by reflection, one for the config menu type and one
 * for the collector menu type. The nested ScreenConstructor interface is loaded by name and
 * implemented with a java.lang.reflect.Proxy. The proxy answers create with a new screen, answers
 * fromPacket by building the menu and opening the screen itself, and sends any other call to
 * handleObjectMethods. The two registrations sit in separate try blocks, so one can fail while the
 * other still registers. openStageClearConfirm is a separate entry point used to show the
 * stage-clear dialog.
 */
package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.menu.FapCollectorMenu;
import com.dalrobex.fapindustry.menu.FapConfigMenu;
import com.dalrobex.fapindustry.registry.ModMenus;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class FapClientEvents {
    private FapClientEvents() {
    }

    public static void registerScreens(RegisterMenuScreensEvent event) {
        try {
            ClassLoader loader = MenuScreens.class.getClassLoader();
            // Loaded through MenuScreens' own class loader so the proxy implements the same
            // interface type that register expects as its second parameter.
            Class<?> ctorClass = Class.forName("net.minecraft.client.gui.screens.MenuScreens$ScreenConstructor", true, loader);
            // Looked up by exact parameter types; it is later invoked with a null target, so it is
            // a static method.
            Method register = MenuScreens.class.getDeclaredMethod("register", MenuType.class, ctorClass);
            // Needed because getDeclaredMethod can return a non-public method, which invoke would
            // otherwise reject with IllegalAccessException.
            register.setAccessible(true);
            try {
                Object configCtor = Proxy.newProxyInstance(loader, new Class<?>[]{ctorClass}, (proxy, method, args) -> {
                    // Dispatch is by name and argument count only; create receives the menu, the
                    // player inventory and the title, and the casts throw ClassCastException if
                    // another menu type reaches this factory.
                    if (method.getName().equals("create") && args != null && args.length == 3) {
                        return FapClientEvents.createScreen((FapConfigMenu) args[0], (Inventory) args[1], (Component) args[2]);
                    }
                    // fromPacket receives the title, menu type, client and container id and
                    // returns nothing, so the handler returns null.
                    if (method.getName().equals("fromPacket") && args != null && args.length == 4) {
                        FapClientEvents.openFromPacket((Component) args[0], (MenuType<?>) args[1], (Minecraft) args[2], (Integer) args[3]);
                        return null;
                    }
                    return FapClientEvents.handleObjectMethods(proxy, method, args, "FAP Industry config screen factory");
                });
                register.invoke(null, ModMenus.CONFIG.get(), configCtor);
            } catch (RuntimeException | ReflectiveOperationException e) {
                FapIndustry.LOGGER.error("Could not register FAP Industry configuration screen", e);
            }
            try {
                Object collectorCtor = Proxy.newProxyInstance(loader, new Class<?>[]{ctorClass}, (proxy, method, args) -> {
                    if (method.getName().equals("create") && args != null && args.length == 3) {
                        return new FapCollectorScreen((FapCollectorMenu) args[0], (Inventory) args[1], (Component) args[2]);
                    }
                    if (method.getName().equals("fromPacket") && args != null && args.length == 4) {
                        FapClientEvents.openCollectorFromPacket((Component) args[0], (MenuType<?>) args[1], (Minecraft) args[2], (Integer) args[3]);
                        return null;
                    }
                    return FapClientEvents.handleObjectMethods(proxy, method, args, "FAP Industry collector screen factory");
                });
                register.invoke(null, ModMenus.COLLECTOR_MENU.get(), collectorCtor);
            } catch (RuntimeException | ReflectiveOperationException e) {
                FapIndustry.LOGGER.error("Could not register FAP Industry collector screen", e);
            }
        } catch (ReflectiveOperationException e) {
            FapIndustry.LOGGER.error("Could not set up FAP Industry menu screen registration", e);
        }
    }

    /**
     * Gives each proxy identity semantics: equals is true only for the same proxy instance,
     * hashCode is the identity hash, and toString returns the given name. Any method not declared
     * by Object throws UnsupportedOperationException out of the handler.
     */
    private static Object handleObjectMethods(Object proxy, Method method, Object[] args, String name) {
        if (method.getDeclaringClass() != Object.class) {
            throw new UnsupportedOperationException("Unexpected menu screen factory method: " + method.getName());
        }
        return switch (method.getName()) {
            case "equals" -> proxy == args[0];
            case "hashCode" -> System.identityHashCode(proxy);
            case "toString" -> name;
            default -> null;
        };
    }

    private static void openFromPacket(Component title, MenuType<?> menuType, Minecraft client, int containerId) {
        if (client.player == null) {
            FapIndustry.LOGGER.error("Received FAP Industry menu packet before the client player was available");
            return;
        }
        // The menu is built by the menu type's own factory, so it carries the container id from
        // the packet.
        FapConfigMenu menu = (FapConfigMenu) menuType.create(containerId, client.player.getInventory());
        if (menu == null) {
            FapIndustry.LOGGER.error("Could not create FAP Industry menu {} from open-screen packet", containerId);
            return;
        }
        FapConfigScreen screen = createScreen(menu, client.player.getInventory(), title);
        // Setting containerMenu makes the client's container updates for this id land on the new
        // menu, and it is done before setScreen opens the screen.
        client.player.containerMenu = menu;
        client.setScreen(screen);
    }

    private static void openCollectorFromPacket(Component title, MenuType<?> menuType, Minecraft client, int containerId) {
        if (client.player == null) {
            FapIndustry.LOGGER.error("Received FAP Industry collector packet before the client player was available");
            return;
        }
        FapCollectorMenu menu = (FapCollectorMenu) menuType.create(containerId, client.player.getInventory());
        if (menu == null) {
            FapIndustry.LOGGER.error("Could not create FAP Industry collector menu {} from open-screen packet", containerId);
            return;
        }
        // Same order as the config path: install the menu, then show the screen, which here is
        // constructed directly.
        client.player.containerMenu = menu;
        client.setScreen(new FapCollectorScreen(menu, client.player.getInventory(), title));
    }

    private static FapConfigScreen createScreen(FapConfigMenu menu, Inventory inventory, Component title) {
        return new FapConfigScreen(menu, inventory, title);
    }

    public static void openStageClearConfirm(BlockPos anvilPos, BlockPos collectorPos) {
        // Replaces whatever screen is open; FapClientPayloads calls this from work queued on the
        // client thread.
        Minecraft.getInstance().setScreen(new FapStageClearConfirmScreen(anvilPos, collectorPos));
    }
}
