// Stand-in for Create's WrenchItem: the wrench (plain stand-in item).
package com.simibubi.create.content.equipment.wrench;

public class WrenchItem extends net.minecraft.world.item.Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }
}
