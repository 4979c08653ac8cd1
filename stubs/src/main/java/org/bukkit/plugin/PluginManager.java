// Stand-in for the Paper API: only the members that are called.
package org.bukkit.plugin;

public interface PluginManager {
    Plugin getPlugin(String name);

    void disablePlugin(Plugin plugin);
}
