// Part of the stand-in Paper server: plays Citizens' part.
package standin;

import java.util.EnumMap;
import java.util.Map;

import net.citizensnpcs.api.npc.MetadataStore;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * An NPC with a name, its own metadata store, and while spawned a body 1.8 high. It keeps its
 * place while despawned, so it spawns again where it was.
 */
final class StandInNpc implements NPC, MetadataStore {
    private final int id;
    private final Map<Metadata, Object> metadata = new EnumMap<>(Metadata.class);
    String name;
    Location location;
    private StandInEntity body;

    StandInNpc(int id, String name, Location location) {
        this.id = id;
        this.name = name;
        this.location = location;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public boolean isSpawned() {
        return body != null;
    }

    @Override
    public Entity getEntity() {
        return body;
    }

    @Override
    public MetadataStore data() {
        return this;
    }

    // Nothing is sent: no client watches the stand-in.
    @Override
    public void scheduleUpdate(NPCUpdate update) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(Metadata key) {
        return (T) metadata.get(key);
    }

    @Override
    public boolean has(Metadata key) {
        return metadata.containsKey(key);
    }

    @Override
    public void set(Metadata key, Object data) {
        metadata.put(key, data);
    }

    @Override
    public void remove(Metadata key) {
        metadata.remove(key);
    }

    void spawn() {
        if (body == null) {
            body = new StandInEntity(location, 1.8D);
        }
    }

    void despawn() {
        if (body != null) {
            body.remove();
            body = null;
        }
    }

    void move(Location target) {
        location = target;
        if (body != null) {
            body.teleport(target);
        }
    }
}
