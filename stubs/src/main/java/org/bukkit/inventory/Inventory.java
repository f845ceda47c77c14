// Stand-in for Bukkit's Inventory: a titled row of item slots.
package org.bukkit.inventory;

public class Inventory {
    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) { this.title = title; items = new ItemStack[size]; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    /** The title, the size and each filled slot, as a player sees it. */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("\"" + title + "\" (" + items.length + " slots)");
        String separator = ": ";
        for (int i = 0; i < items.length; i++) if (items[i] != null) { sb.append(separator).append(i).append(' ').append(items[i]); separator = ", "; }
        return sb.toString();
    }
}
