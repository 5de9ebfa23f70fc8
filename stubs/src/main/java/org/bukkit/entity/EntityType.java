// Stand-in for the Bukkit server API: the mob types the console server can kill.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE,
    SKELETON
}
