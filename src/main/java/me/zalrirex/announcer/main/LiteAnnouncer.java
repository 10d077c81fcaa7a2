/*
 * Bungee proxy plugin entry point that loads settings, checks their version, and only on an exact
 * match registers the commands and starts the shared announcement task. A mismatch just logs a
 * warning and leaves the plugin idle.
 */
package me.zalrirex.announcer.main;

import java.util.logging.Logger;

import me.zalrirex.announcer.managers.Commands;
import me.zalrirex.announcer.managers.AnnounceTask;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class LiteAnnouncer extends Plugin {

	/**
	 * Null until onEnable runs, so getInstance returns null before that.
	 */
	private static LiteAnnouncer instance;
	private static final String prefix = "§8[§aANNOUNCER§8] §f";
	public static final Logger logger = ProxyServer.getInstance().getLogger();
	/**
	 * One task created when the class loads and shared through getRunTask; it is started only when
	 * the versions match.
	 */
	private static final AnnounceTask runTask = new AnnounceTask();
	//newest version:
	private final double configVersion = 3.2;
	
	public static LiteAnnouncer getInstance() {
		return instance;
	}
	
	@Override
	public void onEnable() {
		
		instance = this;
		LASettings.setup();
		// Exact equality: a config version of 3.1 takes the warning branch, so no command or task
		// runs.
		if(configVersion == LASettings.configVersion) {
			ProxyServer.getInstance().getPluginManager().registerCommand(this, new Commands());
			runTask.start();
			logger.info("[LiteAnnouncer] Plugin enabled. Version: " + getDescription().getVersion() + ". Plugin made by ExampleDev.");
		} else {
			logger.warning("---------------------------------------------------------");
			logger.warning("");
			logger.warning("§cInvalid config version of LiteAnnouncer! Recreate your config!");
			logger.warning("Your version is §e" + LASettings.configVersion + "§f, newest is §a" + configVersion);
			logger.warning("");
			logger.warning("---------------------------------------------------------");
		}
		
	}
	
	@Override
	public void onDisable() {
		
		logger.info("[LiteAnnouncer] Plugin disabled!");
		
	}
	
	public static AnnounceTask getRunTask() {
		return runTask;
	}
	
	public static String getPrefix() {
		return prefix;
	}
	
}
