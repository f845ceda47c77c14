// Stand-in for the Minecraft server: it loads the plug-in that plugin.yml names, plays a console session read a line
// at a time (see README), prints what people would see, and at "stop" or the end of input disables the plug-in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender("console", true, Set.of());
    private final PrintStream out;
    private JavaPlugin plugin;

    private Server(PrintStream out) { this.out = out; }

    public static void main(String[] args) throws Exception { run(new File("plugins"), new BufferedReader(new InputStreamReader(System.in)), System.out); }

    /** Loads the plug-in with its data folder in {@code pluginsFolder}, plays the lines of {@code in}, then disables it. */
    @SuppressWarnings("unchecked")
    public static void run(File pluginsFolder, BufferedReader in, PrintStream out) throws Exception {
        Server server = new Server(out); Bukkit.server = server;
        Map<String, Object> description;
        try (InputStream yml = Server.class.getResourceAsStream("/plugin.yml")) { description = new Yaml().load(yml); }
        ((Map<String, ?>) description.get("commands")).keySet().forEach(name -> server.commands.put(name, new Command(name)));
        server.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        server.plugin.init(new File(pluginsFolder, (String) description.get("name")));
        server.plugin.onEnable();
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            try { server.play(line); while (!server.tasks.isEmpty()) server.tasks.remove(0).run(); } catch (RuntimeException e) { out.println("error: " + e); }
        }
        server.plugin.onDisable();
    }

    private void play(String line) {
        String[] w = line.strip().split(" +");
        if (w[0].isEmpty()) return;
        if (w[0].equals("join")) {
            players.put(w[1], new Player(w[1], w.length > 2 && w[2].equals("op"), Set.copyOf(Arrays.asList(w).subList(2, w.length))));
            show(w[1], "joined"); return;
        }
        CommandSender who = w[0].equals("console") ? console : players.get(w[0]);
        if (who == null || w.length < 2) throw new IllegalArgumentException("no such player or no action: " + line);
        switch (w[1]) {
            case "tab" -> { // the last argument, even an empty one, is the one being typed
                String[] t = line.stripLeading().split(" +", -1); Command c = command(t[2]);
                show(who.getName(), "tab: " + String.join(", ", c.getTabCompleter().onTabComplete(who, c, c.getName(), Arrays.copyOfRange(t, 3, t.length))));
            }
            case "click", "put" -> click((Player) who, Integer.parseInt(w[2]), w[1].equals("put") ? new ItemStack(Material.valueOf(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : 1) : null);
            case "close" -> ((Player) who).closeInventory();
            default -> { Command c = command(w[1]); plugin.onCommand(who, c, c.getName(), Arrays.copyOfRange(w, 2, w.length)); }
        }
    }

    private Command command(String label) {
        Command c = commands.get(label.startsWith("/") ? label.substring(1) : label);
        if (c == null) throw new IllegalArgumentException("unknown command " + label);
        return c;
    }

    /** A click that no handler cancels places {@code put}, where one is given. */
    private void click(Player player, int slot, ItemStack put) {
        Inventory inv = player.getOpenInventory();
        if (inv == null || slot < 0 || slot >= inv.getSize()) throw new IllegalArgumentException("no slot " + slot + " open");
        InventoryClickEvent event = new InventoryClickEvent(inv, slot, player);
        callEvent(event);
        if (event.isCancelled()) show(player.getName(), "click on slot " + slot + " cancelled");
        else if (put != null) inv.setItem(slot, put);
    }

    public Server getPluginManager() { return this; } // the stand-in server is its own plug-in manager
    public void runTask(JavaPlugin owner, Runnable task) { tasks.add(task); } // and its scheduler: a line is a tick
    public Command getPluginCommand(String name) { return commands.get(name); }

    public void registerEvents(Listener listener, JavaPlugin owner) {
        for (Method m : listener.getClass().getMethods()) if (m.isAnnotationPresent(EventHandler.class)) handlers.add(Map.entry(listener, m));
    }

    /** Hands {@code event} to each registered handler that takes its type. */
    public void callEvent(Object event) {
        for (Map.Entry<Listener, Method> h : handlers) if (h.getValue().getParameterTypes()[0].isInstance(event)) {
            try { h.getValue().invoke(h.getKey(), event); } catch (ReflectiveOperationException e) { out.println("error: " + e.getCause()); }
        }
    }

    /** Prints what {@code who} sees, colour codes removed. */
    public void show(String who, String text) { out.println("[" + who + "] " + text.replaceAll("\u00a7.", "")); }
}
