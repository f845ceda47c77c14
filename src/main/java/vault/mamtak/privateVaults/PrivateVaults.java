/*
 * Gives each player numbered storage vaults, saved as YAML files in a "vaults" data folder and
 * opened with the /pv command or a paged chest menu. The command handler checks permissions and
 * vault limits and then calls openVault, which goes through getOrCreateVault to either reuse an
 * Inventory already in memory or load one from file. Maps keyed by the live Inventory link it back
 * to its owner, number and current viewers. When the last viewer closes a vault, the close handler
 * saves it and removes it from every map, and onDisable saves whatever is still loaded. Menu
 * inventories are tracked separately in guiPages so that clicks in them are cancelled and sent to
 * paging or vault opening.
 */
package vault.mamtak.privateVaults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.StringUtil;

public final class PrivateVaults extends JavaPlugin implements Listener, TabCompleter {

    // internals

    private File vaultsFolder;
    /**
     * Reverse lookups from a loaded vault Inventory to its owner and number, which saveVault needs
     * to build the file name; entries exist from getOrCreateVault until the last viewer closes the
     * vault.
     */
    private final Map<Inventory, UUID>               openVaultOwners      = new HashMap<>();
    private final Map<Inventory, Integer>            openVaultNumbers     = new HashMap<>();
    /**
     * UUIDs of players currently viewing each vault; when this set becomes empty on close, the
     * vault is saved and unloaded.
     */
    private final Map<Inventory, Set<UUID>>          vaultViewers         = new HashMap<>();
    /**
     * Owner, then vault number, then the loaded Inventory, so a second viewer of the same vault is
     * given the same instance and both see one set of contents.
     */
    private final Map<UUID, Map<Integer, Inventory>> openVaultsByOwner    = new HashMap<>();
    /**
     * Menu inventories with the owner and page they show; an inventory's presence here is what
     * marks it as a menu for the click and close handlers.
     */
    private final Map<Inventory, OwnerPage>          guiPages             = new HashMap<>();
    private final Map<Inventory, Set<UUID>>          guiViewers           = new HashMap<>();

    private static class OwnerPage { final UUID owner; final int page; OwnerPage(UUID o, int p) { owner = o; page = p; } }

    // lifecycle

    @Override
    public void onEnable() {
        saveDefaultConfig();
        vaultsFolder = new File(getDataFolder(), "vaults");
        // Creates the folder and any missing parents; an existing folder is left as it is.
        vaultsFolder.mkdirs();
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null when "pv" is not declared in the plugin descriptor, so enabling
        // fails at once instead of later.
        Objects.requireNonNull(getCommand("pv")).setTabCompleter(this);
    }

    @Override
    public void onDisable() {
        // Writes every vault still loaded to disk, whether or not anyone has it open.
        for (Inventory inv : new ArrayList<>(openVaultOwners.keySet())) saveVault(inv);
    }

    // command

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        /* /pv reload */
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // Checks operator status rather than a permission node.
            if (!sender.isOp()) sender.sendMessage(ChatColor.RED + "You must be an operator to reload.");
            else { reloadConfig(); sender.sendMessage(ChatColor.GREEN + "Config reloaded."); }
            return true;
        }

        /* /pv gui [player] */
        if (args.length >= 1 && args[0].equalsIgnoreCase("gui")) {
            UUID ownerUuid;
            // The bare form targets the sender; naming a player needs admin permission and the
            // player must be online, because the UUID is taken from an online Player.
            if (args.length == 1) {
                if (!(sender instanceof Player)) { sender.sendMessage(ChatColor.RED + "Players only: /pv gui"); return true; }
                ownerUuid = ((Player) sender).getUniqueId();
            } else {
                if (!sender.hasPermission("mamtak.pv.adminaccess")) { sender.sendMessage(ChatColor.RED + "You lack permission mamtak.pv.adminaccess."); return true; }
                Player tgt = Bukkit.getPlayerExact(args[1]);
                if (tgt == null) { sender.sendMessage(ChatColor.RED + "That player is not online."); return true; }
                ownerUuid = tgt.getUniqueId();
            }
            // determineMaxVaults returns Integer.MAX_VALUE for mamtak.pv.owner, so a paged menu of
            // every vault is refused for such players.
            Player owner = Bukkit.getPlayer(ownerUuid);
            if (owner != null && owner.hasPermission("mamtak.pv.owner")) {
                sender.sendMessage(ChatColor.RED + "Cannot open GUI for infinite vaults owner."); return true;
            }
            // A console sender passes null, so the menu is built but shown to nobody.
            Player viewer = sender instanceof Player ? (Player) sender : null;
            openVaultsGui(ownerUuid, viewer, 0); return true;
        }

        /* /pv list [player] */
        if (args.length >= 1 && args[0].equalsIgnoreCase("list")) {
            Player target;
            if (args.length == 1) {
                if (!(sender instanceof Player)) { sender.sendMessage(ChatColor.RED + "Players only: /pv list"); return true; }
                target = (Player) sender;
            } else {
                if (!sender.hasPermission("mamtak.pv.adminaccess")) { sender.sendMessage(ChatColor.RED + "You lack permission mamtak.pv.adminaccess."); return true; }
                target = Bukkit.getPlayerExact(args[1]);
                if (target == null) { sender.sendMessage(ChatColor.RED + "That player is not online."); return true; }
            }
            // Refused for the same reason as the menu: listing would build a string of
            // Integer.MAX_VALUE numbers.
            if (target.hasPermission("mamtak.pv.owner")) {
                sender.sendMessage(ChatColor.RED + "Cannot list infinite vaults owner."); return true;
            }
            listVaults(sender, target); return true;
        }

        /* /pv <number> [player] */
        if (args.length >= 1) {
            int num;
            try { num = Integer.parseInt(args[0]); } catch (NumberFormatException e) { sender.sendMessage(ChatColor.RED + "Vault number must be numeric."); return true; }
            Player viewer; UUID ownerUuid;
            if (args.length == 1) {
                if (!(sender instanceof Player)) { sender.sendMessage(ChatColor.RED + "Players only: /pv <number>"); return true; }
                viewer = (Player) sender; ownerUuid = viewer.getUniqueId();
                // With default config, a player holding only mamtak.pv.advanced gets max(2, 4) =
                // 4, so "/pv 5" is refused.
                int max = determineMaxVaults(viewer);
                if (num < 1 || num > max) { sender.sendMessage(ChatColor.RED + "You lack permission to open vault #" + num + "."); return true; }
            } else {
                if (!sender.hasPermission("mamtak.pv.adminaccess")) { sender.sendMessage(ChatColor.RED + "You lack permission mamtak.pv.adminaccess."); return true; }
                Player tgt = Bukkit.getPlayerExact(args[1]);
                if (tgt == null) { sender.sendMessage(ChatColor.RED + "That player is not online."); return true; }
                // From the console the viewer is null, so the vault is loaded into memory but not
                // opened for anyone.
                ownerUuid = tgt.getUniqueId(); viewer = sender instanceof Player ? (Player) sender : null;
                int max = determineMaxVaults(tgt);
                if (num < 1 || num > max) { sender.sendMessage(ChatColor.RED + tgt.getName() + " has no vault #" + num + "."); return true; }
            }
            openVault(viewer, ownerUuid, num); return true;
        }

        // Reached only when no arguments are given.
        sender.sendMessage(ChatColor.RED + "Usage: /pv <#> [player] | list [player] | gui [player] | reload");
        return true;
    }

    // tab completion

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        if (!cmd.getName().equalsIgnoreCase("pv")) return Collections.emptyList();
        // Only the keywords are offered; vault numbers are not completed.
        if (args.length == 1) return filter(Arrays.asList("reload", "list", "gui"), args[0]);
        if (args.length == 2 && (args[0].equalsIgnoreCase("list") || args[0].equalsIgnoreCase("gui"))) {
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
            return filter(names, args[1]);
        }
        return Collections.emptyList();
    }

    // gui logic

    private void openVaultsGui(UUID ownerUuid, Player viewer, int page) {
        // The owner must be online because the vault count comes from their permissions.
        Player owner = Bukkit.getPlayer(ownerUuid); if (owner == null) return;
        // With 21 vaults per page, max 12 gives ceil(12/21) = 1 page and max 30 gives 2; the
        // requested page is then clamped into range, so the arrows can never step outside it.
        int max = determineMaxVaults(owner); int perPage = 21; int pages = Math.max(1, (int) Math.ceil(max / (double) perPage));
        page = Math.max(0, Math.min(page, pages - 1));

        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.DARK_PURPLE + owner.getName() + "'s Vaults (" + (page + 1) + "/" + pages + ")");
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE); ItemMeta pm = pane.getItemMeta(); pm.setDisplayName(" "); pane.setItemMeta(pm);
        // Fills the top row, the bottom row (45–53) and the left and right columns with panes,
        // leaving a 7-by-3 interior.
        for (int i = 0; i < 54; i++) if (i < 9 || i % 9 == 0 || i % 9 == 8 || i > 44) gui.setItem(i, pane);
        // The 21 interior slots in reading order; index i shows vault start + i + 1, so page 1
        // (index 1) starts at vault 22.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        int start = page * perPage;
        for (int i = 0; i < perPage; i++) {
            // On the last page the loop stops early and the remaining interior slots stay empty.
            int vaultNum = start + i + 1; if (vaultNum > max) break;
            ItemStack chest = new ItemStack(Material.CHEST); ItemMeta cm = chest.getItemMeta(); cm.setDisplayName(ChatColor.YELLOW + "Vault " + vaultNum); chest.setItemMeta(cm);
            gui.setItem(slots[i], chest);
        }
        // The arrows replace the border panes in the bottom-left and bottom-right corners.
        if (page > 0) { ItemStack left = new ItemStack(Material.ARROW); ItemMeta lm = left.getItemMeta(); lm.setDisplayName(ChatColor.GREEN + "Previous Page"); left.setItemMeta(lm); gui.setItem(45, left);} 
        if (page < pages - 1) { ItemStack right = new ItemStack(Material.ARROW); ItemMeta rm = right.getItemMeta(); rm.setDisplayName(ChatColor.GREEN + "Next Page"); right.setItemMeta(rm); gui.setItem(53, right);} 
        // Each page is a new inventory, so the map is keyed by that instance and not by owner.
        guiPages.put(gui, new OwnerPage(ownerUuid, page));
        if (viewer != null) { guiViewers.computeIfAbsent(gui, k -> new HashSet<>()).add(viewer.getUniqueId()); viewer.openInventory(gui);}    
    }

    @EventHandler public void onInventoryClick(InventoryClickEvent e) {
        // Cancels every click while a menu is the open inventory, so nothing can be taken out; the
        // panes are named " " and match none of the branches below.
        Inventory inv = e.getInventory(); if (!guiPages.containsKey(inv)) return; e.setCancelled(true); OwnerPage op = guiPages.get(inv); ItemStack clicked = e.getCurrentItem(); if (clicked == null || !clicked.hasItemMeta()) return;
        String name = clicked.getItemMeta().getDisplayName();
        // The API forbids opening an inventory inside a click event, so this waits a tick.
        Bukkit.getScheduler().runTask(this, () -> {
            if (name.equals(ChatColor.GREEN + "Previous Page")) openVaultsGui(op.owner, (Player) e.getWhoClicked(), op.page - 1);
            else if (name.equals(ChatColor.GREEN + "Next Page")) openVaultsGui(op.owner, (Player) e.getWhoClicked(), op.page + 1);
            else if (name.startsWith(ChatColor.YELLOW + "Vault ")) { int vnum = Integer.parseInt(name.substring((ChatColor.YELLOW + "Vault ").length())); openVault((Player) e.getWhoClicked(), op.owner, vnum);}    
        });
    }

    @EventHandler public void onInventoryClose(InventoryCloseEvent e) {
        // Closing a menu only drops its tracking; menus hold nothing to save.
        Inventory inv = e.getInventory(); if (guiPages.containsKey(inv)) { guiPages.remove(inv); guiViewers.remove(inv); return; }
        if (!vaultViewers.containsKey(inv)) return; UUID uid = e.getPlayer().getUniqueId(); Set<UUID> viewers = vaultViewers.get(inv); viewers.remove(uid);
        // For the last viewer, the vault is saved and then removed from all four maps, so the next
        // open reloads it from its file.
        if (viewers.isEmpty()) { saveVault(inv); vaultViewers.remove(inv); UUID owner = openVaultOwners.remove(inv); int num = openVaultNumbers.remove(inv); Map<Integer, Inventory> byNum = openVaultsByOwner.get(owner); if (byNum != null) { byNum.remove(num); if (byNum.isEmpty()) openVaultsByOwner.remove(owner);} }
    }

    private void openVault(Player viewer, UUID owner, int num) { Inventory inv = getOrCreateVault(owner, num); if (viewer != null) { vaultViewers.computeIfAbsent(inv, k -> new HashSet<>()).add(viewer.getUniqueId()); viewer.openInventory(inv);} }

    private Inventory getOrCreateVault(UUID owner, int num) {
        // An already loaded vault is returned as is, so its live contents win over the file.
        Map<Integer, Inventory> byNum = openVaultsByOwner.computeIfAbsent(owner, k -> new HashMap<>()); if (byNum.containsKey(num)) return byNum.get(num);
        int size = getVaultSize(num); Inventory inv = Bukkit.createInventory(null, size, ChatColor.GREEN + "Vault " + num);
        // The file is named by owner UUID, "_" and the number; loadConfiguration gives an empty
        // configuration for a missing file, so a new vault starts empty.
        File f = new File(vaultsFolder, owner + "_" + num + ".yml"); YamlConfiguration vc = YamlConfiguration.loadConfiguration(f);
        // Only slots below the current configured size are read from the file.
        for (int i = 0; i < size; i++) { ItemStack it = vc.getItemStack("slot." + i); if (it != null) inv.setItem(i, it);} byNum.put(num, inv); openVaultOwners.put(inv, owner); openVaultNumbers.put(inv, num); return inv;
    }

    /**
     * Builds a fresh configuration holding only the non-empty slots and overwrites the whole file;
     * an I/O failure is logged and the data stays in memory.
     */
    private void saveVault(Inventory inv) { UUID owner = openVaultOwners.get(inv); int num = openVaultNumbers.get(inv); File f = new File(vaultsFolder, owner + "_" + num + ".yml"); YamlConfiguration vc = new YamlConfiguration(); for (int i = 0; i < inv.getSize(); i++) { ItemStack it = inv.getItem(i); if (it != null) vc.set("slot." + i, it);} try { vc.save(f);} catch (IOException e) { getLogger().severe("Could not save vault: " + e);} }

    /**
     * For max 3 this prints "1, 2, 3"; the trailing ", " is trimmed, and max 0 leaves the list
     * empty.
     */
    private void listVaults(CommandSender s, Player t) { int max = determineMaxVaults(t); StringBuilder sb = new StringBuilder(); for (int i = 1; i <= max; i++) sb.append(i).append(", "); if (sb.length() >= 2) sb.setLength(sb.length() - 2); String hdr = ChatColor.GOLD + (s.equals(t) ? "Your vaults: " : t.getName() + "'s vaults: "); s.sendMessage(hdr + ChatColor.GREEN + sb); }

    /**
     * Takes the highest limit among the granted tiers, whatever order they appear in (defaults 2,
     * 4, 6, 8, 12); mamtak.pv.owner skips all of them and returns Integer.MAX_VALUE.
     */
    private int determineMaxVaults(Player p) { int m = getConfig().getInt("vault-limits.normal", 2); if (p.hasPermission("mamtak.pv.advanced")) m = Math.max(m, getConfig().getInt("vault-limits.advanced", 4)); if (p.hasPermission("mamtak.pv.rich")) m = Math.max(m, getConfig().getInt("vault-limits.rich", 6)); if (p.hasPermission("mamtak.pv.moderator")) m = Math.max(m, getConfig().getInt("vault-limits.moderator", 8)); if (p.hasPermission("mamtak.pv.admin")) m = Math.max(m, getConfig().getInt("vault-limits.admin", 12)); if (p.hasPermission("mamtak.pv.owner")) return Integer.MAX_VALUE; return m; }

    /**
     * Rounds up to whole rows of 9 and clamps to 9–54: the default 32 gives (40 / 9) = 4 rows = 36
     * slots, 0 gives 9, and 100 gives 54.
     */
    private int getVaultSize(int num) { int raw = getConfig().getInt("vault-sizes." + num, getConfig().getInt("default-vault-size", 32)); int rows = (raw + 8) / 9; return Math.max(9, Math.min(54, rows * 9)); }

    // quick list filter helper: entries starting with the token, sorted

    private List<String> filter(List<String> list, String token) {
        List<String> out = new ArrayList<>();
        // Adds the entries that start with the token, ignoring case.
        StringUtil.copyPartialMatches(token, list, out);
        Collections.sort(out);
        return out;
    }
}
