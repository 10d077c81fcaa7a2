/*
 * Plugin entry point. On enable it builds Config, and only if the file's ConfigVersion equals the
 * version this class expects does it register /announcer and start the announcement task.
 * Otherwise it marks the task as not running and logs the mismatch.
 */
package me.zalrirex.announcermc;

import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin {

    static Boolean isRun;

    static Logger logger = ProxyServer.getInstance().getLogger();
    static Main instance;
    public static Main getInstance(){
        return instance;
    }
    Double configVersion = 2.1;

    public void onEnable() {
        // Must come first, because Config and RunTask reach the data folder and scheduler through
        // getInstance().
        instance = this;
        new Config();
        // Double.equals compares exact values, so a file holding 2.1 passes and one holding 2.0
        // fails.
        if(configVersion.equals(Config.configVersion)) {
            ProxyServer.getInstance().getPluginManager().registerCommand(this, new Commands());
            new RunTask();
            logger.info("[LiteAnnouncer] Plugin enabled. Version: " + this.getDescription().getVersion() + ". Plugin made special for ExampleRealm.");
        } else {
            isRun = false;
            logger.warning("§c§n---------------------------------------------------------");
            logger.warning("");
            logger.warning("§fInvalid ConfigVersion of LiteAnnouncer! §cRecreate your config!");
            logger.warning("§fYour version is §e" + Config.configVersion + "§f, newest is §a" + configVersion.toString());
            logger.warning("");
            logger.warning("§c§n---------------------------------------------------------");
        }

    }

    public void onDisable() {
        logger.info("[LiteAnnouncer] Plugin disabled!");
    }

}
