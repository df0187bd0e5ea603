/*
 * Checks the screen shown after a match ends. Each test first saves a signed-in account holding 40
 * trophies to both the Users and MinimalUsers collections. It then opens the result screen with
 * the extras a finished match passes and checks the result, the trophy label, the ad bonus written
 * to the backend, and where continue or play again leads. result() builds and starts the screen,
 * text() reads whichever screen is in front, and adBonus() taps the ad and reads the trophies back
 * from the server. The Arena statics set in setUp describe the match that has just been played.
 */
package com.seldenix.projectcricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class MatchResultScreenTest {
    /**
     * A new backend is started for each test and stopped in tearDown.
     */
    BackendServer server;
    Host host;
    /**
     * Used as the document id in both collections and as UserDetails.uniqueKey, so the screen's
     * writes land on the documents that saved() and adBonus() read.
     */
    static final String ME = "me-key";

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        host = new Host();
        ArrayList<Integer> stats = new ArrayList<>();
        // Builds 30 stats, all 0 except TOTAL_POINTS and TOTAL_MI_PTS, which are 40 to match the
        // account's 40 trophies; adBonus later checks that both entries follow currTrophies.
        for (int i = 0; i < 30; i++) stats.add(i == UserDetails.TOTAL_POINTS || i == UserDetails.TOTAL_MI_PTS ? 40 : 0);
        UserDetails.uniqueKey = ME;
        UserDetails.currentAccount = new UserAccount(ME, "Ravi", "EMAILNOTADDED", 3, stats, 40);
        UserDetails.minimalCurrentAccount = new MinimalUserAccount(ME, "Ravi", 3, 40);
        Task<Void> a = MainMenu.db.collection("Users").document(ME).set(UserDetails.currentAccount);
        Task<Void> b = MainMenu.db.collection("MinimalUsers").document(ME).set(UserDetails.minimalCurrentAccount);
        // Both writes must land before any screen opens, because adBonus measures the bonus as the
        // change from 40 in these documents.
        assertTrue(host.waitFor(() -> a.isSuccessful() && b.isSuccessful(), 5000));
        // What MatchLoadingScreen set for the match that just ended
        Arena.myTeamNumber = "Team 1";
        Arena.oppTeamNumber = "Team 2";
        Arena.oppteam = TeamList.getTeamFromName("Chennai");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** MatchResultScreen as Arena starts it at the end of a match. */
    Activity result(boolean rated, int myRuns, int oppRuns, int trophies, boolean bot) {
        Intent i = new Intent(host.app, MatchResultScreen.class);
        // Only a match against a player carries GAME_ID; a bot match leaves it out and gets the
        // BOT extras below instead.
        if (!bot) i.putExtra(MatchResultScreen.GAME_ID, "game-1");
        i.putExtra(MatchResultScreen.RATEDMATCH, rated);
        // A rated match sends "NO" as the friend code, and an unrated one sends a room code, which
        // the tie test expects to be handed back to MainMenu.
        i.putExtra(MatchResultScreen.FRIENDCODE, rated ? "NO" : "ROOM42");
        i.putExtra(MatchResultScreen.OPPNAME, "Rival");
        // These wickets (2 for me, 3 for the rival) and the runs give the marquee text, e.g. "( 80
        // / 2 )" and "( 60 / 3 )".
        i.putExtra(MatchResultScreen.MY_WICKETS, 2);
        i.putExtra(MatchResultScreen.OPP_WICKETS, 3);
        i.putExtra(MatchResultScreen.MYRUNS, myRuns);
        i.putExtra(MatchResultScreen.OPPRUNS, oppRuns);
        i.putExtra(MatchResultScreen.OPPIMG, 7);
        i.putExtra(MatchResultScreen.TROPHYNUMBERS, trophies);
        i.putExtra(MatchResultScreen.MY_TEAM_NAME, "Mumbai");
        if (bot) {
            i.putExtra("BOTMATCH", true);
            i.putExtra("BOTID", 7);
            i.putExtra("BOTTEAMNAME", "Chennai");
        }
        Activity screen = host.start(i);
        // The ad button being shown is taken as the sign that the screen is ready to use.
        assertTrue(host.waitFor(() -> screen.findViewById(R.id.watch_ad_btn).isShown(), 5000));
        return screen;
    }

    /**
     * Reads from the front activity, so after continue it reads MainMenu's views, for example
     * code_txt in the tie test.
     */
    String text(int id) {
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }

    UserAccount saved() {
        // Source.SERVER makes the read come from the backend instead of Firestore's local cache,
        // so the test sees only what was really written.
        Task<DocumentSnapshot> t = MainMenu.db.collection("Users").document(ME).get(Source.SERVER);
        assertTrue(host.waitFor(t::isComplete, 5000));
        return t.getResult().toObject(UserAccount.class);
    }

    /** Watches the ad and returns the trophies it added to the saved account (Users and MinimalUsers). */
    int adBonus() {
        host.click(R.id.watch_ad_btn);
        // Polls up to 50 times, running the host for 100 between reads, until the trophies move
        // off 40; if they never move, the bonus comes out as 0 and the caller's assertion fails.
        for (int t = 0; t < 50 && saved().currTrophies == 40; t++) host.run(100);
        UserAccount acc = saved();
        Task<DocumentSnapshot> m = MainMenu.db.collection("MinimalUsers").document(ME).get(Source.SERVER);
        assertTrue(host.waitFor(m::isComplete, 5000));
        // The bonus must show the same total in MinimalUsers, in both stats entries and in the
        // in-memory account, not only in Users.
        assertEquals(acc.currTrophies, m.getResult().toObject(MinimalUserAccount.class).currTrophies);
        assertEquals(acc.currTrophies, (int) acc.statsList.get(UserDetails.TOTAL_POINTS));
        assertEquals(acc.currTrophies, (int) acc.statsList.get(UserDetails.TOTAL_MI_PTS));
        assertEquals(acc.currTrophies, UserDetails.currentAccount.currTrophies);
        // For example, a saved total of 55 gives a bonus of 15.
        return acc.currTrophies - 40;
    }

    @Test
    public void ratedVictoryAdDoublesRewardThenContinueToMenu() {
        // A rated win by 80 runs to 60 that is worth 15 trophies.
        result(true, 80, 60, 15, false);
        assertEquals("VICTORY", text(R.id.result));
        assertEquals("+ 15", text(R.id.trophy_txt));
        // The margin is 80 - 60 = 20 runs.
        assertTrue(text(R.id.marq_txt).contains("Ravi ( 80 / 2 ) DEFEATS Rival ( 60 / 3 ) BY 20 RUNS"));
        // The ad repeats the 15 trophies, so the label goes from "+ 15" to "+ 30".
        assertEquals(15, adBonus());
        assertEquals("+ 30", text(R.id.trophy_txt));
        host.click(R.id.continue_btn);
        assertTrue(host.waitFor(MainMenu.class, 5000));
        // Continuing after a rated match opens MainMenu with no extras at all, unlike the unrated
        // path that passes FRIENDCODE.
        assertEquals(null, host.front().getIntent().getExtras());
    }

    @Test
    public void ratedDefeatAdHalvesTheLoss() {
        // A rated loss by 50 runs to 60 that costs 9 trophies.
        result(true, 50, 60, 9, false);
        assertEquals("DEFEAT", text(R.id.result));
        assertEquals("- 9", text(R.id.trophy_txt));
        // The ad gives 4 of the 9 back, which leaves "- 5" on the label (9 - 4).
        assertEquals(4, adBonus());
        assertEquals("- 5", text(R.id.trophy_txt));
    }

    @Test
    public void unratedTieGivesFreeBonusAndHandsRoomCodeBack() {
        // An unrated tie with 0 trophies at stake: the label reads UNRATED.
        Activity screen = result(false, 70, 70, 0, false);
        assertEquals("TIE", text(R.id.result));
        assertEquals("UNRATED", text(R.id.trophy_txt));
        assertFalse(screen.findViewById(R.id.play_again_btn).isShown());
        // The ad still adds 2 trophies even though the match was not rated.
        assertEquals(2, adBonus());
        host.click(R.id.continue_btn);
        assertTrue(host.waitFor(MainMenu.class, 5000));
        // The room code comes back both as the intent extra and in MainMenu's code_txt.
        assertEquals("ROOM42", host.front().getIntent().getStringExtra(MatchResultScreen.FRIENDCODE));
        assertEquals("ROOM42", text(R.id.code_txt));
    }

    @Test
    public void playAgainWithRivalStartsRoomFromTheGreaterCode() {
        Activity screen = result(true, 80, 60, 15, false);
        // The rival pressed play again on its device
        FirebaseDatabase.getInstance().getReference("games/game-1/Team 2/Rematch").setValue("AAAAAA");
        // Play again is only useful once the rival is shown as ready, so both views are waited
        // for.
        assertTrue(host.waitFor(() -> screen.findViewById(R.id.oppreadypic).isShown()
                && screen.findViewById(R.id.play_again_btn).isShown(), 5000));
        host.click(R.id.play_again_btn);
        assertTrue(host.waitFor(MatchLoadingScreen.class, 5000));
        Intent rematch = host.front().getIntent();
        String mine = ((MatchResultScreen) screen).mycode;
        assertTrue(rematch.getBooleanExtra(MainMenu.FRIEND_MATCH, false));
        // The expected room code is the greater of the two codes by String.compareTo, computed
        // from this screen's own mycode.
        assertEquals(mine.compareTo("AAAAAA") > 0 ? mine : "AAAAAA", rematch.getStringExtra(MainMenu.FRIEND_ROOM_CODE));
        // The team name from the MY_TEAM_NAME extra carries over into the rematch.
        assertEquals("Mumbai", rematch.getStringExtra(MainMenu.MY_TEAM));
    }

    @Test
    public void playAgainWithBotRematchesTheSameBot() {
        ArrayList<Integer> stats = new ArrayList<>();
        for (int i = 0; i < 30; i++) stats.add(0);
        // The bot's Users document is stored under id "7" to match BOTID 7; its name Kalyan and
        // the 5 are checked in Arena at the end.
        Task<Void> bot = MainMenu.db.collection("Users").document("7").set(new UserAccount("7", "Kalyan", "EMAILNOTADDED", 5, stats, 0));
        assertTrue(host.waitFor(bot::isSuccessful, 5000));
        // A bot takes the rematch one time in two: play again until one does.
        for (int t = 0; t < 30 && !(host.front() instanceof MatchLoadingScreen); t++) {
            result(true, 80, 60, 15, true);
            assertTrue(host.waitFor(() -> host.front().findViewById(R.id.play_again_btn).isShown(), 5000));
            host.click(R.id.play_again_btn);
            // The wait's result is ignored: if the bot turns the rematch down, the loop simply
            // opens a new result screen and tries again, up to 30 times.
            host.waitFor(MatchLoadingScreen.class, 12000);
        }
        Intent rematch = host.front().getIntent();
        assertTrue(rematch.getBooleanExtra(MainMenu.BOT_MATCH, false));
        assertEquals(7, rematch.getIntExtra(MainMenu.BOT_ID, 0));
        // Arena has to load the opponent from the bot's document, which can take longer, hence the
        // 25000 wait.
        assertTrue(host.waitFor(Arena.class, 25000));
        assertEquals("Kalyan", Arena.oppNameText);
        assertEquals(5, Arena.oppImgNo);
        assertEquals(TeamList.getTeamFromName("Chennai"), Arena.oppteam);
    }
}
