/*
 * Players, pending connections, servers, titles, the config and the scheduler are built by make as
 * reflection proxies that answer only the methods their handler names. Player state lives in
 * Sender and in the players map, keyed by lower-cased name. A console line that no command takes
 * prints "Command not found".
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Stand-in of the BungeeCord proxy, for tests and tries only: no registry serves the real proxy. It is not
 * the product and is never shipped in the plugin jar. It loads the jars in ./plugins with the API's own
 * PluginManager, then reads logins, chat, tab presses and console commands from standard input, one a line,
 * and prints what players and the console are sent (shared/STANDIN.md, README). Members that nothing here
 * calls throw.
 */
public class BungeeCord extends ProxyServer {
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\S+)([:?]) (.*)");

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, ServerInfo> servers = new ConcurrentHashMap<>();
    private final CommandSender console = make(CommandSender.class, new Sender("CONSOLE", null, null));
    private final ScheduledExecutorService tasks = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws IOException {
        BungeeCord proxy = new BungeeCord();
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("end"); line = in.readLine()) {
            try {
                proxy.read(line);
            } catch (RuntimeException e) {
                proxy.logger.log(Level.SEVERE, "Line failed: " + line, e);
            }
        }
        System.exit(0);
    }

    private void read(String line) {
        String[] words = line.split(" ");
        Matcher said = PLAYER_LINE.matcher(line);
        if (words[0].equals("join") && words.length >= 3) {
            join(words[1], words[2], Arrays.asList(words).subList(3, words.length));
        } else if (words[0].equals("quit") && words.length == 2) {
            players.remove(key(words[1]));
        } else if (said.matches() && getPlayer(said.group(1)) != null) {
            ProxiedPlayer player = getPlayer(said.group(1));
            String text = said.group(3);
            if (said.group(2).equals("?")) {
                List<String> suggestions = new ArrayList<>();
                pluginManager.dispatchCommand(player, text.substring(1), suggestions);
                System.out.println("[" + player.getName() + "] suggestions: " + String.join(", ", suggestions));
            } else if (!pluginManager.callEvent(new ChatEvent(player, player.getServer(), text)).isCancelled()
                    && !(text.startsWith("/") && pluginManager.dispatchCommand(player, text.substring(1)))) {
                System.out.println("<" + player.getName() + "> " + text);
            }
        } else if (!pluginManager.dispatchCommand(console, line)) {
            System.out.println("Command not found");
        }
    }

    private void join(String name, String server, List<String> grants) {
        Set<String> permissions = new HashSet<>();
        Set<String> groups = new HashSet<>();
        for (String grant : grants) {
            if (grant.startsWith("@")) {
                groups.add(grant.substring(1));
            } else {
                permissions.add(grant);
            }
        }
        Sender sender = new Sender(name, permissions, groups);
        // Real BungeeCord refuses a login whose LoginEvent is cancelled. This stub ignores
        // cancellation and the callback, and refuses only when a listener calls disconnect on the
        // pending connection.
        pluginManager.callEvent(new LoginEvent(make(PendingConnection.class, sender), (result, error) -> { }));
        if (sender.gone) {
            return;
        }
        sender.server = getServerInfo(server);
        ProxiedPlayer player = make(ProxiedPlayer.class, sender);
        players.put(key(name), player);
        pluginManager.callEvent(new PostLoginEvent(player, sender.server, (result, error) -> { }));
    }

    /** One player, pending connection or the console (no permission set: it holds every permission). */
    private class Sender implements InvocationHandler {
        private final String name;
        private final Set<String> permissions;
        private final Set<String> groups;
        private ServerInfo server;
        private boolean gone;
        private String tabList;

        Sender(String name, Set<String> permissions, Set<String> groups) {
            this.name = name;
            this.permissions = permissions;
            this.groups = groups;
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            switch (method.getName()) {
                case "getName":
                case "getDisplayName":
                case "toString":
                    return name;
                case "hasPermission":
                    return permissions == null || permissions.contains(args[0]);
                case "getGroups":
                    return groups;
                case "sendMessage":
                    System.out.println((permissions == null ? "" : "[" + name + "] ") + text(args[0]));
                    return null;
                case "disconnect":
                    gone = true;
                    players.remove(key(name));
                    System.out.println(name + " disconnected: " + text(args[0]));
                    return null;
                case "getServer":
                    return make(Server.class, (connection, get, none) -> only(get, "getInfo", server));
                // The ping is fixed at 0, unlike BungeeCord, which reports the measured ping.
                case "getPing":
                    return 0;
                case "connect":
                    server = (ServerInfo) args[0];
                    System.out.println(name + " connected to " + server.getName());
                    return null;
                case "setTabHeader":
                    String shown = text(args[0]) + " / " + text(args[1]);
                    if (!shown.equals(tabList)) {
                        tabList = shown;
                        System.out.println("[" + name + "] tab list: " + shown);
                    }
                    return null;
                default:
                    throw new UnsupportedOperationException(method.toString());
            }
        }
    }

    /** Plain text of a message, without colour codes; a click event is shown after it. */
    private static String text(Object message) {
        if (message instanceof String) {
            return (String) message;
        }
        BaseComponent[] components = message instanceof BaseComponent ? new BaseComponent[] {(BaseComponent) message} : (BaseComponent[]) message;
        StringBuilder text = new StringBuilder(BaseComponent.toPlainText(components));
        for (BaseComponent component : components) {
            if (component.getClickEvent() != null) {
                text.append(" [click: ").append(component.getClickEvent().getValue()).append(']');
            }
        }
        return text.toString();
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static Object only(Method method, String name, Object value) {
        if (!method.getName().equals(name)) {
            throw new UnsupportedOperationException(method.toString());
        }
        return value;
    }

    private static <T> T make(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[] {type}, handler));
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(key(name));
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        // Any name gives a server, made on first use, unlike BungeeCord, which returns null for a
        // name it has not configured.
        return servers.computeIfAbsent(name, missing -> make(ServerInfo.class, (info, method, args) -> {
            if (method.getName().equals("getPlayers")) {
                List<ProxiedPlayer> on = new ArrayList<>();
                for (ProxiedPlayer player : getPlayers()) {
                    if (player.getServer().getInfo() == info) {
                        on.add(player);
                    }
                }
                return on;
            }
            return only(method, "getName", name);
        }));
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public TaskScheduler getScheduler() {
        // runAsync and the five-argument schedule return null here, where BungeeCord returns a
        // ScheduledTask. The plugin argument is not kept, tasks run on two daemon threads, and
        // other overloads throw.
        return make(TaskScheduler.class, (scheduler, method, args) -> {
            if (method.getName().equals("runAsync")) {
                tasks.execute((Runnable) args[1]);
            } else if (method.getName().equals("schedule") && args.length == 5) {
                tasks.scheduleAtFixedRate((Runnable) args[1], (Long) args[2], (Long) args[3], (TimeUnit) args[4]);
            } else {
                throw new UnsupportedOperationException(method.toString());
            }
            return null;
        });
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty, whereas BungeeCord lists the disabled commands from its config.
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        // Online mode is always true and command logging always off, where BungeeCord reads both
        // from its config.
        return make(ProxyConfig.class, (config, method, args) -> {
            if (method.getName().equals("isOnlineMode")) {
                return true;
            }
            return only(method, "isLogCommands", false);
        });
    }

    @Override
    public Title createTitle() {
        String[] shown = {"", ""};
        // Only the title and subtitle are kept; stay is accepted but ignored, and send prints a
        // line instead of showing anything to the player.
        return make(Title.class, (title, method, args) -> {
            switch (method.getName()) {
                case "title":
                    shown[0] = text(args[0]);
                    return title;
                case "subTitle":
                    shown[1] = text(args[0]);
                    return title;
                case "stay":
                    return title;
                case "send":
                    System.out.println("[" + ((ProxiedPlayer) args[0]).getName() + "] title: " + shown[0] + " / " + shown[1]);
                    return title;
                default:
                    throw new UnsupportedOperationException(method.toString());
            }
        });
    }

    @Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException("getTranslation"); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException("getPlayer(UUID)"); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException("getConfigurationAdapter"); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException("setConfigurationAdapter"); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException("getReconnectHandler"); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException("setReconnectHandler"); }
    @Override public void stop() { throw new UnsupportedOperationException("stop"); }
    @Override public void stop(String reason) { throw new UnsupportedOperationException("stop(String)"); }
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException("registerChannel"); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException("unregisterChannel"); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException("getChannels"); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException("getGameVersion"); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException("getProtocolVersion"); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException("constructServerInfo"); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException("constructServerInfo"); }
    @Override public CommandSender getConsole() { throw new UnsupportedOperationException("getConsole"); }
    @Override public void broadcast(String message) { throw new UnsupportedOperationException("broadcast(String)"); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException("broadcast(BaseComponent...)"); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException("broadcast(BaseComponent)"); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException("matchPlayer"); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException("unsafe"); }
}
