// Stand-in for Bukkit's static entry point: it reaches the running stand-in server (Server).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static Server getScheduler() { return server; }
    public static Player getPlayer(UUID id) { for (Player p : server.players.values()) if (p.getUniqueId().equals(id)) return p; return null; }
    public static Player getPlayerExact(String name) { return server.players.get(name); }
    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }
    /**
     * The holder argument is ignored here, unlike Bukkit, whose inventory keeps it for getHolder.
     */
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
