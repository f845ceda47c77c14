/*
 * Tests drive the plug-in through scripted console sessions and check what players would see. run
 * hands Server.run a reader that yields lines such as "join alice" or "alice /pv 1", captures
 * everything printed, and returns it for assertShown to search. Each call to run starts a new
 * server and plug-in over the same temporary plugins folder, so a second run in one test reads the
 * files the first wrote; this is how persistence across restarts is checked. writeConfig places a
 * config.yml before a run, or during one from a Runnable step.
 */
package vault.mamtak.privateVaults;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test plays a console session on the stand-in server, as the README's start command does. */
class PrivateVaultsTest {
    /**
     * JUnit gives each test its own empty folder, and every run within that test reuses it.
     */
    @TempDir File plugins;

    /** Feeds the lines to the server; a Runnable among them runs when the server reads that far. */
    private String run(Object... steps) throws Exception {
        Iterator<Object> it = List.of(steps).iterator();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The reader's own content is never used: every read goes through the overridden readLine,
        // and returning null ends the session, after which the server disables the plug-in.
        Server.run(plugins, new BufferedReader(Reader.nullReader()) {
            @Override public String readLine() {
                // A Runnable runs when the server asks for the next line, so it sees the state
                // after every earlier line and its queued tasks; a failing assertion there is an
                // Error, which escapes run at once, before onDisable.
                while (it.hasNext()) { Object step = it.next(); if (step instanceof Runnable r) r.run(); else return (String) step; }
                return null;
            }
        }, new PrintStream(out, true, UTF_8));
        return out.toString(UTF_8);
    }

    private File data(String name) { return new File(plugins, "PrivateVaults/" + name); }

    private void writeConfig(String yaml) {
        // The data folder may not exist yet when no run has started, so it is created first.
        data("").mkdirs();
        // The checked IOException is wrapped so that writeConfig can be called from a Runnable
        // lambda.
        try { Files.writeString(data("config.yml").toPath(), yaml); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /**
     * Matching is by substring, so a fragment of a line is enough; the failure message is built
     * only when needed.
     */
    private static void assertShown(String out, String... lines) { for (String l : lines) assertTrue(out.contains(l), () -> l + "\nnot in:\n" + out); }

    @Test void startWritesConfigAndVaultsFolderAndAnswersUsage() throws Exception {
        String out = run("join alice", "alice /pv");
        assertTrue(data("config.yml").isFile());
        assertTrue(data("vaults").isDirectory());
        assertShown(out, "[alice] Usage: /pv <#> [player] | list [player] | gui [player] | reload");
    }

    @Test void ownVaultKeepsItsItemsAfterCloseAndRestart() throws Exception {
        // The check runs after close but before shutdown, so the single file proves that closing
        // saved the vault.
        run("join alice", "alice /pv 1", "alice put 0 DIAMOND 5", "alice close", (Runnable) () -> assertEquals(1, data("vaults").list().length));
        assertShown(run("join alice", "alice /pv 1"), "[alice] opens \"Vault 1\" (36 slots): 0 DIAMOND x5");
    }

    @Test void ownVaultNumberMustBeNumericAndWithinThePermissionLimit() throws Exception {
        // Words after a joined name become that player's permissions; the word "op" in that
        // position makes an operator instead.
        String out = run("join alice", "join rich mamtak.pv.rich", "join boss mamtak.pv.owner",
                "alice /pv 3", "alice /pv abc", "console pv 1", "rich /pv 6", "rich /pv 7", "boss /pv 500");
        assertShown(out, "[alice] You lack permission to open vault #3.", "[alice] Vault number must be numeric.", "[console] Players only: /pv <number>",
                "[rich] opens \"Vault 6\"", "[rich] You lack permission to open vault #7.", "[boss] opens \"Vault 500\"");
    }

    @Test void vaultSizeComesFromItsEntryOrTheDefaultInWholeRows() throws Exception {
        // The expected sizes show the rules: vault 2 has no entry and the default 0 still gives
        // one row of 9, 10 rounds up to 18, and 70 is held to 54.
        writeConfig("vault-limits: {normal: 4}\ndefault-vault-size: 0\nvault-sizes: {3: 10, 4: 70}\n");
        assertShown(run("join alice", "alice /pv 2", "alice /pv 3", "alice /pv 4"),
                "\"Vault 2\" (9 slots)", "\"Vault 3\" (18 slots)", "\"Vault 4\" (54 slots)");
    }

    @Test void adminAndOwnerShareOneVaultSavedWhenTheLastCloses() throws Exception {
        // No file exists after alice closes, because admin still has the vault open; her reopened
        // view shows admin's diamonds, so both share one inventory.
        String out = run("join alice", "join admin mamtak.pv.adminaccess", "alice /pv 1", "admin /pv 1 alice", "admin put 0 DIAMOND 2",
                "alice close", (Runnable) () -> assertEquals(0, data("vaults").list().length), "alice /pv 1", "alice close",
                "admin close", (Runnable) () -> assertEquals(1, data("vaults").list().length));
        assertShown(out, "[alice] opens \"Vault 1\" (36 slots): 0 DIAMOND x2");
    }

    @Test void otherPlayersVaultNeedsPermissionAnOnlineOwnerAndANumberWithinTheirLimit() throws Exception {
        String out = run("join alice", "join bob", "join admin mamtak.pv.adminaccess", "bob /pv 1 alice", "admin /pv 1 carol", "admin /pv 3 alice");
        assertShown(out, "[bob] You lack permission mamtak.pv.adminaccess.", "[admin] That player is not online.", "[admin] alice has no vault #3.");
    }

    @Test void stopWritesVaultsLeftOpenAndThoseTheConsoleKept() throws Exception {
        // The console's "pv 2 alice" prints no vault, yet two files exist after the session ends,
        // so disabling writes vault 2 as well as the still-open vault 1.
        String out = run("join alice", "alice /pv 1", "alice put 0 STONE", "console pv 2 alice");
        assertFalse(out.contains("Vault 2"));
        assertEquals(2, data("vaults").list().length);
        assertShown(run("join alice", "alice /pv 1"), "0 STONE x1");
    }

    @Test void menuPagesThroughVaultsCancelsEveryClickAndOpensTheChosenVault() throws Exception {
        // With 25 vaults the menu has two pages: page one shows vaults 1 to 21 in slots 10 to 34,
        // page two starts at slot 10 with vault 22; slots 53 and 45 turn pages, and clicking slot
        // 10 on page one opens vault 1.
        writeConfig("vault-limits: {normal: 25}\n");
        String out = run("join alice", "join admin mamtak.pv.adminaccess", "alice /pv gui", "alice put 0 DIRT", "alice click 53", "alice click 45",
                "alice click 10", "alice put 0 DIAMOND", "admin /pv gui alice", "admin click 10");
        assertShown(out, "[alice] opens \"alice's Vaults (1/2)\"", "34 CHEST x1 \"Vault 21\", 35 GRAY", "53 ARROW x1 \"Next Page\"",
                "[alice] click on slot 0 cancelled", "[alice] opens \"alice's Vaults (2/2)\"", "13 CHEST x1 \"Vault 25\", 17 GRAY",
                "45 ARROW x1 \"Previous Page\"", "[alice] click on slot 45 cancelled", "[alice] opens \"Vault 1\" (36 slots)\n",
                "[admin] opens \"Vault 1\" (36 slots): 0 DIAMOND x1");
    }

    @Test void menuAndListAreRefusedWithoutPlayerPermissionOnlineOwnerOrForTheUnlimitedOwner() throws Exception {
        String out = run("join bob", "join dan", "join boss mamtak.pv.owner mamtak.pv.adminaccess", "console pv gui", "console pv list", "bob /pv gui boss",
                "dan /pv list boss", "boss /pv gui carol", "console pv list carol", "boss /pv gui", "boss /pv list");
        assertShown(out, "[console] Players only: /pv gui", "[console] Players only: /pv list", "[bob] You lack permission", "[dan] You lack permission",
                "[boss] That player is not online.", "[console] That player is not online.", "[boss] Cannot open GUI for infinite vaults owner.",
                "[boss] Cannot list infinite vaults owner.");
    }

    @Test void listNamesOwnOrAnotherPlayersVaults() throws Exception {
        assertShown(run("join alice", "join admin mamtak.pv.adminaccess", "alice /pv list", "admin /pv list alice", "console pv list alice"),
                "[alice] Your vaults: 1, 2", "[admin] alice's vaults: 1, 2", "[console] alice's vaults: 1, 2");
    }

    @Test void reloadByAnOpAppliesTheEditedLimit() throws Exception {
        // The config is edited mid-session; it takes effect only after op1 reloads, so alice is
        // refused both before and after her own reload attempt.
        String out = run("join alice", "join op1 op", "alice /pv 3", (Runnable) () -> writeConfig("vault-limits: {normal: 3}\n"), "alice /pv reload", "alice /pv 3", "op1 /pv reload", "alice /pv 3");
        assertShown(out, "[alice] You must be an operator to reload.", "[op1] Config reloaded.", "[alice] opens \"Vault 3\"");
        // Splitting on the phrase gives one more piece than it has occurrences, so two refusals
        // give 3 pieces.
        assertEquals(2, out.split("You lack permission to open vault #3").length - 1);
    }

    @Test void tabSuggestsSubcommandsThenOnlinePlayers() throws Exception {
        // A trailing space makes the typed argument empty, so it matches every suggestion.
        String out = run("join bob", "join alice", "alice tab /pv ", "alice tab /pv l", "alice tab /pv gui ", "alice tab /pv 1 ");
        assertShown(out, "[alice] tab: gui, list, reload\n", "[alice] tab: list\n", "[alice] tab: alice, bob\n", "[alice] tab: \n");
    }
}
