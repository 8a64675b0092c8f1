/*
 * Toggles a proxy-wide maintenance mode held in static fields on Main. With a reason, it kicks
 * every player lacking both the bypass and the maintenance permission, records the reason and the
 * sender, and broadcasts to those left. With no arguments, it turns an active lockdown off and
 * broadcasts that; if no lockdown is active, it reports invalid arguments.
 */
package commands;

import DranoDex.Main;

import Utils.Utils_2;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class lockdown extends Command {
    public lockdown() {
        super("maintenance", "", "lockdown");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("DranoDex.Maintenance")){
            if(args.length >= 1) {
                String message = "";
                for (int i = 0; i < args.length; i++) {
                    message += args[i] + " ";
                }
                for(ProxiedPlayer player : BungeeCord.getInstance().getPlayers()){
                    // Holders of the maintenance permission itself are kept, so the staff running
                    // the command stay connected.
                    if(!player.hasPermission("DranoDex.MaintenanceBypass") && !player.hasPermission("DranoDex.Maintenance")) {
                        String Message = Main.LockdownDisMsg;
                        Message = Message.replace("%REASON%", message);
                        Message = Message.replace("%PLAYER%", sender.getName());
                        player.disconnect(Utils_2.chat(Message));
                    }
                }
                // Running the command again with a new reason while already locked down overwrites
                // the stored reason and player.
                Main.lockdown = true;
                Main.LockdownReason = message;
                Main.LockdownPlayer = sender.getName();
                String Message = Main.LockdownBMsg;
                Message = Message.replace("%REASON%", message);
                Message = Message.replace("%PLAYER%", sender.getName());
                for(ProxiedPlayer player : BungeeCord.getInstance().getPlayers()){
                    player.sendMessage(Utils_2.chat(Message));
                }
            }else{
                if(Main.lockdown){
                    Main.lockdown = false;
                    String Message = Main.LockdownSMsg;
                    // %REASON% reuses the reason stored when the lockdown began, while %PLAYER% is
                    // whoever ends it.
                    Message = Message.replace("%REASON%", Main.LockdownReason);
                    Message = Message.replace("%PLAYER%", sender.getName());
                    for(ProxiedPlayer player : BungeeCord.getInstance().getPlayers()){
                        player.sendMessage(Utils_2.chat(Message));
                    }
                }else{
                    sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
                }
            }
        }else{
            sender.sendMessage(Utils_2.chat(Main.InvalidPerms));
        }
    }
}
