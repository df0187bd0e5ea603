/*
 * Drives the Arena match activity under Robolectric against a fresh local backend for each test.
 * setUp writes the "k1" account to UserDetails and to Firestore, fills Arena's static team fields
 * and clears the bot's schedules. Each test then sets balls, zones and bot timings through the
 * static helpers, and only after that calls start, which launches the activity and waits for
 * matchRunning. The test moves the match clock forward with until and taps balls or buttons. It
 * then checks the score texts, the extras of the result screen's intent, and the saved account,
 * both as read back from the server and as held in UserDetails.
 */
package com.seldenix.projectcricket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The match, started as MatchLoadingScreen starts it: its statics filled with small lists. Every ball
 * comes out of the field's centre slowly (60 s, straight down) and the zones sit at the centre, so a
 * ball is inside them from its launch on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class ArenaTest {
    /**
     * Created by Host.backend in setUp and stopped in tearDown, so no test sees another test's
     * documents.
     */
    BackendServer server;
    Host host;
    Arena a;
    /**
     * The baseline stats of the account: one earlier loss, 20 runs, a highest score of 10, 100
     * points and 50 KKR points. The first test lays its expected changes over this list and
     * compares the result with the saved statsList.
     */
    ArrayList<Integer> stats;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        host = new Host();
        host.sleepPerStep = 1;
        UserDetails.uniqueKey = "k1";
        // nCopies gives 30 zeros, wrapped in an ArrayList so single entries can be set.
        stats = new ArrayList<>(Collections.nCopies(30, 0));
        stats.set(UserDetails.TOTAL_LOSSES, 1);
        stats.set(UserDetails.TOTAL_RUNS, 20);
        stats.set(UserDetails.HIGHEST_SCORE_RUNS, 10);
        stats.set(UserDetails.TOTAL_POINTS, 100);
        stats.set(UserDetails.TOTAL_KKR_PTS, 50);
        // Gets a copy of stats, so the test's later stats.set calls change only the expected list
        // and not the account.
        UserDetails.currentAccount = new UserAccount("k1", "Me", "EMAILNOTADDED", 3, new ArrayList<>(stats), 100);
        UserDetails.minimalCurrentAccount = new MinimalUserAccount("k1", "Me", 3, 100);
        // Both documents are written and waited for, up to 5 s, before any match starts, so
        // saved() and savedMinimalTrophies() have documents to read back.
        Task<Void> t1 = MainMenu.db.collection("Users").document("k1").set(UserDetails.currentAccount);
        Task<Void> t2 = MainMenu.db.collection("MinimalUsers").document("k1").set(UserDetails.minimalCurrentAccount);
        assertTrue(host.waitFor(() -> t1.isComplete() && t2.isComplete(), 5000));
        Arena.myTeamNumber = "Team 1";
        Arena.oppTeamNumber = "Team 2";
        Arena.myteam = TeamList.Kolkata;
        Arena.oppteam = TeamList.Chennai;
        Arena.myNameText = "Me";
        Arena.oppNameText = "Rival";
        Arena.myImgNo = 3;
        Arena.oppImgNo = 5;
        // All three schedules start empty, so the bot never strikes or presses its special button
        // unless a test sets times.
        bot(L(), L(), L());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * L() with no arguments gives an empty, mutable list.
     */
    static ArrayList<Long> L(long... values) {
        ArrayList<Long> l = new ArrayList<>();
        for (long v : values) l.add(v);
        return l;
    }

    /**
     * The list is mutable, so a test can change one ball's entry afterwards, as the first test
     * does for ball 3.
     */
    static ArrayList<Long> same(int n, long v) {
        return new ArrayList<>(Collections.nCopies(n, v));
    }

    /** The balls' times (descending, as MatchLoadingScreen sorts them); each goes straight down over 60 s. */
    static void balls(ArrayList<Long> mine, ArrayList<Long> opp) {
        Arena.myball_times = mine;
        Arena.oppball_times = opp;
        // Every per-ball list has the size of its times list, so index n of each list describes
        // ball n.
        Arena.myball_durations = same(mine.size(), 60000);
        Arena.oppball_durations = same(opp.size(), 60000);
        Arena.myball_rotations = same(mine.size(), 0);
        Arena.oppball_rotations = same(opp.size(), 0);
        Arena.myball_signs = same(mine.size(), 1);
        Arena.oppball_signs = same(opp.size(), 1);
        Arena.myball_initangle = same(mine.size(), 90);
        Arena.oppball_initangle = same(opp.size(), 90);
    }

    /** Zones of these runs at the field's centre from 2 s on, at full size for the whole match. */
    static void zones(long... runs) {
        // Position i of every list describes zone i. Scale 1.0, a 100 ms transition and 70 s
        // stable outlast the match, offsets of 0 put each zone at the centre, and each zone
        // appears at 2000 ms.
        Arena.zonerunsList = L(runs);
        Arena.zonescaleList = new ArrayList<>(Collections.nCopies(runs.length, 1.0));
        Arena.durationtransitionList = same(runs.length, 100);
        Arena.durationstableList = same(runs.length, 70000);
        Arena.ZonerXList = same(runs.length, 0);
        Arena.ZonerYList = same(runs.length, 0);
        Arena.zone_times = same(runs.length, 2000);
    }

    /**
     * Match times in ms at which the bot strikes one of its own balls, strikes one of mine, or
     * presses its special button.
     */
    static void bot(ArrayList<Long> strikeOwn, ArrayList<Long> strikeMine, ArrayList<Long> special) {
        Arena.bot_strike_opp_ball_time = strikeOwn;
        Arena.bot_strike_my_ball_time = strikeMine;
        Arena.bot_specialBtn_time = special;
    }

    /**
     * The rated argument goes into the UNRATEDMATCH extra unchanged. The bot extras are added only
     * for bot matches, with the bot's team name taken from oppteam.
     */
    void start(boolean botMatch, boolean rated) {
        Intent i = new Intent(host.app, Arena.class);
        i.putExtra("UNRATEDMATCH", rated);
        if (botMatch) {
            i.putExtra("BOTMATCH", true);
            i.putExtra("BOTID", 7);
            i.putExtra("BOTTEAMNAME", Arena.oppteam.name);
        }
        a = (Arena) host.start(i);
        // Only returns once the activity reports that the match runs, so until() measures from a
        // started clock.
        assertTrue(host.waitFor(() -> a.matchRunning, 5000));
    }

    /** Runs the match until its clock reads ms. */
    void until(long ms) {
        // Elapsed() is the match clock. The 70 s limit covers a whole match, since the tests wait
        // for times up to about 59 s.
        assertTrue(host.waitFor(() -> a.Elapsed() >= ms, 70000));
    }

    void tap(View v) {
        // The main looper is idled after the click, so work the click posts is done before the
        // next assertion reads a score.
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    UserAccount saved() {
        // Source.SERVER reads from the backend and not the local cache, so the check sees what the
        // match actually wrote.
        Task<DocumentSnapshot> t = MainMenu.db.collection("Users").document("k1").get(Source.SERVER);
        assertTrue(host.waitFor(t::isComplete, 5000));
        return t.getResult().toObject(UserAccount.class);
    }

    long savedMinimalTrophies() {
        Task<DocumentSnapshot> t = MainMenu.db.collection("MinimalUsers").document("k1").get(Source.SERVER);
        assertTrue(host.waitFor(t::isComplete, 5000));
        return t.getResult().toObject(MinimalUserAccount.class).currTrophies;
    }

    @Test
    public void botMatchScoresTakesWicketsAndSavesTheResult() {
        zones(4, 10);
        // Ball n is index n. My ball 0 comes at 46 s, balls 1 and 2 at 3 s and ball 3 at 2 s; all
        // six rival balls come at 3 s.
        balls(L(46000, 3000, 3000, 2000), same(6, 3000));
        Arena.myball_durations.set(3, 2000L);  //ball 3 runs fast to the right, away from the zones
        Arena.myball_initangle.set(3, 0L);
        // The bot strikes its own ball at 3.5 s and my ball at 3.6 s.
        bot(L(3500), L(3600), L());
        start(true, true);

        until(2600);  //a tap outside the zones does nothing, the ball stays
        tap(a.myBalls.get(3L));
        assertEquals("0/0", text(R.id.my_score));
        assertTrue(a.myBalls.containsKey(3L));
        until(3100);  //my ball in the 4 zone scores and leaves
        // Ball 1 is inside the 4 zone, so the score goes from 0/0 to 4/0.
        tap(a.myBalls.get(1L));
        assertEquals("4/0", text(R.id.my_score));
        assertFalse(a.myBalls.containsKey(1L));
        for (long n = 1; n <= 5; n++) tap(a.oppBalls.get(n));  //the rival's balls in the out zone: wickets
        assertEquals("0/5", text(R.id.opp_score));
        until(3700);  //all out: the bot's strike on its own ball in the 4 zone scores nothing; it takes my ball 2
        assertEquals("0/5", text(R.id.opp_score));
        assertEquals("4/1", text(R.id.my_score));
        until(46100);  //powerplay: runs doubled
        assertEquals(View.VISIBLE, a.findViewById(R.id.powerplay_txt).getVisibility());
        tap(a.myBalls.get(0L));
        // 4 earlier runs plus 4 × 2 in the powerplay gives 12.
        assertEquals("12/1", text(R.id.my_score));

        host.sleepPerStep = 10;
        assertTrue(host.waitFor(MatchResultScreen.class, 70000));
        Intent result = host.front().getIntent();
        assertEquals(12, result.getIntExtra(MatchResultScreen.MYRUNS, -1));
        assertEquals(1, result.getIntExtra(MatchResultScreen.MY_WICKETS, -1));
        assertEquals(0, result.getIntExtra(MatchResultScreen.OPPRUNS, -1));
        assertEquals(5, result.getIntExtra(MatchResultScreen.OPP_WICKETS, -1));
        assertEquals(11, result.getIntExtra(MatchResultScreen.TROPHYNUMBERS, -1));  //5 + margin 12 / 2

        // A win by 12, 12/1 against 0/5, after one earlier loss with 20 runs
        int[][] changes = {{UserDetails.TOTAL_WINS, 1}, {UserDetails.CURR_WIN_STREAK, 1}, {UserDetails.BEST_WIN_STREAK, 1},
                {UserDetails.HIGHEST_SCORE_RUNS, 12}, {UserDetails.HIGHEST_SCORE_WICKETS, 1}, {UserDetails.BIGGEST_VICTORY_MARGIN, 12},
                {UserDetails.TOTAL_RUNS, 32}, {UserDetails.TOTAL_WICKETS, 1}, {UserDetails.TOTAL_WICKETS_TAKEN, 5},
                {UserDetails.AVG_RUNS_MATCH, 16}, {UserDetails.AVG_WICKETS_MATCH, 5}, {UserDetails.AVG_WICKETS_TAKEN_MATCH, 25},
                {UserDetails.TOTAL_POINTS, 111}, {UserDetails.TOTAL_KKR_PTS, 61}};
        // Each pair is a stat index and its expected value. Averages are over 2 matches: 32 runs /
        // 2 = 16. The wicket averages come out ten times the plain mean: 1 / 2 × 10 = 5 and 5 / 2
        // × 10 = 25. Points are 100 + 11 = 111, and the Kolkata points are 50 + 11 = 61.
        for (int[] c : changes) stats.set(c[0], c[1]);
        UserAccount acc = saved();
        // The backend copy and the in-memory UserDetails copies must both agree on stats and
        // trophies.
        assertEquals(stats, acc.statsList);
        assertEquals(111, acc.currTrophies);
        assertEquals(111, savedMinimalTrophies());
        assertEquals(stats, UserDetails.currentAccount.statsList);
        assertEquals(111, UserDetails.currentAccount.currTrophies);
        assertEquals(111, UserDetails.minimalCurrentAccount.currTrophies);
    }

    @Test
    public void freeHitMakesItsZoneAndTimeOutFreezesTheBot() {
        // With one free hit and one time-out, a second press of either button has nothing to use.
        Arena.myteam = TeamList.Bangalore;  //one free hit (6 runs, 15 s) and one time-out (5 s)
        zones(2);
        balls(L(3000), L(3000));
        bot(L(9000, 4500), L(), L());
        start(true, true);

        until(3100);
        tap(a.findViewById(R.id.freehit_btn));
        tap(a.findViewById(R.id.freehit_btn));  //none left: nothing more
        assertEquals(View.INVISIBLE, a.findViewById(R.id.freehit_count_img).getVisibility());
        // The zone list grows from the one 2 zone to two, and the new zone's tag holds its runs,
        // 6.
        assertEquals(2, a.zones.size());
        TextView freehit = a.zones.get(1);
        assertEquals(6L, freehit.getTag());
        // It lies at random; brought over the centre where the balls are
        freehit.setX(a.fieldW / 2f - a.zoneSize / 2f);
        freehit.setY(a.fieldH / 2f - a.zoneSize / 2f);
        until(3700);
        tap(a.findViewById(R.id.timeout_btn));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.timeout_count_img).getVisibility());
        // The ball lies under both the 2 zone and the free hit, and the tap scores 6.
        tap(a.myBalls.get(0L));
        assertEquals("6/0", text(R.id.my_score));

        // The time-out was pressed at about 3.7 s and lasts 5 s, so the bot's 4.5 s strike came
        // inside it. The rival ball stays and no runs count.
        until(8600);  //the bot's strike at 4.5 s fell in my time-out
        assertEquals("0/0", text(R.id.opp_score));
        assertTrue(a.oppBalls.containsKey(0L));
        // The second bot strike, at 9 s, is after the time-out and scores the 2 zone's runs.
        until(9100);
        assertEquals("2/0", text(R.id.opp_score));
        // The free hit appeared at about 3.1 s and lasts 15 s, so it is still attached at 18 s and
        // detached by 18.3 s.
        until(18000);
        assertNotNull(freehit.getParent());
        until(18300);
        assertNull(freehit.getParent());
    }

    @Test
    public void quittingSavesALoss() {
        zones(4);
        balls(L(), L(3000));
        bot(L(3500), L(), L());
        start(true, true);
        until(3600);
        assertEquals("4/0", text(R.id.opp_score));
        // Leaving mid-match while behind 0 to 4 is saved as a loss.
        a.onBackPressed();
        host.sleepPerStep = 10;
        assertTrue(host.waitFor(MainMenu.class, 10000));
        UserAccount acc = saved();
        // Losses go from 1 to 2, and the rival's 4 runs count as runs given.
        assertEquals(2, (int) acc.statsList.get(UserDetails.TOTAL_LOSSES));
        assertEquals(0, (int) acc.statsList.get(UserDetails.TOTAL_WINS));
        assertEquals(4, (int) acc.statsList.get(UserDetails.TOTAL_RUNS_GIVEN));
        // 100 − 7 = 93 trophies, where 7 = 5 + 4 / 2.
        assertEquals(93, (int) acc.statsList.get(UserDetails.TOTAL_POINTS));  //5 + margin 4 / 2 lost
        assertEquals(93, acc.currTrophies);
        assertEquals(93, savedMinimalTrophies());
        assertEquals(93, UserDetails.minimalCurrentAccount.currTrophies);
    }

    @Test
    public void onlineMatchTakesInTheRivalsResults() {
        // I am Team 2; the rival's device writes under Team 1
        Arena.myTeamNumber = "Team 2";
        Arena.oppTeamNumber = "Team 1";
        Arena.oppteam = TeamList.Bangalore;  //its time-out lasts 5 s
        MatchLoadingScreen.gameID = "g1";
        // The realtime database node the two devices share for game g1. The test writes the
        // rival's results under Team 1 and reads mine under Team 2.
        DatabaseReference game = FirebaseDatabase.getInstance().getReference("games").child("g1");
        zones(4, 10);
        balls(L(3000, 3000), L(3000));
        host.sleepPerStep = 10;
        start(false, false);

        until(3100);
        tap(a.myBalls.get(0L));
        assertEquals("4/0", text(R.id.my_score));
        // The rival took my ball 0 in the out zone just before my tap, then scored its own ball 0
        game.child("Team 1").child("Balls").push().setValue(new BallResultToSend(0, "Team 2", 10, 3050, 0));
        game.child("Team 1").child("Balls").push().setValue(new BallResultToSend(0, "Team 1", 4, 3200, 0));
        assertTrue(host.waitFor(() -> text(R.id.opp_score).equals("4/0"), 5000));
        // The rival's earlier strike wins, so my local 4/0 becomes 0/1.
        assertEquals("0/1", text(R.id.my_score));  //my ball 0 counts once: the earlier wicket
        assertFalse(a.oppBalls.containsKey(0L));

        long timeout = a.Elapsed();
        // The rival's time-out is pushed at the current match time and lasts 5 s, the Bangalore
        // length. Until it ends, my taps score nothing.
        game.child("Team 1").child("Timeouts").push().setValue(timeout);
        assertTrue(host.waitFor(() -> text(R.id.message_txt).equals("TIME OUT"), 5000));
        tap(a.myBalls.get(1L));  //frozen
        assertEquals("0/1", text(R.id.my_score));
        until(timeout + 5100);
        tap(a.myBalls.get(1L));
        assertEquals("4/1", text(R.id.my_score));

        host.sleepPerStep = 1;
        // The sleep per step is lowered to 1 for the long run to 59 s, then raised to 10 again for
        // the wait for the result screen.
        until(59000);
        host.sleepPerStep = 10;
        assertTrue(host.waitFor(MatchResultScreen.class, 70000));
        Intent result = host.front().getIntent();
        assertEquals("g1", result.getStringExtra(MatchResultScreen.GAME_ID));
        assertEquals(4, result.getIntExtra(MatchResultScreen.MYRUNS, -1));
        assertEquals(1, result.getIntExtra(MatchResultScreen.MY_WICKETS, -1));
        assertEquals(4, result.getIntExtra(MatchResultScreen.OPPRUNS, -1));
        assertEquals(0, result.getIntExtra(MatchResultScreen.OPP_WICKETS, -1));

        // What the rival's device takes in: my two strikes, which it counts as I do (4/1 against its 4/0)
        final DataSnapshot[] mine = {null};
        game.child("Team 2").child("Balls").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                mine[0] = snapshot;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        assertTrue(host.waitFor(() -> mine[0] != null, 5000));
        ArrayList<Long> numbers = new ArrayList<>();
        for (DataSnapshot s : mine[0].getChildren()) {
            BallResultToSend r = s.getValue(BallResultToSend.class);
            assertEquals("Team 2", r.teamActivate);
            assertEquals(4, r.runs);
            numbers.add(r.number);
        }
        assertEquals(L(0, 1), numbers);
    }
}
