/*
 * Handles the /announcer proxy command: execute dispatches on the first argument through separate
 * checks and reads or changes static settings held in Config. Every subcommand except the basic
 * help header requires announcer.admin. Changes to order, interval and disabled servers are
 * written into the config and saved at once, while reload re-reads the file. Whenever Main.isRun
 * is true and a scheduler setting changes, the current RunTask is cancelled and a new one is
 * created after the change. The static join helper rebuilds alert text from the arguments, and
 * isNumber validates the interval.
 */
package me.zalrirex.announcer.work;

import me.zalrirex.announcer.Main;
import me.zalrirex.announcer.managers.Config;
import me.zalrirex.announcer.managers.Message;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Passes only the name announcer to the base Command, with no permission or aliases.
 */
public class Commands extends Command {

	public Commands() {
		super("announcer");
	}//commands

	/**
	 * The subcommand blocks are separate ifs rather than else-ifs, so each tests arg on its own.
	 * Their first-word and length checks keep them from overlapping, and a first argument matching
	 * none of them gets no reply. Deprecation is suppressed for the String form of sendMessage.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void execute(CommandSender sender, String[] arg) {
		String prefix = "§8[§aANNOUNCER§8] §f";
		// Matches reload with any extra arguments. The task is recreated only if it was running,
		// so a reload never starts a stopped scheduler.
		if(arg.length >= 1 && arg[0].equalsIgnoreCase("reload")) {
			if(sender.hasPermission("announcer.admin")) {
				Config.getInstance().reloadConfig();
				if (Main.isRun) {
					RunTask.cancel();
					new RunTask();
				}//if
				sender.sendMessage(prefix + "Plugin reloaded.");
			}else {
				sender.sendMessage(Config.noPermMsg);
			}
		}//reload
		
		
		//Help
		if(arg.length == 0 || (arg.length == 1 && arg[0].equalsIgnoreCase("help"))) {
			// Shown for a bare /announcer or for exactly help. Every sender sees the version, and
			// only admins see the status lines below.
			sender.sendMessage("");
			sender.sendMessage("§eLiteAnnouncer Help:");
			sender.sendMessage("§fPlugin made by §aPluginAuthor§f (ExampleNetwork)");
			sender.sendMessage("§fVersion: §a" + Main.getInstance().getDescription().getVersion());
			sender.sendMessage("");
		if(sender.hasPermission("announcer.admin")) {
			sender.sendMessage("§fPlugin enabled: " + (Main.isRun ? "§aYES" : "§cNO"));
			sender.sendMessage("§fOrder mode: §e" + Config.order.getName());
			sender.sendMessage("§fInterval: §a" + Config.interval + "§f seconds.");
			sender.sendMessage("§fMin Online Count for work: §a" + Config.minOnlineCount);
			if(Main.isRun) {
				// The current message number is asked for only while Main.isRun is true.
				sender.sendMessage("§fCurrent message number: §a" + RunTask.getInstance().getCurrentMessage());
			}//if
			sender.sendMessage("");
			sender.sendMessage("Type §a/Announcer commands§f to see §aall§f plugin's commands!");
			sender.sendMessage("");
			}//if
		}//Help
		
		if(arg.length == 1 && arg[0].equalsIgnoreCase("commands")) {
			if(sender.hasPermission("announcer.admin")) {
				sender.sendMessage("");
				sender.sendMessage("§eLiteAnnouncer Commands:");
				sender.sendMessage("");
				sender.sendMessage("§a/Announcer reload§f - reload config file.");
				sender.sendMessage("§a/Announcer order <normal/random>§f - set order mode.");
				sender.sendMessage("§a/Announcer toggle§f - switching the plugin's work.");
				sender.sendMessage("§a/Announcer interval <secs>§f - set interval.");
				sender.sendMessage("§a/Announcer list§f - list of messages.");
				sender.sendMessage("§a/Announcer servers§f - list of servers where message are not visible.");
				sender.sendMessage("§a/Announcer addserver <server>§f - add disabled server.");
				sender.sendMessage("§a/Announcer removeserver <server>§f - remove disabled server.");
				sender.sendMessage("§a/Announcer alert <message>§f - send message to all players.");
				sender.sendMessage("");
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
		}//commands
		
		//order mode
		if(arg.length == 2 && arg[0].equalsIgnoreCase("order")) {
			if(sender.hasPermission("announcer.admin")) {
				// The match ignores case through toUpperCase, so normal, Normal and NORMAL all
				// pick the same case.
				switch(arg[1].toUpperCase()) {
				case "NORMAL":
					// The running task is cancelled before Config.order changes and recreated
					// after it, so the new task is built once the new order is in place.
					if(Main.isRun) {
						RunTask.cancel();
					}//if
					Config.order = MessagesOrder.NORMAL;
					if (Main.isRun) {
						new RunTask();
					}
					sender.sendMessage(prefix + "Messages Order set to §a" + Config.order.getName());
					// Stores the enum's name string under Settings.messagesOrder and saves it
					// right away, so a later reload keeps it.
					Config.getInstance().getConfig().set("Settings.messagesOrder", Config.order.getName());
					Config.getInstance().saveConfig();
					break;
				case "RANDOM":
					if (Main.isRun) {
						RunTask.cancel();
					}

					Config.order = MessagesOrder.RANDOM;
					if (Main.isRun) {
						new RunTask();
					}
					sender.sendMessage(prefix + "Messages Order set to §a" + Config.order.getName());
					Config.getInstance().getConfig().set("Settings.messagesOrder", Config.order.getName());
					Config.getInstance().saveConfig();
					break;
				default:
					sender.sendMessage(prefix + "Invalid messages order! Possible: Normal/Random");
				
				}//switch
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
		}//order mode
		
		//set interval
		if(arg.length >= 2 && arg[0].equalsIgnoreCase("interval")){
			if(sender.hasPermission("announcer.admin")) {
				// isNumber accepts anything Integer.parseInt accepts, including a sign. Values
				// outside the int range fail it and get the not-a-number reply.
				if(isNumber(arg[1])) {
						// Rejects 1 and below, so the smallest accepted interval is 2. For
						// example, interval 0 or -5 is refused and interval 30 passes.
						if(Integer.valueOf(arg[1]) <= 1) {
							sender.sendMessage(prefix + "Interval must be more than §e1§f second!");
							return;
						}//if
						// The old value is kept only to report the change in the reply.
						Integer oldInt = Config.interval;
						Config.getInstance().getConfig().set("Settings.Interval", Integer.valueOf(arg[1]));
						Config.getInstance().saveConfig();
						// The static field is updated before the restart below, so the new RunTask
						// is created after Config.interval holds the new value.
						Config.interval = Integer.valueOf(arg[1]);
						if(Main.isRun) {
							RunTask.cancel();
							new RunTask();
						}//if
						sender.sendMessage(prefix + "New Interval set to §a" + arg[1] + "§f from §a" + oldInt + "§f.");
					
				}else {
					sender.sendMessage(prefix + "Interval §emust§f be a number!");
				}//if
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
		}//set interval
		
		

			
		
		//send alert
		if(arg.length >= 2 && arg[0].equalsIgnoreCase("alert")) {
			
			if(sender.hasPermission("announcer.admin")) {
				// The words after alert are rejoined with single spaces. For example, alert Hello
				// &aall gives Hello &aall, and colour codes are translated per player below.
				String mess = join(arg, ' ', 1, arg.length);
				// The confirmation goes out before the loop, whether or not any player receives
				// the alert.
				sender.sendMessage(prefix + "Message sent to all players on enabled servers!");
				for(ProxiedPlayer pl : ProxyServer.getInstance().getPlayers()) {
					// Players not yet connected to a backend server have no server info and are
					// skipped.
					if(pl.getServer() == null || pl.getServer().getInfo() == null) {
						continue;
					}//if
					// When alertGlobal is set, every connected player gets the alert regardless of
					// the disabled list. Otherwise, players whose current server name is in
					// disabledServers are skipped.
					if(Config.alertGlobal) {
						// With variables enabled, Config.variablesSet builds the text for each
						// player. Otherwise only & colour codes are translated.
						if(Config.enableVariables) {
							pl.sendMessage(Config.variablesSet(mess, pl));
						}else {
							pl.sendMessage(ChatColor.translateAlternateColorCodes('&', mess));
						}//if
					}else {
						if(!Config.disabledServers.contains(pl.getServer().getInfo().getName())) {
							if(Config.enableVariables) {
								pl.sendMessage(Config.variablesSet(mess, pl));
							}else {
								pl.sendMessage(ChatColor.translateAlternateColorCodes('&', mess));
							}//if
						}//if
					}//if
				}
			}else { //if perm
				sender.sendMessage(Config.noPermMsg);
			}//if
		}//send alert
		
		//toggle
		if(arg.length >= 1 && arg[0].equalsIgnoreCase("toggle")) {
			if(sender.hasPermission("announcer.admin")) {
				// Branches on Main.isRun alone, and this block does not change the flag itself.
				if (Main.isRun) {
					RunTask.cancel();
					sender.sendMessage(prefix + "Auto-Messages system turned §cOFF§f!");
				} else {
					new RunTask();
					sender.sendMessage(prefix + "Auto-Messages system turned §aON§f!");
				}//if
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
		}//toggle
		
		//addserver
		if(arg.length >= 2 && arg[0].equalsIgnoreCase("addserver")) {
			
			if(sender.hasPermission("announcer.admin")) {
				
				String newServer = arg[1];
				// A name already in the list is refused. On success, the whole collection is
				// written back under Disabled Servers and saved.
				if(!Config.disabledServers.contains(newServer)) {
					
					Config.disabledServers.add(newServer);
					Config.getInstance().getConfig().set("Disabled Servers", Config.disabledServers);
					Config.getInstance().saveConfig();
					sender.sendMessage(prefix + "Server §a" + arg[1] + "§f added.");
				}else { //if list contain
					sender.sendMessage(prefix + "This server is §ealready§f in the list!");
				}//if
				
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
			
		}//addserver
		
		//removeserver
		if(arg.length >= 2 && arg[0].equalsIgnoreCase("removeserver")) {
			
			if(sender.hasPermission("announcer.admin")) {
				
				String delServer = arg[1];
				// Only a name already in the list can be removed. The updated collection is then
				// written back and saved, just as addserver does.
				if(Config.disabledServers.contains(delServer)) {
					
					Config.disabledServers.remove(delServer);
					Config.getInstance().getConfig().set("Disabled Servers", Config.disabledServers);
					Config.getInstance().saveConfig();
					sender.sendMessage(prefix + "Server §a" + arg[1] + "§f removed from list.");
				}else { //if list contain
					sender.sendMessage(prefix + "This server §eisn't§f in the list!");
				}//if
				
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
			
		}//removeserver

		//servers
		if(arg.length >= 1 && arg[0].equalsIgnoreCase("servers")) {
			
			if(sender.hasPermission("announcer.admin")) {
				// The empty case returns early, which also keeps the trim below from cutting into
				// the header.
				if(Config.disabledServers.isEmpty()) {
					sender.sendMessage(prefix + "Disabled Servers list is empty!");
					return;
				}//if not have servers
				
				StringBuilder sb = new StringBuilder(prefix + "Messages for these servers are not visible:\n");
				for(Object server : Config.disabledServers.toArray()) {
					sb.append(server).append(", ");
				}
				// Drops the final comma and space. For example, lobby and hub give the header
				// followed by lobby, hub.
				sender.sendMessage(sb.substring(0, sb.length() - 2));
				
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
			
		}//servers
		
		//list
		if(arg.length >= 1 && arg[0].equalsIgnoreCase("list")) {
			
			if(sender.hasPermission("announcer.admin")) {
				if(Config.messages.isEmpty() ) {
					sender.sendMessage(prefix + "Messages list is empty!");
					return;
				}//if
				
				// Each line of a multi-line message is sent on its own, prefixed with its message
				// number as in 3. | text, with & codes translated.
				for(Message m : Config.messages) {
					for(String l : m.getLines()) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', m.getNumber() + ". | " + l));
					}//for
				}//for

			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
			
		}//list
		
		// A bare order, interval, addserver, removeserver or alert replies with its usage line
		// instead of acting.
		if(arg.length == 1 && arg[0].equalsIgnoreCase("order")) {
			
			if(sender.hasPermission("announcer.admin")) {
				sender.sendMessage(prefix + "/Announcer order <normal/random>§f - set order mode.");
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
		
		}//wrong
		
		if(arg.length == 1 && arg[0].equalsIgnoreCase("interval")) {
			
			if(sender.hasPermission("announcer.admin")) {
				sender.sendMessage(prefix + "/Announcer interval <secs>§f - set interval.");
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
		
		}//wrong
				
		
		if(arg.length == 1 && arg[0].equalsIgnoreCase("addserver")) {
			
			if(sender.hasPermission("announcer.admin")) {
				sender.sendMessage(prefix + "/Announcer addserver <server>§f - add disabled server.");
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
		
		}//wrong
		
		if(arg.length == 1 && arg[0].equalsIgnoreCase("removeserver")) {
			
			if(sender.hasPermission("announcer.admin")) {
				sender.sendMessage(prefix + "/Announcer removeserver <server>§f - delete disabled server.");
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
		
		}//wrong
		
		if(arg.length == 1 && arg[0].equalsIgnoreCase("alert")) {
			
			if(sender.hasPermission("announcer.admin")) {
				sender.sendMessage(prefix + "/Announcer alert <message>§f - send message to all players.");
			}else {
				sender.sendMessage(Config.noPermMsg);
			}//if
		
		}//wrong
		
				
	}//execute
	
	
	/**
	 * Joins array elements from startIndex up to but not including endIndex with the separator. A
	 * null array gives null, and an empty or reversed range gives an empty string. Null elements
	 * add nothing but still get separators.
	 */
	static public String join(final Object[] array, final char separator, final int startIndex, final int endIndex)
	{
	  if (array == null) {
	      return null;
	  }
	  int bufSize = (endIndex - startIndex);
	  if (bufSize <= 0) {
	      return "";
	  }

	  // The capacity is only an estimate based on the first element. For example, arguments alert
	  // hi there with range 1 to 3 give 2 × (2+1) = 6 characters, and the result is hi there.
	  bufSize *= ((array[startIndex] == null ? 16 : array[startIndex].toString().length()) + 1);
	  final StringBuilder buf = new StringBuilder(bufSize);

	  for (int i = startIndex; i < endIndex; i++) {
	      if (i > startIndex) {
	          buf.append(separator);
	      }
	      if (array[i] != null) {
	          buf.append(array[i]);
	      }
	  }
	  return buf.toString();
	}//join
	
	/**
	 * Used only to validate the interval argument; any NumberFormatException from parsing means
	 * false.
	 */
	public boolean isNumber(String s) {
		try {
			Integer.parseInt(s);
		}catch(NumberFormatException ex) {
			return false;
		}
		return true;
	}
	
}//class
