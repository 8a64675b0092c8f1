/*
 * Defines the command named by Main.HubCommand: a player is moved to the server named by
 * Main.HubServer and told so, while a sender that is not a player, such as the console, only gets
 * the invalid-arguments message.
 */
package commands;

import DranoDex.Main;

import Utils.Utils_2;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class hub extends Command {
    public hub() {
        super(Main.HubCommand);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender instanceof ProxiedPlayer){
            ((ProxiedPlayer) sender).connect(ProxyServer.getInstance().getServerInfo(Main.HubServer));
            sender.sendMessage(Utils_2.chat(Main.HubSendMsg));
        }else{
            sender.sendMessage(Utils_2.chat(Main.InvalidArgs));
        }
    }
}
