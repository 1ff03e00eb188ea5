// Stand-in for the Bukkit server API: a thing in a world.
package org.bukkit.entity;

import org.bukkit.World;

public class Entity {
    private final World world;
    private final EntityType type;

    public Entity(World world, EntityType type) {
        this.world = world;
        this.type = type;
    }

    public EntityType getType() {
        return type;
    }

    /**
     * Takes this entity out of its world.
     */
    public void remove() {
        world.removeEntity(this);
    }
}
