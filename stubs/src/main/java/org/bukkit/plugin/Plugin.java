// Stand-in for the Paper API: only the members that are called.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
