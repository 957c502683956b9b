// Stand-in for a Minecraft server with Bukkit and Vault, so that the plug-in runs here; not part of
// the plug-in. It loads the plug-in that plugin.yml names and reads, a line each from standard input:
// "join NAME [PERMISSION...]", "quit NAME", "NAME /COMMAND ARGS..." and "NAME TEXT" (chat).
package org.standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.*;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
	private final PrintStream out;
	private final Map<String, Object> description;
	public final JavaPlugin plugin;
	private final Map<String, StandInPlayer> players = new HashMap<>(); // every player seen, by lower-case name
	private final List<Listener> listeners = new ArrayList<>();
	private final Map<Integer, TimerTask> tasks = new HashMap<>();
	private final Timer timer = new Timer(true);
	private final Permission permission = new Permission() {
		@Override
		public boolean has(Player player, String node) {
			return ((StandInPlayer) player).permissions.contains(node);
		}
	};

	public StandInServer(PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this);
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new PrintStream(System.out, true, "UTF-8"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine())
			server.handle(line);
	}

	/** Runs one input line, as the server's main thread; the plug-in's tasks wait for it. */
	public synchronized void handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].equals("join")) {
				join(words[1], Arrays.copyOfRange(words, 2, words.length));
				return;
			}
			boolean quit = words[0].equals("quit");
			String name = quit ? words[1] : words[0];
			StandInPlayer player = (StandInPlayer) getPlayer(name);
			if (player == null) {
				out.println(name + " is not online");
			} else if (quit) {
				player.online = false;
				fire(new PlayerQuitEvent(player));
				out.println(player.getName() + " left the game");
			} else if (words[1].startsWith("/")) {
				command(player, words[1].substring(1).toLowerCase(), Arrays.copyOfRange(words, 2, words.length));
			} else {
				String text = line.trim().substring(name.length()).trim();
				fire(new PlayerChatEvent(player, text));
				out.println("<" + player.getName() + "> " + text);
			}
		} catch (RuntimeException e) {
			out.println("Error in \"" + line + "\": " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, Object>> section(String key) {
		return (Map<String, Map<String, Object>>) description.get(key);
	}

	private void join(String name, String[] given) {
		StandInPlayer player = players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name));
		player.permissions.clear();
		player.permissions.addAll(Arrays.asList(given));
		section("permissions").forEach((node, fields) -> {
			if (Boolean.TRUE.equals(fields.get("default")))
				player.permissions.add(node);
		});
		PlayerLoginEvent event = new PlayerLoginEvent(player);
		fire(event);
		if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			out.println(name + " could not join: " + event.getKickMessage());
			return;
		}
		player.online = true;
		out.println(name + " joined the game");
	}

	private void command(StandInPlayer player, String name, String[] args) {
		Map<String, Object> command = section("commands").get(name);
		if (command == null)
			player.sendMessage("Unknown command: /" + name);
		else if (!plugin.onCommand(player, new Command(name), name, args))
			player.sendMessage((String) command.get("usage"));
	}

	private void fire(Object event) {
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						out.println("Error in " + method + ": " + (e.getCause() == null ? e : e.getCause()));
					}
				}
	}

	@Override
	public Player getPlayer(String name) {
		// Matches whole names only, ignoring case; Bukkit's getPlayer also finds an online player
		// from a partial name.
		StandInPlayer player = players.get(name.toLowerCase());
		return player != null && player.online ? player : null;
	}

	@Override
	public Player[] getOnlinePlayers() {
		return players.values().stream().filter(player -> player.online).toArray(Player[]::new);
	}

	@Override
	public int broadcastMessage(String message) {
		out.println("[Broadcast] " + message);
		return getOnlinePlayers().length;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ServicesManager getServicesManager() {
		return this;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	/** Vault registers its Permission service; this host stands in for it. */
	@Override
	public <T> T load(Class<T> service) {
		return service == Permission.class ? service.cast(permission) : null;
	}

	@Override
	public synchronized int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		int id = tasks.size() + 1;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's thread, not the main thread as in Bukkit; holding the
				// server's lock keeps the task from overlapping handle.
				synchronized (StandInServer.this) {
					try {
						task.run();
					} catch (RuntimeException e) {
						out.println("Error in task " + id + ": " + e);
					}
				}
			}
		};
		tasks.put(id, timerTask);
		// A period of 0 or a negative delay makes Timer throw IllegalArgumentException here,
		// whereas Bukkit turns a period of 0 into one tick and a negative delay into 0.
		timer.scheduleAtFixedRate(timerTask, delay * 50, period * 50);
		return id;
	}

	@Override
	public synchronized void cancelTask(int taskId) {
		TimerTask task = tasks.get(taskId);
		if (task != null)
			task.cancel();
	}

	private class StandInPlayer implements Player {
		private final String name;
		private final Set<String> permissions = new HashSet<>();
		private boolean online;

		StandInPlayer(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getDisplayName() {
			return name;
		}

		@Override
		public boolean isOnline() {
			return online;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[to " + name + "] " + message);
		}

		@Override
		public void kickPlayer(String message) {
			if (!online)
				return;
			fire(new PlayerKickEvent(this));
			online = false;
			out.println(name + " was kicked: " + message);
		}
	}
}
