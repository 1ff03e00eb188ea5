// Stand-in for the Bukkit server API: the item kinds that the plugin offers and a few common drops.
package org.bukkit;

public enum Material {
    DIRT, COBBLESTONE, STONE, SAND, GRAVEL, OAK_LOG, ROTTEN_FLESH, BONE, ARROW,
    DIAMOND, NETHERITE_INGOT, ELYTRA, TOTEM_OF_UNDYING
}
