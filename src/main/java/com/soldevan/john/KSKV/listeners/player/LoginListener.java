package com.soldevan.john.KSKV.listeners.player;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

import com.soldevan.john.KSKV.Main;

public class LoginListener implements Listener {

	private final Main plugin;

	public LoginListener(Main plugin) {
		this.plugin = plugin;
	}

	/**
	 * Refuses a player whom a passed tempban vote banned, until the ban expires.
	 */
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event) {
		if (plugin.vote.isBanned(event.getPlayer()))
			event.disallow(PlayerLoginEvent.Result.KICK_BANNED, "[KSKV] Tempbanned -- " + plugin.vote.getBanReason(event.getPlayer()));
	}
}
