/*
 * Listens for player kick events; the handler has no body, so nothing happens.
 */
package com.soldevan.john.KSKV.listeners.player;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

public class KickListener implements Listener {

	@EventHandler
	public void onPlayerKick(PlayerKickEvent event) {
	}
}
