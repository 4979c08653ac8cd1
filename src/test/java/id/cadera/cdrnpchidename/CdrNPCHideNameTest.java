package id.cadera.cdrnpchidename;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInConsole;
import standin.StandInServer;

/**
 * Every job from its start: the stand-in server loads the plug-in from plugin.yml, and the tests
 * type at its console as a user would.
 */
final class CdrNPCHideNameTest {
    /**
     * Shared sink for the server and the console; start wraps it in an autoflushing UTF-8
     * PrintStream, and run empties it before each batch.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    @TempDir
    Path root;
    private StandInServer server;
    private StandInConsole console;

    /** Runs the lines as the server starts, before the plug-in loads, and returns all it printed. */
    private String start(boolean citizens, String... lines) throws Exception {
        server = new StandInServer(root, new PrintStream(output, true, UTF_8), citizens);
        console = new StandInConsole(server);
        run(lines);
        // The compiled plug-in and its plugin.yml are read from target/classes, so the main
        // classes must be built before these tests run.
        server.load(Path.of("target/classes"));
        // Not reset after run, so this holds the replies to the start lines followed by everything
        // printed while loading, such as the enable error checked in the no-Citizens test.
        return output.toString(UTF_8);
    }

    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            console.run(line);
        }
        return output.toString(UTF_8);
    }

    private List<String> list(String kind) {
        // The list command prints lines beginning with "npc " or "display ", so the prefix picks
        // one kind, kept in the order the console printed them.
        return run("list").lines().filter(line -> line.startsWith(kind)).toList();
    }

    private String config() throws IOException {
        return Files.readString(root.resolve("plugins/CdrNPCHideName/config.yml"));
    }

    private void editConfig(String from, String to) throws IOException {
        // A plain text replace: if config.yml does not contain the from text exactly as written,
        // the file is rewritten unchanged, so from must match the default file's wording, such as
        // "mode: all" or "ids: []".
        Files.writeString(root.resolve("plugins/CdrNPCHideName/config.yml"), config().replace(from, to));
    }

    @Test
    void enableHidesNativeNameplatesAndMakesDisplays() throws Exception {
        start(true, "npc create Bob");
        // "nameplate false" means the plug-in set the NPC's NAMEPLATE_VISIBLE metadata to false to
        // hide Citizens' own name.
        assertEquals(List.of("npc 0 'Bob' spawned at world 0.00 64.00 0.00, nameplate false"), list("npc"));
        assertEquals(1, list("display").size());
        assertTrue(config().contains("enabled: true"));
        assertTrue(run("cdrnpc").contains("CdrNPCHideName §aENABLED"));
    }

    @Test
    void enableWithoutCitizensDisablesItself() throws Exception {
        assertTrue(start(false, "npc create Bob").contains("SEVERE: Citizens tidak ditemukan atau belum aktif."));
        // The console answers a disabled plug-in's commands as unknown, so this proves the plug-in
        // switched itself off.
        assertEquals("Unknown command: cdrnpc", run("cdrnpc").trim());
        run("tick 40");
        assertEquals(List.of(), list("display"));
    }

    @Test
    void nameplateShowsTheColouredNameToPermittedPlayersAndFollowsTheNpc() throws Exception {
        start(true, "npc create &aBob", "join seer cdrnpc.seename", "join ops op", "join plain");
        // The display sits 2.15 above the NPC: y 64 gives 66.15, and after the move y 70 gives
        // 72.15.
        assertEquals(List.of("display world 0.00 66.15 0.00 '§aBob' seen by [seer, ops]"), list("display"));
        // &L is upper case, and the colour translation lowers the code, so §l is the text
        // expected.
        run("npc move 0 5 70 5", "npc rename 0 &cBo&Lb", "tick 2");
        assertEquals(List.of("display world 5.00 72.15 5.00 '§cBo§lb' seen by [seer, ops]"), list("display"));
        run("npc move 0 1 64 1 nether", "tick 20");
        assertEquals(List.of("display nether 1.00 66.15 1.00 '§cBo§lb' seen by [seer, ops]"), list("display"));
    }

    @Test
    void statusShowsTheStateAndSettings() throws Exception {
        start(true, "npc create Bob");
        String status = run("cdrnpc status");
        // The console drops a leading slash, and no argument gives the status text.
        assertEquals(status, run("/cdrnpc"));
        assertTrue(status.contains("§aENABLED\n§7Managed NPC: §f1\n§7Permission: §fcdrnpc.seename\n§7OP bypass: §ftrue\n§7Selection: §fall"));
        run("cdrnpc off");
        assertTrue(run("cdrnpc").contains("§cDISABLED\n§7Managed NPC: §f0\n§7Permission: §fcdrnpc.seename"));
    }

    @Test
    void onOffAndToggleSwitchTheSystemAndKeepItInConfig() throws Exception {
        start(true, "npc create Bob");
        assertTrue(run("cdrnpc off").contains("Sistem nameplate dinonaktifkan."));
        // Bob had no NAMEPLATE_VISIBLE before enable, so turning off removes the key instead of
        // leaving false.
        assertEquals(List.of("npc 0 'Bob' spawned at world 0.00 64.00 0.00, nameplate none"), list("npc"));
        assertEquals(List.of(), list("display"));
        assertTrue(config().contains("enabled: false"));
        assertTrue(run("cdrnpc enable").contains("Sistem nameplate diaktifkan."));
        assertEquals(1, list("display").size());
        assertTrue(config().contains("enabled: true"));
        assertTrue(run("cdrnpc toggle").contains("Sistem nameplate dinonaktifkan."));
    }

    @Test
    void reloadTakesUpTheEditedConfigAndPutsDeselectedNameplatesBack() throws Exception {
        start(true, "npc create Bob", "npc create Ann");
        editConfig("mode: all", "mode: whitelist");
        editConfig("ids: []", "ids: [1]");
        assertTrue(run("cdrnpc reload").contains("Config direload.\n§8[§bCdrNPC§8] §r§fCdrNPCHideName §aENABLED\n§7Managed NPC: §f1"));
        assertEquals(List.of("npc 0 'Bob' spawned at world 0.00 64.00 0.00, nameplate none",
                "npc 1 'Ann' spawned at world 0.00 64.00 0.00, nameplate false"), list("npc"));
        assertEquals(List.of("display world 0.00 66.15 0.00 'Ann' seen by []"), list("display"));
    }

    @Test
    void refreshMakesDisplaysForNewNpcsAndShowsThemAtOnce() throws Exception {
        start(true);
        run("npc create Bob", "join seer cdrnpc.seename");
        assertTrue(run("cdrnpc refresh").contains("NPC dan viewer visibility direfresh."));
        assertEquals(List.of("display world 0.00 66.15 0.00 'Bob' seen by [seer]"), list("display"));
    }

    @Test
    void tabCompletesTheSubcommand() throws Exception {
        start(true);
        // The trailing space makes an empty last argument, which every subcommand matches.
        assertEquals("[status, on, off, toggle, refresh, reload]", run("tab cdrnpc ").trim());
        assertEquals("[toggle]", run("tab cdrnpc T").trim());
        assertEquals("[]", run("tab cdrnpc on ").trim());
    }

    @Test
    void stopPutsEachNpcsOwnNameplateSettingBack() throws Exception {
        start(true, "npc create Bob", "npc nameplate 0 hover", "npc create Ann");
        server.stop();
        // Bob's own "hover" and Ann's absent key come back exactly as they were before enable.
        assertEquals(List.of("npc 0 'Bob' spawned at world 0.00 64.00 0.00, nameplate hover",
                "npc 1 'Ann' spawned at world 0.00 64.00 0.00, nameplate none"), list("npc"));
        assertEquals(List.of(), list("display"));
    }

    @Test
    void selectionModesBlacklistAndFallBackToAll() throws Exception {
        start(true, "npc create Bob", "npc create Ann");
        editConfig("mode: all", "mode: blacklist");
        editConfig("ids: []", "ids: [0]");
        run("cdrnpc reload");
        assertEquals(List.of("display world 0.00 66.15 0.00 'Ann' seen by []"), list("display"));
        editConfig("mode: blacklist", "mode: Nonsense");
        // The warning shows the bad mode lower-cased, and both NPCs are managed again under all.
        assertTrue(run("cdrnpc reload").contains("WARNING: npc-selection.mode tidak valid: nonsense. Fallback ke 'all'."));
        assertEquals(2, list("display").size());
    }

    @Test
    void latePlayersWaitForTheVisibilityPassAndOpBypassCanBeTurnedOff() throws Exception {
        start(true, "npc create Bob", "join ops op");
        // late joins after start: after 19 ticks it is not yet a viewer, and the 20th tick brings
        // it in.
        run("join late cdrnpc.seename", "tick 19");
        assertEquals(List.of("display world 0.00 66.15 0.00 'Bob' seen by [ops]"), list("display"));
        run("tick");
        assertEquals(List.of("display world 0.00 66.15 0.00 'Bob' seen by [ops, late]"), list("display"));
        // ops joined as op without the permission, so once the bypass is off it loses sight of the
        // display.
        editConfig("op-bypass: true", "op-bypass: false");
        run("cdrnpc reload");
        assertEquals(List.of("display world 0.00 66.15 0.00 'Bob' seen by [late]"), list("display"));
    }

    @Test
    void despawnedNpcsKeepTheirOriginalStateAndRemovedOnesLoseTheirDisplay() throws Exception {
        start(true, "npc create Bob", "npc nameplate 0 true", "npc create Ann");
        run("npc despawn 0", "npc remove 1", "tick 2");
        assertEquals(List.of(), list("display"));
        // Eighteen more ticks, twenty since the despawn, bring back the display for the respawned
        // NPC only.
        run("npc spawn 0", "tick 18");
        assertEquals(List.of("display world 0.00 66.15 0.00 'Bob' seen by []"), list("display"));
        server.stop();
        assertEquals(List.of("npc 0 'Bob' spawned at world 0.00 64.00 0.00, nameplate true"), list("npc"));
    }

    @Test
    void commandsRefuseNonAdminsAndAnswerUnknownOrRepeatedRequests() throws Exception {
        start(true, "join plain");
        assertEquals("[plain] §8[§bCdrNPC§8] §r§cKamu tidak punya permission cdrnpc.admin.", run("as plain cdrnpc off").trim());
        // The console withholds completions from a sender lacking the command's permission, so
        // plain gets an empty list.
        assertEquals("[]", run("tab as plain cdrnpc ").trim());
        assertTrue(run("cdrnpc bogus").contains("Gunakan /cdrnpc <status|on|off|toggle|refresh|reload>"));
        assertTrue(run("cdrnpc on").contains("Sistem nameplate sudah aktif."));
        run("cdrnpc off");
        assertTrue(run("cdrnpc refresh").contains("Sistem sedang nonaktif. Gunakan /cdrnpc on terlebih dahulu."));
    }
}
