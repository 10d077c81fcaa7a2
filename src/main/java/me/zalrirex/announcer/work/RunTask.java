/*
 * Repeating task that sends one configured message per run to connected players. Each run checks
 * the online count, chooses a message in sequence or at random per Config.order, and sends it to
 * players filtered by the message's ShowMode. The last sent message number and the next index
 * persist across runs and restarts. restart only acts after start, and both cancel and restart
 * stop every task scheduled under the plugin.
 */
package me.zalrirex.announcer.work;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.zalrirex.announcer.Main;
import me.zalrirex.announcer.Utils;
import me.zalrirex.announcer.managers.Config;
import me.zalrirex.announcer.managers.Message;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class RunTask implements Runnable {

    /**
     * Number from Message.getNumber of the last sent message, 0 before any send; random order uses
     * it to avoid repeats.
     */
    private Integer currentMessage;
    /**
     * Index into Config.messages for the next sequential send.
     */
    private Integer nextMessage;
    private Random rand;

    public Boolean isRun;

    public RunTask(){

        currentMessage = 0;
        nextMessage = 0;
        rand = new Random();
        isRun = false;

    }

    /**
     * Runs first after one second, then every Config.interval seconds; the interval is read only
     * here and in restart.
     */
    public void start(){

        ProxyServer.getInstance().getScheduler().schedule(Main.getInstance(), this, 1, Config.interval.intValue(), TimeUnit.SECONDS);
        isRun = true;

    }


    @Override
    public void run(){
        try
        {
            // Nothing is sent while fewer than Config.minOnlineCount players are online or no
            // messages exist.
            if ((ProxyServer.getInstance().getOnlineCount() >= Config.minOnlineCount.intValue()) && (!Config.messages.isEmpty()))
            {
                switch (Config.order)
                {
                    case NORMAL:
                    {
                        Message message = Config.messages.get(nextMessage);
                        sendMessage(message);
                        currentMessage = message.getNumber();
                        nextMessage = (nextMessage + 1);
                        // Wraps to the start, so with 3 messages the indices go 0, 1, 2, 0.
                        if (Config.messages.size() <= nextMessage)
                            nextMessage = 0;
                        break;
                    }
                    case RANDOM:
                    {
                        Message message;
                        if (Config.messages.size() > 1)
                        {
                            message = (Message)Config.messages.get(this.rand.nextInt(Config.messages.size()));
                            // avoid repeating the message that was shown last
                            if (this.currentMessage == message.getNumber())
                            {
                                // Works on a copy so Config.messages stays unchanged; the redraw
                                // picks among the remaining messages.
                                ArrayList<Message> fixedMsgs = new ArrayList<Message>(Config.messages);
                                fixedMsgs.remove(message);
                                message = (Message)fixedMsgs.get(this.rand.nextInt(fixedMsgs.size()));
                            }
                        }
                        else
                        {
                            message = (Message)Config.messages.get(0);
                        }
                        sendMessage(message);
                        this.currentMessage = message.getNumber();
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Errors are logged here instead of being thrown out of run.
            Main.logger.warning("[LiteAnnouncer] An error occured while sending auto-message to players!");
            ex.printStackTrace();
        }
    }

    /**
     * Variables are resolved per player, and centering runs after substitution so the padding fits
     * each player's own text.
     */
    private void sendMessage(Message message){

        for (ProxiedPlayer pl : ProxyServer.getInstance().getPlayers())
        {

            // Players whose server has no info are skipped.
            if (pl.getServer().getInfo() == null)
                continue;

            // Each break inside the if/else leaves the switch, moving on to the next player.
            switch (message.getShowMode())
            {
                case NORMAL:
                    if (!Config.disabledServers.contains(pl.getServer().getInfo().getName())){
                        if(message.isCentered()){
                            for (String s : Utils.getCenteredLines(Utils.variablesSet(message, pl))) {
                                pl.sendMessage(s);
                            }
                            break;
                        }else{
                            for (String s : Utils.variablesSet(message, pl)) {
                                pl.sendMessage(s);
                            }
                            break;
                        }
                    }
                    break;
                case ALLSERVERS:
                   if(message.isCentered()){
                       for (String s : Utils.getCenteredLines(Utils.variablesSet(message, pl))) {
                           pl.sendMessage(s);
                       }
                       break;
                   } else{
                    for (String s : Utils.variablesSet(message, pl)) {
                        pl.sendMessage(s);
                    }
                    break;
                   }
                case ONLYDISABLED:
                    // Inverse of NORMAL: only players on servers listed in Config.disabledServers
                    // receive the message.
                    if (Config.disabledServers.contains(pl.getServer().getInfo().getName())){
                        if(message.isCentered()){
                            for (String s : Utils.getCenteredLines(Utils.variablesSet(message, pl))) {
                                pl.sendMessage(s);
                            }
                            break;
                        }else{
                            for (String s : Utils.variablesSet(message, pl)) {
                                pl.sendMessage(s);
                            }
                            break;
                        }
                    }
                    break;
            }

        }

    }

    /**
     * Returns a message number, not a list index.
     */
    public Integer getCurrentMessage(){
        return currentMessage;
    }

    public void restart(){

        if(isRun){

            // Cancels every plugin task, not just this one, then reschedules with the current
            // interval while keeping the message position.
            ProxyServer.getInstance().getScheduler().cancel(Main.getInstance());
            ProxyServer.getInstance().getScheduler().schedule(Main.getInstance(), this, 1, Config.interval.intValue(), TimeUnit.SECONDS);

        }

    }

    public void cancel(){

        // Also cancels the plugin's other tasks; after this, restart does nothing until start is
        // called.
        ProxyServer.getInstance().getScheduler().cancel(Main.getInstance());
        isRun = false;

    }




}
