// Stand-in for the Citizens API: only the members that are called.
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;

public interface NPC {
    int getId();

    String getName();

    String getFullName();

    boolean isSpawned();

    Entity getEntity();

    MetadataStore data();

    void scheduleUpdate(NPCUpdate update);

    enum Metadata {
        NAMEPLATE_VISIBLE
    }

    enum NPCUpdate {
        PACKET
    }
}
