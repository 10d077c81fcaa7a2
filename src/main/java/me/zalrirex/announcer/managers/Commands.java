/*
 * Handles the proxy's "announcer" command by testing the first argument against each subcommand in
 * turn. Every branch except plain info checks the "announcer.admin" permission before acting.
 * Changing branches update the static fields in LASettings, write the config through
 * LASettings.getConfig and saveConfig where a value should persist, and call restart on the task
 * from LiteAnnouncer.getRunTask so it picks up the change. Toggle uses that task's isRun flag to
 * choose between start and cancel.
 */
package me.zalrirex.announcer.managers;

import me.zalrirex.announcer.main.LASettings;
import me.zalrirex.announcer.main.LiteAnnouncer;
import me.zalrirex.announcer.utils.Message;
import me.zalrirex.announcer.utils.Utils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Commands extends Command {

	public Commands() {
		// Only the name "announcer" is passed to the superclass, so the permission check is made
		// inside each branch rather than at registration.
		super("announcer");
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		// Reload re-reads the config before restarting the task. Any exception from either step is
		// printed to the console and reported to the sender instead of escaping the command.
		if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				try {
					LASettings.reloadConfig();
					LiteAnnouncer.getRunTask().restart();
					sender.sendMessage(LiteAnnouncer.getPrefix().concat("Plugin reloaded."));
				} catch (Exception ex) {
					ex.printStackTrace();
					sender.sendMessage(LiteAnnouncer.getPrefix().concat("Can't reload plugin, see console!"));
				}
			}
		}
		// Runs for no arguments or exactly "help"; everyone sees the header and version, and only
		// admins see the task state and settings below.
		if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("help"))) {
			sender.sendMessage("");
			sender.sendMessage("§eLiteAnnouncer Info:");
			sender.sendMessage(" Plugin made by §aPLUGINDEV§f (SampleServer)");
			sender.sendMessage(" Version: §a" + LiteAnnouncer.getInstance().getDescription().getVersion());
			sender.sendMessage("");
			if (sender.hasPermission("announcer.admin")) {
				sender.sendMessage(" Plugin enabled: " + (LiteAnnouncer.getRunTask().isRun ? "§aYES" : "§cNO"));
				sender.sendMessage(" Order mode: §e" + LASettings.order.toString());
				sender.sendMessage(" Interval: §a" + LASettings.interval + "§f seconds.");
				// The current message number is shown only while the task is running.
				if (LiteAnnouncer.getRunTask().isRun)
					sender.sendMessage(" Current message number: §a" + LiteAnnouncer.getRunTask().getCurrentMessage());
				sender.sendMessage("");
				sender.sendMessage(" Type §a/Announcer commands§f to see §aall§f plugin's commands!");
				sender.sendMessage("");
			}
		}

		if (args.length == 1 && args[0].equalsIgnoreCase("commands")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				sender.sendMessage("");
				sender.sendMessage("§eLiteAnnouncer Commands:");
				sender.sendMessage("");
				sender.sendMessage(" §a/Announcer reload§f - reload config file.");
				sender.sendMessage(" §a/Announcer order <normal/random>§f - set order mode.");
				sender.sendMessage(" §a/Announcer toggle§f - switching the plugin's work.");
				sender.sendMessage(" §a/Announcer interval <secs>§f - set interval.");
				sender.sendMessage(" §a/Announcer list§f - list of messages.");
				sender.sendMessage(" §a/Announcer alert <message>§f - send message to all players.");
				sender.sendMessage("");
			}
		}

		if (args.length == 2 && args[0].equalsIgnoreCase("order")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				// Upper-casing makes the argument case-insensitive, so "random" or "Random" both
				// reach the RANDOM case. In each case the field is set, the task restarted, and
				// the enum name saved to config, e.g. "NORMAL".
				switch (args[1].toUpperCase()) {
				case "NORMAL":
					LASettings.order = AnnounceTask.MessagesOrder.NORMAL;
					LiteAnnouncer.getRunTask().restart();
					sender.sendMessage(LiteAnnouncer.getPrefix()
							.concat("Messages Order set to §a" + LASettings.order.toString()));
					LASettings.getConfig().set("Settings.messagesOrder", LASettings.order.toString());
					LASettings.saveConfig();
					break;
				case "RANDOM":
					LASettings.order = AnnounceTask.MessagesOrder.RANDOM;
					LiteAnnouncer.getRunTask().restart();
					sender.sendMessage(LiteAnnouncer.getPrefix()
							.concat("Messages Order set to §a" + LASettings.order.toString()));
					LASettings.getConfig().set("Settings.messagesOrder", LASettings.order.toString());
					LASettings.saveConfig();
					break;
				default:
					sender.sendMessage(LiteAnnouncer.getPrefix().concat("Invalid messages order! Possible: Normal/Random"));
				}
			}
		}

		// Any arguments after the number are ignored, since only args[1] is read.
		if (args.length >= 2 && args[0].equalsIgnoreCase("interval")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				if (Utils.isNumber(args[1])) {
					// Values of 1 or less are rejected and the method returns, so "1" fails while
					// "2" is accepted.
					if (Integer.parseInt(args[1]) <= 1) {
						sender.sendMessage(LiteAnnouncer.getPrefix().concat("Interval must be more than §e1§f second!"));
						return;
					}
					// The previous interval is kept only to report the change, e.g. "New interval
					// set to 30 from 60".
					int oldInt = LASettings.interval;
					LASettings.getConfig().set("Settings.interval", Integer.valueOf(args[1]));
					LASettings.saveConfig();
					// The in-memory value is set after the config is saved and before restart is
					// called.
					LASettings.interval = Integer.parseInt(args[1]);
					LiteAnnouncer.getRunTask().restart();
					sender.sendMessage(LiteAnnouncer.getPrefix()
							.concat("New interval set to §a" + args[1] + "§f from §a" + oldInt + "§f."));
				} else {
					sender.sendMessage(LiteAnnouncer.getPrefix().concat("Interval §emust§f be a number!"));
				}
			}
		}

		if (args.length >= 2 && args[0].equalsIgnoreCase("alert")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				// Every argument after "alert" is joined with one space each. The trailing space
				// is trimmed and "&" becomes "§", so "alert &aHi there" sends "§aHi there".
				String message = "";
				for (int argsCo = 1; argsCo < args.length; argsCo++)
					message = message + args[argsCo] + " ";
				message = message.trim().replace("&", "§");

				// The "§r" resets formatting so the closing quote in the confirmation is not
				// coloured by the message's own codes.
				sender.sendMessage(LiteAnnouncer.getPrefix().concat("Message '" + message + "§r' sent to players!"));
				// The alert goes to every player currently connected to the proxy.
				for (ProxiedPlayer pl : ProxyServer.getInstance().getPlayers())
					pl.sendMessage(message);
			}
		}

		if (args.length >= 1 && args[0].equalsIgnoreCase("toggle")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				// Toggle cancels the running task or starts a stopped one, based on its isRun
				// flag.
				if (LiteAnnouncer.getRunTask().isRun) {
					LiteAnnouncer.getRunTask().cancel();
					sender.sendMessage(LiteAnnouncer.getPrefix().concat("Auto-Messages system turned §cOFF§f!"));
				} else {
					LiteAnnouncer.getRunTask().start();
					sender.sendMessage(LiteAnnouncer.getPrefix().concat("Auto-Messages system turned §aON§f!"));
				}
			}
		}

		if (args.length >= 1 && args[0].equalsIgnoreCase("list")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				// An empty message list returns early with a notice instead of printing nothing.
				if (LASettings.messages.isEmpty()) {
					sender.sendMessage(LiteAnnouncer.getPrefix().concat("Messages list is empty!"));
					return;
				}
				sender.sendMessage("");
				for (Message m : LASettings.messages) {
					sender.sendMessage("Message number: §a" + m.getNumber() + "§f | ShowMode: §a" + m.getShowMode());
					// Centered messages are listed through Utils.getCenteredLines, and other
					// messages show their raw lines. Every line gets a "| " prefix with "&" turned
					// into "§".
					if (m.isCentered()) {
						for (String s : Utils.getCenteredLines(m.getLines())) {
							sender.sendMessage("| " + s.replace("&", "§"));
						}
					} else {
						for (String s : m.getLines())
							sender.sendMessage("| " + s.replace("&", "§"));
					}
					sender.sendMessage("");
				}
			}
		}

		// A bare "order", "interval" or "alert" with no value only prints that subcommand's usage
		// line to admins.
		if (args.length == 1 && args[0].equalsIgnoreCase("order")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				sender.sendMessage(LiteAnnouncer.getPrefix()
						.concat("/Announcer order <normal/random>§f - set order mode."));
			}
		}

		if (args.length == 1 && args[0].equalsIgnoreCase("interval")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				sender.sendMessage(LiteAnnouncer.getPrefix().concat("/Announcer interval <secs>§f - set interval."));
			}
		}

		if (args.length == 1 && args[0].equalsIgnoreCase("alert")) {
			if (!sender.hasPermission("announcer.admin")) {
				sender.sendMessage(LASettings.noPermMsg);
			} else {
				sender.sendMessage(LiteAnnouncer.getPrefix()
						.concat("/Announcer alert <message>§f - send message to all players."));
			}
		}
	}


}
