package DranoDex;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Starts the stand-in proxy with the built plugin jar exactly as the README's start command does, in a run
 * folder of its own, writes lines to it and waits, for a bounded time, for the lines that it prints.
 */
class ProxyRun implements AutoCloseable {
    /**
     * The plugin's data folder inside this run's folder, where config.yml, messages.yml and
     * punishments.yml are written.
     */
    final File data;
    private final Process process;
    private final Writer input;
    /**
     * Filled by the reader thread and drained by await, so each line is seen by only one await.
     */
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<>();

    /** An empty run folder under target/runs. */
    static File folder(String name) throws Exception {
        File dir = new File("target/runs", name).getAbsoluteFile();
        if (dir.exists()) {
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                // Reverse order deletes files before their folders, so every folder is empty when
                // it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        new File(dir, "plugins/DranoDex").mkdirs();
        return dir;
    }

    ProxyRun(File dir, String... version) throws Exception {
        data = new File(dir, "plugins/DranoDex");
        List<String> command = new ArrayList<>(Arrays.asList("bash", "stubs/start.sh"));
        command.addAll(Arrays.asList(version));
        // Log output goes to standard error, so merging it lets await see critical lines and
        // exceptions too.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // The start script gets the run folder through RUN.
        builder.environment().put("RUN", dir.getPath());
        process = builder.start();
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    printed.add(line);
                }
            } catch (Exception e) {
                printed.add(e.toString());
            }
        });
        // A daemon thread, so a blocked read never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits until a line starting with each text is printed; returns every line printed till then. */
    List<String> await(String... texts) throws Exception {
        List<String> lines = new ArrayList<>();
        List<String> waiting = new ArrayList<>(Arrays.asList(texts));
        // One 20-second deadline covers all texts together, not each line.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!waiting.isEmpty()) {
            String line = printed.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                fail("not printed: " + waiting + "; printed: " + lines);
            }
            lines.add(line);
            // A single line can satisfy several texts at once.
            waiting.removeIf(line::startsWith);
        }
        return lines;
    }

    /** Types the lines, then a console line that the proxy does not know; returns all printed before its answer. */
    List<String> run(String... lines) throws Exception {
        for (String line : lines) {
            input.write(line + "\n");
        }
        // The proxy handles lines in order, so its answer to this unknown command means every line
        // before it is done. A typed line that is itself an unknown console command ends the wait
        // early.
        input.write("sync\n");
        input.flush();
        return await("Command not found");
    }

    Configuration punishments() throws Exception {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(data, "punishments.yml"));
    }

    @Override
    public void close() throws Exception {
        try {
            // "end" makes the proxy exit; if it has not exited after 20 seconds it is killed.
            input.write("end\n");
            input.close();
        } finally {
            if (!process.waitFor(20, TimeUnit.SECONDS)) {
                // The proxy runs under bash, so child processes are killed as well as bash itself.
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly();
            }
        }
    }
}
