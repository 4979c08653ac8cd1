// Stand-in for the Citizens API: only the members that are called.
package net.citizensnpcs.api.npc;

public interface NPCRegistry extends Iterable<NPC> {
    NPC getById(int id);
}
