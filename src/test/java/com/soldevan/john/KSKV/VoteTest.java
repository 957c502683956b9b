/*
 * Each test builds a fresh StandInServer whose output goes into an in-memory buffer, feeds it
 * script lines such as "join NAME", "NAME /command args" or "NAME text", and then checks the text
 * gathered so far. Vote timers run on the host's timer thread, so results that arrive later are
 * awaited with waitFor, which polls, rather than read at once. count shows that a message appeared
 * a set number of times, as when checking that a vote ends only once.
 */
package com.soldevan.john.KSKV;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Test;
import org.standin.StandInServer;

/** Runs the plug-in in the stand-in host, as its players would. */
public class VoteTest {

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;

	@Before
	public void start() throws Exception {
		// A new server also builds a new plug-in instance by reflection, so each test starts with
		// no players and empty output.
		server = new StandInServer(new PrintStream(output, true));
	}

	private void run(String... lines) {
		for (String line : lines)
			server.handle(line);
	}

	private String output() {
		return output.toString();
	}

	/** Waits, at most the given seconds, until the output holds text. */
	private void waitFor(String text, int seconds) throws InterruptedException {
		// Polls every 50 ms; if the deadline passes without the text, the assertion fails and
		// prints the whole output, for example 5 seconds giving a deadline 5000 ms ahead.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !output().contains(text);) {
			assertTrue("no \"" + text + "\" in:\n" + output(), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private int count(String text) {
		// Quote makes the text literal, and limit -1 keeps trailing empty pieces, so n occurrences
		// always give n+1 pieces, for example "a,b," split on "," gives three pieces, count 2.
		return output().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	@Test
	public void kickVotePassesByMajority() throws Exception {
		// With three online players, Alice as starter and Carol's yes make two of three, which
		// passes.
		run("join Alice", "join Bob", "join Carol", "Alice /kickvote Bob spamming", "Carol /voteyes");
		waitFor("Bob was kicked: [KSKV] Kick Vote Passed! -- spamming", 5);
		waitFor("Result: \u00a7aPassed", 5);
		// A kick does not block a later login, so "Bob joined the game" appears twice.
		run("join Bob");
		assertEquals(2, count("Bob joined the game"));
	}

	@Test
	public void tempbanVotePasses() throws Exception {
		run("join Alice", "join Bob", "join Carol", "Alice /tbanvote Bob griefing");
		// Checked without waitFor, so the start message must be printed while the command itself
		// is handled.
		assertTrue(output().contains("A Tempban vote has been started against Bob."));
		run("Carol /voteyes");
		waitFor("Bob was kicked: [KSKV] Tempban Vote Passed! -- griefing", 5);
		run("join Bob");
		// Unlike the kick, the tempban outlasts it: the later login is refused with the recorded
		// reason.
		assertTrue(output().contains("Bob could not join: [KSKV] Tempbanned -- griefing"));
	}

	@Test
	public void commandVotesCountOnceAndOnlyDuringAVote() throws Exception {
		run("join Alice", "join Bob", "join Carol", "join Dave", "Carol /voteyes");
		assertTrue(output().contains("[to Carol] \u00a7cNo vote is in progress."));
		// Alice started the vote, so her own /voteno is refused as a second vote, and a second
		// kickvote is refused while this one runs.
		run("Alice /kickvote Bob", "Carol /voteno", "Alice /voteno", "Alice /kickvote Carol");
		assertTrue(output().contains("[to Carol] You have voted no"));
		assertTrue(output().contains("[to Alice] You have already voted!"));
		assertTrue(output().contains("A vote is already in progress."));
	}

	@Test
	public void noMajorityFailsAndStartsCooldowns() throws Exception {
		run("join Alice", "join Bob", "join Carol", "Alice /kickvote Bob", "Bob /voteno", "Carol /voteno");
		waitFor("Result: \u00a7cFailed\u00a76 Reason: \u00a7cVote Failed!", 5);
		// After the failure, Alice is barred as a starter and Carol as a starter against Bob as
		// target, with two different messages.
		run("Alice /kickvote Carol", "Carol /kickvote Bob");
		assertTrue(output().contains("[to Alice] \u00a7cYou cannot start another kickvote so soon..."));
		assertTrue(output().contains("[to Carol] \u00a7cYou cannot start another vote against this player so soon..."));
	}

	@Test
	public void evenSplitIsAStalemateOnlyOnceEveryoneVoted() throws Exception {
		run("join Alice", "join Bob", "join Carol", "join Dave", "join Eve");
		run("Alice /kickvote Bob", "Carol /voteyes", "Bob /voteno", "Dave /voteno");
		// A 2 to 2 split with Eve yet to vote must keep the vote open; the pause gives the timer a
		// chance to end it wrongly first, and Eve's no then makes it fail 2 to 3.
		Thread.sleep(1500);
		run("Eve /voteno");
		waitFor("Reason: \u00a7cVote Failed!", 5);
		// Six players: Carol as starter, Eve and Frank vote yes against Alice, Bob and Dave, so
		// everyone has voted at 3 to 3, giving a stalemate.
		run("join Frank", "Carol /kickvote Dave", "Eve /voteyes", "Frank /voteyes", "Alice /voteno", "Bob /voteno", "Dave /voteno");
		waitFor("Reason: \u00a7cStalemate!", 5);
	}

	@Test
	public void voteRemindsEveryThirtySecondsAndEndsAfterNinety() throws Exception {
		run("join Alice", "join Bob", "join Carol", "Alice /kickvote Bob");
		// 95 seconds covers the 90-second limit with slack; reminders at 30 and 60 seconds give at
		// least two "in progress" lines.
		waitFor("Reason: \u00a7cTime Limit Reached", 95);
		assertTrue(count("A Kick vote is in progress against Bob.") >= 2);
		// Exactly one Result line: the vote ends once, not again at a later timer run.
		assertEquals(1, count("Result:"));
	}

	@Test
	public void startingAVoteIsRefused() throws Exception {
		// Bob joins holding kskv.exempt.kick; Alice then omits the target and next names a player
		// who is not online.
		run("join Alice", "join Bob kskv.exempt.kick", "join Carol", "Alice /kickvote", "Alice /kickvote Nobody");
		assertTrue(output().contains("[to Alice] /kickvote <player> [reason]"));
		assertTrue(output().contains("[to Alice] Player cannot be found!"));
		run("Alice /kickvote Bob");
		assertTrue(output().contains("You do not have permission to start a kickvote against Bob"));
		// With Dave online holding kskv.admin, any kickvote is refused.
		run("join Dave kskv.admin", "Alice /kickvote Carol");
		assertTrue(output().contains("You cannot start a kickvote with staff members online!"));

		Main main = (Main) server.plugin;
		Permission perms = main.perms;
		// Denies only kskv.start.tban and passes every other node to the host's check.
		main.perms = new Permission() {
			@Override
			public boolean has(Player player, String node) {
				return !node.equals("kskv.start.tban") && perms.has(player, node);
			}
		};
		run("Alice /tbanvote Carol");
		assertTrue(output().contains("You do not have permission to start a tempbanvote."));
		assertFalse(output().contains("vote has been started"));
	}

	@Test
	public void victimWhoLeavesEndsTheVoteOnce() throws Exception {
		run("join Alice", "join Bob", "join Carol", "Alice /kickvote Bob x", "quit Bob");
		// Bob leaving ends the vote as passed with reason Player Left; a new vote can then start
		// at once, and the single Result line shows the quit is not counted twice.
		waitFor("Passed\u00a76 Reason: Player Left", 5);
		run("Alice /kickvote Carol y");
		assertTrue(output().contains("A Kick vote has been started against Carol."));
		assertEquals(1, count("Result:"));
	}

	@Test
	public void yesOrNoInChatIsAVoteOnlyDuringAVote() throws Exception {
		// With no vote running, a chat "yes" is plain chat and gives no vote reply.
		run("join Alice", "join Bob", "join Carol", "Carol yes");
		assertFalse(output().contains("[to Carol] You have voted"));
		// "YES" in capitals still counts as a vote, and with Alice as starter it makes the
		// majority.
		run("Alice /kickvote Bob spamming", "Carol YES");
		assertTrue(output().contains("[to Carol] You have voted yes"));
		waitFor("Bob was kicked: [KSKV] Kick Vote Passed! -- spamming", 5);
	}
}
