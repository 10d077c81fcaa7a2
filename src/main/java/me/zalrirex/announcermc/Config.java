/*
 * Loads config.yml from the plugin data folder into a BungeeCord Configuration. When the file is
 * missing, it first writes one with default settings and six sample messages. Its settings are
 * copied into public static fields that Commands, Main and RunTask read directly. Main creates one
 * instance, which is stored statically, and the static loaders go through that instance, so it
 * must exist before they run. getConfig loads the file lazily, and reloadConfig refreshes both the
 * Configuration and every static field.
 */
package me.zalrirex.announcermc;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Config {
    Configuration config;
    File conf;
    /**
     * Set by the constructor; the static loaders and the other classes reach the file through it.
     */
    static Config instance;



    public static Double configVersion;
    public static Integer interval;
    public static Integer minOnlineCount;
    public static boolean enableVariables;
    public static String noPermMsg;
    public static boolean alertGlobal;

    /**
     * The raw Messages section; its key count sets how many numbered messages RunTask cycles
     * through and the list command prints.
     */
    public static Configuration messages;

    /**
     * The addserver and removeserver commands change this list in place and then write it back.
     */
    public static List<String> disabledServers;

    public Config(){
        // The instance is stored before setupConfig runs because the loaders it calls go through
        // getInstance().
        instance = this;
        setupConfig();
    }
    public void setupConfig(){
        conf = new File(Main.getInstance().getDataFolder().getPath(), "config.yml");

        // Defaults are written only when the file does not exist; an existing file is left as it
        // is, even if keys are missing.
        if (!new File(Main.getInstance().getDataFolder(), "config.yml").exists()) {
            try {
                Main.getInstance().getDataFolder().mkdirs();
                conf.createNewFile();
                // The first getConfig() call here loads the freshly created empty file, so these
                // set calls fill an empty configuration that saveConfig then writes out.
                // ConfigVersion 2.1 matches the value Main checks at startup.
                getConfig().set("ConfigVersion", 2.1);
                getConfig().set("Settings.Interval", 60);
                getConfig().set("Settings.minOnlineCountForWork", 1);
                getConfig().set("Settings.NoPermMessage", "§cYou don't have permissions!");
                getConfig().set("Settings.alertMessageGlobal", true);
                getConfig().set("Settings.enableVariables", true);
                getConfig().set("Messages.1.bypassDisabledServers", false);
                getConfig().set("Messages.1.lines", Arrays.asList("&7--------------------", "Hey &b&l%player%! &fThanks for using my plugin!", "&7--------------------"));
                getConfig().set("Messages.2.bypassDisabledServers", false);
                getConfig().set("Messages.2.lines", Arrays.asList("&7--------------------", "Your ping: &b&l%playerPing%&f ms", "&7--------------------"));
                getConfig().set("Messages.3.bypassDisabledServers", false);
                getConfig().set("Messages.3.lines", Arrays.asList("&7--------------------", "Your UUID: &b&l%playerUUID%", "&7--------------------"));
                getConfig().set("Messages.4.bypassDisabledServers", false);
                getConfig().set("Messages.4.lines", Arrays.asList("&7--------------------", "Online players count: &b&l%onlineCount%", "&7--------------------"));
                getConfig().set("Messages.5.bypassDisabledServers", false);
                getConfig().set("Messages.5.lines", Arrays.asList("&7--------------------", "Your server: &b&l%server%", "&7--------------------"));
                getConfig().set("Messages.6.bypassDisabledServers", false);
                getConfig().set("Messages.6.lines", Arrays.asList("&7--------------------", "Your Country: &b&l%playerCountry%", "&7--------------------"));
                getConfig().set("Disabled Servers", Arrays.asList("disabledServer1", "disabledServer2", "disabledServer3"));
                saveConfig();
            } catch (IOException e) {
                Main.logger.warning("§c§n---------------------------------------------------------");
                Main.logger.warning("");
                Main.logger.warning("§fAn §cerror§f occured while §ccreating§f a new config file!");
                Main.logger.warning("§fError: §c" + e.getClass() + ":" + e.getMessage());
                Main.logger.warning("");
                Main.logger.warning("§c§n---------------------------------------------------------");
            }
        }

        // Runs whether or not defaults were just written, filling the static fields from the
        // loaded configuration.
        loadSettings();
        loadMessages();
        loadDisabledServers();
    }
    public static Config getInstance(){
        return instance;
    }

    public static void loadSettings() {
        Config.configVersion = Double.valueOf(getInstance().getConfig().getDouble("ConfigVersion"));
        Config.interval = Integer.valueOf(getInstance().getConfig().getInt("Settings.Interval"));
        Config.minOnlineCount = Integer.valueOf(getInstance().getConfig().getInt("Settings.minOnlineCountForWork"));
        Config.alertGlobal = getInstance().getConfig().getBoolean("Settings.alertMessageGlobal");
        Config.enableVariables = getInstance().getConfig().getBoolean("Settings.enableVariables");
        // A plain replace turns every & in the text into the section sign used for color codes.
        Config.noPermMsg = getInstance().getConfig().getString("Settings.NoPermMessage").replace("&", "§");
    }
    public static void loadMessages() {
        Config.messages = getInstance().getConfig().getSection("Messages");
    }
    /**
     * Messages are numbered keys under "Messages"; for example, getMessage(2) reads "Messages.2",
     * which holds a bypassDisabledServers flag and a lines list.
     */
    public static Configuration getMessage(final int number) {
        return getInstance().getConfig().getSection("Messages." + number);
    }
    public static void loadDisabledServers() {
        Config.disabledServers = getInstance().getConfig().getStringList("Disabled Servers");
    }
    /**
     * Writes the in-memory configuration to config.yml. An IOException is logged and printed, not
     * thrown, so callers carry on as if the save succeeded.
     */
    public void saveConfig() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.getConfig(), this.conf);
        }
        catch (IOException e) {
            Main.logger.warning("[LiteAnnouncer] An error occured while saving the config file.");
            e.printStackTrace();
        }
    }
    public Configuration getConfig() {
        // The file is loaded on first access, which lets setupConfig call set() on a configuration
        // it never loaded explicitly.
        if (this.config == null) {
            this.reloadConfig();
        }
        return this.config;
    }
    /**
     * If load throws, the assignment and the loaders are skipped, so the previous configuration
     * and static values stay in place.
     */
    public void reloadConfig() {
        try {
            this.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.conf);
            loadSettings();
            loadMessages();
            loadDisabledServers();
        }
        catch (IOException e) {
            Main.logger.warning("[LiteAnnouncer] An error occured while reloading the config file.");
            e.printStackTrace();
        }
    }
    /**
     * Colors are translated before placeholders are replaced, so & codes inside a display name or
     * server name stay as they are. The player must be on a server, because %server% is read from
     * getServer().getInfo().
     */
    public String variablesSet(String message, ProxiedPlayer player){
        message = ChatColor.translateAlternateColorCodes('&', message);
        message = message.replace("%player%", player.getDisplayName());
        message = message.replace("%playerPing%", String.valueOf(player.getPing()));
        message = message.replace("%playerUUID%", player.getUUID());
        message = message.replace("%server%", player.getServer().getInfo().getName());
        message = message.replace("%onlineCount%", String.valueOf(ProxyServer.getInstance().getOnlineCount()));
        // A NullPointerException here, for example from a null locale, is swallowed and leaves the
        // remaining locale placeholders unreplaced.
        try {
            message = message.replace("%playerLang%", player.getLocale().getDisplayLanguage());
            message = message.replace("%playerCountry%", player.getLocale().getDisplayCountry());
        } catch (NullPointerException ignored) {
        }
        return message;
    }

}
