/*
 * Registers a broadcast command, with the aliases broadcast, bc and a, that sends the joined
 * arguments to every connected player. Each player gets a chat line built from the AnnounceChat
 * template and an on-screen title.
 */
package commands;

import DranoDex.Main;

import Utils.Utils_2;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Announce extends Command {
    public Announce() {
        super("Announce", "", "broadcast", "bc", "a");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("DranoDex.Announce")){
            if(args.length >= 1) {
                // Arguments are joined with a space after each word, so the text always ends in a
                // space.
                String message = "";
                for (int i = 0; i < args.length; i++) {
                    message += args[i] + " ";
                }
                for(ProxiedPlayer player : BungeeCord.getInstance().getPlayers()){
                    String Message = Main.AnnounceChat;
                    Message = Message.replace("%MESSAGE%", message);
                    player.sendMessage(Utils_2.chat(Message));
                    Title title = ProxyServer.getInstance().createTitle();
                    title.title(Utils_2.chat(Main.AnnounceHeader));
                    title.subTitle(Utils_2.chat(message));
                    // Title durations are given in ticks, so the title stays up for 100 ticks.
                    title.stay(100);
                    title.send(player);
                }
            }else{
                sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
            }
        }else{
            sender.sendMessage(Utils_2.chat(Main.InvalidPerms));
        }
    }
}
