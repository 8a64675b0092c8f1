/*
 * Runs every job of the plugin end to end. Each test gets its own run folder, named after the test
 * method through the TestName rule and start. It types join, chat, tab and console lines through
 * ProxyRun.run, then checks the printed lines and the punishments.yml that the plugin writes. The
 * try-with-resources block closes the proxy after each test, so the next test starts from an
 * emptied folder. version reads the plugin's version from bungee.yml, so the two update tests can
 * start the proxy with the same version or a different one.
 */
package DranoDex;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/** One test for each job of the plugin, run on the stand-in proxy as a server owner and players would. */
public class JobsTest {
    @Rule
    public TestName test = new TestName();

    /**
     * The folder is named after the running method, so ProxyRun.folder empties only this test's
     * files; any version strings go straight to ProxyRun as extra start arguments.
     */
    private ProxyRun start(String... version) throws Exception {
        return new ProxyRun(ProxyRun.folder(test.getMethodName()), version);
    }

    /**
     * Used where the end of a line varies between runs, such as a remaining time; the failure
     * message lists every printed line.
     */
    static void assertStarts(List<String> printed, String start) {
        assertTrue(start + " in " + printed, printed.stream().anyMatch(line -> line.startsWith(start)));
    }

    @Test
    public void startWritesTheFilesAndBanDisconnectsAndSaves() throws Exception {
        try (ProxyRun proxy = start()) {
            // With no lines, run only types its sync line, so this returns what was printed while
            // the plugin loaded and enabled.
            List<String> started = proxy.run();
            assertThat(started, hasItem("[DranoDex] this plugin is using bstats, if you do not want this enabled please go to config. You can also disable this message in the config"));
            for (String line : started) {
                // A fresh start must print no CRITICAL line; RulesTest shows that a version
                // mismatch in messages.yml prints one.
                assertFalse(line, line.contains("[CRITICAL]") || line.contains("Exception"));
            }
            for (String file : new String[] {"config.yml", "messages.yml", "punishments.yml"}) {
                assertTrue(file, new File(proxy.data, file).isFile());
            }
            // "Alex? /ban S" is a tab request. Steve and Alex are on lobby and Sam on survival,
            // and the expected line lists Steve alone even though Sam also starts with S.
            List<String> printed = proxy.run("join Steve lobby", "join Alex lobby DranoDex.ban", "join Sam survival", "Alex? /ban S", "ban Steve griefing");
            assertThat(printed, hasItems("[Alex] suggestions: Steve", "Steve disconnected: Steve, you are banned by CONSOLE: griefing ", "Steve was banned."));
            assertEquals("CONSOLE", proxy.punishments().getString("ban.Steve.Banner"));
            // The reason keeps the trailing space left by joining the words, and the console's
            // name is stored as the banner.
            assertEquals("griefing ", proxy.punishments().getString("ban.Steve.Reason"));
            // A one-second tempban that has run out after 2.1 s must not hide the standing
            // permanent ban: the rejoin still shows the ban text without a time.
            proxy.run("tempban Steve 1s spam");
            Thread.sleep(2100);
            assertThat(proxy.run("join Steve lobby"), hasItem("Steve disconnected: Steve, you are banned by CONSOLE: griefing "));
        }
    }

    @Test
    public void tabList() throws Exception {
        try (ProxyRun proxy = start()) {
            proxy.run("join Steve lobby", "join Alex survival");
            // await is used because the header comes from a scheduled task rather than in answer
            // to a line. The stub prints a header only when it changes and always reports a ping
            // of 0, hence "(0 ms)".
            proxy.await("[Steve] tab list: DranoDex | Steve on lobby (0 ms) / 2 online", "[Alex] tab list: DranoDex | Alex on survival (0 ms) / 2 online");
        }
    }

    @Test
    public void staffChatCommand() throws Exception {
        try (ProxyRun proxy = start()) {
            // Sam lacks DranoDex.staffchat, so the staff line must reach only Steve and Alex; the
            // trailing space comes from joining the words.
            List<String> printed = proxy.run("join Steve lobby DranoDex.staffchat", "join Alex survival DranoDex.staffchat", "join Sam lobby", "Steve: /sc hello team");
            assertThat(printed, hasItems("[Steve] [Staff] Steve (lobby): hello team ", "[Alex] [Staff] Steve (lobby): hello team "));
            assertThat(printed, not(hasItem("[Sam] [Staff] Steve (lobby): hello team ")));
            // From the console the sender is shown as CONSOLE; only the start of the line is
            // checked.
            assertStarts(proxy.run("sc hello from console"), "[Alex] [Staff] CONSOLE ");
        }
    }

    @Test
    public void staffChatPrefix() throws Exception {
        try (ProxyRun proxy = start()) {
            // A #-message from a staffchat holder becomes staff chat with the # dropped and no
            // trailing space, and it is not also printed as plain chat. Sam has no permission, so
            // Sam's "#hi" stays plain chat.
            List<String> printed = proxy.run("join Steve lobby DranoDex.staffchat", "join Alex survival DranoDex.staffchat", "join Sam lobby", "Steve: #hello team", "Sam: #hi");
            assertThat(printed, hasItems("[Steve] [Staff] Steve (lobby): hello team", "[Alex] [Staff] Steve (lobby): hello team", "<Sam> #hi"));
            assertThat(printed, not(hasItem("[Sam] [Staff] Steve (lobby): hello team")));
            assertThat(printed, not(hasItem("<Steve> #hello team")));
        }
    }

    @Test
    public void report() throws Exception {
        try (ProxyRun proxy = start()) {
            // The tab request with an empty name expects Sam and Steve but not Alex or Max, who
            // are on survival. Bob is offline, and Steve reports himself, to reach the two
            // refusals.
            List<String> printed = proxy.run("join Steve lobby DranoDex.report", "join Sam lobby", "join Alex survival DranoDex.seereport", "join Max survival",
                    "Steve? /report ", "Steve: /report Sam hacking", "Steve: /report Bob hacking", "Steve: /report Steve hacking");
            // The report shown to DranoDex.seereport holders carries a click event that runs
            // /server with the reported player's server.
            assertThat(printed, hasItems("[Steve] suggestions: Sam, Steve", "[Alex] Steve reported Sam on lobby: hacking  [click: /server lobby]", "[Steve] Your report was sent.",
                    "[Steve] Invalid arguments! Player not found!", "[Steve] You cannot report yourself!"));
            // Max is online but has no DranoDex.seereport, so he must not see the report.
            assertThat(printed, not(hasItem("[Max] Steve reported Sam on lobby: hacking  [click: /server lobby]")));
        }
    }

    @Test
    public void announce() throws Exception {
        try (ProxyRun proxy = start()) {
            // The stub matches permissions exactly from its set, so the capital A in
            // DranoDex.Announce matters. Every online player gets the text both as chat and as a
            // title.
            List<String> printed = proxy.run("join Steve lobby DranoDex.Announce", "join Alex survival", "Steve: /bc Server restart soon");
            assertThat(printed, hasItems("[Steve] [Announcement] Server restart soon ", "[Alex] [Announcement] Server restart soon ",
                    "[Steve] title: Announcement / Server restart soon ", "[Alex] title: Announcement / Server restart soon "));
        }
    }

    @Test
    public void kick() throws Exception {
        try (ProxyRun proxy = start()) {
            // Sam is refused on permission before any argument check, and the reason is the words
            // after the name.
            List<String> printed = proxy.run("join Steve lobby", "join Alex lobby DranoDex.kick", "join Sam lobby", "Sam: /kick Steve spam", "Alex: /kick Steve spamming chat");
            assertThat(printed, hasItems("[Sam] You do not have permission!", "Steve disconnected: Steve, you were kicked by Alex: spamming chat "));
        }
    }

    @Test
    public void privateMessage() throws Exception {
        try (ProxyRun proxy = start()) {
            // /pm is checked as another name for /msg; Bob is offline, so that line is refused as
            // invalid arguments.
            List<String> printed = proxy.run("join Steve lobby DranoDex.message", "join Alex survival", "Steve: /msg Alex hi there", "Steve: /pm Bob hi");
            assertThat(printed, hasItems("[Steve] To Alex: hi there ", "[Alex] From Steve: hi there ", "[Steve] Invalid arguments!"));
        }
    }

    @Test
    public void maintenance() throws Exception {
        try (ProxyRun proxy = start()) {
            // Starting maintenance disconnects Sam but not Alex, who has the bypass. Bob is then
            // refused on join, while Max, with the bypass, joins and can chat.
            List<String> printed = proxy.run("join Steve lobby DranoDex.Maintenance", "join Alex lobby DranoDex.MaintenanceBypass", "join Sam lobby",
                    "Steve: /maintenance updating", "join Bob lobby", "join Max lobby DranoDex.MaintenanceBypass", "Max: hello");
            assertThat(printed, hasItems("Sam disconnected: Maintenance by Steve: updating ", "[Steve] Maintenance started by Steve: updating ",
                    "[Alex] Maintenance started by Steve: updating ", "Bob disconnected: Maintenance by Steve: updating ", "<Max> hello"));
            assertThat(printed, not(hasItem("Alex disconnected: Maintenance by Steve: updating ")));
            // With maintenance on, /lockdown without a reason ends it, after which Bob can join
            // and chat. /maintenance without a reason is refused as invalid.
            printed = proxy.run("Steve: /lockdown", "join Bob lobby", "Bob: hi", "Steve: /maintenance");
            assertThat(printed, hasItems("[Steve] Maintenance ended by Steve.", "[Max] Maintenance ended by Steve.", "<Bob> hi", "[Steve] Invalid arguments!"));
        }
    }

    @Test
    public void hub() throws Exception {
        try (ProxyRun proxy = start()) {
            // The default config is expected to name lobby as the hub server.
            assertThat(proxy.run("join Steve survival", "Steve: /hub"), hasItems("Steve connected to lobby", "[Steve] Sending you to the hub."));
        }
    }

    @Test
    public void tempbanAndLoginRefusal() throws Exception {
        try (ProxyRun proxy = start()) {
            // "Alex? /tempban Steve 5" expects the bare number completed with each unit. "30" has
            // no unit, so it converts to 0 seconds and is refused. 1d12h is 86400 + 43200 = 129600
            // seconds.
            List<String> printed = proxy.run("join Steve lobby", "join Alex lobby DranoDex.tempban", "Alex? /tempban St", "Alex? /tempban Steve 5",
                    "Alex: /tempban Steve 30 cheating", "Alex: /tempban Steve 1d12h cheating");
            assertThat(printed, hasItems("[Alex] suggestions: Steve", "[Alex] suggestions: 5mo, 5w, 5d, 5h, 5m, 5s", "[Alex] Invalid arguments!",
                    "Steve disconnected: Steve, you are banned by Alex: cheating | 1d 12h 0m 0s ", "[Alex] Steve was banned."));
            // Time is stored as the expiry in epoch seconds; the window allows up to 10 seconds
            // between the ban and this check.
            long left = proxy.punishments().getLong("tempban.Steve.Time") - System.currentTimeMillis() / 1000;
            assertTrue(String.valueOf(left), left > 129590 && left <= 129600);
            // Only "1d 1" is matched, because by now the remaining time may read 1d 11h 59m rather
            // than 1d 12h.
            assertStarts(proxy.run("join Steve lobby"), "Steve disconnected: Steve, you are banned by Alex: cheating | 1d 1");
        }
    }

    @Test
    public void unban() throws Exception {
        try (ProxyRun proxy = start()) {
            // Both bans are made from the console before anyone joins. The second unban of Steve
            // finds no ban and is refused, and both players can then join and chat.
            List<String> printed = proxy.run("ban Steve griefing", "tempban Alex 1h spam", "join Max lobby DranoDex.unban", "Max? /unban St",
                    "Max: /unban Steve", "Max: /unban Alex", "Max: /unban Steve", "join Steve lobby", "join Alex lobby", "Steve: hi", "Alex: hi");
            assertThat(printed, hasItems("[Max] suggestions: Steve", "[Max] Steve was unbanned.", "[Max] Alex was unbanned.", "[Max] Invalid arguments!", "<Steve> hi", "<Alex> hi"));
            // Unbanning must remove the whole entry from punishments.yml, for the permanent and
            // the temporary ban alike.
            assertNull(proxy.punishments().get("ban.Steve"));
            assertNull(proxy.punishments().get("tempban.Alex"));
        }
    }

    @Test
    public void mute() throws Exception {
        try (ProxyRun proxy = start()) {
            // A muted player's chat is blocked and answered with the mute text, but commands such
            // as /hub still run.
            List<String> printed = proxy.run("join Steve lobby", "join Alex lobby DranoDex.mute", "Alex: /mute Steve spam", "Steve: hello", "Steve: /hub");
            assertThat(printed, hasItems("[Steve] Sending you to the hub.", "[Steve] You were muted by Alex: spam ", "[Alex] Steve was muted.", "[Steve] You are muted by Alex: spam "));
            assertThat(printed, not(hasItem("<Steve> hello")));
            // Permanent mutes are stored under "Mute", with a capital M, unlike "tempmute", so
            // paths into the file must keep that case.
            assertEquals("spam ", proxy.punishments().getString("Mute.Steve.Reason"));
        }
    }

    @Test
    public void tempmute() throws Exception {
        try (ProxyRun proxy = start()) {
            // "1" followed by a tab request expects the number completed with each unit, as for
            // tempban.
            List<String> printed = proxy.run("join Steve lobby", "join Alex lobby DranoDex.tempmute", "Alex? /tempmute Steve 1", "Alex: /tempmute Steve 1h spam", "Steve: hello");
            assertThat(printed, hasItems("[Alex] suggestions: 1mo, 1w, 1d, 1h, 1m, 1s", "[Steve] You were muted by Alex: spam | 1h 0m 0s ", "[Alex] Steve was muted."));
            // Only the start is checked, since the remaining time shown on the chat attempt has
            // already dropped below 1h.
            assertStarts(printed, "[Steve] You are muted by Alex: spam | ");
            assertThat(printed, not(hasItem("<Steve> hello")));
            assertEquals("Alex", proxy.punishments().getString("tempmute.Steve.Muter"));
        }
    }

    @Test
    public void unmute() throws Exception {
        try (ProxyRun proxy = start()) {
            // Unmuting Steve a second time finds no mute and is refused, and both players' chat
            // then passes.
            List<String> printed = proxy.run("mute Steve spam", "tempmute Alex 1h spam", "join Steve lobby", "join Alex lobby", "join Max lobby DranoDex.unmute",
                    "Max? /unmute St", "Max: /unmute Steve", "Max: /unmute Alex", "Max: /unmute Steve", "Steve: hello", "Alex: hello");
            assertThat(printed, hasItems("[Max] suggestions: Steve", "[Max] Steve was unmuted.", "[Max] Alex was unmuted.", "[Max] Invalid arguments!", "<Steve> hello", "<Alex> hello"));
        }
    }

    /**
     * The path is relative, so the tests must run from the project root.
     */
    private static String version() throws Exception {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File("src/main/resources/bungee.yml")).getString("version");
    }

    @Test
    public void updateNoticeForAnotherVersion() throws Exception {
        // Appending ".1" makes the given version differ from the plugin's; await allows for the
        // notice arriving without any typed line.
        try (ProxyRun proxy = start(version() + ".1")) {
            proxy.await("There is a new update available for bungeecord essentials (" + version() + ".1)");
            List<String> printed = proxy.run("join Boss lobby DranoDex.updatenotif", "join Steve lobby");
            // Only holders of DranoDex.updatenotif get the out-of-date notice when they join.
            assertStarts(printed, "[Boss] The bungeecord essentials plugin is out of date!");
            assertThat(printed, not(hasItem("[Steve] The bungeecord essentials plugin is out of date! Please update as soon as posible. If you are not and admin please contact one")));
        }
    }

    @Test
    public void noUpdateNoticeForTheSameVersion() throws Exception {
        try (ProxyRun proxy = start(version())) {
            // Waits for the line starting "update endpoint: ", then scans that output together
            // with a join by a notice holder for any update text.
            List<String> printed = proxy.await("update endpoint: ");
            printed.addAll(proxy.run("join Boss lobby DranoDex.updatenotif"));
            for (String line : printed) {
                assertFalse(line, line.contains("update available") || line.contains("out of date"));
            }
        }
    }
}
