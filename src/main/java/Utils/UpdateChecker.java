/*
 * Fetches the latest published version string for a resource id and hands it to a callback.
 * getVersion runs the HTTP read on the proxy's async scheduler, so the consumer runs on a
 * scheduler thread rather than the caller's thread, and it may never run at all.
 */
package Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class UpdateChecker {

    private Plugin plugin;
    private int resourceId;

    public UpdateChecker(Plugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    public void getVersion(final Consumer<String> consumer){
        ProxyServer.getInstance().getScheduler().runAsync(plugin, () -> {
            try (InputStream inputStream = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + this.resourceId + "////////////////////////////////////////////").openStream();
                Scanner scanner = new Scanner(inputStream)){
                // An empty response skips the consumer. Otherwise only the first
                // whitespace-delimited token of the response is passed on.
                if(scanner.hasNext()){
                    consumer.accept(scanner.next());
                }
            }catch (IOException exception){
                this.plugin.getLogger().info("Cannot look for updates: " + exception.getMessage());
            }
        });
    }
}
