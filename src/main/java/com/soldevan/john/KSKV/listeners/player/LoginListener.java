package com.soldevan.john.KSKV.listeners.player;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class LoginListener implements Listener {

	/**
	 * Does nothing yet; isBanned is not consulted on login here.
	 */
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event) {
	}
}
