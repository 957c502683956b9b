/*
 * Bukkit plug-in entry point: enabling it loads the Vault permission service into perms and
 * registers the four player listeners, and each command it receives goes to Functions, with
 * VoteManager's KICK or TEMPBAN value for the two commands that start a vote.
 */
package com.soldevan.john.KSKV;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import com.soldevan.john.KSKV.listeners.player.ChatListener;
import com.soldevan.john.KSKV.listeners.player.KickListener;
import com.soldevan.john.KSKV.listeners.player.LoginListener;
import com.soldevan.john.KSKV.listeners.player.LogoutListener;

public class Main extends JavaPlugin {

	/**
	 * Null from construction until onEnable runs; VoteTest assigns a wrapper to this public field
	 * after enabling.
	 */
	public Permission perms;
	public final VoteManager vote = new VoteManager(this);
	public final Functions fun = new Functions(this);

	@Override
	public void onEnable() {
		perms = getServer().getServicesManager().load(Permission.class);

		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new ChatListener(this), this);
		pm.registerEvents(new KickListener(), this);
		pm.registerEvents(new LoginListener(this), this);
		pm.registerEvents(new LogoutListener(), this);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		String name = cmd.getName();

		if (name.equalsIgnoreCase("kickvote"))
			return fun.startVote(sender, args, vote.KICK);
		if (name.equalsIgnoreCase("tbanvote"))
			return fun.startVote(sender, args, vote.TEMPBAN);

		if (name.equalsIgnoreCase("voteyes"))
			return fun.voteYes(sender, args);
		// Every command name other than the three above ends up here as a no vote, so a newly
		// declared command needs its own branch before this line.
		return fun.voteNo(sender, args);
	}
}
