/*
 * Filters proxy chat, ignoring commands. An expired temporary mute is deleted and saved, while an
 * active temporary or permanent mute cancels the message and tells the sender who muted them and
 * why. Players with DranoDex.staffchat whose message starts with the configured prefix have it
 * relayed to every staff member, and the original is cancelled.
 */
package Events;

import DranoDex.Main;

import Utils.Utils_2;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class Chat implements Listener
{
	private Main plugin;
	public Chat(Main plugin)
	{
		this.plugin = plugin;
	}
	@EventHandler
	public void ChatEvent(ChatEvent e)
	{
		// Commands pass through the same event; mutes and staff chat apply to chat only.
		if(e.isCommand())
		{
			return;
		}
		ProxiedPlayer p = ProxyServer.getInstance().getPlayer(e.getSender().toString());
		// Mutes are stored under the player name, with Time, Muter and Reason subkeys.
		if(Main.punishments.get("tempmute." + p.getName()) != null)
		{
			// Time is in epoch seconds; for example, a Time of 1000 checked at 1200 has expired,
			// so the entry is removed and the file saved.
			if(Main.punishments.getLong("tempmute." + p.getName() + ".Time") < System.currentTimeMillis() / 1000L)
			{
				Main.punishments.set("tempmute." + p.getName(), null);
				plugin.SaveConfig();
			}
			else
			{
				String Message = Main.OnChatTmpMute;
				Message = Message.replace("%MUTER%", Main.punishments.getString("tempmute." + p.getName() + ".Muter"));
				Message = Message.replace("%REASON%", Main.punishments.getString("tempmute." + p.getName() + ".Reason"));
				// Remaining seconds, e.g. 1500 - 1200 = 300, are formatted by ConvertNorm.
				Message = Message.replace("%TIMELEFT%", Utils_2.ConvertNorm((Main.punishments.getLong("tempmute." + p.getName() + ".Time")) - System.currentTimeMillis() / 1000L));
				p.sendMessage(Utils_2.chat(Message));
				e.setCancelled(true);
			}
		}
		// The permanent mute is checked on its own and has no expiry field.
		if(Main.punishments.get("Mute." + p.getName() ) != null)
		{
			String Message = Main.OnChatMute;
			Message = Message.replace("%MUTER%", Main.punishments.getString("Mute." + p.getName() + ".Muter"));
			Message = Message.replace("%REASON%", Main.punishments.getString("Mute." + p.getName() + ".Reason"));
			p.sendMessage(Utils_2.chat(Message));
			e.setCancelled(true);
		}
		// Non-staff stop here, so only staff can use the prefix.
		if(!p.hasPermission("DranoDex.staffchat"))
		{
			return;
		}
		if(e.getMessage().startsWith(Main.ChatBegin))
		{
			String Message = Main.SCMessage;
			Message = Message.replace("%PLAYER%", p.getName());
			Message = Message.replace("%MESSAGE%", e.getMessage().replace(Main.ChatBegin, ""));
			Message = Message.replace("%SERVER%", p.getServer().getInfo().getName());
			// The sender is also a recipient, since they hold the permission.
			for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers()) 
		    {
				if(player.hasPermission("DranoDex.staffchat"))
				{
					player.sendMessage(Utils_2.chat(Message));
				}
		    }
			e.setCancelled(true);
			return;
		}
	}
}
