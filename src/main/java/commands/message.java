/*
 * Sends a private message. The sender gets the MsgSnd template and the online target gets MsgR,
 * both filled with the sender's name, the target name as typed and the joined message.
 */
package commands;

import DranoDex.Main;

import Utils.Utils_2;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;

public class message extends Command {

    public message() {
        super("message", "", "msg", "pm");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("DranoDex.message")){
            if(args.length >= 2) {
                // An offline or unknown target gets the same generic invalid-arguments reply as
                // too few arguments.
                if(ProxyServer.getInstance().getPlayer(args[0]) != null) {
                    String message = "";
                    for (int i = 1; i < args.length; i++) {
                        message += args[i] + " ";
                    }

                    // The console can send messages too, since only sender.getName() is used for
                    // %SENDER%.
                    String Message = Main.MsgSnd;
                    Message = Message.replace("%SENDER%", sender.getName());
                    Message = Message.replace("%RECEIVER%", args[0]);
                    Message = Message.replace("%MESSAGE%", message);
                    sender.sendMessage(Utils_2.chat(Message));

                    // Message is reused for the receiver's template after the sender's copy has
                    // been sent.
                    Message = Main.MsgR;
                    Message = Message.replace("%SENDER%", sender.getName());
                    Message = Message.replace("%RECEIVER%", args[0]);
                    Message = Message.replace("%MESSAGE%", message);
                    ProxyServer.getInstance().getPlayer(args[0]).sendMessage(Utils_2.chat(Message));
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
}
