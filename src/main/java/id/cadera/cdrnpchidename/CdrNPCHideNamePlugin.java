/*
 * Bootstraps the nameplate feature: on enable it requires an active Citizens plugin, creates one
 * NameplateManager, starts it when the config's "enabled" flag (default true) is set, and wires
 * the cdrnpc command to it. The featureEnabled flag mirrors whether the manager is running, so
 * every path that starts or stops the manager also updates the flag, and on/off changes are
 * written back to the config.
 */
package id.cadera.cdrnpchidename;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class CdrNPCHideNamePlugin extends JavaPlugin {
    private NameplateManager nameplateManager;
    private boolean featureEnabled;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        Plugin citizens = getServer().getPluginManager().getPlugin("Citizens");
        // Without an enabled Citizens the plugin disables itself and returns before the manager is
        // created, which is why onDisable checks the manager for null.
        if (citizens == null || !citizens.isEnabled()) {
            getLogger().severe("Citizens tidak ditemukan atau belum aktif. CdrNPCHideName dinonaktifkan.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        nameplateManager = new NameplateManager(this);
        featureEnabled = getConfig().getBoolean("enabled", true);

        if (featureEnabled) {
            nameplateManager.start();
        }

        PluginCommand command = getCommand("cdrnpc");
        if (command != null) {
            CdrNpcCommand executor = new CdrNpcCommand(this, nameplateManager);
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }

        getLogger().info("CdrNPCHideName v1.0.1 enabled.");
        getLogger().info("System: " + (featureEnabled ? "ENABLED" : "DISABLED") + " | Citizens hook: OK");
    }

    @Override
    public void onDisable() {
        // Only a running manager is stopped; passing true puts each NPC's original Citizens
        // nameplate setting back.
        if (nameplateManager != null && featureEnabled) {
            nameplateManager.stop(true);
        }
        getLogger().info("CdrNPCHideName disabled. Native Citizens nameplate state restored.");
    }

    public void reloadPlugin() {
        if (featureEnabled) {
            nameplateManager.stop(true);
        }
        reloadConfig();
        featureEnabled = getConfig().getBoolean("enabled", true);
        if (featureEnabled) {
            nameplateManager.start();
        }
    }

    public boolean setFeatureEnabled(boolean enabled) {
        // Requesting the current state changes nothing at runtime but still writes the value to
        // the config file.
        if (enabled == featureEnabled) {
            getConfig().set("enabled", enabled);
            saveConfig();
            return featureEnabled;
        }

        if (enabled) {
            nameplateManager.start();
            featureEnabled = true;
        } else {
            nameplateManager.stop(true);
            featureEnabled = false;
        }

        getConfig().set("enabled", featureEnabled);
        saveConfig();
        return featureEnabled;
    }

    public boolean toggleFeature() {
        return setFeatureEnabled(!featureEnabled);
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }
}
