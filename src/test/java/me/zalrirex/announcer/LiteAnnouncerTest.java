/*
 * Exercises the LiteAnnouncer jar end to end: each test copies the built jar into a fresh plugins
 * folder, optionally writes a config.yml, starts StandInProxy on that folder and drives it with
 * command lines through run. Assertions then read a shared buffer that holds everything printed to
 * System.out, both console replies and player messages prefixed with the player's name. Output is
 * redirected before each test and restored after the proxy stops. Tests that need exact counts
 * first toggle the timer off and call the plug-in's own task by hand; the timing tests poll the
 * buffer with await instead.
 */
package me.zalrirex.announcer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import standin.StandInProxy;

/** Each test loads the packaged jar into the stand-in proxy, as the README's start does. */
public class LiteAnnouncerTest {

    /**
     * Format template filled by config; the placeholders take, in order, the config version, the
     * order mode, the interval in seconds, the minimum online count and the variables flag.
     * Messages is left open so callers append indented message entries after it.
     */
    private static final String CONFIG = """
            ConfigVersion: %s
            Settings:
              messagesOrder: %s
              interval: %d
              minOnlineCountForWork: %d
              enableVariables: %b
              noPermMessage: '&cNo permission'
            Messages:
            """;
    /**
     * Two entries indented to sit under Messages; in NORMAL order players get '&aFirst' then
     * 'Second', and the '&a' is expected to reach them as '§a'.
     */
    private static final String TWO_MESSAGES = """
              first:
                LINES: ['&aFirst']
              second:
                LINES: ['Second']
            """;

    /**
     * JUnit creates and deletes this folder for each test, so every test starts with an empty
     * plugins root and no config left from another test.
     */
    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();
    /**
     * Never cleared during a test, so checks that use contains see the whole history of the test,
     * including replies to earlier commands.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Saved before captureOutput replaces System.out, so stopProxy can put the console back.
     */
    private final PrintStream realOut = System.out;
    /**
     * Stays null if a test fails before start runs; stopProxy checks for that so cleanup does not
     * throw as well.
     */
    private StandInProxy proxy;
    /**
     * The plug-in's config inside its own folder under the plugins root; tests read it to check
     * what commands saved and overwrite it before a reload.
     */
    private File configFile;

    @Before
    public void captureOutput() {
        // Autoflush makes each println reach the buffer at once, which await relies on while
        // polling.
        System.setOut(new PrintStream(out, true, UTF_8));
    }

    @After
    public void stopProxy() {
        // Stopping before restoring System.out keeps whatever the plug-in prints while disabling
        // in the buffer, which disableIsLogged checks.
        if (proxy != null) proxy.stop();
        System.setOut(realOut);
    }

    private static String config(String order, int interval, int minOnline, boolean variables, String messages) {
        // Always writes version 3.2; for example config("NORMAL", 2, 1, false, TWO_MESSAGES) gives
        // interval: 2 and minOnlineCountForWork: 1 followed by the two entries.
        return String.format(CONFIG, "3.2", order, interval, minOnline, variables) + messages;
    }

    /** Puts the built jar into a new plugins folder, with this config.yml when one is given, and starts. */
    private void start(String config) throws IOException {
        // Needs the packaged jar at target/LiteAnnouncer.jar relative to the working directory, so
        // it must be built before these tests run; the copy throws if it is absent.
        Files.copy(new File("target/LiteAnnouncer.jar").toPath(), plugins.getRoot().toPath().resolve("LiteAnnouncer.jar"));
        configFile = new File(plugins.getRoot(), "LiteAnnouncer/config.yml");
        if (config != null) {
            // The plug-in's folder does not exist yet in a fresh plugins root, and
            // Files.writeString does not create parent directories.
            configFile.getParentFile().mkdirs();
            Files.writeString(configFile.toPath(), config);
        }
        // Runs only once the files are in place, so the plug-in finds the written config when it
        // starts.
        proxy = StandInProxy.start(plugins.getRoot());
    }

    private void run(String... lines) throws InterruptedException {
        // Lines run in the order given, so a join must come before anything expecting that player
        // online; tests use 'join name server', 'as name command' and bare console commands.
        for (String line : lines) proxy.perform(line);
    }

    private String output() {
        return out.toString(UTF_8);
    }

    private List<String> received(String player) {
        // Keeps only lines addressed to one player and strips the name plus ': ', two characters;
        // 'Alice: Second' becomes 'Second'. Order of printing is preserved.
        return output().lines().filter(line -> line.startsWith(player + ": "))
                .map(line -> line.substring(player.length() + 2)).collect(Collectors.toList());
    }

    private void await(String expected, long millis) throws InterruptedException {
        // Checks before each 20 ms sleep, so text already present returns at once; past the
        // deadline it fails and shows the whole output.
        for (long end = System.currentTimeMillis() + millis; !output().contains(expected); Thread.sleep(20))
            if (System.currentTimeMillis() > end) fail("no '" + expected + "' in:\n" + output());
    }

    /** Stops the timer before anyone is online, and hands over the plug-in's own task to run by hand. */
    private Runnable announceTask() throws Exception {
        // Turning the timer off keeps the scheduler from sending messages of its own, so only
        // calls to announce change what players receive.
        run("/announcer toggle");
        Plugin plugin = proxy.getPluginManager().getPlugin("LiteAnnouncer");
        // Invoked with a null target, so getRunTask must be a public static method on the
        // plug-in's class whose result is a Runnable.
        return (Runnable) plugin.getClass().getMethod("getRunTask").invoke(null);
    }

    private static void announce(Runnable task, int times) {
        for (int i = 0; i < times; i++) task.run();
    }

    // Enabling, announcing, the commands and disabling

    @Test
    public void enableWritesTheDefaultConfigRegistersTheCommandAndStartsTheTask() throws Exception {
        start(null);
        assertTrue(output().contains("[INFO] [LiteAnnouncer] Plugin enabled. Version: 3.2"));
        assertTrue(Files.readString(configFile.toPath()).contains("ConfigVersion: 3.2"));
        run("join Alice lobby");
        // The welcome line comes from the default config with %player% filled in, and must arrive
        // within two seconds of the join.
        await("Alice: §aWelcome to the lobby, §eAlice§a!", 2000);
        run("/announcer");
        assertTrue(output().contains("Plugin enabled: §aYES"));
    }

    @Test
    public void announcesTheMessagesOnTheInterval() throws Exception {
        start(config("NORMAL", 2, 1, false, TWO_MESSAGES));
        run("join Alice lobby");
        await("Alice: Second", 4000);
        // Waiting for the second message and then comparing the whole list shows both came in
        // NORMAL order and nothing else reached Alice.
        assertEquals(Arrays.asList("§aFirst", "Second"), received("Alice"));
    }

    @Test
    public void helpShowsTheStateToAdminsOnly() throws Exception {
        start(config("RANDOM", 7, 1, false, TWO_MESSAGES));
        run("join Bob survival", "as Bob /announcer help");
        // Bob lacks the admin permission, so help gives him the version but the state lines, such
        // as Order mode, must not appear anywhere yet.
        assertTrue(received("Bob").contains(" Version: §a3.2"));
        assertFalse(output().contains("Order mode"));
        run("/announcer");
        // Only the console sees the state, as three consecutive lines in exactly this order and
        // text.
        assertTrue(output().contains(" Order mode: §eRANDOM\n Interval: §a7§f seconds.\n Current message number: §a0"));
    }

    @Test
    public void commandsListsTheCommands() throws Exception {
        start(null);
        run("/announcer commands");
        assertTrue(output().contains(" §a/Announcer alert <message>§f - send message to all players."));
    }

    @Test
    public void reloadPicksUpAHandEditOfTheConfig() throws Exception {
        start(config("NORMAL", 2, 1, false, TWO_MESSAGES));
        // The file changes behind the plug-in's back; only the reload command should bring in the
        // new interval and drop both old messages.
        Files.writeString(configFile.toPath(), config("NORMAL", 9, 1, false, "  only:\n    LINES: ['Edited']\n"));
        run("/announcer reload", "/announcer", "/announcer list");
        assertTrue(output().contains("Plugin reloaded."));
        assertTrue(output().contains("Interval: §a9§f"));
        assertTrue(output().contains("| Edited"));
        assertFalse(output().contains("| Second"));
    }

    @Test
    public void orderIsSetAndSavedOrRefused() throws Exception {
        start(config("NORMAL", 2, 1, false, TWO_MESSAGES));
        run("/announcer order random");
        assertTrue(output().contains("Messages Order set to §aRANDOM"));
        assertTrue(Files.readString(configFile.toPath()).contains("messagesOrder: RANDOM"));
        // An unknown value and a missing argument each get their own reply, the second being the
        // usage line.
        run("/announcer order sideways", "/announcer order");
        assertTrue(output().contains("Invalid messages order! Possible: Normal/Random"));
        assertTrue(output().contains("/Announcer order <normal/random>§f - set order mode."));
    }

    @Test
    public void intervalIsSetAndSavedOrRefused() throws Exception {
        start(config("NORMAL", 2, 1, false, TWO_MESSAGES));
        run("/announcer interval 5");
        assertTrue(output().contains("New interval set to §a5§f from §a2§f."));
        assertTrue(Files.readString(configFile.toPath()).contains("interval: 5"));
        // A non-number and '1' are both refused, and the file still holds 5 afterwards, so none of
        // the three refused forms wrote to it.
        run("/announcer interval soon", "/announcer interval 1", "/announcer interval");
        assertTrue(output().contains("Interval §emust§f be a number!"));
        assertTrue(output().contains("Interval must be more than §e1§f second!"));
        assertTrue(output().contains("/Announcer interval <secs>§f - set interval."));
        assertTrue(Files.readString(configFile.toPath()).contains("interval: 5"));
    }

    @Test
    public void toggleStopsAndStartsTheAnnouncements() throws Exception {
        start(config("NORMAL", 2, 1, false, TWO_MESSAGES));
        run("join Alice lobby", "/announcer toggle", "/announcer");
        assertTrue(output().contains("Auto-Messages system turned §cOFF§f!"));
        assertTrue(output().contains("Plugin enabled: §cNO"));
        // A pause while the timer is off; Alice must not have received anything at all.
        Thread.sleep(1500);
        assertEquals(0, received("Alice").size());
        run("/announcer toggle");
        assertTrue(output().contains("Auto-Messages system turned §aON§f!"));
        await("Alice: §aFirst", 2000);
    }

    @Test
    public void listShowsEveryMessageOrSaysItIsEmpty() throws Exception {
        start(null);
        run("/announcer list");
        // The default config's entries are listed with their show mode, and placeholders such as
        // %player% stay unfilled in the list.
        assertTrue(output().contains("Message number: §a1§f | ShowMode: §aONLYFOR\n| §aWelcome to the lobby, §e%player%§a!"));
        assertTrue(output().contains("Message number: §a3§f | ShowMode: §aALLSERVERS\n|        §6§lLiteAnnouncer\n| §f%onlineCount% players online"));
        // '{}' makes Messages an empty map, which list reports as empty after the reload.
        Files.writeString(configFile.toPath(), config("NORMAL", 2, 1, false, "  {}\n"));
        run("/announcer reload", "/announcer list");
        assertTrue(output().contains("Messages list is empty!"));
    }

    @Test
    public void alertGoesToEveryPlayer() throws Exception {
        start(null);
        // The alert keeps the double space and turns '&a' into '§a'; the bare alert only prints
        // its usage.
        run("join Alice lobby", "join Bob survival", "/announcer alert &aHi  there", "/announcer alert");
        assertTrue(received("Alice").contains("§aHi  there"));
        assertTrue(received("Bob").contains("§aHi  there"));
        assertTrue(output().contains("/Announcer alert <message>§f - send message to all players."));
    }

    @Test
    public void everyAdminCommandAsksForThePermission() throws Exception {
        start(config("NORMAL", 2, 1, false, TWO_MESSAGES));
        run("join Bob survival", "join Alice lobby");
        String[] commands = { "reload", "commands", "order random", "order", "interval 5", "interval", "toggle", "list",
                "alert hi", "alert" };
        for (String command : commands) run("as Bob /announcer " + command);
        // Each of the ten attempts must answer Bob with exactly one noPermMessage line; the checks
        // below show none took effect: the alert missed Alice, the timer still runs and the
        // interval is still 2.
        assertEquals(commands.length, received("Bob").stream().filter("§cNo permission"::equals).count());
        assertFalse(received("Alice").contains("hi"));
        run("/announcer");
        assertTrue(output().contains("Plugin enabled: §aYES"));
        assertTrue(Files.readString(configFile.toPath()).contains("interval: 2"));
    }

    @Test
    public void disableIsLogged() throws Exception {
        start(null);
        proxy.stop();
        assertTrue(output().contains("[INFO] [LiteAnnouncer] Plugin disabled!"));
    }

    // Loading the config, show modes, order, centring and variables

    @Test
    public void aConfigOfAnotherVersionIsRefused() throws Exception {
        // Version 3.1 against the expected 3.2 must stop enabling, so the command is never
        // registered and no messages go out.
        start(String.format(CONFIG, "3.1", "NORMAL", 2, 1, false) + TWO_MESSAGES);
        assertTrue(output().contains("Your version is §e3.1§f, newest is §a3.2"));
        assertFalse(output().contains("Plugin enabled."));
        run("join Alice lobby", "/announcer");
        assertTrue(output().contains("Unknown command: /announcer"));
        Thread.sleep(1500);
        assertEquals(0, received("Alice").size());
    }

    @Test
    public void anIntervalOfOneOrLessFallsBackToTwo() throws Exception {
        start(config("NORMAL", 1, 1, false, TWO_MESSAGES));
        run("/announcer");
        // An interval of 1 in the file is expected to be shown as 2 after loading.
        assertTrue(output().contains("Interval: §a2§f seconds."));
    }

    @Test
    public void showModesFollowThePlayersServer() throws Exception {
        start(config("NORMAL", 2, 1, false, """
                  lobby:
                    SHOWMODE: ONLYFOR
                    SERVERS: [lobby]
                    LINES: [Lobby]
                  notLobby:
                    SHOWMODE: EXCEPTFOR
                    SERVERS: [lobby]
                    LINES: [NotLobby]
                  noServers:
                    SHOWMODE: ONLYFOR
                    LINES: [Everyone]
                """));
        Runnable task = announceTask();
        run("join Alice lobby", "join Bob survival");
        // Three runs send each entry once in NORMAL order: lobby only to Alice, notLobby only to
        // Bob, and noServers, which has no SERVERS list, to both.
        announce(task, 3);
        assertEquals(Arrays.asList("Lobby", "Everyone"), received("Alice"));
        assertEquals(Arrays.asList("NotLobby", "Everyone"), received("Bob"));
    }

    @Test
    public void nothingGoesOutBelowTheMinimumOnlineCount() throws Exception {
        start(config("NORMAL", 2, 2, false, TWO_MESSAGES));
        Runnable task = announceTask();
        run("join Alice lobby");
        // With a minimum of 2 and one player online the run sends nothing.
        announce(task, 1);
        assertEquals(0, received("Alice").size());
        run("join Bob lobby");
        announce(task, 1);
        // Alice still gets '&aFirst' once Bob joins, so the skipped run did not move on to the
        // next message.
        assertEquals(Arrays.asList("§aFirst"), received("Alice"));
    }

    @Test
    public void normalOrderStartsAgainAfterTheLastMessage() throws Exception {
        start(config("NORMAL", 2, 1, false, TWO_MESSAGES));
        Runnable task = announceTask();
        run("join Alice lobby");
        announce(task, 3);
        assertEquals(Arrays.asList("§aFirst", "Second", "§aFirst"), received("Alice"));
    }

    @Test
    public void randomOrderNeverShowsTheLastMessageAgain() throws Exception {
        start(config("RANDOM", 2, 1, false, TWO_MESSAGES));
        Runnable task = announceTask();
        run("join Alice lobby");
        // With only two messages and no immediate repeat, the 20 runs must alternate between them,
        // and each run must send exactly one line.
        announce(task, 20);
        List<String> shown = received("Alice");
        assertEquals(20, shown.size());
        for (int i = 1; i < shown.size(); i++) assertNotEquals(shown.get(i - 1), shown.get(i));
    }

    @Test
    public void centeredLinesArePaddedToTheLongest() throws Exception {
        start(config("NORMAL", 2, 1, false, "  centred:\n    CENTERED: true\n    LINES: ['&aab', 'abc def']\n"));
        Runnable task = announceTask();
        run("join Alice lobby");
        announce(task, 1);
        // The expected two spaces match half the gap between 7 visible characters in 'abc def' and
        // 2 in 'ab', rounded down, so '§a' adds no width; the longest line gets no padding.
        assertEquals(Arrays.asList("  §aab", "abc def"), received("Alice"));
    }

    @Test
    public void variablesAreFilledOnlyWhenEnabled() throws Exception {
        String line = "  vars:\n    LINES: ['&e%player% %playerPing% %playerUUID% %playerIP% %server% %onlineCount% %playerLang%']\n";
        start(config("NORMAL", 2, 1, true, line));
        Runnable task = announceTask();
        // join returns the player so the expected UUID can be built; the ping, address and
        // language below are what StandInProxy reports for that player.
        ProxiedPlayer alice = proxy.join("Alice", "lobby");
        announce(task, 1);
        assertEquals("§eAlice 0 " + alice.getUniqueId() + " 127.0.0.1 lobby 1 English", received("Alice").get(0));
        Files.writeString(configFile.toPath(), config("NORMAL", 2, 1, false, line));
        // After the reload with variables off, the same task object sends the placeholders
        // unchanged.
        run("/announcer reload");
        announce(task, 1);
        assertEquals("§e%player% %playerPing% %playerUUID% %playerIP% %server% %onlineCount% %playerLang%",
                received("Alice").get(1));
    }
}
