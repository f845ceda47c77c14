// Stand-in for Bukkit's InventoryClickEvent: a click on a slot of the inventory a player has open; a cancelled click changes nothing.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Inventory inventory;
    private final int slot;
    private final Player who;
    private boolean cancelled;

    public InventoryClickEvent(Inventory inventory, int slot, Player who) { this.inventory = inventory; this.slot = slot; this.who = who; }
    public Inventory getInventory() { return inventory; }
    public ItemStack getCurrentItem() { return inventory.getItem(slot); }
    public Player getWhoClicked() { return who; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
