/*
 * Kicks an online player by name after a DranoDex.kick check, filling the %PLAYER%, %KICKER% and
 * %REASON% placeholders of Main.KickMsg before disconnecting them.
 */
package commands;

import DranoDex.Main;

import Utils.Utils_2;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;

public class kick extends Command {

    public kick() {
        super("kick");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("DranoDex.kick")){
            // A name and at least one reason word are needed, and the name must be online, or the
            // sender gets InvalidArgs.
            if(args.length >= 2 && ProxyServer.getInstance().getPlayer(args[0]) != null) {
                String message = "";
                // Each word gets a space after it, so "spamming chat" becomes "spamming chat "
                // with a trailing space.
                for (int i = 1; i < args.length; i++) {
                    message += args[i] + " ";
                }
                String Message = Main.KickMsg;
                Message = Message.replace("%PLAYER%", args[0]);
                Message = Message.replace("%KICKER%", sender.getName());
                Message = Message.replace("%REASON%", message);
                ProxyServer.getInstance().getPlayer(args[0]).disconnect(Utils_2.chat(Message));
            }else{
                sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
            }
        }else{
            sender.sendMessage(Utils_2.chat(Main.InvalidPerms));
        }
    }
}
