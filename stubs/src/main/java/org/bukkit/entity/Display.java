// Stand-in for the Paper API: only the members that are called.
package org.bukkit.entity;

public interface Display extends Entity {
    void setBillboard(Billboard billboard);

    void setTeleportDuration(int duration);

    void setViewRange(float range);

    enum Billboard {
        CENTER
    }
}
