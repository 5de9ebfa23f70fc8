// Stand-in for the Bukkit server API: the block types the console server can break.
package org.bukkit;

public enum Material {
    DIAMOND_ORE,
    STONE
}
