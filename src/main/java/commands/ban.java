/*
 * Handles a permanent ban command. It writes the banner and reason into the shared punishments
 * config under the name exactly as typed, saves the config through the plugin, kicks the player if
 * online, and confirms to the sender. Tab completion offers the names of players on the sender's
 * own backend server.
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

public class ban extends Command implements TabExecutor {
    private Main plugin;

    public ban(Main plugin) {
        super("ban");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("DranoDex.ban")){
            // The first argument is the player name, and at least one more word is required as the
            // reason.
            if(args.length >= 2) {
                String message = "";
                for (int i = 1; i < args.length; i++) {
                    message += args[i] + " ";
                }

                // The record is stored even when the player is offline, so an offline name can be
                // banned. A repeat ban overwrites the previous banner and reason.
                Main.punishments.set("ban." + args[0] + ".Banner", sender.getName());
                Main.punishments.set("ban." + args[0] + ".Reason", message);
                plugin.SaveConfig();
                // The kick message fills %PLAYER% with the typed name and %REASON% with the
                // reason, which ends in a space.
                if(ProxyServer.getInstance().getPlayer(args[0]) != null) {
                    String Message = Main.BanMsg;
                    Message = Message.replace("%PLAYER%", args[0]);
                    Message = Message.replace("%BANNER%", sender.getName());
                    Message = Message.replace("%REASON%", message);
                    ProxyServer.getInstance().getPlayer(args[0]).disconnect(Utils_2.chat(Message));
                }
                String Message = Main.BanSuc;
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
            // Matching is a case-insensitive prefix test, and the results are sorted before they
            // are returned.
            String search = args[0].toLowerCase();
            // A console sender has no proxied player, so it gets no completions.
            for (ProxiedPlayer player : senderPlayer.getServer().getInfo().getPlayers()) {
                if (player.getName().toLowerCase().startsWith(search)) {
                    completions.add(player.getName());
                }
            }
        }
        Collections.sort(completions);
        return completions;
    }
}
