package me.zalrirex.announcer;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.zalrirex.announcer.managers.Config;
import me.zalrirex.announcer.utils.Message;

import net.md_5.bungee.api.ProxyServer;

public class RunTask implements Runnable {

	private int currentMessage = 0, nextMessage = 0;
	private Random rand = new Random();
	public boolean isRun = false;
	
	public void start() {
		ProxyServer.getInstance().getScheduler().schedule(LiteAnnouncer.getInstance(),
				this, 1, Config.interval, TimeUnit.SECONDS);
		isRun = true;
	}
	
	@Override
	public void run() {
		if(ProxyServer.getInstance().getOnlineCount() >= Config.minOnlineCount && !Config.messages.isEmpty()) {
			try {
				Message message = null;
				switch (Config.order) {
				
				case NORMAL:
					
					if(nextMessage < Config.messages.size()) {
						message = Config.messages.get(nextMessage);
						nextMessage ++;
					} else {
						nextMessage = 0;
						message = Config.messages.get(nextMessage);
						nextMessage ++;
					}
					
					break;
					
				case RANDOM:
					
					if(Config.messages.size() > 1) {
						//pick a random message from a copy of the list
						ArrayList<Message> fixedMsgs = new ArrayList<>(Config.messages);
						fixedMsgs.remove(message);
						message = fixedMsgs.get(rand.nextInt(fixedMsgs.size()));
					} else {
						message = Config.messages.get(0);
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
					this, 1, Config.interval, TimeUnit.SECONDS);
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
