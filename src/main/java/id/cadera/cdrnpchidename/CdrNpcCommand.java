/*
 * Handles /cdrnpc for senders holding cdrnpc.admin: no argument or "status" prints a status
 * summary, and the other subcommands forward to the plugin's enable, disable, toggle and reload
 * methods or to the manager's forceRefresh. Subcommand names are matched case-insensitively, and
 * every branch returns true so the server does not print the command's usage text. Tab completion
 * offers the six subcommand names for the first argument only.
 */
package id.cadera.cdrnpchidename;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public final class CdrNpcCommand implements CommandExecutor, TabCompleter {
    private static final String PREFIX = ChatColor.DARK_GRAY + "[" + ChatColor.AQUA + "CdrNPC" + ChatColor.DARK_GRAY + "] " + ChatColor.RESET;

    private final CdrNPCHideNamePlugin plugin;
    private final NameplateManager manager;

    public CdrNpcCommand(CdrNPCHideNamePlugin plugin, NameplateManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String alias, String[] args) {
        // The permission check runs before status as well, so non-admins cannot read the status
        // either.
        if (!sender.hasPermission("cdrnpc.admin")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Kamu tidak punya permission cdrnpc.admin.");
            return true;
        }

        if (args.length == 0 || args[0].equalsIgnoreCase("status")) {
            sendStatus(sender);
            return true;
        }

        // Arrow-style cases do not fall through, so each branch runs alone; "on" and "off" reply
        // without calling the plugin when the state already matches.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "on", "enable" -> {
                if (plugin.isFeatureEnabled()) {
                    sender.sendMessage(PREFIX + ChatColor.YELLOW + "Sistem nameplate sudah aktif.");
                    return true;
                }
                plugin.setFeatureEnabled(true);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Sistem nameplate diaktifkan.");
            }
            case "off", "disable" -> {
                if (!plugin.isFeatureEnabled()) {
                    sender.sendMessage(PREFIX + ChatColor.YELLOW + "Sistem nameplate sudah nonaktif.");
                    return true;
                }
                plugin.setFeatureEnabled(false);
                sender.sendMessage(PREFIX + ChatColor.RED + "Sistem nameplate dinonaktifkan. Native Citizens nameplate dipulihkan.");
            }
            case "toggle" -> {
                // toggleFeature returns the new state, which selects the message.
                boolean enabled = plugin.toggleFeature();
                sender.sendMessage(PREFIX + (enabled
                        ? ChatColor.GREEN + "Sistem nameplate diaktifkan."
                        : ChatColor.RED + "Sistem nameplate dinonaktifkan. Native Citizens nameplate dipulihkan."));
            }
            case "reload" -> {
                plugin.reloadPlugin();
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Config direload.");
                sendStatus(sender);
            }
            case "refresh" -> {
                // Refresh only acts on a running manager; while the feature is off nothing is
                // reconciled or shown.
                if (!plugin.isFeatureEnabled()) {
                    sender.sendMessage(PREFIX + ChatColor.YELLOW + "Sistem sedang nonaktif. Gunakan /cdrnpc on terlebih dahulu.");
                    return true;
                }
                manager.forceRefresh();
                sender.sendMessage(PREFIX + ChatColor.GREEN + "NPC dan viewer visibility direfresh.");
            }
            default -> sender.sendMessage(PREFIX + ChatColor.YELLOW + "Gunakan /cdrnpc <status|on|off|toggle|refresh|reload>");
        }
        return true;
    }

    private void sendStatus(CommandSender sender) {
        boolean enabled = plugin.isFeatureEnabled();
        sender.sendMessage(PREFIX + ChatColor.WHITE + "CdrNPCHideName "
                + (enabled ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
        // While disabled, the manager's fields may be stale from its last start or unset if it
        // never started, so the values are read from the config with the same defaults
        // loadSettings uses; the config mode is shown as written, not lowercased or validated.
        String permission = enabled ? manager.getPermission() : plugin.getConfig().getString("visibility.permission", "cdrnpc.seename");
        boolean opBypass = enabled ? manager.isOpBypass() : plugin.getConfig().getBoolean("visibility.op-bypass", true);
        String selectionMode = enabled ? manager.getSelectionMode() : plugin.getConfig().getString("npc-selection.mode", "all");

        // The count is 0 while disabled because stop clears the managed nameplates.
        sender.sendMessage(ChatColor.GRAY + "Managed NPC: " + ChatColor.WHITE + manager.getManagedCount());
        sender.sendMessage(ChatColor.GRAY + "Permission: " + ChatColor.WHITE + permission);
        sender.sendMessage(ChatColor.GRAY + "OP bypass: " + ChatColor.WHITE + opBypass);
        sender.sendMessage(ChatColor.GRAY + "Selection: " + ChatColor.WHITE + selectionMode);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) {
            return Collections.emptyList();
        }

        // The typed text is lowercased, so "ST" matches "status"; an empty argument matches all
        // six options.
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : List.of("status", "on", "off", "toggle", "refresh", "reload")) {
            if (option.startsWith(prefix)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
