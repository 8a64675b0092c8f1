/*
 * Lifts a ban by deleting the player's whole tempban.<name> or ban.<name> entry from
 * Main.punishments and saving, then reports success or invalid arguments to the sender. Tab
 * completion lists names stored under both sections.
 */
package commands;

import DranoDex.Main;

import Utils.Utils_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class unban extends Command implements TabExecutor {

	private Main plugin;

	public unban(Main plugin) {
		super("unban");
		this.plugin = plugin;
	}

	public void execute(CommandSender sender, String[] args) {
		if (sender.hasPermission("DranoDex.unban")) {
			// Only the first argument is read; any extra arguments are ignored.
			if (args.length == 0) {
				sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
			} else if (Main.punishments.get("tempban." + args[0]) != null) {
				Main.punishments.set("tempban." + args[0], null);
				plugin.SaveConfig();
				String Message = Main.UnBanSuc;
				Message = Message.replace("%PLAYER%", args[0]);
				sender.sendMessage(Utils_2.chat(Message));
			} else if (Main.punishments.get("ban." + args[0]) != null) {
				Main.punishments.set("ban." + args[0], null);
				plugin.SaveConfig();
				String Message = Main.UnBanSuc;
				Message = Message.replace("%PLAYER%", args[0]);
				sender.sendMessage(Utils_2.chat(Message));
			} else {
				sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
			}
		} else {
			sender.sendMessage(Utils_2.chat(Main.InvalidPerms));
		}
	}

	@Override
	public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
		List<String> completions = new ArrayList<String>();
		if (args.length == 1) {
			String search = args[0].toLowerCase();
			// Matching is case-insensitive, but the stored spelling of the name is what gets
			// offered.
			for (String player : Main.punishments.getSection("tempban").getKeys()) {
				if (player.toLowerCase().startsWith(search)) {
					completions.add(player);
				}
			}
			for (String player : Main.punishments.getSection("ban").getKeys()) {
				if (player.toLowerCase().startsWith(search)) {
					completions.add(player);
				}
			}
		}
		Collections.sort(completions);
		return completions;
	}
}
