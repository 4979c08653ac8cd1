// Part of the stand-in Paper server.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

/** Runs console lines and is the console sender, which has every permission. */
public final class StandInConsole implements CommandSender {
    private final StandInServer server;

    public StandInConsole(StandInServer server) {
        this.server = server;
    }

    /** Runs one line; what the server and the plug-ins answer goes to the server's output. */
    public void run(String line) {
        String[] words = line.trim().split(" ", 3);
        try {
            switch (words[0]) {
                case "npc" -> npc(words[1], words[2]);
                case "join" -> {
                    List<String> given = List.of(line.trim().split(" "));
                    server.players.put(words[1], new StandInPlayer(words[1], given.contains("op"), given.subList(2, given.size()),
                            new Location(server.world("world"), 0.0D, 64.0D, 0.0D), server.out));
                }
                case "quit" -> server.players.remove(words[1]).remove();
                case "tick" -> server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "list" -> list();
                // A trailing space is kept, so that it completes an empty argument.
                case "tab" -> dispatch(line.stripLeading().substring(4), true);
                default -> dispatch(line.trim(), false);
            }
        } catch (RuntimeException e) {
            server.out.println("Error: " + e);
        }
    }

    private void dispatch(String commandLine, boolean tab) {
        CommandSender sender = this;
        if (commandLine.startsWith("as ")) {
            String[] parts = commandLine.split(" ", 3);
            sender = server.players.get(parts[1]);
            commandLine = parts[2];
        }
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = server.commands.get(words[0]);
        // A disabled plug-in's commands no longer run.
        if (command == null || !command.getPlugin().isEnabled()) {
            server.out.println("Unknown command: " + words[0]);
        } else if (tab) {
            // As on a server, completions go only to a sender with the command's permission.
            server.out.println(sender.hasPermission(command.getPermission()) ? command.tabComplete(sender, words[0], args) : List.of());
        } else {
            command.execute(sender, words[0], args);
        }
    }

    private void npc(String verb, String rest) {
        if (verb.equals("create")) {
            server.out.println("NPC " + server.createNpc(rest) + " created");
            return;
        }
        String[] args = rest.split(" ", 2);
        StandInNpc npc = server.npcs.get(Integer.parseInt(args[0]));
        switch (verb) {
            case "rename" -> npc.name = args[1];
            case "move" -> {
                String[] place = args[1].split(" ");
                World world = place.length > 3 ? server.world(place[3]) : npc.location.getWorld();
                npc.move(new Location(world, Double.parseDouble(place[0]), Double.parseDouble(place[1]), Double.parseDouble(place[2])));
            }
            case "despawn" -> npc.despawn();
            case "spawn" -> npc.spawn();
            case "remove" -> server.npcs.remove(npc.getId()).despawn();
            case "nameplate" -> {
                if (args[1].equals("clear")) {
                    npc.remove(NPC.Metadata.NAMEPLATE_VISIBLE);
                } else {
                    npc.set(NPC.Metadata.NAMEPLATE_VISIBLE, args[1].matches("true|false") ? Boolean.valueOf(args[1]) : args[1]);
                }
            }
            default -> server.out.println("Unknown command: npc " + verb);
        }
    }

    private void list() {
        for (StandInNpc npc : server.npcs.values()) {
            server.out.println("npc " + npc.getId() + " '" + npc.name + "' " + (npc.isSpawned() ? "spawned" : "despawned")
                    + " at " + place(npc.location) + ", nameplate "
                    + (npc.has(NPC.Metadata.NAMEPLATE_VISIBLE) ? npc.<Object>get(NPC.Metadata.NAMEPLATE_VISIBLE) : "none"));
        }
        for (StandInWorld world : server.worlds.values()) {
            for (StandInEntity entity : world.entities) {
                if (entity instanceof StandInTextDisplay display) {
                    List<String> seers = server.players.values().stream().filter(player -> player.canSee(display))
                            .map(player -> player.name).toList();
                    server.out.println("display " + place(display.getLocation()) + " '" + display.text + "' seen by " + seers);
                }
            }
        }
    }

    private static String place(Location location) {
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f", location.getWorld().getName(), location.getX(), location.getY(), location.getZ());
    }

    @Override
    public void sendMessage(String message) {
        server.out.println(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
