/*
 * Records a timed mute for a named player in the shared Main.punishments store under
 * tempmute.<name>, holding an expiry, the muter's name and the reason, then saves it through the
 * plugin. If the player is online they receive the filled-in mute message, and the sender gets
 * either a confirmation or an error message. Tab completion suggests online player names for the
 * first argument and time-unit suffixes for the duration.
 */
package commands;

import DranoDex.Main;

import Utils.Utils_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class tempmute extends Command implements TabExecutor {

	private Main plugin;

	public tempmute(Main plugin) {
		super("tempmute");
		this.plugin = plugin;
	}

	public void execute(CommandSender sender, String[] args) {
		if (sender.hasPermission("DranoDex.tempmute")) {
			if (args.length >= 3) {
				// Joins every argument from the third onward, each followed by a space, so "spam
				// links" becomes "spam links " with a trailing space.
				String message = "";
				for (int i = 2; i < args.length; i++) {
					message += args[i] + " ";
				}
				long MuteTimeSec = Utils_2.ConvertSecs(args[1]);
				// A converted duration of 0 is treated as unparseable and answered with the
				// invalid-arguments message, so nothing is stored.
				if (MuteTimeSec != 0) {
					// Stored as an absolute expiry in epoch seconds: a 3600-second duration at a
					// clock of 1000000 seconds stores 1003600.
					Main.punishments.set("tempmute." + args[0] + ".Time", MuteTimeSec + (System.currentTimeMillis() / 1000));
					Main.punishments.set("tempmute." + args[0] + ".Muter", sender.getName());
					Main.punishments.set("tempmute." + args[0] + ".Reason", message);
					plugin.SaveConfig();
					if (ProxyServer.getInstance().getPlayer(args[0]) != null) {
						String Message = Main.OnTempMuteMsg;
						Message = Message.replace("%MUTER%", sender.getName());
						Message = Message.replace("%TIMELEFT%", Utils_2.ConvertNorm(MuteTimeSec));
						Message = Message.replace("%REASON%", message);
						ProxyServer.getInstance().getPlayer(args[0]).sendMessage(Utils_2.chat(Message));
					}
					String Message = Main.MuteSuc;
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
		List<String> time = new ArrayList<String>();
		if (args.length == 1) {
			String search = args[0].toLowerCase();
			for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
				if (player.getName().toLowerCase().startsWith(search)) {
					completions.add(player.getName());
				}
			}
			Collections.sort(completions);
			return completions;
		}
		if (args.length == 2) {
			String search = args[1].toLowerCase();
			// Offer time unit suffixes once the typed duration ends in a digit
			if (search.length() != 0 && !Character.isLetter(search.charAt(search.length() - 1))) {
				time.add(search + "mo");
				time.add(search + "w");
				time.add(search + "d");
				time.add(search + "h");
				time.add(search + "m");
				time.add(search + "s");

				return time;
			}
		}
		// Reached for three or more arguments, or for an empty duration or one ending in a letter,
		// so the returned list is empty.
		Collections.sort(completions);
		return completions;
	}
}
