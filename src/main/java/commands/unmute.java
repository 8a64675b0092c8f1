/*
 * Lifts a mute by deleting the player's tempmute.<name> or Mute.<name> entry from Main.punishments
 * and saving, then confirms or reports invalid arguments. Exactly one argument is accepted. Tab
 * completion offers names stored under either section.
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

public class unmute extends Command implements TabExecutor {

	private Main plugin;

	public unmute(Main plugin) {
		super("unmute");
		this.plugin = plugin;
	}

	public void execute(CommandSender sender, String[] args) {
		if (sender.hasPermission("DranoDex.unmute")) {
			if (args.length == 1) {
				// The timed mute is checked before the Mute section, so a player holding both
				// entries keeps the Mute entry until a second unmute.
				if (Main.punishments.get("tempmute." + args[0]) != null) {
					// Setting the key to null removes the entire entry, including the Time, Muter
					// and Reason values that tempmute writes.
					Main.punishments.set("tempmute." + args[0], null);
					plugin.SaveConfig();
					String Message = Main.UnMuteSuc;
					Message = Message.replace("%PLAYER%", args[0]);
					sender.sendMessage(Utils_2.chat(Message));
				} else if (Main.punishments.get("Mute." + args[0]) != null) {
					Main.punishments.set("Mute." + args[0], null);
					plugin.SaveConfig();
					String Message = Main.UnMuteSuc;
					Message = Message.replace("%PLAYER%", args[0]);
					sender.sendMessage(Utils_2.chat(Message));
				} else {
					sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
				}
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
			// Prefix matching is case-insensitive; names from both sections are merged and sorted
			// together before returning.
			for (String player : Main.punishments.getSection("tempmute").getKeys()) {
				if (player.toLowerCase().startsWith(search)) {
					completions.add(player);
				}
			}
			for (String player : Main.punishments.getSection("Mute").getKeys()) {
				if (player.toLowerCase().startsWith(search)) {
					completions.add(player);
				}
			}
		}
		Collections.sort(completions);
		return completions;
	}
}
