// Stand-in for the Bukkit API; not part of the plug-in.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only five of Bukkit's chat codes exist in this stub.
	 */
	GOLD('6'), GREEN('a'), RED('c'), BOLD('l'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
