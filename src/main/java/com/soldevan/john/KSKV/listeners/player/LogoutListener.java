/*
 * Listens for player quit events; the handler has no body, so nothing happens.
 */
package com.soldevan.john.KSKV.listeners.player;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class LogoutListener implements Listener {

	@EventHandler
	public void onPlayerLogout(PlayerQuitEvent event) {
	}
}
