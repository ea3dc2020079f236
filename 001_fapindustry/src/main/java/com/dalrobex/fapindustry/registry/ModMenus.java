package com.dalrobex.fapindustry.registry;

import com.dalrobex.fapindustry.beta.menu.BetaPricesMenu;
import com.dalrobex.fapindustry.menu.FapCollectorMenu;
import com.dalrobex.fapindustry.menu.FapConfigMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu type registry.
 *
 * <p>The {@link MenuType} factories use {@link IMenuTypeExtension#create}, so the
 * client-side instance is built from the extra data the server sends on open.
 */
public final class ModMenus {
    /**
     * The client finds a menu type by its registry id, so both sides need these same
     * registrations.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "fapindustry");

    /** Configuration menu; ignores the extra data. */
    public static final DeferredHolder<MenuType<?>, MenuType<FapConfigMenu>> CONFIG =
            MENUS.register("config", () -> IMenuTypeExtension.create(
                    (containerId, playerInventory, data) -> new FapConfigMenu(containerId, playerInventory)));

    /** Menu of the placeable collector; receives the extra data buffer. */
    public static final DeferredHolder<MenuType<?>, MenuType<FapCollectorMenu>> COLLECTOR_MENU =
            MENUS.register("collector_menu", () -> IMenuTypeExtension.create(
                    (containerId, playerInventory, data) -> new FapCollectorMenu(containerId, playerInventory, data)));

    /** Prices menu; ignores the extra data. */
    public static final DeferredHolder<MenuType<?>, MenuType<BetaPricesMenu>> BETA_PRICES =
            MENUS.register("beta_prices", () -> IMenuTypeExtension.create(
                    (containerId, playerInventory, data) -> new BetaPricesMenu(containerId, playerInventory, true)));

    private ModMenus() {}
}
