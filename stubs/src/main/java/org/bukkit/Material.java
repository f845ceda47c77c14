// Stand-in for Bukkit's Material: the plug-in's own materials and a few items for players to put.
package org.bukkit;

public enum Material { ARROW, CHEST, GRAY_STAINED_GLASS_PANE, DIAMOND, DIRT, STONE }
