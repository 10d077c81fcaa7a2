/*
 * Loads the plugin's YAML config from its data folder, writing the bundled default first when no
 * file exists, then copies each setting into public static fields and parses the Messages section
 * entry by entry. All state is static and shared: configFile is set by setup and config by each
 * load. So setup must run before loadSettings, saveConfig or reloadConfig. loadMessages reads the
 * config field, so it depends on a load having succeeded.
 */
package me.zalrirex.announcer.main;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.zalrirex.announcer.managers.AnnounceTask;
import me.zalrirex.announcer.utils.Message;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class LASettings {

    /**
     * The most recently loaded YAML tree, read by loadMessages, saved by saveConfig and returned
     * by getConfig.
     */
    private static Configuration config;
    private static File configFile;
    public static double configVersion;
    public static AnnounceTask.MessagesOrder order;
    public static int interval;
    public static int minOnlineCount;
    public static boolean enableVariables;
    public static String noPermMsg;
    public static List<Message> messages = new ArrayList<>();

    public static void setup() {
        configFile = new File(LiteAnnouncer.getInstance().getDataFolder().getPath(), "config.yml");

        if (!configFile.exists()) try {
            LiteAnnouncer.getInstance().getDataFolder().mkdirs();
            configFile.createNewFile();
            copyDefaultConfig(configFile);
        } catch (Exception ex) {
            // Removing a partly written file makes the next setup see it as missing and try the
            // copy again.
            if (configFile.exists()) configFile.delete();
            LiteAnnouncer.logger.warning("[LiteAnnouncer] An error occurred while creating a new config file: " + ex);
        }
        loadSettings();
        loadMessages();
    }

    /**
     * Copies the bundled /config.yml resource into the given file one character at a time.
     */
    private static void copyDefaultConfig(File into) throws Exception {
        InputStreamReader localConfig = new InputStreamReader(LASettings.class.getResourceAsStream("/config.yml"));
        FileWriter fw = new FileWriter(into);

        while (localConfig.ready()) fw.write(localConfig.read());

        localConfig.close();
        fw.close();
    }

    /**
     * Fields are read in order inside one try, so an exception on one key leaves that field and
     * every later one at its previous value. For example, a missing messagesOrder gives a null
     * string, and toUpperCase throws before interval is read.
     */
    public static void loadSettings() {
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);

            configVersion = config.getDouble("ConfigVersion");
            // Upper-casing lets lower-case values in the file match the enum constant names.
            order = AnnounceTask.MessagesOrder.valueOf(config.getString("Settings.messagesOrder").toUpperCase());
            // intervals of 1 second or less fall back to 2 seconds
            interval = config.getInt("Settings.interval") <= 1 ? (interval = 2) : config.getInt("Settings.interval");
            minOnlineCount = config.getInt("Settings.minOnlineCountForWork");
            enableVariables = config.getBoolean("Settings.enableVariables");
            // Turns & colour codes into § formatting codes, so "&cNo access" becomes "§cNo
            // access".
            noPermMsg = config.getString("Settings.noPermMessage").replace("&", "§");
        } catch (Exception ex) {
            LiteAnnouncer.logger.warning("[LiteAnnouncer] An error occurred while loading a config file: " + ex);
        }
    }

    /**
     * A failing entry is logged by its key and skipped, and the loop goes on with the next key.
     */
    private static void loadMessages() {
        Configuration messages = config.getSection("Messages");

        for (String msg : messages.getKeys()) {
            try {
                Configuration mconf = messages.getSection(msg);
                Message message = new Message();

                // Each key is optional, and a missing one leaves the Message default in place.
                if (mconf.get("SHOWMODE") != null) message.setShowMode(Message.ShowMode.valueOf(mconf.getString("SHOWMODE")));
                if (mconf.get("CENTERED") != null) message.setCentered(mconf.getBoolean("CENTERED"));
                if (mconf.get("LINES") != null) message.setLines(mconf.getStringList("LINES"));

                if (mconf.get("SERVERS") != null) {
                    message.setServers(mconf.getStringList("SERVERS"));
                    // The continue skips the ALLSERVERS override below, so a message with a server
                    // list keeps its configured show mode.
                    continue;
                }
                // without a server list the message is shown on all servers
                if (message.getShowMode() != Message.ShowMode.ALLSERVERS) message.setShowMode(Message.ShowMode.ALLSERVERS);
            } catch (Exception ex) {
                LiteAnnouncer.logger.warning("[LiteAnnouncer] An error occurred in message " + msg + " loading!");
                LiteAnnouncer.logger.warning("[LiteAnnouncer] Error: " + ex);
            }
        }
    }

    public static void saveConfig() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, configFile);
        } catch (IOException ex) {
            LiteAnnouncer.logger.warning("[LiteAnnouncer] An error occurred while saving a config file: " + ex);
        }
    }

    /**
     * The messages list is cleared before parsing so entries from the previous load do not stay in
     * it.
     */
    public static void reloadConfig() {
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
            messages.clear();
            loadSettings();
            loadMessages();
        } catch (Exception ex) {
            LiteAnnouncer.logger.warning("[LiteAnnouncer] An error occurred while reloading a config file: " + ex);
        }
    }

    /**
     * Returns the tree from the latest successful load, or null before any load has succeeded.
     */
    public static Configuration getConfig() {
        return config;
    }

}
