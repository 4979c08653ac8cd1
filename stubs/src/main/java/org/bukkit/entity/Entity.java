// Stand-in for the Paper API: only the members that are called.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    boolean isValid();

    World getWorld();

    Location getLocation();

    double getHeight();

    boolean teleport(Location location);

    void setPersistent(boolean persistent);

    void setInvulnerable(boolean flag);

    void setGravity(boolean gravity);

    void setSilent(boolean flag);

    void setVisibleByDefault(boolean visible);

    boolean addScoreboardTag(String tag);

    void remove();
}
