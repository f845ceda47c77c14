// Stand-in for Bukkit's ItemStack: an amount of one material, with a display name in its meta; saved as the map of
// what it holds.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return meta != null ? meta : new ItemMeta(); }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    /**
     * Only type, amount and display name are kept, the name under its own key, unlike Bukkit,
     * which stores the whole meta under "meta".
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name()); map.put("amount", amount);
        if (meta != null) map.put("name", meta.getDisplayName());
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.get("name") instanceof String name) { item.meta = new ItemMeta(); item.meta.setDisplayName(name); }
        return item;
    }

    @Override public String toString() { return type + " x" + amount + (meta != null ? " \"" + meta.getDisplayName() + "\"" : ""); }
}
