/*
 * Turns command arguments into calls on the plugin's vote manager. Start requests take a victim
 * name and an optional multi-word reason. Yes and no requests pass a vote straight through.
 * Helpers give epoch seconds and rejoin argument words.
 */
package com.soldevan.john.KSKV;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Functions {

	private final Main plugin;
	
	Functions(Main plugin) {
		this.plugin = plugin;
	}

	/**
	 * Returns false only when no victim name was given; an unknown name is reported to the sender
	 * but still returns true. Example: args {"Bob","spam","bot"} gives victim Bob with reason
	 * "spam bot".
	 */
	boolean startVote(CommandSender sender, String[] args, int type) {
		if (args.length < 1)
			return false;

		String victim = args[0];
		Player victimPlayer = plugin.getServer().getPlayer(victim);

		String reason;

		if (args.length > 1) {
			reason = this.combineSplit(1, args, " ");
		} else {
			reason = "Unspecified";
		}
		
		if (victimPlayer instanceof Player) {
			plugin.vote.startVote((Player)sender, victimPlayer, reason, type); 
		} else {			
			sender.sendMessage("Player cannot be found!");
		}

		return true;
	}
	
	boolean startBanVote(CommandSender sender, String[] args) {
		sender.sendMessage("You tried starting a tempban vote");
		
		return true;
	}
	
	boolean voteYes(CommandSender sender, String[] args) {
		plugin.vote.castVote((Player)sender, true);
		
		return true;
	}

	boolean voteNo(CommandSender sender, String[] args) {
		plugin.vote.castVote((Player)sender, false);
		
		return true;
	}
	
	/**
	 * Epoch seconds; every cooldown, ban expiry and vote timer in the vote manager compares
	 * against this.
	 */
	public Long time() {
        return System.currentTimeMillis()/ 1000;
    }
	
	/**
	 * Appends string[startIndex] onward, each followed by the separator, then deletes the
	 * character at length minus separator length, which for " " is the trailing space; startIndex
	 * must be below string.length, or the empty builder makes deleteCharAt throw.
	 */
	public String combineSplit(int startIndex, String[] string, String seperator) {
	      StringBuilder builder = new StringBuilder();

	      for(int i = startIndex; i < string.length; i++) {
	          builder.append(string[i]);
	          builder.append(seperator);
	      }
	      
	      builder.deleteCharAt(builder.length() - seperator.length()); // remove trailing seperator

	      return builder.toString();
	 }
	
}
