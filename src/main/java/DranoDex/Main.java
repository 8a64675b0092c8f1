/*
 * Runs as the proxy plugin's entry point: onEnable copies the bundled config.yml, punishments.yml
 * and messages.yml into the data folder when they are missing, loads all three, and copies their
 * values into static fields. The listeners and commands read those fields, and the punishments
 * Configuration, directly through the class. Setup order matters: the fields are filled before any
 * command or listener is registered, so handlers never run before the templates exist. A repeating
 * task then rebuilds every player's tab-list header and footer, and SaveConfig writes the
 * in-memory punishments back to disk after callers change them.
 */
package DranoDex;

import Events.Chat;
import Events.OnJoin;
import Events.PostLogin;

import org.bstats.bungeecord.Metrics;
import Utils.UpdateChecker;
import Utils.Utils_2;

import commands.Announce;
import commands.ban;
import commands.hub;
import commands.kick;
import commands.lockdown;
import commands.message;
import commands.mute;
import commands.report;
import commands.sc;
import commands.tempban;
import commands.tempmute;
import commands.unban;
import commands.unmute;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin
{
	/**
	 * Message templates loaded once in onEnable; callers fill placeholders such as %PLAYER% or
	 * %REASON% with String.replace on a local copy, so these shared templates are never changed.
	 */
	public static String SCMessage;
	public static String InvalidArgs;
	public static String InvalidPerms;
	public static String ReportMsg;
	public static String ReportSent;
	public static String ReportSelf;
	public static String AnnounceChat;
	public static String AnnounceHeader;
	public static String Header;
	public static String Footer;
	public static String ChatBegin;
	//Ban messages
	public static String TempBanMsg;
	public static String BanMsg;
	public static String BanSuc;
	public static String UnBanSuc;
	//kick messages
	public static String KickMsg;
	//Mute messages
	public static String OnTempMuteMsg;
	public static String OnChatTmpMute;
	public static String OnMuteMsg;
	public static String OnChatMute;
	public static String MuteSuc;
	public static String UnMuteSuc;
	//Message messages xD
	public static String MsgSnd;
	public static String MsgR;
	//Hub messages
	public static String HubCommand;
	public static String HubSendMsg;
	public static String HubServer;
	//LockDown messages
	public static String LockdownDisMsg;
	public static String LockdownSMsg;
	public static String LockdownBMsg;
	//Files versions
	public static String MsgFileVersion;
	public static String ConfigFileVersion;
	//other
	public static boolean HubEnabled;
	
	public static boolean BStatsEnabled;
	public static boolean BStatsWarningMsgEnabled;
	
	/**
	 * Lockdown state lives only in memory and starts off on every enable; PostLogin reads all
	 * three fields when deciding whether to disconnect a joining player.
	 */
	public static boolean lockdown = false;
	public static String LockdownReason = "";
	public static String LockdownPlayer = "";
	
	public static Configuration config;
	/**
	 * Edits made through set() stay in memory until SaveConfig writes this whole configuration
	 * back to punishments.yml.
	 */
	public static Configuration punishments;
	public static Configuration Messages;
	/**
	 * Set by the update callback in onEnable and read by PostLogin to decide whether to warn
	 * privileged players.
	 */
	public static boolean SendUpdateMessage = false;
	@Override
	public void onEnable() 
	{
				// The callback compares the plugin.yml version with the reported one, ignoring
				// case; a match does nothing, and any other string, including an older one, counts
				// as an available update.
				new UpdateChecker(this, 78505).getVersion(version -> {
		            if (this.getDescription().getVersion().equalsIgnoreCase(version)) {
		            } else {
		            	System.out.println("There is a new update available for bungeecord essentials (" + version + ")");
		            	SendUpdateMessage = true;
		            }
		        });
		// The folder must exist before Files.copy below, which cannot create parent directories.
		if(!this.getDataFolder().exists())
	    {
	      this.getDataFolder().mkdir();
	    }
	    File file = new File(this.getDataFolder(), "config.yml");
	    File banfile = new File(this.getDataFolder(), "punishments.yml");
	    File msgs = new File(this.getDataFolder(), "messages.yml");
	    // Defaults are copied only when a file is absent, so an existing file is never
	    // overwritten; keys added to a newer bundled file will not reach it, which the version
	    // checks further down report.
	    if (!file.exists()) {
	        try (InputStream in = getResourceAsStream("config.yml")) {
	            Files.copy(in, file.toPath());
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    if (!banfile.exists()) 
	    {
	        try (InputStream in = getResourceAsStream("punishments.yml")) {
	            Files.copy(in, banfile.toPath());
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    if (!msgs.exists()) 
	    {
	        try (InputStream in = getResourceAsStream("messages.yml")) {
	            Files.copy(in, msgs.toPath());
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    // All three loads and every field read share one try; if any load throws, every field
	    // after that point keeps its previous value, which is null on a first enable.
	    try 
	    {
	      config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.getDataFolder(), "config.yml"));
	      punishments = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.getDataFolder(),"punishments.yml"));
	      Messages = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.getDataFolder(),"messages.yml"));
	      SCMessage = Messages.getString("StaffChat_Message");
	      InvalidArgs = Messages.getString("Invalid_Args");
	      InvalidPerms = Messages.getString("Invalid_Perms");
	      ReportMsg = Messages.getString("Report_Message");
	      ReportSent = Messages.getString("Report_Sent");
	      ReportSelf = Messages.getString("Report_Self");
	      // Lookups use the exact key text found in messages.yml, so a key spelled differently in
	      // the file yields no value.
	      AnnounceChat = Messages.getString("Annouce_Chat");
	      AnnounceHeader = Messages.getString("Annouce_Header");
	      Header = config.getString("Tablist_Header");
	      Footer = config.getString("Tablist_Footer");
	      ChatBegin = config.getString("Chat_Beginner");
	      TempBanMsg = Messages.getString("Tempban_Message");
	      BanMsg = Messages.getString("Permban_Message");
	      BanSuc = Messages.getString("Ban_Success");
	      UnBanSuc = Messages.getString("Unban_Success");
	      KickMsg = Messages.getString("Kick_Message");
	      OnTempMuteMsg = Messages.getString("On_TempMute");
	      OnChatTmpMute = Messages.getString("On_Chat_Tempmute");
	      OnMuteMsg = Messages.getString("On_Mute");
	      OnChatMute = Messages.getString("On_Chat_Mute");
	      MuteSuc = Messages.getString("Mute_Success");
	      UnMuteSuc = Messages.getString("Unmute_Success");
	      MsgSnd = Messages.getString("Message_Sent");
	      MsgR = Messages.getString("Message_Receive");
	      HubCommand = config.getString("Hub_Command");
	      HubSendMsg = Messages.getString("Hub_Send_Message");
	      // The key must match config.yml exactly as written here, including its spelling.
	      HubEnabled = config.getBoolean("Hub_Command_Enabbled");
	      HubServer = config.getString("Hub_Server");
	      BStatsEnabled = config.getBoolean("BStats_Enabled");
	      BStatsWarningMsgEnabled = config.getBoolean("Startup_Warning");
	      LockdownDisMsg = Messages.getString("Disconnect_Message");
	      LockdownSMsg = Messages.getString("Broadcast_Message_Stop");
	      LockdownBMsg = Messages.getString("Broadcast_Message_Start");
	      MsgFileVersion = Messages.getString("Messages_File_Version");
	      ConfigFileVersion = config.getString("Config_version");
	    }
	    catch (IOException e) 
	    {
	      e.printStackTrace();
	      System.out.println("The config didnt load right! did you remove a veriable? Or change plugin versions without changing config version?");
	    }
	    // Metrics is only constructed when enabled in config, and the startup notice is printed
	    // only when both flags are true.
	    if(BStatsEnabled == true)
	    {
	    	new Metrics(this, 7445);
	    	if(BStatsWarningMsgEnabled == true)
	    	{
	    		System.out.println("[DranoDex] this plugin is using bstats, if you do not want this enabled please go to config. You can also disable this message in the config");
	    	}
	    }
	    // Versions are compared with case-sensitive equals, unlike the update check; a mismatch
	    // only prints a warning and startup continues.
	    if(!MsgFileVersion.equals(this.getDescription().getVersion()))
	    {
	    	System.out.println("[CRITICAL][DranoDex] The plugin version (" + this.getDescription().getVersion() + ") and Message file version (" + MsgFileVersion + ") are not the same! please create a backup and delete the current Message file then copy backup values accordingly!");
	    }
	    if(!ConfigFileVersion.equals(this.getDescription().getVersion()))
	    {
	    	System.out.println("[CRITICAL][DranoDex] The plugin version (" + this.getDescription().getVersion() + ") and Config file version (" + ConfigFileVersion + ") are not the same! please create a backup and delete the current config file then copy backup values accordingly!");
	    }
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new sc());
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new report());
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new Announce());
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new kick());
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new message());
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new lockdown());
	    // The flag is read once here, so changing Hub_Command_Enabbled takes effect only on the
	    // next enable.
	    if(HubEnabled == true)
	    {
	    	ProxyServer.getInstance().getPluginManager().registerCommand(this, new hub());
	    }
	    // These commands and the three listeners below receive this Main instance, giving them
	    // access to SaveConfig.
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new tempmute(this));
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new unmute(this));
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new mute(this));
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new unban(this));
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new tempban(this));
	    ProxyServer.getInstance().getPluginManager().registerCommand(this, new ban(this));
	    ProxyServer.getInstance().getPluginManager().registerListener(this, new Chat(this));
	    ProxyServer.getInstance().getPluginManager().registerListener(this, new OnJoin(this));
	    ProxyServer.getInstance().getPluginManager().registerListener(this, new PostLogin(this));
	    // First run is immediate (delay 0), then every 2 seconds; each run rebuilds header and
	    // footer for every online player.
	    ProxyServer.getInstance().getScheduler().schedule(this, new Runnable() {
	      public void run() {
	          for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers()) 
	          {
	            // Starting from the shared template on each pass keeps one player's substituted
	            // values out of the next player's text.
	            String HeaderText = Header;
				// Example: a header "Online: %ONLINE%" with 12 players connected becomes "Online:
				// 12".
				HeaderText = HeaderText.replace("%ONLINE%", String.valueOf(ProxyServer.getInstance().getPlayers().size()));
				HeaderText = HeaderText.replace("%PLAYER%", player.getDisplayName());
	            // getServer() is null until the player is connected to a backend server, and in
	            // that case %SERVER% stays in the text unreplaced.
	            if(player.getServer() != null)
	            {
	            	HeaderText = HeaderText.replace("%SERVER%", player.getServer().getInfo().getName());
	            }
	            HeaderText = HeaderText.replace("%PING%", String.valueOf(player.getPing()));
	            String FooterText = Footer;
				FooterText = FooterText.replace("%ONLINE%", String.valueOf(ProxyServer.getInstance().getPlayers().size()));
				FooterText = FooterText.replace("%PLAYER%", player.getDisplayName());
	            if(player.getServer() != null)
	            {
	            	FooterText = FooterText.replace("%SERVER%", player.getServer().getInfo().getName());
	            }
	            FooterText = FooterText.replace("%PING%", String.valueOf(player.getPing()));
	            // Both texts go through Utils_2.chat before being wrapped as components and sent
	            // together in one call.
	            player.setTabHeader(new TextComponent(Utils_2.chat(HeaderText)), new TextComponent(Utils_2.chat(FooterText)));
	          }
	      }
	    }
	    , 0L, 2L, TimeUnit.SECONDS);
	}
	/**
	 * Saves only punishments.yml; config and messages are never written back. An IOException is
	 * printed and swallowed, so callers cannot tell the save failed.
	 */
	public void SaveConfig()
	{
	    try 
	    {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(punishments, new File(this.getDataFolder(),"punishments.yml"));
		}
	    catch (IOException e)
	    {
			e.printStackTrace();
		}
	}
}
