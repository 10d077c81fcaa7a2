/*
 * Plugin entry point for a BungeeCord proxy. onEnable runs Config.setup, then registers the
 * command handler and starts the shared announce task only when the loaded config version equals
 * 3.1; otherwise it only logs a warning. One AnnounceTask is created statically and handed out by
 * getRunTask.
 */
package me.zalrirex.announcer;

import java.util.logging.Logger;

import me.zalrirex.announcer.managers.AnnounceTask;
import me.zalrirex.announcer.managers.Commands;
import me.zalrirex.announcer.managers.Config;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class Main extends Plugin {

	private static Main instance;
	/**
	 * Evaluated when the class loads, so the ProxyServer instance must already exist by then.
	 */
	public static Logger logger = ProxyServer.getInstance().getLogger();
	
	private static AnnounceTask runTask = new AnnounceTask();
	
	public static Main getInstance() {
		return instance;
	}
	public Double configVersion = 3.1;
	
	@Override
	public void onEnable()
	{
		instance = this;
		
		Config.setup();
		// Double.equals matches both value and type, so 3.1 enables the plugin, while 3.0 or a
		// null version goes to the warning branch.
		if (configVersion.equals(Config.configVersion)) {
			PluginManager pm = ProxyServer.getInstance().getPluginManager();
			pm.registerCommand(this, new Commands());
			
			runTask.start();
			
			logger.info("[LiteAnnouncer] Plugin enabled. Version: " + this.getDescription().getVersion() + ". Plugin made special for Northwind Realm.");

		} else {
			logger.warning("---------------------------------------------------------");
			logger.warning("");
			logger.warning("§cInvalid config version of LiteAnnouncer! Recreate your config!");
			logger.warning("Your version is §e" + Config.configVersion + "§f, newest is §a" + configVersion);
			logger.warning("");
			logger.warning("---------------------------------------------------------");
		}
	}
	
	
	@Override
	public void onDisable()
	{
		logger.info("[LiteAnnouncer] Plugin disabled!");
	}
	
	public static AnnounceTask getRunTask() {
		return runTask;
	}
	
}
