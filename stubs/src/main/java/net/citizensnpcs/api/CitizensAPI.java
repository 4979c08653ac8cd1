// Stand-in for the Citizens API: only the members that are called.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

public final class CitizensAPI {
    private static NPCRegistry registry;

    private CitizensAPI() {
    }

    public static NPCRegistry getNPCRegistry() {
        return registry;
    }

    // Called by the stand-in server, which plays Citizens' part.
    public static void setNPCRegistry(NPCRegistry npcRegistry) {
        registry = npcRegistry;
    }
}
