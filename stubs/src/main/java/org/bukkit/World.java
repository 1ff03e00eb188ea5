// Stand-in for the Bukkit server API: a world that holds entities, without blocks or places.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A copy, so that a caller may remove entities while it walks the list.
     */
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /**
     * Drops an item stack on the ground of this world.
     */
    public Item dropItem(ItemStack stack) {
        Item item = new Item(this, stack);
        entities.add(item);
        return item;
    }

    /**
     * Adds an entity of the given kind to this world.
     */
    public Entity spawnEntity(EntityType type) {
        Entity entity = new Entity(this, type);
        entities.add(entity);
        return entity;
    }

    /**
     * Takes an entity out of this world; Entity.remove calls it.
     */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
