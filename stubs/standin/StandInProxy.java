/*
 * A plain stand-in for the BungeeCord proxy, which Maven Central does not serve; it is not BungeeCord.
 * It loads the plug-in jars of a plugins folder with the API's real PluginManager, as BungeeCord does,
 * and holds only what LiteAnnouncer and the PluginManager call: anything else throws
 * UnsupportedOperationException. Players are stand-ins with no connection; each prints what it is sent
 * after its name. The scheduler really runs tasks on their period.
 *
 * Input lines: /announcer ...  (as the console, which has every permission)
 *              as NAME /announcer ...
 *              join NAME SERVER [PERMISSION...]
 *              quit NAME
 *              wait SECONDS
 * At the end of input the plug-ins are disabled and the proxy exits.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

    private final Logger logger = Logger.getLogger("StandInProxy");
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    /**
     * All scheduled tasks share this one thread, so a slow run delays the others, whereas
     * BungeeCord runs each task on a thread of its own.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Plugin, List<ScheduledFuture<?>>> tasks = new ConcurrentHashMap<>();
    private final TaskScheduler scheduler = standIn(TaskScheduler.class, (method, args) -> {
        if (method.equals("schedule") && args.length == 5) {
            tasks.computeIfAbsent((Plugin) args[0], plugin -> new CopyOnWriteArrayList<>()).add(executor
                    .scheduleAtFixedRate((Runnable) args[1], (Long) args[2], (Long) args[3], (TimeUnit) args[4]));
            // Every method of the returned task throws, including cancel and getId, which
            // BungeeCord's own tasks support; only cancelling by plugin stops tasks here.
            return standIn(ScheduledTask.class, (taskMethod, taskArgs) -> unsupported(taskMethod));
        }
        // Cancelling by task id or by ScheduledTask throws here, unlike BungeeCord, which cancels
        // that one task.
        if (method.equals("cancel") && args[0] instanceof Plugin) {
            List<ScheduledFuture<?>> cancelled = tasks.getOrDefault(args[0], Collections.emptyList());
            tasks.remove(args[0]);
            cancelled.forEach(future -> future.cancel(false));
            return cancelled.size();
        }
        return unsupported(method);
    });
    private final CommandSender console = standIn(CommandSender.class, (method, args) -> switch (method) {
        case "getName" -> "CONSOLE";
        case "hasPermission" -> true;
        // Only String messages are printed; the BaseComponent forms of sendMessage throw here,
        // though BungeeCord's console accepts them.
        case "sendMessage" -> args[0] instanceof String ? say((String) args[0]) : unsupported(method);
        default -> unsupported(method);
    });
    private final ProxyConfig config = standIn(ProxyConfig.class,
            (method, args) -> method.equals("isLogCommands") ? false : unsupported(method));
    private File pluginsFolder;
    private PluginManager pluginManager;

    private StandInProxy() {
        Formatter formatter = new SimpleFormatter();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                say("[" + record.getLevel() + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public static void main(String[] args) throws Exception {
        StandInProxy proxy = start(new File(args.length > 0 ? args[0] : "plugins"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) proxy.perform(line);
        proxy.stop();
    }

    /** Loads and enables the plug-in jars of the folder, as BungeeCord's start does. */
    public static StandInProxy start(File pluginsFolder) {
        if (getInstance() == null) setInstance(new StandInProxy());
        StandInProxy proxy = (StandInProxy) getInstance();
        proxy.pluginsFolder = pluginsFolder;
        proxy.pluginManager = new PluginManager(proxy);
        proxy.pluginManager.detectPlugins(pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        return proxy;
    }

    /** Carries out one line of input. */
    public void perform(String line) throws InterruptedException {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join" -> join(words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
            case "quit" -> players.remove(words[1]);
            case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            case "as" -> command(players.get(words[1]), line.trim().split(" +", 3)[2]);
            case "" -> { }
            default -> command(console, line.trim());
        }
    }

    private void command(CommandSender sender, String line) {
        if (!pluginManager.dispatchCommand(sender, line.startsWith("/") ? line.substring(1) : line))
            say("Unknown command: " + line);
    }

    public ProxiedPlayer join(String name, String serverName, String... permissions) {
        ServerInfo info = standIn(ServerInfo.class, (method, args) -> method.equals("getName") ? serverName : unsupported(method));
        Server server = standIn(Server.class, (method, args) -> method.equals("getInfo") ? info : unsupported(method));
        UUID offlineId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        List<String> granted = Arrays.asList(permissions);
        ProxiedPlayer player = standIn(ProxiedPlayer.class, (method, args) -> switch (method) {
            case "getName", "getDisplayName" -> name;
            case "hasPermission" -> granted.contains(args[0]);
            // The text goes to standard output after the player's name instead of to a client, and
            // BaseComponent messages throw rather than being sent.
            case "sendMessage" -> args[0] instanceof String ? say(name + ": " + args[0]) : unsupported(method);
            case "getServer" -> server;
            case "getPing" -> 0; // no connection, no delay
            case "getUniqueId" -> offlineId;
            case "getAddress" -> new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
            case "getLocale" -> Locale.US;
            default -> unsupported(method);
        });
        players.put(name, player);
        return player;
    }

    /** Disables the plug-ins and cancels their tasks, as BungeeCord's stop does. */
    @Override
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
            scheduler.cancel(plugin);
        }
        players.clear();
    }

    private static Object say(String line) {
        System.out.println(line);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T standIn(Class<T> type, BiFunction<String, Object[], Object> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (self, method, args) -> calls.apply(method.getName(), args == null ? new Object[0] : args));
    }

    private static <T> T unsupported(String method) {
        throw new UnsupportedOperationException(method + " is not in the stand-in proxy");
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        // Throws instead of returning the proxy's name as BungeeCord does.
        return unsupported("getName");
    }

    @Override
    public String getVersion() {
        return unsupported("getVersion");
    }

    @Override
    public String getTranslation(String name, Object... args) {
        return unsupported("getTranslation");
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        // Name and id lookups throw here, where BungeeCord returns the matching online player or
        // null.
        return unsupported("getPlayer");
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return unsupported("getPlayer");
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return unsupported("getServers");
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return unsupported("getServerInfo");
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        return unsupported("getConfigurationAdapter");
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        unsupported("setConfigurationAdapter");
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        return unsupported("getReconnectHandler");
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        unsupported("setReconnectHandler");
    }

    @Override
    public void stop(String reason) {
        unsupported("stop");
    }

    @Override
    public void registerChannel(String channel) {
        unsupported("registerChannel");
    }

    @Override
    public void unregisterChannel(String channel) {
        unsupported("unregisterChannel");
    }

    @Override
    public Collection<String> getChannels() {
        return unsupported("getChannels");
    }

    @Override
    public String getGameVersion() {
        return unsupported("getGameVersion");
    }

    @Override
    public int getProtocolVersion() {
        return unsupported("getProtocolVersion");
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return unsupported("constructServerInfo");
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return unsupported("constructServerInfo");
    }

    @Override
    public void broadcast(String message) {
        // Broadcasts throw, unlike BungeeCord, which sends the message to every player.
        unsupported("broadcast");
    }

    @Override
    public void broadcast(BaseComponent... message) {
        unsupported("broadcast");
    }

    @Override
    public void broadcast(BaseComponent message) {
        unsupported("broadcast");
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        return unsupported("matchPlayer");
    }

    @Override
    public Title createTitle() {
        return unsupported("createTitle");
    }

    @Override
    public Unsafe unsafe() {
        return unsupported("unsafe");
    }
}
