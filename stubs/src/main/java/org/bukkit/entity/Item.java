// Stand-in for the Bukkit server API: an item stack dropped on the ground.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(World world, ItemStack stack) {
        super(world, EntityType.ITEM);
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
