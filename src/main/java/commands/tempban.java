/*
 * Handles a timed ban that takes a name, a duration such as "2d12h" and a reason.
 * Utils_2.ConvertSecs parses the duration, and the punishments config stores it as an absolute
 * expiry in epoch seconds, along with the banner and reason. An online player is kicked with the
 * time left rendered by ConvertNorm. Tab completion first fills names from the whole proxy, then
 * offers unit suffixes for the duration.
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

public class tempban extends Command implements TabExecutor {

    private Main plugin;

    public tempban(Main plugin) {
        super("tempban");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("DranoDex.tempban")){
            if(args.length >= 3) {
                String message = "";
                for (int i = 2; i < args.length; i++) {
                    message += args[i] + " ";
                }
                long BanTimeSec = Utils_2.ConvertSecs(args[1]);

                // A zero duration, from a bare number, an unknown unit or a string with no units,
                // is treated as invalid, and nothing is stored.
                if(BanTimeSec != 0) {
                    // Expiry is the duration plus the current Unix time in seconds. For "1d" with
                    // the clock at 1000 seconds, the stored value is 86400 + 1000 = 87400.
                    Main.punishments.set("tempban." + args[0] + ".Time", BanTimeSec + System.currentTimeMillis() / 1000);
                    Main.punishments.set("tempban." + args[0] + ".Banner", sender.getName());
                    Main.punishments.set("tempban." + args[0] + ".Reason", message);
                    plugin.SaveConfig();
                    if(ProxyServer.getInstance().getPlayer(args[0]) != null) {
                        String Message = Main.TempBanMsg;
                        Message = Message.replace("%BANNER%", sender.getName());
                        System.out.println(Utils_2.ConvertNorm(BanTimeSec));
                        // The kick shows the full duration, since the ban has only just started.
                        Message = Message.replace("%TIMELEFT%", Utils_2.ConvertNorm(BanTimeSec));
                        Message = Message.replace("%PLAYER%", ProxyServer.getInstance().getPlayer(args[0]).getName());
                        Message = Message.replace("%REASON%", message);
                        ProxyServer.getInstance().getPlayer(args[0]).disconnect(Utils_2.chat(Message));
                    }
                    // The confirmation reuses the permanent-ban success template.
                    String Message = Main.BanSuc;
                    Message = Message.replace("%PLAYER%", args[0]);
                    sender.sendMessage(Utils_2.chat(Message));
                }else{
                    sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
                }
            }else{
                sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
            }
        }else{
            sender.sendMessage(Utils_2.chat(Main.InvalidPerms));
        }
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        // Unlike ban, mute and report, completion here scans the whole proxy.
        List<String> completions = new ArrayList<>();
        List<String> time = new ArrayList<>();
        if (args.length == 1) {
            String search = args[0].toLowerCase();
            for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
                if (player.getName().toLowerCase().startsWith(search)) {
                    completions.add(player.getName());
                }
            }
            Collections.sort(completions);
            return completions;
        }else if(args.length == 2){
            String search = args[1].toLowerCase();
            // An empty second argument offers nothing. A value ending in something other than a
            // letter, such as "12", gets "12mo", "12w", "12d", "12h", "12m" and "12s" in that
            // fixed order. Once a unit letter is typed, the list is empty.
            if(search.length() != 0) {

                if (!Character.isLetter(search.charAt(search.length() - 1))) {
                    time.add(search + "mo");
                    time.add(search + "w");
                    time.add(search + "d");
                    time.add(search + "h");
                    time.add(search + "m");
                    time.add(search + "s");
                    return time;
                }
            }
        }
        // Any other argument position falls through to an empty list.
        Collections.sort(completions);
        return completions;
    }
}
