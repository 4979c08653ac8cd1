// Stand-in for the Paper API: only the members that are called.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface World {
    String getName();

    <T extends Entity> T spawn(Location location, Class<T> clazz);
}
