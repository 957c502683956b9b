// Stand-in for the Bukkit API; not part of the plug-in.
package org.bukkit.plugin;

public interface ServicesManager {
	<T> T load(Class<T> service);
}
