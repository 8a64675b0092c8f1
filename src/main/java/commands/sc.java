/*
 * Staff chat: the joined arguments fill the SCMessage template along with the sender's name and,
 * for players, their backend server name. The line goes to every online player holding the
 * staffchat permission, including the sender when the sender is a player.
 */
package commands;

import DranoDex.Main;

import Utils.Utils_2;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class sc extends Command {
    public sc() {
        super("sc");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("DranoDex.staffchat")){
            // senderPlayer is used for the %SERVER% placeholder; the console has none, and %SERVER%
            // then stays as literal text.
            ProxiedPlayer senderPlayer = ProxyServer.getInstance().getPlayer(sender.getName());
            // Without a message, the sender gets the invalid-arguments text and nothing is
            // broadcast.
            if(args.length >= 1) {
                String message = "";
                for (int i = 0; i < args.length; i++) {
                    // Each word is followed by a space, so the message ends in one.
                    message += args[i] + " ";
                }
                String Message = Main.SCMessage;
                Message = Message.replace("%PLAYER%", sender.getName());
                Message = Message.replace("%MESSAGE%", message);
                if(senderPlayer != null) {
                    Message = Message.replace("%SERVER%", senderPlayer.getServer().getInfo().getName());
                }
                for(ProxiedPlayer player : BungeeCord.getInstance().getPlayers()){
                    // The same permission gates sending and receiving, so anyone who can post can
                    // also read.
                    if(player.hasPermission("DranoDex.staffchat")) {
                        player.sendMessage(Utils_2.chat(Message));
                    }
                }
            }else{
                sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
            }
        }else{
            sender.sendMessage(Utils_2.chat(Main.InvalidPerms));
        }
    }
}
