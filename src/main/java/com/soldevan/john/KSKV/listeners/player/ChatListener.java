package com.soldevan.john.KSKV.listeners.player;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

import com.soldevan.john.KSKV.Main;

public class ChatListener implements Listener {
	
	private final Main plugin;

	public ChatListener(Main plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {		
		// While a vote runs, "yes" or "no" said in chat is a vote.
		String message = event.getMessage();
		if (plugin.vote.inProgress() && (message.equalsIgnoreCase("yes") || message.equalsIgnoreCase("no")))
			plugin.vote.castVote(event.getPlayer(), message.equalsIgnoreCase("yes"));
	}
}
