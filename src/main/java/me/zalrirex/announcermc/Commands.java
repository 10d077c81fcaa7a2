/*
 * Handles the /announcer proxy command. Each subcommand has its own if on the first argument and
 * the argument count, so one call runs more than one block only where those guards overlap. Admin
 * actions need the announcer.admin permission. They read and change the static settings held by
 * Config and write changes back to config.yml through Config's shared instance. Actions that
 * affect timing cancel the scheduled RunTask and create a new one, which reschedules itself with
 * the current Config.interval, while Main.isRun records whether the task is running.
 */
package me.zalrirex.announcermc;

import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Commands extends Command {
    public Commands() {
        // The proxy registers this command under the single name "announcer", with no permission
        // or aliases passed to the superclass.
        super("announcer");
    }
    @Override
    public void execute(CommandSender sender, String[] arg) {

        String prefix = "§8[§aANNOUNCER§8] §f";

        // Reload re-reads config.yml into the static fields. It restarts the task only if it was
        // already running, so a changed interval takes effect without turning a stopped announcer
        // back on.
        if (arg.length >= 1) if (arg[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("announcer.admin")) sender.sendMessage(Config.noPermMsg);
            else {
                sender.sendMessage(prefix + "Plugin reloaded.");
                Config.getInstance().reloadConfig();
                if (Main.isRun) {
                    RunTask.cancel();
                    new RunTask();
                }
            }
        }
        // Help shows for a bare /announcer or for "help". The status block below is only for
        // admins, and the message number is read only while the task runs, because RunTask's
        // static instance is set by its constructor.
        if (arg.length == 0|| (arg.length == 1 && arg[0].equalsIgnoreCase("help"))) {
            sender.sendMessage("");
            sender.sendMessage("§eLiteAnnouncer Help:");
            sender.sendMessage("§7Plugin made by §fSampleAuthor§7 (SampleNetwork)");
            sender.sendMessage("§7Plugin version: §f" + Main.getInstance().getDescription().getVersion());
            sender.sendMessage("");
            if (sender.hasPermission("announcer.admin")) {
                sender.sendMessage("§7Plugin enabled: §b" + (Main.isRun ? "§aYES" : "§cNO"));
                sender.sendMessage("§7Interval: §f" + Config.interval + "§f seconds.");
                sender.sendMessage("§7Min Online Count for work: §f" + Config.minOnlineCount);
                if (Main.isRun) sender.sendMessage("§7Current message number: §f" + RunTask.getInstance().currentMessage);
                sender.sendMessage("");
                sender.sendMessage("Type §a/Announcer commands§f to see §aall§f plugin's commands!");
                sender.sendMessage("");
            }
        }
        if (arg.length == 1 && arg[0].equalsIgnoreCase("commands"))
            if (!sender.hasPermission("announcer.admin")) sender.sendMessage(Config.noPermMsg);
            else {
                sender.sendMessage("");
                sender.sendMessage("§eLiteAnnouncer Commands:");
                sender.sendMessage("");
                sender.sendMessage("§a/Announcer reload§f - reload config file.");
                sender.sendMessage("§a/Announcer toggle§f - switching the plugin's work.");
                sender.sendMessage("§a/Announcer interval <secs>§f - set interval.");
                sender.sendMessage("§a/Announcer list§f - list of messages.");
                sender.sendMessage("§a/Announcer servers§f - list of servers where message are not visible.");
                sender.sendMessage("§a/Announcer addserver <server>§f - add disabled server.");
                sender.sendMessage("§a/Announcer removeserver <server>§f - remove disabled server.");
                sender.sendMessage("§a/Announcer alert <message>§f - send message to all players.");
                sender.sendMessage("");
            }
        // With two or more arguments this sets the interval, while a lone "interval" falls through
        // to the usage line further down.
        if (arg.length >= 2) if (arg[0].equalsIgnoreCase("interval"))
            if (!sender.hasPermission("announcer.admin")) sender.sendMessage(Config.noPermMsg);
            else {
                // isNumber accepts whatever Integer.parseInt accepts, so "30" passes, but "30s",
                // "1.5" or a value beyond int range gets the error message.
                if (isNumber(arg[1])) {
                    Integer oldInt = Config.interval;
                    // The new value is saved to the file before the static field changes, so a
                    // later reload keeps it.
                    Config.getInstance().getConfig().set("Settings.Interval", Integer.valueOf(arg[1]));
                    Config.getInstance().saveConfig();
                    Config.interval = Integer.valueOf(arg[1]);
                    // The scheduler period is fixed when RunTask schedules itself, so a running
                    // task must be cancelled and recreated for the new interval to apply.
                    if (Main.isRun) {
                        RunTask.cancel();
                        new RunTask();
                    }
                    sender.sendMessage(prefix + "New Interval set to §a" + arg[1] + "§f from §a" + oldInt + "§f.");
                } else sender.sendMessage(prefix + "Interval §emust§f be a number!");
            }
        if (arg.length >= 2) if (arg[0].equalsIgnoreCase("alert")) {
                if (sender.hasPermission("announcer.admin")) {
                    // Everything after "alert" is joined with single spaces; for example,
                    // ["alert", "Server", "restart"] gives "Server restart".
                    String mess = join(arg, ' ', 1, arg.length);
                    sender.sendMessage(prefix + "Message sent to all players on enabled servers!");
                    // Players not yet on a backend server are skipped, because both variablesSet
                    // and the disabled-server check read the server name.
                    for (ProxiedPlayer pl : ProxyServer.getInstance().getPlayers())
                        if (pl.getServer() != null && pl.getServer().getInfo() != null)
                            if (Config.alertGlobal) {
                                // With alertGlobal on, every connected player gets the alert;
                                // otherwise players on servers in Config.disabledServers are left
                                // out. When variables are enabled they are expanded per player;
                                // otherwise only & color codes are translated.
                                if (Config.enableVariables) pl.sendMessage(Config.getInstance().variablesSet(mess, pl));
                                else pl.sendMessage(ChatColor.translateAlternateColorCodes('&', mess));
                            } else if (!Config.disabledServers.contains(pl.getServer().getInfo().getName())) {
                                if (Config.enableVariables) pl.sendMessage(Config.getInstance().variablesSet(mess, pl));
                                else pl.sendMessage(ChatColor.translateAlternateColorCodes('&', mess));
                            }
                }
                else sender.sendMessage(Config.noPermMsg);
            }
        if (arg.length >= 1)
            if (arg[0].equalsIgnoreCase("toggle")) {
                if (!sender.hasPermission("announcer.admin")) sender.sendMessage(Config.noPermMsg);
                else {
                    // Toggle flips on Main.isRun. Cancelling stops the task, while a new RunTask
                    // schedules a fresh one whose message counter starts again at 1.
                    if (Main.isRun) {
                        RunTask.cancel();
                        sender.sendMessage(prefix + "Auto-Messages system turned §cOFF§f!");
                    }
                    else {
                        new RunTask();
                        sender.sendMessage(prefix + "Auto-Messages system turned §aON§f!");
                    }
                }
            }
        if (arg.length >= 2) if (arg[0].equalsIgnoreCase("addserver"))
            if (!sender.hasPermission("announcer.admin")) sender.sendMessage(Config.noPermMsg);
            else {
                String newServer = arg[1];
                // Duplicate names are rejected, and the match is case-sensitive because
                // List.contains compares with String.equals.
                if (!Config.disabledServers.contains(newServer)) {
                    Config.disabledServers.add(newServer);
                    // The shared static list is written back under "Disabled Servers" and saved,
                    // so the running task sees the change at once and it survives a reload.
                    Config.getInstance().getConfig().set("Disabled Servers", Config.disabledServers);
                    Config.getInstance().saveConfig();
                    sender.sendMessage(prefix + "Server §a" + arg[1] + "§f added.");
                } else sender.sendMessage(prefix + "This server is §ealready§f in the list!");
            }
        if (arg.length >= 2) if (arg[0].equalsIgnoreCase("removeserver"))
            if (!sender.hasPermission("announcer.admin")) sender.sendMessage(Config.noPermMsg);
            else {
                String delServer = arg[1];
                // List.remove(Object) drops only the first entry equal to the given name.
                if (Config.disabledServers.contains(delServer)) {
                    Config.disabledServers.remove(delServer);
                    Config.getInstance().getConfig().set("Disabled Servers", Config.disabledServers);
                    Config.getInstance().saveConfig();
                    sender.sendMessage(prefix + "Server §a" + arg[1] + "§f removed from list.");
                } else sender.sendMessage(prefix + "This server §eisn't§f in the list!");
            }
        if (arg.length >= 1) if (arg[0].equalsIgnoreCase("servers"))
            if (!sender.hasPermission("announcer.admin")) sender.sendMessage(Config.noPermMsg);
            else {
                if (!Config.disabledServers.isEmpty()) {
                    // Each name is followed by ", " and the last two characters are cut off
                    // afterward; for example, ["lobby", "hub"] ends as "lobby, hub". An empty list
                    // gets its own message instead.
                    StringBuilder sb = new StringBuilder(prefix + "Messages for these servers are not visible:\n");
                    Object[] array;
                    for (int length = (array = Config.disabledServers.toArray()).length, j = 0; j < length; ++j) {
                        Object server = array[j];
                        sb.append(server);
                        sb.append(", ");
                    }
                    sender.sendMessage(sb.substring(0, sb.length() - 2));
                } else sender.sendMessage(prefix + "The list is empty!");
            }
        if (arg.length >= 1) if (arg[0].equalsIgnoreCase("list"))
            if (sender.hasPermission("announcer.admin")) {
                // The message numbers come from the key count of the Messages section. Every line
                // is printed tagged with its number, such as "1 | ...", after & codes are
                // translated.
                Integer size = Config.messages.getKeys().size();
                for (int i = 0; i <= size; ++i) {
                    List<String> lines = Config.getMessage(i).getStringList("lines");
                    for (String l : lines) sender.sendMessage(ChatColor.translateAlternateColorCodes('&', i + " | " + l));
                }
            } else sender.sendMessage(Config.noPermMsg);
        // A subcommand given without its required argument reaches one of these lines and shows
        // its usage text instead.
        if (arg.length == 1) if (arg[0].equalsIgnoreCase("interval")) if (sender.hasPermission("announcer.admin")) sender.sendMessage(prefix + "/Announcer interval <secs>§7 - set interval.");
            else sender.sendMessage(Config.noPermMsg);
        if (arg.length == 1) if (arg[0].equalsIgnoreCase("addserver")) if (sender.hasPermission("announcer.admin")) sender.sendMessage(prefix + "/Announcer addserver <server>§7 - add disabled server.");
            else sender.sendMessage(Config.noPermMsg);
        if (arg.length == 1) if (arg[0].equalsIgnoreCase("removeserver")) if (sender.hasPermission("announcer.admin")) sender.sendMessage(prefix + "/Announcer removeserver <server>§7 - delete disabled server.");
            else sender.sendMessage(Config.noPermMsg);
        if (arg.length == 1) if (arg[0].equalsIgnoreCase("alert")) if (sender.hasPermission("announcer.admin")) sender.sendMessage(prefix + "/Announcer alert <message>§7 - send message to all players.");
            else sender.sendMessage(Config.noPermMsg);
    }
    /**
     * Joins array items from startIndex up to but not including endIndex. Null items add nothing
     * but still get separators. It returns null for a null array and "" for an empty range. The
     * buffer capacity is a guess from the first item; for example, two items starting with "Hello"
     * give 2 * (5 + 1) = 12.
     */
    public static String join(Object[] array, char separator, int startIndex, int endIndex) {
        if (array == null) return null;
        int bufSize = endIndex - startIndex;
        if (bufSize <= 0) return "";
        bufSize *= ((array[startIndex] == null) ? 16 : array[startIndex].toString().length()) + 1;
        StringBuilder buf = new StringBuilder(bufSize);
        for (int i = startIndex; i < endIndex; ++i) {
            if (i > startIndex) buf.append(separator);
            if (array[i] != null) buf.append(array[i]);
        }
        return buf.toString();
    }
    /**
     * Reports whether s parses as an int, catching the NumberFormatException instead of letting it
     * reach the caller.
     */
    public boolean isNumber(String s) {
        try {
            Integer.parseInt(s);
            return true;
        }
        catch (NumberFormatException ex) {
            return false;
        }
    }
}
