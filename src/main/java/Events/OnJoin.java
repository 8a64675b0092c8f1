package Events;

import DranoDex.Main;

import Utils.Utils_2;

import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Refuses logins for banned names. A temporary ban is checked first, and a permanent ban is
 * checked only when no tempban is in force.
 */
public class OnJoin implements Listener
{
private Main plugin;
	
	public OnJoin(Main plugin)
	{
		this.plugin = plugin;
	}
	@EventHandler
	public void Join(LoginEvent e)
	{
		if(Main.punishments.get("tempban." + e.getConnection().getName()) != null)
		{
			// The expiry is in epoch seconds. A tempban whose time has passed is deleted and
			// saved, and the permanent ban is checked next.
			if(Main.punishments.getLong("tempban." + e.getConnection().getName() + ".Time") < System.currentTimeMillis() / 1000L)
			{
				Main.punishments.set("tempban." + e.getConnection().getName(), null);
				plugin.SaveConfig();
			}
			else
			{
				String Message = Main.TempBanMsg;
				Message = Message.replace("%PLAYER%", e.getConnection().getName());
				Message = Message.replace("%BANNER%", Main.punishments.getString("tempban." + e.getConnection().getName() + ".Banner"));
				// The remaining time is the stored expiry minus the current epoch seconds, for
				// example 1000 - 400 = 600 seconds passed to ConvertNorm.
				Message = Message.replace("%TIMELEFT%", Utils_2.ConvertNorm((Main.punishments.getLong("tempban." + e.getConnection().getName() + ".Time")) - System.currentTimeMillis() / 1000L));
				Message = Message.replace("%REASON%", Main.punishments.getString("tempban." + e.getConnection().getName() + ".Reason"));
				e.getConnection().disconnect(Utils_2.chat(Message));
				return;
			}
		}
		if(Main.punishments.get("ban." + e.getConnection().getName() ) != null)
		{
			String Message = Main.BanMsg;
			Message = Message.replace("%PLAYER%", e.getConnection().getName());
			Message = Message.replace("%BANNER%", Main.punishments.getString("ban." + e.getConnection().getName() + ".Banner"));
			Message = Message.replace("%REASON%", Main.punishments.getString("ban." + e.getConnection().getName() + ".Reason"));
			e.getConnection().disconnect(Utils_2.chat(Message));
		}
		return;
	}
}
