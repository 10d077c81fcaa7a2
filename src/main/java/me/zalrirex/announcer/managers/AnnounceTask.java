/*
 * Sends one configured message per scheduled run, one second after start and then every
 * LASettings.interval seconds, but only while at least LASettings.minOnlineCount players are
 * online and the list is not empty. The message is picked in list order or at random, per
 * LASettings.order, and delivered by its show mode; its number is kept for the next random pick.
 * restart and cancel call the plugin-wide scheduler cancel, which stops every task of the plugin.
 */
package me.zalrirex.announcer.managers;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.zalrirex.announcer.main.LASettings;
import me.zalrirex.announcer.main.LiteAnnouncer;
import me.zalrirex.announcer.utils.Message;

import net.md_5.bungee.api.ProxyServer;

public class AnnounceTask implements Runnable {

	/**
	 * nextMessage is the list index for NORMAL order, while currentMessage is the number (not the
	 * index) of the last message sent, starting at 0.
	 */
	private int currentMessage = 0, nextMessage = 0;
	private Random rand = new Random();
	public boolean isRun = false;
	
	public void start() {
		ProxyServer.getInstance().getScheduler().schedule(LiteAnnouncer.getInstance(),
				this, 1, LASettings.interval, TimeUnit.SECONDS);
		isRun = true;
	}
	
	@Override
	public void run() {
		if(ProxyServer.getInstance().getOnlineCount() >= LASettings.minOnlineCount && !LASettings.messages.isEmpty()) {
			try {
				Message message = null;
				switch (LASettings.order) {
				
				case NORMAL:
					
					// Wraps around: with 3 messages, a run with nextMessage 3 resets it to 0,
					// sends the first message and leaves nextMessage at 1.
					if(nextMessage < LASettings.messages.size()) {
						message = LASettings.messages.get(nextMessage);
						nextMessage ++;
					} else {
						nextMessage = 0;
						message = LASettings.messages.get(nextMessage);
						nextMessage ++;
					}
					
					break;
					
				case RANDOM:
					
					if(LASettings.messages.size() > 1) {
						//pick a random message from a copy of the list
						ArrayList<Message> fixedMsgs = new ArrayList<>(LASettings.messages);
						// Drops the message just sent, matched by its number, so with distinct
						// numbers the same message never comes twice in a row.
						fixedMsgs.removeIf(m -> m.getNumber() == currentMessage);
						message = fixedMsgs.get(rand.nextInt(fixedMsgs.size()));
					} else {
						message = LASettings.messages.get(0);
					}
					break;

				default:
					break;
					
				}
				sendMessage(message);
				currentMessage = message.getNumber();
			} catch (Exception ex) {
				LiteAnnouncer.logger.warning("[LiteAnnouncer] An error occured while sending auto-message to players!");
				ex.printStackTrace();
			}
		}
	}
	
	private void sendMessage(Message message) {
		switch (message.getShowMode()) {
		
		case ONLYFOR: //enable message ONLYFOR selected servers
			ProxyServer.getInstance().getPlayers().forEach(p -> {
				if(message.getServers().contains(p.getServer().getInfo().getName()))
					message.sendFor(p);
			});
			break;
			
		case EXCEPTFOR: //disable message for selected servers
			ProxyServer.getInstance().getPlayers().forEach(p -> {
				if(!message.getServers().contains(p.getServer().getInfo().getName()))
					message.sendFor(p);
			});
			break;
			
		case ALLSERVERS: //enable message for all servers
			ProxyServer.getInstance().getPlayers().forEach(p -> message.sendFor(p));
			break;

		default:
			break;
		}
	}
	
	public int getCurrentMessage() {
		return currentMessage;
	}
	
	public void restart() {
		if(isRun) {
			nextMessage = 0;
			ProxyServer.getInstance().getScheduler().cancel(LiteAnnouncer.getInstance());
			ProxyServer.getInstance().getScheduler().schedule(LiteAnnouncer.getInstance(),
					this, 1, LASettings.interval, TimeUnit.SECONDS);
		}
	}
	
	public void cancel() {
		ProxyServer.getInstance().getScheduler().cancel(LiteAnnouncer.getInstance());
		nextMessage = 0;
		isRun = false;
	}

	public static enum MessagesOrder {
		NORMAL,
		RANDOM;
	}
	
}
