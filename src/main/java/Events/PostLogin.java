/*
 * Runs after each login: during a lockdown it disconnects players who hold neither maintenance
 * permission, showing the stored reason and the name of whoever started it, and it warns
 * privileged players when the update check set SendUpdateMessage.
 */
package Events;

import DranoDex.Main;

import Utils.Utils_2;

import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PostLogin implements Listener
{
	@SuppressWarnings("unused")
	private Main plugin;
	public PostLogin(Main plugin)
	{
		this.plugin = plugin;
	}
	@EventHandler
	public void PostLoginE(PostLoginEvent e)
	{
		if(Main.lockdown == true)
		{
			// Either permission alone exempts a player from the lockdown.
			if(!e.getPlayer().hasPermission("DranoDex.MaintenanceBypass") && !e.getPlayer().hasPermission("DranoDex.Maintenance"))
			{
				String Message = Main.LockdownDisMsg;
				Message = Message.replace("%REASON%", Main.LockdownReason);
				Message = Message.replace("%PLAYER%", Main.LockdownPlayer);
				e.getPlayer().disconnect(Utils_2.chat(Message));
			}
		}
		// Any one of these four checks is enough; the group must be named exactly "Admin".
		if(e.getPlayer().getGroups().contains("Admin") || e.getPlayer().hasPermission("DranoDex.updatenotif") || e.getPlayer().hasPermission("minecraft.command.op") || e.getPlayer().hasPermission("bukkit.command.plugins"))
		{
			if(Main.SendUpdateMessage == true)
			{
				e.getPlayer().sendMessage(Utils_2.chat("&4&lThe bungeecord essentials plugin is out of date! Please update as soon as posible. If you are not and admin please contact one"));
			}
		}
	}
}
