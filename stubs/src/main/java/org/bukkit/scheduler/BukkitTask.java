// Stand-in for the Paper API: only the members that are called.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
