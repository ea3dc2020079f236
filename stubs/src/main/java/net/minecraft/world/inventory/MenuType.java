// Stand-in for Minecraft's MenuType: a registered menu kind that builds the client menu.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> constructor;

    /** Stand-in constructor used by IMenuTypeExtension.create. */
    public MenuType(IContainerFactory<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory, null);
    }

    public T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf data) {
        return constructor.create(containerId, inventory, data);
    }
}
