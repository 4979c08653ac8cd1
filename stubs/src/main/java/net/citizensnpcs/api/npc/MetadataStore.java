// Stand-in for the Citizens API: only the members that are called.
package net.citizensnpcs.api.npc;

public interface MetadataStore {
    <T> T get(NPC.Metadata key);

    boolean has(NPC.Metadata key);

    void set(NPC.Metadata key, Object data);

    void remove(NPC.Metadata key);
}
