// Stand-in for a Paper server with Citizens, which can't run here; no game runs behind it.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * The server, its plug-in manager, its scheduler and Citizens' NPC registry in one. Time passes
 * only when the console asks for ticks.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler, NPCRegistry {
    final PrintStream out;
    final Map<String, PluginCommand> commands = new HashMap<>();
    final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    final Map<Integer, StandInNpc> npcs = new TreeMap<>();
    private final Path root;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private int nextNpcId;
    private long currentTick;

    /** Plug-ins keep their data in plugins/ under root; with citizens, Citizens is enabled first. */
    public StandInServer(Path root, PrintStream out, boolean citizens) {
        this.root = root;
        this.out = out;
        world("world");
        CitizensAPI.setNPCRegistry(this);
        if (citizens) {
            enable(new JavaPlugin() { }, "Citizens", Map.of());
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(""), System.out, !List.of(args).contains("--without-citizens"));
        for (String arg : args) {
            if (!arg.startsWith("--")) {
                server.load(Path.of(arg));
            }
        }
        StandInConsole console = new StandInConsole(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            console.run(line);
        }
        server.stop();
    }

    /** Loads a plug-in jar, or a folder of classes, as a server does: from its plugin.yml. */
    public void load(Path jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> declared = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).entrySet()) {
            PluginCommand command = new PluginCommand(plugin);
            // Only the permission is read from each command entry, while Bukkit also reads
            // description, usage, aliases and permission-message.
            command.setPermission((String) ((Map<?, ?>) entry.getValue()).get("permission"));
            declared.put((String) entry.getKey(), command);
        }
        commands.putAll(declared);
        // Each plug-in is enabled as soon as it is loaded, in argument order; depend and
        // softdepend in plugin.yml are not read, whereas Bukkit orders enabling by them.
        enable(plugin, (String) description.get("name"), declared);
    }

    private void enable(JavaPlugin plugin, String name, Map<String, PluginCommand> declared) {
        plugin.init(this, root.resolve("plugins").resolve(name).toFile(), declared);
        // Log lines go to the console under the plug-in's name, and nowhere else.
        plugin.getLogger().setFilter(record -> {
            out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            return false;
        });
        plugins.put(name, plugin);
        plugin.setEnabled(true);
    }

    public void stop() {
        // Plug-ins are disabled in the order they were enabled, so Citizens goes first; Bukkit
        // disables them in reverse order.
        plugins.values().forEach(this::disablePlugin);
    }

    StandInWorld world(String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }

    int createNpc(String name) {
        StandInNpc npc = new StandInNpc(nextNpcId++, name, new Location(world("world"), 0.0D, 64.0D, 0.0D));
        npcs.put(npc.getId(), npc);
        npc.spawn();
        return npc.getId();
    }

    void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (currentTick >= task.firstTick && (currentTick - task.firstTick) % task.period == 0) {
                    task.runnable.run();
                }
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends StandInPlayer> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + delay, period);
        tasks.add(task);
        return () -> tasks.remove(task);
    }

    @Override
    public NPC getById(int id) {
        return npcs.get(id);
    }

    @Override
    public Iterator<NPC> iterator() {
        return Collections.<NPC>unmodifiableCollection(npcs.values()).iterator();
    }

    private record Task(Runnable runnable, long firstTick, long period) {
    }
}
