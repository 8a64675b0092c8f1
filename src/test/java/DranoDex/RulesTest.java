/*
 * Checks the rules that the commands rest on, both directly and on a running proxy. Time strings
 * are converted to seconds and back through Utils_2. Each command is tried with a missing
 * permission and then with bad arguments. Temporary punishments that have already expired are
 * seeded into punishments.yml. A ban and an edited messages file must survive a restart. Tests
 * that seed files call ProxyRun.folder before writing into it, because folder empties the
 * directory.
 */
package DranoDex;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;

import Utils.Utils_2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest {
    @Test
    public void timesConvert() {
        // 1d12h is 86400 + 43200; 1mo counts as 28 days. A bare number or an unknown unit gives 0.
        assertEquals(129600, Utils_2.ConvertSecs("1d12h"));
        assertEquals(2419200, Utils_2.ConvertSecs("1mo"));
        assertEquals(0, Utils_2.ConvertSecs("30"));
        assertEquals(0, Utils_2.ConvertSecs("5x"));
        // Leading zero units are dropped, while zeros after the first non-zero unit stay (7205
        // becomes "2h 0m 5s "). Every result ends in a space except plain seconds, and 0 gives
        // "Soon".
        assertEquals("1mo 1w 1d 1h 1m 1s ", Utils_2.ConvertNorm(2419200 + 604800 + 86400 + 3600 + 61));
        assertEquals("1w 0d 0h 0m 0s ", Utils_2.ConvertNorm(604800));
        assertEquals("1d 1h 1m 1s ", Utils_2.ConvertNorm(90061));
        assertEquals("2h 0m 5s ", Utils_2.ConvertNorm(7205));
        assertEquals("1m 1s ", Utils_2.ConvertNorm(61));
        assertEquals("5s", Utils_2.ConvertNorm(5));
        assertEquals("Soon", Utils_2.ConvertNorm(0));
    }

    @Test
    public void commandsRefuseWithoutPermissionAndOnUsageErrors() throws Exception {
        try (ProxyRun proxy = new ProxyRun(ProxyRun.folder("refusals"))) {
            List<String> printed = proxy.run("join Steve lobby", "join Nobody lobby", "Nobody: /sc hi", "Nobody: /report Steve x", "Nobody: /announce hi",
                "Nobody: /kick Steve x", "Nobody: /msg Steve hi", "Nobody: /maintenance x", "Nobody: /ban Steve x", "Nobody: /tempban Steve 1h x",
                "Nobody: /unban Steve", "Nobody: /mute Steve x", "Nobody: /tempmute Steve 1h x", "Nobody: /unmute Steve");
            // Nobody has no permissions, so each of the 12 guarded commands must refuse.
            assertEquals(12, Collections.frequency(printed, "[Nobody] You do not have permission!"));
            printed = proxy.run("join Staff lobby DranoDex.staffchat DranoDex.report DranoDex.Announce DranoDex.kick DranoDex.message DranoDex.ban"
                    + " DranoDex.tempban DranoDex.unban DranoDex.mute DranoDex.tempmute DranoDex.unmute",
                "Staff: /sc", "Staff: /report Steve", "Staff: /announce", "Staff: /kick Bob x", "Staff: /msg Steve", "Staff: /ban Steve",
                "Staff: /tempban Steve 1h", "Staff: /unban", "Staff: /mute Steve", "Staff: /tempmute Steve 1h", "Staff: /unmute Steve x", "hub");
            // Each of the 11 Staff lines lacks an argument, names someone offline or has an extra
            // word. Staff does not hold DranoDex.Maintenance, so no maintenance line is tried
            // here.
            assertEquals(11, Collections.frequency(printed, "[Staff] Invalid arguments!"));
            // The console's hub attempt prints with no name tag, because the stub adds the [name]
            // tag only for players.
            assertThat(printed, hasItems("Invalid arguments!"));
        }
    }

    @Test
    public void expiredTempbanAndTempmuteAreRemovedAndLetThrough() throws Exception {
        File dir = ProxyRun.folder("expiry");
        // A Time of 1 is one second after the epoch, so both entries are long expired; the reasons
        // keep the trailing space the plugin writes.
        Files.write(dir.toPath().resolve("plugins/DranoDex/punishments.yml"), ("tempban:\n  Steve: {Time: 1, Banner: Alex, Reason: 'x '}\n"
            + "tempmute:\n  Alex: {Time: 1, Muter: Steve, Reason: 'y '}\n").getBytes(StandardCharsets.UTF_8));
        try (ProxyRun proxy = new ProxyRun(dir)) {
            List<String> printed = proxy.run("join Steve lobby", "join Alex lobby", "Steve: hi", "Alex: hello");
            assertThat(printed, hasItems("<Steve> hi", "<Alex> hello"));
            // Joining and chatting must both succeed and must delete the expired entries from the
            // file.
            assertNull(proxy.punishments().get("tempban.Steve"));
            assertNull(proxy.punishments().get("tempmute.Alex"));
        }
    }

    @Test
    public void banHoldsAcrossRestartAndEditedFilesAreKept() throws Exception {
        File dir = ProxyRun.folder("restart");
        // Closing types end so that the first proxy exits before messages.yml is edited.
        try (ProxyRun proxy = new ProxyRun(dir)) {
            proxy.run("ban Steve griefing");
        }
        Path messages = dir.toPath().resolve("plugins/DranoDex/messages.yml");
        // Lowering the file version must give the CRITICAL warning, yet the edited ban text must
        // still be used. config.yml is untouched, so no config version warning may appear.
        String edited = new String(Files.readAllBytes(messages), StandardCharsets.UTF_8)
            .replace("Messages_File_Version: '1.0'", "Messages_File_Version: '0.9'").replace("you are banned by", "you are still banned by");
        Files.write(messages, edited.getBytes(StandardCharsets.UTF_8));
        try (ProxyRun proxy = new ProxyRun(dir)) {
            List<String> printed = proxy.run("join Steve lobby");
            JobsTest.assertStarts(printed, "[CRITICAL][DranoDex] The plugin version (1.0) and Message file version (0.9) are not the same!");
            assertThat(printed, hasItems("Steve disconnected: Steve, you are still banned by CONSOLE: griefing "));
            for (String line : printed) {
                assertFalse(line, line.contains("Config file version"));
            }
        }
    }
}
