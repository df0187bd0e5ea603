/*
 * Tests the match-search screen: pairing through the waiting list, the coin sound, cancelling,
 * falling back to a bot, and the not-found message. setUp fills UserDetails with a fixed user and
 * clears the static game id, and search() opens the screen with the extras a rated play would
 * pass. Each test then watches waitinglist or games nodes through persistent listeners and writes
 * the rival's or the server's side by hand. It waits on the Host's looper clock until Arena,
 * MainMenu or an error appears. The pairing test then compares Arena's static fields with the game
 * node it watched.
 */
package com.seldenix.projectcricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class MatchLoadingScreenTest {
    BackendServer server;
    Host host;
    /**
     * Keys of the local user and of the simulated rival in the waitinglist and games paths.
     */
    static final String ME = "me-key", RIVAL = "rival-key";

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        host = new Host();
        ArrayList<Integer> stats = new ArrayList<>();
        // Only TOTAL_POINTS is non-zero, at 40, matching the 40 trophies given to the account
        // below.
        for (int i = 0; i < 30; i++) stats.add(i == UserDetails.TOTAL_POINTS ? 40 : 0);
        UserDetails.uniqueKey = ME;
        UserDetails.currentAccount = new UserAccount(ME, "Ravi", "EMAILNOTADDED", 3, stats, 40);
        UserDetails.minimalCurrentAccount = new MinimalUserAccount(ME, "Ravi", 3, 40);
        SettingsScreen.SoundOn = true;
        // The game id is static, so it is cleared before each test to keep one test's game out of
        // the next.
        MatchLoadingScreen.gameID = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Keeps the latest value at path in [0]. */
    Object[] watch(String path) {
        // The slot is updated on every change, so it reads null before the first callback and
        // again after the path is deleted.
        final Object[] value = {null};
        ref(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value;
    }

    /**
     * With a Long first value, it builds n values first + i*step, so list(3, 57000L, -2500) gives
     * 57000, 54500, 52000; any other first value, such as 0.75, is repeated n times.
     */
    static ArrayList<Object> list(int n, Object first, long step) {
        ArrayList<Object> l = new ArrayList<>();
        for (int i = 0; i < n; i++) l.add(first instanceof Long ? (Long) first + i * step : first);
        return l;
    }

    /** MainMenu's play: a rated search with the players-online count it shows. */
    Activity search(int playersOnline) {
        Intent i = new Intent(host.app, MatchLoadingScreen.class);
        i.putExtra(MainMenu.FRIEND_MATCH, false);
        i.putExtra(MainMenu.TOTAL_CUR_PLAYERS, playersOnline);
        i.putExtra(MainMenu.RATED_MATCH, true);
        i.putExtra(MainMenu.FRIEND_ROOM_CODE, "NO");
        i.putExtra(MainMenu.MY_TEAM, "Mumbai");
        return host.start(i);
    }

    @Test
    public void twoPlayersArePairedAndBothReachArena() {
        search(2);
        // The listener is attached before the rival's entry exists, so the change from placeholder
        // to a game id is caught.
        Object[] rivalEntry = watch("waitinglist/" + RIVAL);
        // The rival's device joins the waiting list; the game server pairs the two entries.
        ref("waitinglist/" + RIVAL).setValue("placeholder");
        // The entry only leaves "placeholder" once the two entries are paired, and its new value
        // is taken as the game id.
        assertTrue(host.waitFor(() -> rivalEntry[0] != null && !"placeholder".equals(rivalEntry[0]), 10000));
        String id = rivalEntry[0].toString();
        Object[] game = watch("games/" + id);
        assertTrue(host.waitFor(() -> game[0] != null, 5000));
        // The game node's turn field holds the key of the Team 1 player, so the rival's side
        // follows from it.
        boolean rivalIsTeam1 = RIVAL.equals(((Map) game[0]).get("turn"));
        // The rival's side, as its MatchLoadingScreen writes it: Team 1 writes the game, Team 2 its profile.
        DatabaseReference g = ref("games/" + id);
        String rivalTeam = rivalIsTeam1 ? "Team 1" : "Team 2";
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("Team", "Chennai");
        profile.put("Username", "Rival");
        profile.put("Avatar", 7);
        profile.put("Trophies", 55);
        profile.put("Freehit", 2);
        profile.put("Timeout", 2);
        // The profile is written field by field under the rival's team node.
        for (Map.Entry<String, Object> e : profile.entrySet()) g.child(rivalTeam).child(e.getKey()).setValue(e.getValue());
        if (rivalIsTeam1) {
            for (String team : new String[]{"Team 1", "Team 2"}) {
                // With these steps, balls come at 57000, 54500 and so on, lasting 6000, 6100 and
                // so on.
                g.child(team).child("Ball Times").setValue(list(Arena.num_balls, 57000L, -2500));
                g.child(team).child("Ball Durations").setValue(list(Arena.num_balls, 6000L, 100));
                g.child(team).child("Ball Rotations").setValue(list(Arena.num_balls, 100L, 10));
                g.child(team).child("Ball Signs").setValue(list(Arena.num_balls, 1L, 0));
                g.child(team).child("Init Angles").setValue(list(Arena.num_balls, 0L, 18));
            }
            int z = Arena.totalZonesNum;
            g.child("Zone").child("Zone Runs").setValue(list(z, 4L, 0));
            g.child("Zone").child("Zone Scales").setValue(list(z, 0.75, 0));
            // Zones start at 58000 and come 3800 earlier each; the X and Y values step by 7 and 6
            // from -50 and -40.
            g.child("Zone").child("Zone Times").setValue(list(z, 58000L, -3800));
            g.child("Zone").child("Zone Duration Stable").setValue(list(z, 3000L, 0));
            g.child("Zone").child("Zone Duration Transition").setValue(list(z, 500L, 0));
            g.child("Zone").child("Zone X").setValue(list(z, -50L, 7));
            g.child("Zone").child("Zone Y").setValue(list(z, -40L, 6));
        }
        // The ready flag holds the game id.
        g.child(rivalIsTeam1 ? "Ready1" : "Ready2").setValue(id);

        assertTrue(host.waitFor(Arena.class, 25000));
        assertTrue(host.front().getIntent().getBooleanExtra(MainMenu.RATED_MATCH, false));
        assertEquals(rivalIsTeam1 ? "Team 2" : "Team 1", Arena.myTeamNumber);
        assertEquals(rivalTeam, Arena.oppTeamNumber);
        assertEquals("Rival", Arena.oppNameText);
        assertEquals(7, Arena.oppImgNo);
        assertSame(TeamList.getTeamFromName("Chennai"), Arena.oppteam);
        assertSame(TeamList.getTeamFromName("Mumbai"), Arena.myteam);
        assertEquals("Ravi", Arena.myNameText);
        // Both devices play the same schedule: what Arena got is what the game node holds.
        Map saved = (Map) game[0];
        // The watched node holds the game's latest value, including what this device wrote, so
        // Arena's lists can be compared with it directly.
        assertEquals(((Map) saved.get(Arena.myTeamNumber)).get("Ball Times"), Arena.myball_times);
        assertEquals(((Map) saved.get(rivalTeam)).get("Ball Times"), Arena.oppball_times);
        assertEquals(((Map) saved.get("Zone")).get("Zone Times"), Arena.zone_times);
        assertEquals(Arena.num_balls, Arena.myball_times.size());
        assertEquals("Ravi", ((Map) saved.get(Arena.myTeamNumber)).get("Username"));
        assertEquals("Mumbai", ((Map) saved.get(Arena.myTeamNumber)).get("Team"));
    }

    @Test
    public void coinLoopPlaysWhileSearchingAndCancelReturnsToMenu() {
        Object[] entry = watch("waitinglist/" + ME);
        MatchLoadingScreen screen = (MatchLoadingScreen) search(2);
        assertTrue(host.waitFor(() -> screen.loopPlayer != null && screen.loopPlayer.mediaPlayer != null
                && screen.loopPlayer.mediaPlayer.isPlaying() && "placeholder".equals(entry[0]), 5000));
        // The player is kept so that its state can still be checked after the screen is gone.
        MediaPlayer coin = screen.loopPlayer.mediaPlayer;
        assertTrue(coin.isLooping());
        host.click(R.id.cancel_btn);
        assertTrue(host.waitFor(MainMenu.class, 5000));
        // END means the coin player was released when the search was cancelled.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(coin).getState());
        assertTrue(host.waitFor(() -> entry[0] == null, 5000));
    }

    @Test
    public void manyPlayersOnlineGiveABotAfterTheTimeout() {
        Robolectric.buildActivity(StartupScreen.class).get().AddBots();
        // A server read of Users/199 must complete before the search starts.
        Task<DocumentSnapshot> last = MainMenu.db.collection("Users").document("199").get(Source.SERVER);
        assertTrue(host.waitFor(last::isComplete, 10000));
        // MainMenu's play passes fakePlayers + the players online: over 15 lets a bot come.
        ref("data/fakePlayers").setValue(20);
        Object[] entry = watch("waitinglist/" + ME);
        Activity menu = host.start(MainMenu.class);
        // 21 is the 20 fake players plus this user, and the menu passes it on as the
        // players-online count.
        assertTrue(host.waitFor(() -> "21".equals(((TextView) menu.findViewById(R.id.players_online_num)).getText().toString()), 5000));
        host.click(R.id.play_btn);
        assertTrue(host.waitFor(() -> "placeholder".equals(entry[0]), 5000));
        // The bot comes only after the search times out, so the wait is long.
        assertTrue(host.waitFor(Arena.class, 35000));
        assertTrue(host.waitFor(() -> entry[0] == null, 5000));
        Intent arena = host.front().getIntent();
        assertTrue(arena.getBooleanExtra(MainMenu.BOT_MATCH, false));
        int bot = arena.getIntExtra(MainMenu.BOT_ID, -1);
        // The bot id must index an account written by AddBots, in the range 0 to botNum - 1.
        assertTrue(bot >= 0 && bot < StartupScreen.botNum);
        Task<DocumentSnapshot> acc = MainMenu.db.collection("Users").document("" + bot).get(Source.SERVER);
        assertTrue(host.waitFor(acc::isComplete, 5000));
        assertEquals(acc.getResult().toObject(UserAccount.class).username, Arena.oppNameText);
        assertSame(TeamList.getTeamFromName(arena.getStringExtra(MainMenu.BOT_TEAM_NAME)), Arena.oppteam);
        assertEquals("Team 1", Arena.myTeamNumber);
        // No wins yet: the easiest bot
        assertEquals(15, Arena.bot_strike_my_ball_time.size());
    }

    /** A game id found before the timeout keeps the search on that game: no bot comes while the rival gets ready. */
    @Test
    public void gameFoundBeforeTheTimeoutGetsNoBot() {
        Object[] entry = watch("waitinglist/" + ME);
        MatchLoadingScreen screen = (MatchLoadingScreen) search(20);
        assertTrue(host.waitFor(() -> "placeholder".equals(entry[0]), 5000));
        // Writing a game id into the user's own entry acts as the pairing, without any rival.
        ref("waitinglist/" + ME).setValue("game-1");
        assertTrue(host.waitFor(() -> screen.matchFound, 5000));
        // The check runs past the timeout, and 500 ms more give a bot the chance to appear if the
        // found game did not stop it.
        assertTrue(host.waitFor(() -> screen.checkedPastTimeoutTime, 20000));
        host.run(500);
        assertFalse(screen.bot_match);
        assertEquals("game-1", entry[0]);
    }

    @Test
    public void nobodyFoundShowsMessageAndReturnsToMenu() {
        SettingsScreen.SoundOn = false;
        Object[] entry = watch("waitinglist/" + ME);
        MatchLoadingScreen screen = (MatchLoadingScreen) search(3);
        // With sound off the coin loop stays silent
        assertTrue(host.waitFor(() -> screen.loopPlayer != null && "placeholder".equals(entry[0]), 5000));
        // With sound off, the loop player exists but holds no MediaPlayer.
        assertNull(screen.loopPlayer.mediaPlayer);
        TextView error = screen.findViewById(R.id.error_txt6);
        // With three players passed and nobody pairing, the message appears within 25 s of looper
        // time.
        assertTrue(host.waitFor(() -> error.isShown(), 25000));
        assertTrue(error.getText().toString().startsWith("OPPONENT NOT FOUND"));
        assertTrue(host.waitFor(MainMenu.class, 5000));
        assertTrue(host.waitFor(() -> entry[0] == null, 5000));
    }
}
