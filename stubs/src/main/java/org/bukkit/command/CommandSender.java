// Stand-in for Bukkit's CommandSender: the console, or the base of a player. An op holds every permission.
package org.bukkit.command;

import java.util.Set;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;
    private final boolean op;
    private final Set<String> permissions;

    public CommandSender(String name, boolean op, Set<String> permissions) { this.name = name; this.op = op; this.permissions = permissions; }
    public String getName() { return name; }
    public boolean isOp() { return op; }
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    public void sendMessage(String message) { Bukkit.getServer().show(name, message); }
}
