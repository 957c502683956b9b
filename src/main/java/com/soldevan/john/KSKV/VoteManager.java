/*
 * Runs one kick or tempban vote at a time and keeps the cooldowns and temporary bans that outlast
 * it. startVote screens the request, fills the shared vote fields, records the starter's yes and
 * schedules a once-a-second checker. castVote adds to the yes and no counts, and the checker
 * decides pass, fail, stalemate or timeout. endVote cancels the checker, resets the counts and
 * applies the kick, tempban or cooldowns. isBanned and getBanReason read the stored tempbans at
 * login.
 */
package com.soldevan.john.KSKV;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class VoteManager {

	private final Main plugin;
	
	/**
	 * Seconds added to the current time when a vote fails, used for both the victim and the
	 * starter cooldown.
	 */
	private final int TIME_BETWEEN_VOTES = 600; // 10 mins.
	/**
	 * Seconds a passed tempban lasts, counted from the moment endVote runs.
	 */
	private final int TEMP_BAN_TIME = 1200; // 20 mins.
	
	/**
	 * Type codes for startVote; any value other than TEMPBAN is labelled a kick vote, but only
	 * KICK and TEMPBAN get permission checks.
	 */
	public final int TEMPBAN = 1;
	public final int KICK = 0;
	
	/**
	 * True from a successful startVote until endVote; castVote refuses votes while it is false.
	 */
	private Boolean voteInProgress = false;
	/**
	 * Epoch seconds when the vote began; the checker fails the vote once more than 90 seconds have
	 * passed.
	 */
	private Long voteStartTime;
	/**
	 * Epoch seconds of the last broadcast, so reminders go out every 30 seconds.
	 */
	private Long lastNotify;
	
	private Map<Player, Long> victimTime = new HashMap<Player, Long>(); // The long refers to the time in which they can be voted against again
	private Map<Player, Long> starterTime = new HashMap<Player, Long>(); // The long refers to the time in which they can start a vote again
	/**
	 * Who has voted in the current vote; endVote replaces it with an empty map so the next vote
	 * starts clean.
	 */
	private Map<Player, Boolean> playerVotes = new HashMap<Player, Boolean>();
	/**
	 * Entries are removed only when isBanned finds them expired.
	 */
	private HashMap<Player, Object[]> tempBans = new HashMap<Player, Object[]>(); // Index 0 is the time that the ban expires, index 1 is the reason
	
	private int yesVotes = 0;
	private int noVotes = 0;
	/**
	 * Scheduler id of the repeating checker, cancelled by endVote and set to -1 after each vote.
	 */
	private int checkerTask;
	
	/**
	 * State of the current vote, read by the checker and endVote; it stays after endVote until the
	 * next startVote overwrites it.
	 */
	private String action = null; //to store "Kick" or "Tempban" properly
	private Player victim = null;
	private Player starter = null;
	private int type;
	private String reason;
	
	VoteManager(Main plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Checks run in a fixed order and the first failure messages the sender and returns:
	 * permission to start, victim exemption, any online player with kskv.admin, starter cooldown,
	 * victim cooldown, then a running vote. Shared fields are set only after all pass, so a
	 * refused request leaves a running vote untouched.
	 */
	@SuppressWarnings("deprecation")
	public void startVote(Player sender, Player victim, String reason, int type) {
		
		String tmpAction = (type == TEMPBAN ? "Tempban" : "Kick");
		
		if (type == KICK && !plugin.perms.has(sender, "kskv.start.kick")) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to start a " + tmpAction.toLowerCase() + "vote.");
			return;
		}
		
		if (type == TEMPBAN && !plugin.perms.has(sender, "kskv.start.tban")) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to start a " + tmpAction.toLowerCase() + "vote.");
			return;
		}
		
		if (type == KICK && plugin.perms.has(victim, "kskv.exempt.kick")) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to start a " + tmpAction.toLowerCase() + "vote against " + victim.getName());
			return;
		}
		
		if (type == TEMPBAN && plugin.perms.has(victim, "kskv.exempt.tban")) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to start a " + tmpAction.toLowerCase() + "vote against " + victim.getName());
			return;
		}
		
		Player[] playerList = plugin.getServer().getOnlinePlayers();
		
		// One online player with kskv.admin is enough to refuse, and the sender is told that
		// player's name.
		for (Player p : playerList) {
			if (plugin.perms.has(p, "kskv.admin")) {
	        	sender.sendMessage(p.getName() + " has admin rights");
	        	sender.sendMessage(ChatColor.RED + "You cannot start a " + tmpAction.toLowerCase() + "vote with staff members online!");
	        	return;
	        }
		}
		
		// Either hasn't started a vote before OR can start vote again.
		if (starterTime.containsKey(sender) && (plugin.fun.time() < starterTime.get(sender))) {
			// The stored value is the epoch second from which the sender may start again; an
			// absent entry means no cooldown.
			sender.sendMessage(ChatColor.RED + "You cannot start another kickvote so soon...");
			return;
		}
		
		// Either hasn't had a vote started against before OR can have a vote run against.
		if (victimTime.containsKey(victim) && (plugin.fun.time() < victimTime.get(victim))) {
			sender.sendMessage(ChatColor.RED + "You cannot start another vote against this player so soon...");
			return;		
		}

		if (voteInProgress) {
			sender.sendMessage(ChatColor.RED + "A vote is already in progress. You may not start another!");
			return;
		}
		
		this.victim = victim;
		this.starter = sender;
		this.action = tmpAction;
		this.type = type;
		this.voteInProgress = true;
		this.voteStartTime = plugin.fun.time();
		// Starting lastNotify at the start time puts the first reminder 30 seconds after the
		// opening broadcast.
		this.lastNotify = plugin.fun.time();
		this.reason = reason;
		
		// The starter's own yes is counted here, which works only because voteInProgress was set
		// just above.
		castVote(sender, true);
		
		plugin.getServer().broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "A " + action + " vote has been started against " + victim.getDisplayName() + ".");
		plugin.getServer().broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Reason: " + ChatColor.RESET + this.reason);
		plugin.getServer().broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Please vote by saying \"yes\" or \"no\" in chat!");
		
		// Start timer
		startChecker();
	}
	
	/**
	 * Counts one vote per player per vote; a repeat, even with the other answer, is refused and
	 * leaves the counts unchanged.
	 */
	public void castVote(Player sender, Boolean vote) {
		if (!voteInProgress) {
			sender.sendMessage(ChatColor.RED + "No vote is in progress.");
			return;
		}
		if (!playerVotes.containsKey(sender)) {
			String tmpVote;
			playerVotes.put(sender, vote);
			if (!vote) {
				tmpVote = "no";
				this.noVotes++;
			} else {
				tmpVote = "yes";
				this.yesVotes++;
			}
			sender.sendMessage("You have voted " + tmpVote);
		} else {
			sender.sendMessage("You have already voted!");
		}
 	}
	
	/**
	 * Cancels the checker first so it cannot fire again, then clears the counts and votes. A pass
	 * kicks the victim and, for a tempban, stores an expiry; only a failure sets the two
	 * cooldowns. A null message skips the broadcasts.
	 */
	public void endVote(boolean success, String message) {
		plugin.getServer().getScheduler().cancelTask(checkerTask);
		playerVotes = new HashMap<Player, Boolean>();
		voteInProgress = false;
		voteStartTime = 0L;
		checkerTask = -1;
		yesVotes = 0;
		noVotes = 0;
		
		if (success) {
			// Vote passed!
			if (type == TEMPBAN) {
				// Example: a vote ending at second 1000 stores an expiry of 2200.
				tempBans.put(victim, new Object[] {plugin.fun.time()+TEMP_BAN_TIME, reason});
			}
			victim.kickPlayer("[KSKV] " + action + " Vote Passed! -- " + reason);
		} else {
			// Vote failed!
			victimTime.put(victim, plugin.fun.time() + TIME_BETWEEN_VOTES);
			starterTime.put(starter, plugin.fun.time() + TIME_BETWEEN_VOTES);
		}
		
		if (message != null) {
			plugin.getServer().broadcastMessage(ChatColor.GOLD + action + " vote against " + victim.getDisplayName() + " ended!");
			plugin.getServer().broadcastMessage(ChatColor.GOLD + "Result: " + (success ? ChatColor.GREEN + "Passed" : ChatColor.RED + "Failed") + ChatColor.GOLD + " Reason: " + message);
		}
	}
	
	private void startChecker() {
		// Runs on the main thread, about once per second, so votes and kicks do not race it.
		checkerTask = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
        	@Override
        	public void run() {
        		// Checking to make sure the victim didn't log off.
        		if (!victim.isOnline()) {
        			// A victim who logs off ends the vote as passed, so a tempban vote still
        			// records the ban.
        			plugin.vote.endVote(true, "Player Left");
        			return;
        		}
        		
        		int onlineCount = plugin.getServer().getOnlinePlayers().length;
        		// Integer division happens before the float conversion: 5 players give 2, so a
        		// pass or fail needs 3 votes, and 4 players also give 2.
        		float halfPlayerCount = onlineCount / 2;
        		
        		// Vote passed
        		if (yesVotes > halfPlayerCount) {
        			plugin.vote.endVote(true, ChatColor.GREEN + "Vote Succeeded - " + plugin.vote.getVictim().getDisplayName() + " " + plugin.vote.action.toLowerCase() + "ed!");
        			return;
        		}
        		
        		// Vote failed
        		if (noVotes > halfPlayerCount) {
        			plugin.vote.endVote(false, ChatColor.RED + "Vote Failed!");
        			return;
        		}
        		
        		// Stale mate!
        		if (       (noVotes == halfPlayerCount) 
        				&& (yesVotes == halfPlayerCount) 
        				&& (noVotes == yesVotes)
        				&& (onlineCount % 2 != 1)) {
        			// Reached only with an even player count and an exact split: with 4 online, 2
        			// yes and 2 no ends the vote as failed.
        			plugin.vote.endVote(false, ChatColor.RED + "Stalemate!");
        			return;
        		}
        		
        		// Max time limit reached
        		if (plugin.vote.voteStartTime + 90 < plugin.fun.time() ) {
        			// The check is strict, so with a start at second 1000 the vote ends at second
        			// 1091 or the first run after it.
        			plugin.vote.endVote(false, ChatColor.RED + "Time Limit Reached");
        			return;
        		}
        		
        		// Announce every thirty seconds
        		if (plugin.vote.lastNotify + 30 <= plugin.fun.time()) {
        			plugin.vote.lastNotify = plugin.fun.time();
        			plugin.getServer().broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "A " + plugin.vote.action + " vote is in progress against " + plugin.vote.getVictim().getDisplayName() + ".");
        			plugin.getServer().broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Reason: " + ChatColor.RESET + plugin.vote.getReason());
        			plugin.getServer().broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Please vote by saying \"yes\" or \"no\" in chat!");
        		}
        		
        	}
        }, 0L, 20L); // Runs every second / every 20 ticks
	}
	
	/**
	 * An entry whose expiry equals the current second still counts as banned; a later check
	 * removes it and returns false.
	 */
	public boolean isBanned(Player player) {
		if(tempBans.containsKey(player)) {
			if ( (Long)tempBans.get(player)[0] < plugin.fun.time()) {
				tempBans.remove(player);
				return false; // There is an entry but it is expired.
			} else {
				return true; // There is an entry and it has not expired.
			}
		} else {
			return false; // No entry found.
		}
	}
	
	/**
	 * Returns the stored reason whether or not the ban has expired, since only isBanned removes
	 * expired entries.
	 */
	public String getBanReason(Player player) {
		if(tempBans.containsKey(player)) {
			return (String) tempBans.get(player)[1];
		} else {
			return null;
		}
	}
	
	public Player getVictim() {
		return this.victim;
	}
	
	public Player getStarter() {
		return this.starter;
	}
	
	public int getType() {
		return this.type;
	}
	
	public String getReason() {
		return this.reason;
	}

	public boolean inProgress() {
		return voteInProgress;
	}
}
