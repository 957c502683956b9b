// Stand-in for the Bukkit API; not part of the plug-in.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	String getDisplayName();

	boolean isOnline();

	void kickPlayer(String message);
}
