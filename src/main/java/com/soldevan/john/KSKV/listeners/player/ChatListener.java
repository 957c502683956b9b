package com.soldevan.john.KSKV.listeners.player;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class ChatListener implements Listener {
	
	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {		
		// The message is read but not used, so chat votes are not counted here.
		event.getMessage();
	}
}
