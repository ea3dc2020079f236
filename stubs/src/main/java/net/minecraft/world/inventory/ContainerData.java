// Stand-in for Minecraft's ContainerData: int values synced to the client menu.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
