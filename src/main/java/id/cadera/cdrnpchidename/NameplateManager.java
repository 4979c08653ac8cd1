/*
 * Replaces Citizens' built-in nameplates with per-NPC TextDisplay entities that only permitted
 * players can see. start loads settings, reconciles which spawned NPCs get a display, applies
 * per-player visibility and schedules a repeating ticker; stop cancels the ticker, removes every
 * display and can restore each NPC's original NAMEPLATE_VISIBLE metadata. Two maps carry the
 * shared state: nameplates holds the live display and last rendered text per NPC id, and
 * originalStates holds the metadata captured before it was first overwritten. The ticker moves
 * displays and updates text every sync interval, and reruns reconciliation and visibility on their
 * own longer intervals.
 */
package id.cadera.cdrnpchidename;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.scheduler.BukkitTask;

public final class NameplateManager {
    private final CdrNPCHideNamePlugin plugin;
    private final Map<Integer, ManagedNameplate> nameplates = new HashMap<>();
    /**
     * Captured once per NPC id on first hide and kept until stop or until the NPC leaves the
     * selection, so restoring uses the value from before it was forced to false.
     */
    private final Map<Integer, OriginalNameplateState> originalStates = new HashMap<>();

    private BukkitTask ticker;
    private long elapsedTicks;

    private String permission;
    private boolean opBypass;
    private String selectionMode;
    private Set<Integer> selectedIds;
    private double verticalOffset;
    /**
     * Intervals are in server ticks; loadSettings keeps syncInterval at least 1 and the other two
     * at least syncInterval.
     */
    private long syncInterval;
    private long scanInterval;
    private long visibilityInterval;
    private boolean shadowed;
    private boolean seeThrough;
    private boolean defaultBackground;
    private int backgroundAlpha;
    private int lineWidth;
    private float viewRange;

    public NameplateManager(CdrNPCHideNamePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Settings must load before reconciliation reads selectionMode and display options, and
     * displays must exist before visibility is applied to them.
     */
    public void start() {
        loadSettings();
        reconcileNpcState();
        refreshAllVisibility();
        startTicker();
    }

    public void reload() {
        stop(true);
        start();
    }

    /**
     * originalStates is cleared even when restoreNative is false, so captured values are discarded
     * in that case.
     */
    public void stop(boolean restoreNative) {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }

        for (ManagedNameplate nameplate : nameplates.values()) {
            removeDisplay(nameplate.display());
        }
        nameplates.clear();

        if (restoreNative) {
            restoreNativeNameplates();
        }
        originalStates.clear();
        elapsedTicks = 0L;
    }

    public void forceRefresh() {
        reconcileNpcState();
        updatePositionsAndNames();
        refreshAllVisibility();
    }

    private void startTicker() {
        ticker = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            elapsedTicks += syncInterval;
            updatePositionsAndNames();

            // Each check fires once per interval window even when the interval is not a multiple
            // of syncInterval: with sync 3 and scan 20, elapsed 21 gives 1 < 3 and fires, 39 gives
            // 19 and does not, 42 gives 2 and fires again.
            if (elapsedTicks % scanInterval < syncInterval) {
                reconcileNpcState();
            }
            if (elapsedTicks % visibilityInterval < syncInterval) {
                refreshAllVisibility();
            }
        }, syncInterval, syncInterval);
    }

    private void loadSettings() {
        FileConfiguration config = plugin.getConfig();

        permission = config.getString("visibility.permission", "cdrnpc.seename");
        opBypass = config.getBoolean("visibility.op-bypass", true);

        selectionMode = config.getString("npc-selection.mode", "all").toLowerCase(Locale.ROOT);
        // Unknown modes fall back to all, so shouldManage only ever sees all, whitelist or
        // blacklist.
        if (!selectionMode.equals("all") && !selectionMode.equals("whitelist") && !selectionMode.equals("blacklist")) {
            plugin.getLogger().warning("npc-selection.mode tidak valid: " + selectionMode + ". Fallback ke 'all'.");
            selectionMode = "all";
        }
        selectedIds = new HashSet<>(config.getIntegerList("npc-selection.ids"));

        verticalOffset = config.getDouble("nameplate.vertical-offset", 0.35D);
        // A sync interval of 0 or less becomes 1 tick; scan and visibility intervals are raised to
        // at least the sync interval so the modulo checks in the ticker can fire.
        syncInterval = Math.max(1L, config.getLong("nameplate.sync-interval-ticks", 2L));
        scanInterval = Math.max(syncInterval, config.getLong("nameplate.scan-interval-ticks", 20L));
        visibilityInterval = Math.max(syncInterval, config.getLong("nameplate.visibility-refresh-ticks", 20L));

        shadowed = config.getBoolean("nameplate.shadowed", true);
        seeThrough = config.getBoolean("nameplate.see-through", true);
        defaultBackground = config.getBoolean("nameplate.default-background", false);
        // Alpha outside 0..255 is clamped, e.g. 300 becomes 255 and -5 becomes 0, since
        // Color.fromARGB rejects out-of-range components.
        backgroundAlpha = clamp(config.getInt("nameplate.background-alpha", 0), 0, 255);
        lineWidth = Math.max(1, config.getInt("nameplate.line-width", 200));
        viewRange = (float) Math.max(0.1D, config.getDouble("nameplate.view-range", 1.0D));
    }

    private void reconcileNpcState() {
        NPCRegistry registry = CitizensAPI.getNPCRegistry();
        Set<Integer> managedIds = new HashSet<>();

        for (NPC npc : registry) {
            int npcId = npc.getId();
            // NPCs outside the selection lose their display and get their original nameplate
            // metadata back.
            if (!shouldManage(npcId)) {
                unmanageNpc(npc, true);
                continue;
            }

            // Despawned NPCs only lose the display; their captured original state is kept so a
            // later restore still works.
            if (!npc.isSpawned() || npc.getEntity() == null || !npc.getEntity().isValid()) {
                removeManagedDisplay(npcId);
                continue;
            }

            managedIds.add(npcId);
            hideNativeNameplate(npc);

            ManagedNameplate current = nameplates.get(npcId);
            Entity entity = npc.getEntity();
            // A display is recreated when missing, removed by the server, or left in another world
            // after the NPC changed worlds.
            if (current == null || !current.display().isValid() || !current.display().getWorld().equals(entity.getWorld())) {
                removeManagedDisplay(npcId);
                TextDisplay display = createDisplay(npc);
                nameplates.put(npcId, new ManagedNameplate(npcId, display, formattedName(npc)));
            }
        }

        // Ids that still have a display but were not seen as spawned and selected in this pass,
        // such as deleted NPCs, are cleaned up here.
        Set<Integer> staleIds = new HashSet<>(nameplates.keySet());
        staleIds.removeAll(managedIds);
        for (Integer staleId : staleIds) {
            removeManagedDisplay(staleId);
        }
    }

    private TextDisplay createDisplay(NPC npc) {
        Entity entity = npc.getEntity();
        Location spawnLocation = nameplateLocation(entity);

        TextDisplay display = entity.getWorld().spawn(spawnLocation, TextDisplay.class);
        // Displays are not saved with the world, and are hidden by default so players see them
        // only after applyVisibility shows them per player.
        display.setPersistent(false);
        display.setInvulnerable(true);
        display.setGravity(false);
        display.setSilent(true);
        display.setVisibleByDefault(false);
        display.setBillboard(Display.Billboard.CENTER);
        // Teleport interpolation matches the sync period so the display glides between updates,
        // with the value kept at or below 59 ticks.
        display.setTeleportDuration((int) Math.min(59L, syncInterval));
        display.setViewRange(viewRange);
        display.setAlignment(TextDisplay.TextAlignment.CENTER);
        display.setShadowed(shadowed);
        display.setSeeThrough(seeThrough);
        display.setDefaultBackground(defaultBackground);
        display.setBackgroundColor(Color.fromARGB(backgroundAlpha, 0, 0, 0));
        display.setLineWidth(lineWidth);
        display.setText(formattedName(npc));
        display.addScoreboardTag("cdrnpchidename");

        applyVisibility(display);
        return display;
    }

    private void updatePositionsAndNames() {
        NPCRegistry registry = CitizensAPI.getNPCRegistry();
        Set<Integer> invalidIds = new HashSet<>();

        for (Map.Entry<Integer, ManagedNameplate> entry : nameplates.entrySet()) {
            int npcId = entry.getKey();
            ManagedNameplate managed = entry.getValue();
            NPC npc = registry.getById(npcId);

            // Invalid entries are collected and removed after the loop, since removing from
            // nameplates while iterating its entry set would fail.
            if (npc == null || !npc.isSpawned() || npc.getEntity() == null || !npc.getEntity().isValid() || !managed.display().isValid()) {
                invalidIds.add(npcId);
                continue;
            }

            Entity entity = npc.getEntity();
            if (!managed.display().getWorld().equals(entity.getWorld())) {
                invalidIds.add(npcId);
                continue;
            }

            managed.display().teleport(nameplateLocation(entity));
            String currentText = formattedName(npc);
            if (!currentText.equals(managed.lastText())) {
                managed.display().setText(currentText);
                // Replacing the value of an existing key is not a structural change, so the
                // iteration continues; the record is rebuilt because records are immutable.
                nameplates.put(npcId, new ManagedNameplate(npcId, managed.display(), currentText));
            }

            // Hiding again on every sync catches the native nameplate being turned back on
            // elsewhere; it only writes when the value is not already false.
            hideNativeNameplate(npc);
        }

        for (Integer invalidId : invalidIds) {
            removeManagedDisplay(invalidId);
        }
    }

    private Location nameplateLocation(Entity entity) {
        // For example, an entity 1.8 tall with the default 0.35 offset gets its display 2.15
        // blocks above its feet.
        return entity.getLocation().add(0.0D, entity.getHeight() + verticalOffset, 0.0D);
    }

    private String formattedName(NPC npc) {
        String name = npc.getFullName();
        // Falls back to the plain name when the full name is null or blank; & color codes are
        // converted to Minecraft's section-sign codes.
        if (name == null || name.isBlank()) {
            name = npc.getName();
        }
        return ChatColor.translateAlternateColorCodes('&', name);
    }

    private void hideNativeNameplate(NPC npc) {
        int npcId = npc.getId();
        if (!originalStates.containsKey(npcId)) {
            boolean hadValue = npc.data().has(NPC.Metadata.NAMEPLATE_VISIBLE);
            Object value = hadValue ? npc.data().get(NPC.Metadata.NAMEPLATE_VISIBLE) : null;
            originalStates.put(npcId, new OriginalNameplateState(hadValue, value));
        }

        Object current = npc.data().get(NPC.Metadata.NAMEPLATE_VISIBLE);
        // Anything other than a Boolean false, including a missing value, is replaced with false
        // and a packet update is scheduled so the change reaches clients.
        if (!(current instanceof Boolean visible) || visible) {
            npc.data().set(NPC.Metadata.NAMEPLATE_VISIBLE, false);
            npc.scheduleUpdate(NPC.NPCUpdate.PACKET);
        }
    }

    private void restoreNativeNameplates() {
        NPCRegistry registry = CitizensAPI.getNPCRegistry();
        // NPCs deleted since capture are skipped; originals without a value remove the key instead
        // of writing null.
        for (Map.Entry<Integer, OriginalNameplateState> entry : originalStates.entrySet()) {
            NPC npc = registry.getById(entry.getKey());
            if (npc == null) {
                continue;
            }

            OriginalNameplateState original = entry.getValue();
            if (original.hadValue()) {
                npc.data().set(NPC.Metadata.NAMEPLATE_VISIBLE, original.value());
            } else {
                npc.data().remove(NPC.Metadata.NAMEPLATE_VISIBLE);
            }
            npc.scheduleUpdate(NPC.NPCUpdate.PACKET);
        }
    }

    private void unmanageNpc(NPC npc, boolean restoreNativeState) {
        removeManagedDisplay(npc.getId());
        if (!restoreNativeState) {
            return;
        }

        // Removing the entry means a later hide captures the current metadata afresh.
        OriginalNameplateState original = originalStates.remove(npc.getId());
        if (original == null) {
            return;
        }

        if (original.hadValue()) {
            npc.data().set(NPC.Metadata.NAMEPLATE_VISIBLE, original.value());
        } else {
            npc.data().remove(NPC.Metadata.NAMEPLATE_VISIBLE);
        }
        npc.scheduleUpdate(NPC.NPCUpdate.PACKET);
    }

    private void refreshAllVisibility() {
        for (ManagedNameplate managed : nameplates.values()) {
            if (managed.display().isValid()) {
                applyVisibility(managed.display());
            }
        }
    }

    private void applyVisibility(TextDisplay display) {
        // Players who join later see nothing until the next visibility refresh, since displays are
        // hidden by default.
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (canSeeNameplates(player)) {
                player.showEntity(plugin, display);
            } else {
                player.hideEntity(plugin, display);
            }
        }
    }

    private boolean canSeeNameplates(Player player) {
        // OPs bypass only when op-bypass is on; otherwise everyone, OP or not, needs the
        // configured permission.
        return (opBypass && player.isOp()) || player.hasPermission(permission);
    }

    private boolean shouldManage(int npcId) {
        return switch (selectionMode) {
            // With whitelist and an empty id list no NPC is managed; with blacklist and an empty
            // list all are.
            case "whitelist" -> selectedIds.contains(npcId);
            case "blacklist" -> !selectedIds.contains(npcId);
            default -> true;
        };
    }

    private void removeManagedDisplay(int npcId) {
        ManagedNameplate removed = nameplates.remove(npcId);
        if (removed != null) {
            removeDisplay(removed.display());
        }
    }

    private void removeDisplay(TextDisplay display) {
        if (display != null && display.isValid()) {
            display.remove();
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public int getManagedCount() {
        return nameplates.size();
    }

    public String getPermission() {
        return permission;
    }

    public boolean isOpBypass() {
        return opBypass;
    }

    public String getSelectionMode() {
        return selectionMode;
    }

    private record ManagedNameplate(int npcId, TextDisplay display, String lastText) {
    }

    private record OriginalNameplateState(boolean hadValue, Object value) {
    }
}
