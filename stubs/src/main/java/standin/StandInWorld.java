// Part of the stand-in Paper server.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/** A world without terrain; it spawns only text displays, the one kind the plug-in asks for. */
final class StandInWorld implements World {
    final List<StandInEntity> entities = new ArrayList<>();
    private final String name;

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return clazz.cast(new StandInTextDisplay(location));
    }
}
