// Part of the stand-in Paper server.
package standin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/**
 * An entity that sits in its world's list from creation until remove(). No game runs, so saving,
 * damage, gravity and sound settings change nothing.
 */
class StandInEntity implements Entity {
    private final double height;
    private final Set<String> tags = new HashSet<>();
    private Location location;
    private boolean valid = true;
    boolean visibleByDefault = true;

    StandInEntity(Location location, double height) {
        this.height = height;
        teleport(location);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    // A copy, as on a server: the caller may move it without moving the entity.
    @Override
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public boolean teleport(Location target) {
        if (location != null) {
            ((StandInWorld) getWorld()).entities.remove(this);
        }
        location = new Location(target.getWorld(), target.getX(), target.getY(), target.getZ());
        ((StandInWorld) getWorld()).entities.add(this);
        return true;
    }

    @Override
    public void setPersistent(boolean persistent) {
    }

    @Override
    public void setInvulnerable(boolean flag) {
    }

    @Override
    public void setGravity(boolean gravity) {
    }

    @Override
    public void setSilent(boolean flag) {
    }

    @Override
    public void setVisibleByDefault(boolean visible) {
        visibleByDefault = visible;
    }

    @Override
    public boolean addScoreboardTag(String tag) {
        return tags.add(tag);
    }

    @Override
    public void remove() {
        valid = false;
        ((StandInWorld) getWorld()).entities.remove(this);
    }
}
