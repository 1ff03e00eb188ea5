// Stand-in for the Bukkit server API: the kinds of entity that the plugin tells apart.
package org.bukkit.entity;

public enum EntityType {
    ITEM, EXPERIENCE_ORB
}
