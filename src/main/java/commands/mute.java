/*
 * Records a mute under the Mute section of the shared punishments config, keyed by the name as
 * typed, with the muter and the reason. It saves the config through the plugin, tells the target
 * if online, and confirms to the sender. Tab completion suggests names from the sender's own
 * backend server.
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

public class mute extends Command implements TabExecutor {
    private Main plugin;

    public mute(Main plugin) {
        super("mute");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("DranoDex.mute")){
            // Needs a name and at least one reason word. The reason starts at the second argument
            // and ends with a space.
            if(args.length >= 2) {
                String message = "";
                for (int i = 1; i < args.length; i++) {
                    message += args[i] + " ";
                }

                // Section names differ between commands: mutes use "Mute" while bans use "ban" and
                // "tempban". Anything reading the config must match this exact spelling.
                Main.punishments.set("Mute." + args[0] + ".Muter", sender.getName());
                Main.punishments.set("Mute." + args[0] + ".Reason", message);
                plugin.SaveConfig();
                // The record is written before this check, so offline players are muted too. Only
                // the notice needs the player to be online.
                if(ProxyServer.getInstance().getPlayer(args[0]) != null) {
                    String Message = Main.OnMuteMsg;
                    Message = Message.replace("%MUTER%", sender.getName());
                    Message = Message.replace("%REASON%", message);
                    ProxyServer.getInstance().getPlayer(args[0]).sendMessage(Utils_2.chat(Message));
                }
                String Message = Main.MuteSuc;
                Message = Message.replace("%PLAYER%", args[0]);
                sender.sendMessage(Utils_2.chat(Message));
            }else{
                sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
            }
        }else{
            sender.sendMessage(Utils_2.chat(Main.InvalidPerms));
        }
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        ProxiedPlayer senderPlayer = ProxyServer.getInstance().getPlayer(sender.getName());
        List<String> completions = new ArrayList<>();
        if (args.length == 1 && senderPlayer != null) {
            String search = args[0].toLowerCase();
            // senderPlayer is null when the console tab-completes, so it gets no completions.
            for (ProxiedPlayer player : senderPlayer.getServer().getInfo().getPlayers()) {
                if (player.getName().toLowerCase().startsWith(search)) {
                    completions.add(player.getName());
                }
            }
        }
        // Sorting also runs on an empty list, which is returned as no suggestions.
        Collections.sort(completions);
        return completions;
    }
}
