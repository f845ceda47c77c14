// Stand-in for Bukkit's Command (as its PluginCommand): a command that plugin.yml declares, with its tab completer.
package org.bukkit.command;

public class Command {
    private final String name;
    private TabCompleter tabCompleter;

    public Command(String name) { this.name = name; }
    public String getName() { return name; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(TabCompleter completer) { tabCompleter = completer; }
}
