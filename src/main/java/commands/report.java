/*
 * Lets a player report another online player to staff. The report text, the reported player's
 * current server and both names fill the ReportMsg template. That line goes, clickable, to every
 * player with the seereport permission, and clicking it runs the server command for that backend.
 * The reporter then gets a confirmation. Tab completion suggests players on the reporter's own
 * server.
 */
package commands;

import DranoDex.Main;

import Utils.Utils_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class report extends Command implements TabExecutor {

    public report() {
        super("report");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("DranoDex.report")){
            if(args.length >= 2) {
                // The target must be online, because the report names the backend server the
                // target is on.
                if(ProxyServer.getInstance().getPlayer(args[0]) != null) {
                    ProxiedPlayer target = ProxyServer.getInstance().getPlayer(args[0]);
                    // Self-reports are refused by comparing the sender's name with the resolved
                    // player's name as an exact, case-sensitive string match.
                    if(!sender.getName().equals(target.getName())) {
                        String message = "";
                        for (int i = 1; i < args.length; i++) {
                            message += args[i] + " ";
                        }
                        String Message = Main.ReportMsg;
                        Message = Message.replace("%REPORTER%", sender.getName());
                        Message = Message.replace("%REPORTED%", args[0]);
                        Message = Message.replace("%REPORT%", message);
                        Message = Message.replace("%SERVER%", target.getServer().getInfo().getName());
                        for(ProxiedPlayer player : BungeeCord.getInstance().getPlayers()){
                            if(player.hasPermission("DranoDex.seereport")) {
                                // The click event is set on a wrapper component around the colored
                                // parts, so clicking anywhere on the line sends the viewer to the
                                // reported player's server.
                                TextComponent text = new TextComponent(Utils_2.chat(Message));
                                text.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/server " + target.getServer().getInfo().getName()));
                                player.sendMessage(text);
                            }
                        }
                        // A reporter who also holds seereport sees both the staff line and this
                        // confirmation.
                        sender.sendMessage(Utils_2.chat(Main.ReportSent));
                    }else{
                        sender.sendMessage(Utils_2.chat(Main.ReportSelf));
                    }
                }else{
                    // The extra text is added before color translation, so it takes the template's
                    // last color.
                    sender.sendMessage(Utils_2.chat(Main.InvalidArgs + " Player not found!"));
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
        ProxiedPlayer senderPlayer = ProxyServer.getInstance().getPlayer(sender.getName());
        List<String> completions = new ArrayList<>();
        if (args.length == 1 && senderPlayer != null) {
            String search = args[0].toLowerCase();
            // Only players on the sender's own server are suggested; a console sender gets none.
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
