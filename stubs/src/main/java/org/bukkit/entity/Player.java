// Stand-in for Bukkit's Player: an online player, with a UUID derived from the name as on an offline-mode server,
// and the inventory open on their screen.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class Player extends CommandSender {
    private final UUID uuid;
    private Inventory open;

    public Player(String name, boolean op, Set<String> permissions) {
        super(name, op, permissions);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
    public UUID getUniqueId() { return uuid; }
    public Inventory getOpenInventory() { return open; }

    /** Closes what the player had open (its close event fires), then shows {@code inventory}. */
    public void openInventory(Inventory inventory) { closeInventory(); open = inventory; Bukkit.getServer().show(getName(), "opens " + inventory); }

    public void closeInventory() {
        if (open == null) return;
        Inventory closing = open; open = null;
        Bukkit.getServer().callEvent(new InventoryCloseEvent(closing, this));
    }
}
