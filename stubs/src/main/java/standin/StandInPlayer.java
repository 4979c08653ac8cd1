// Part of the stand-in Paper server.
package standin;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** A player with an op flag, the permissions given to it, and the entities shown or hidden from it. */
final class StandInPlayer extends StandInEntity implements Player {
    final String name;
    private final boolean op;
    private final List<String> permissions;
    private final PrintStream out;
    private final Set<Entity> shown = new HashSet<>();
    private final Set<Entity> hidden = new HashSet<>();

    StandInPlayer(String name, boolean op, List<String> permissions, Location location, PrintStream out) {
        super(location, 1.8D);
        this.name = name;
        this.op = op;
        this.permissions = permissions;
        this.out = out;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only listed permissions count here; unlike Bukkit, being op grants no unlisted
        // permission.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    @Override
    public void showEntity(Plugin plugin, Entity entity) {
        // The plugin argument is ignored, unlike Bukkit, where each plug-in's hide needs that
        // plug-in's own show.
        hidden.remove(entity);
        shown.add(entity);
    }

    @Override
    public void hideEntity(Plugin plugin, Entity entity) {
        shown.remove(entity);
        hidden.add(entity);
    }

    boolean canSee(StandInEntity entity) {
        return shown.contains(entity) || (entity.visibleByDefault && !hidden.contains(entity));
    }
}
