// Stand-in for Bukkit's ChatColor: the colours the plug-in uses, written as Minecraft's colour codes.
package org.bukkit;

public enum ChatColor {
    DARK_PURPLE('5'), GOLD('6'), GREEN('a'), RED('c'), YELLOW('e');

    private final char code;
    ChatColor(char code) { this.code = code; }
    @Override public String toString() { return "\u00a7" + code; }
}
