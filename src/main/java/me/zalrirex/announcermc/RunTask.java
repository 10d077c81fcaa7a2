/*
 * Sends numbered announcements on a repeating proxy schedule, one message per run in turn, while
 * enough players are online. Creating an instance schedules it and sets Main.isRun. cancel stops
 * this plugin's scheduled tasks and clears the flag, and the static instance lets Commands read
 * the message counter.
 */
package me.zalrirex.announcermc;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;

public class RunTask implements Runnable {
    static RunTask instance;
    public RunTask(){
        instance = this;
        // The first run comes after one second, then one every Config.interval seconds; this
        // period is fixed once scheduled.
        ProxyServer.getInstance().getScheduler().schedule(Main.getInstance(), this, 1L, Config.interval.intValue(), TimeUnit.SECONDS);
        Main.isRun = true;
    }
    public static RunTask getInstance(){
        return instance;
    }
    /**
     * Starts at 1 to match the numbering of the default message keys.
     */
    Integer currentMessage = 1;

    @Override
    public void run() {
        try {
            // Below the minimum nothing is sent and the counter stays put, so the same message
            // goes out once enough players join.
            if (ProxyServer.getInstance().getOnlineCount() >= Config.minOnlineCount) {
                Configuration message = Config.getMessage(currentMessage);
                // A message with bypassDisabledServers set also reaches players on disabled
                // servers.
                for (ProxiedPlayer pl : ProxyServer.getInstance().getPlayers())
                    if (pl.getServer() != null && pl.getServer().getInfo() != null)
                        if (!Config.disabledServers.contains(pl.getServer().getInfo().getName())
                                || message.getBoolean("bypassDisabledServers")) {
                            if (!pl.hasPermission("announcer.ignore")) {
                                // Players with announcer.ignore are skipped. Without variables,
                                // lines are sent as stored, with no & color translation.
                                List<String> lines = message.getStringList("lines");
                                for (String l : lines)
                                    if (Config.enableVariables)
                                        pl.sendMessage(Config.getInstance().variablesSet(l, pl));
                                    else
                                        pl.sendMessage(l);
                            }
                        }
                currentMessage += 1;
                // Wraps after the last key: with six messages, sending the sixth makes the counter
                // 7, which exceeds 6 and resets it to 1.
                if (Config.messages.getKeys().size() < currentMessage) currentMessage = 1;
            }
        } catch (Exception error) {
            // Any error is logged without its details, and the counter is not advanced for that
            // run.
            Main.logger.warning("[LiteAnnouncer] An error occured while sending auto-message to players!");
        }
    }
    public static void cancel(){
        // Cancels every task this plugin scheduled, not only this one.
        ProxyServer.getInstance().getScheduler().cancel(Main.getInstance());
        Main.isRun = false;
    }
}
