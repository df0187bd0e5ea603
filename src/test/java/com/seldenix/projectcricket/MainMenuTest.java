package com.seldenix.projectcricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The menu, the profile view and the friend room. NATIVE graphics for the avatars' pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class MainMenuTest {
    BackendServer server;
    Host host;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        host = new Host();
        // These static flags are set before each test so that values left by an earlier test
        // cannot change what the menu does.
        StartupScreen.serviceRunning = false;
        SettingsScreen.MusicOn = true;
        SettingsScreen.SoundOn = true;
        signIn(host, account(host, "me", "Mira", 5, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes an account to Users and MinimalUsers as account creation does. */
    static UserAccount account(Host host, String key, String name, int avatar, int trophies) {
        // The account gets thirty zeroed stats, enough room for every stats index that the tests
        // set.
        ArrayList<Integer> stats = new ArrayList<>();
        for (int i = 0; i < 30; i++) stats.add(0);
        UserAccount acc = new UserAccount(key, name, "EMAILNOTADDED", avatar, stats, trophies);
        MainMenu.db.collection("MinimalUsers").document(key).set(new MinimalUserAccount(key, name, avatar, trophies));
        // Only the Users write is awaited; the MinimalUsers write is left to finish during the
        // looper steps that follow.
        Task<Void> t = MainMenu.db.collection("Users").document(key).set(acc);
        // The result of waitFor is ignored, so a write that does not complete within 10 s is not
        // reported here.
        host.waitFor(t::isComplete, 10000);
        return acc;
    }

    /** What StartupScreen sets for a saved key whose account exists. */
    static void signIn(Host host, UserAccount acc) {
        // commit() writes the key at once, so a screen started right after can already read it
        // from MyPrefs.
        host.app.getSharedPreferences("MyPrefs", 0).edit().putString("KEY", acc.unique_key).commit();
        UserDetails.uniqueKey = acc.unique_key;
        UserDetails.currentAccount = acc;
        UserDetails.minimalCurrentAccount = new MinimalUserAccount(acc.unique_key, acc.username, acc.avatarId, acc.currTrophies);
    }

    static Object read(Host host, String path) {
        // Slot 0 holds the value and slot 1 marks that a callback came; an array is used because
        // the listener and the lambda below can only capture effectively final locals.
        final Object[] value = {null, false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // If the read is cancelled, slot 1 stays false, and after 10 s of looper time read returns
        // null, the same as an absent value.
        host.waitFor(() -> (Boolean) value[1], 10000);
        return value[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The avatar's disc colour, above its number, in the view and in the picture alike. */
    static boolean showsAvatar(ImageView v, int avatar) {
        // Returns false for any drawable that is not a bitmap, for example one not yet replaced by
        // the avatar.
        if (!(v.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
        Bitmap art = BitmapFactory.decodeResource(v.getResources(), avatar);
        // Samples one pixel in each image at width/2 and height/5, so the two bitmaps may differ
        // in size; for a 200x200 image the sampled point is (100, 40).
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 5) == art.getPixel(art.getWidth() / 2, art.getHeight() / 5);
    }

    /** The adapter position of the team whose card is nearest the middle of the carousel. */
    static int middle(RecyclerView rv) {
        View best = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            // c.getLeft() + c.getRight() - rv.getWidth() is twice the card centre's distance from
            // the carousel centre, so no division is needed; for example, a card spanning 300..500
            // in an 800-wide view scores 0.
            if (best == null || Math.abs(c.getLeft() + c.getRight() - rv.getWidth()) < Math.abs(best.getLeft() + best.getRight() - rv.getWidth())) best = c;
        }
        return rv.getChildAdapterPosition(best);
    }

    /**
     * Opens the menu and returns it only once the user's name is visible, which the assertion
     * fails on after 10 s.
     */
    static MainMenu menu(Host host) {
        MainMenu menu = (MainMenu) host.start(MainMenu.class);
        assertTrue(host.waitFor(() -> shown(menu, R.id.myname), 10000));
        return menu;
    }

    @Test
    public void menuShowsProfileAndOnlineCount_rightArrowAndPlayTakeTheNextTeam() {
        DatabaseReference data = FirebaseDatabase.getInstance().getReference("data");
        // The written values give the expected count: fakePlayers is 40, the online node x1 adds
        // one, and the signed-in user adds one, making 42.
        data.child("fakePlayers").setValue(40);
        data.child("online").child("x1").setValue(1);
        MainMenu menu = menu(host);
        assertEquals("Mira", text(menu, R.id.myname));
        // 40 + x1 + this user, then one more comes online
        assertTrue(host.waitFor(() -> text(menu, R.id.players_online_num).equals("42") && showsAvatar(menu.myimg, R.drawable.avatar05), 10000));
        data.child("online").child("x2").setValue(2);
        assertTrue(host.waitFor(() -> text(menu, R.id.players_online_num).equals("43"), 10000));

        RecyclerView rv = menu.recyclerView;
        // The index wraps after 7, so the carousel is taken as eight teams in a cycle; from middle
        // team 7 the next one is 0.
        int next = (middle(rv) + 1) % 8;
        host.click(R.id.right_btn);
        // Scrolling must be idle as well, or middle() could catch the target card passing through
        // the centre.
        assertTrue(host.waitFor(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && middle(rv) == next, 10000));
        host.click(R.id.play_btn);
        assertTrue(host.waitFor(MatchLoadingScreen.class, 10000));
        Intent play = host.front().getIntent();
        assertEquals(menu.teamsMainMenu.get(next).name, play.getStringExtra(MainMenu.MY_TEAM));
        assertTrue(play.getBooleanExtra(MainMenu.RATED_MATCH, false));
        assertFalse(play.getBooleanExtra(MainMenu.FRIEND_MATCH, true));
    }

    @Test
    public void profileButtonShowsOwnStats() {
        // The signed-in account's own stats list is changed before the menu opens, so the profile
        // panel shows these values without any backend write.
        ArrayList<Integer> stats = UserDetails.currentAccount.statsList;
        stats.set(UserDetails.TOTAL_RUNS, 345);
        stats.set(UserDetails.TOTAL_WINS, 7);
        stats.set(UserDetails.TOTAL_LOSSES, 4);
        stats.set(UserDetails.TOTAL_DRAWS, 1);
        stats.set(UserDetails.AVG_WICKETS_MATCH, 23);
        MainMenu menu = menu(host);
        host.click(R.id.profilebtn);
        assertTrue(host.waitFor(() -> menu.findViewById(R.id.total_runs) != null, 5000));
        assertEquals("Mira", text(menu, R.id.name));
        assertEquals("345", text(menu, R.id.total_runs));
        assertEquals("7-4-1", text(menu, R.id.record));
        // The stored value 23 is shown as 2.3.
        assertEquals("2.3", text(menu, R.id.avg_wickets));
    }

    @Test
    public void friendJoinsReadiesAndTheFriendMatchStarts() {
        MainMenu menu = menu(host);
        host.click(R.id.friend_icon);
        // The code is read right after the click with no wait, so the room's code must be shown
        // synchronously.
        String code = text(menu, R.id.code_txt);
        assertEquals(6, code.length());
        // the friend's device, on the code it was told
        account(host, "fr", "Fred", 12, 0);
        DatabaseReference friend = FirebaseDatabase.getInstance().getReference("friendroom").child(code).child("fr");
        // A number under the friend's key marks them present but not ready, while the string
        // "READY" marks them ready, as the two waits below check.
        friend.setValue(System.currentTimeMillis());
        assertTrue(host.waitFor(() -> shown(menu, R.id.opp_myname) && showsAvatar(menu.opp_img, R.drawable.avatar12), 10000));
        assertEquals("Fred", text(menu, R.id.opp_myname));
        host.click(R.id.opp_profilebtn);
        assertEquals("Fred", text(menu, R.id.name));
        menu.onBackPressed();

        friend.setValue("READY");
        assertTrue(host.waitFor(() -> shown(menu, R.id.opp_ready_textview), 10000));
        friend.setValue(System.currentTimeMillis());
        assertTrue(host.waitFor(() -> !shown(menu, R.id.opp_ready_textview), 10000));

        // Each press of play toggles readiness: the user's own entry becomes "READY", and the next
        // press puts back a number, read here as a Long.
        host.click(R.id.play_btn);
        assertTrue(shown(menu, R.id.me_ready_textview));
        assertEquals("READY", read(host, "friendroom/" + code + "/me"));
        host.click(R.id.play_btn);
        assertFalse(shown(menu, R.id.me_ready_textview));
        assertTrue(read(host, "friendroom/" + code + "/me") instanceof Long);

        // The user readies again first, so the friend's READY is the second one and the match
        // starts.
        host.click(R.id.play_btn);
        friend.setValue("READY");
        assertTrue(host.waitFor(MatchLoadingScreen.class, 10000));
        Intent play = host.front().getIntent();
        assertTrue(play.getBooleanExtra(MainMenu.FRIEND_MATCH, false));
        assertFalse(play.getBooleanExtra(MainMenu.RATED_MATCH, true));
        assertEquals(code, play.getStringExtra(MainMenu.FRIEND_ROOM_CODE));
        assertEquals(menu.teamsMainMenu.get(middle(menu.recyclerView)).name, play.getStringExtra(MainMenu.MY_TEAM));
    }

    @Test
    public void fullRoomIsRefused_friendLeaving_leavingTheRoom() {
        // Two entries make FULL01 full before the user tries to join it.
        DatabaseReference full = FirebaseDatabase.getInstance().getReference("friendroom").child("FULL01");
        full.child("a").setValue(1);
        full.child("b").setValue(2);
        MainMenu menu = menu(host);
        host.click(R.id.friend_icon);
        host.click(R.id.edit_code_btn);
        menu.dummyEditText.setText("FULL01");
        // The code is submitted the way the keyboard's done key would submit it.
        menu.dummyEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(host.waitFor(() -> text(menu, R.id.code_txt).equals("ROOM FULL"), 10000));
        // After ROOM FULL, the code field goes back to a six-character code of a room of the
        // user's own, and FULL01 keeps its two entries.
        assertTrue(host.waitFor(() -> text(menu, R.id.code_txt).length() == 6, 5000));
        String code = text(menu, R.id.code_txt);
        assertEquals(2, ((Map<?, ?>) read(host, "friendroom/FULL01")).size());
        assertTrue(read(host, "friendroom/" + code + "/me") instanceof Long);

        account(host, "fr", "Fred", 12, 0);
        DatabaseReference friend = FirebaseDatabase.getInstance().getReference("friendroom").child(code).child("fr");
        friend.setValue(1);
        assertTrue(host.waitFor(() -> shown(menu, R.id.opp_myname), 10000));
        host.click(R.id.play_btn);
        // Setting null deletes the friend's entry, so this acts as the friend leaving while the
        // user is ready.
        friend.setValue(null);
        // back to waiting on the same code, no longer ready
        assertTrue(host.waitFor(() -> !shown(menu, R.id.opp_myname) && shown(menu, R.id.code_txt), 10000));
        assertEquals(code, text(menu, R.id.code_txt));
        assertFalse(shown(menu, R.id.waiting_for_opp_text));
        assertTrue(read(host, "friendroom/" + code + "/me") instanceof Long);

        friend.setValue(1);
        assertTrue(host.waitFor(() -> shown(menu, R.id.active_friend_close_btn), 10000));
        // leaving while ready gives the menu back
        host.click(R.id.play_btn);
        // Play is pressed first so that the room is left from the ready state.
        host.click(R.id.active_friend_close_btn);
        assertTrue(shown(menu, R.id.friend_icon));
        assertNull(read(host, "friendroom/" + code + "/me"));
        assertTrue(menu.buttons_active && menu.arrow_active && !menu.recyclerView.isLayoutSuppressed());
        assertFalse(shown(menu, R.id.blackScreen2) || shown(menu, R.id.waiting_for_opp_text));

        // a room closed before anyone came no longer listens once another is opened
        host.click(R.id.friend_icon);
        String closed = text(menu, R.id.code_txt);
        host.click(R.id.close_code_btn);
        host.click(R.id.friend_icon);
        FirebaseDatabase.getInstance().getReference("friendroom").child(closed).child("fr").setValue(1);
        // Two seconds give the old room's listener time to fire if it were still attached.
        host.run(2000);
        assertFalse(shown(menu, R.id.opp_myname));
        assertNull(menu.currFriendAcc);
    }

    /** Ready in a friend room when the menu is paused: it comes back with the play button of a rated match. */
    @Test
    public void readyMenuPausedComesBackToPlay() {
        MainMenu menu = menu(host);
        host.click(R.id.friend_icon);
        account(host, "fr", "Fred", 12, 0);
        FirebaseDatabase.getInstance().getReference("friendroom").child(text(menu, R.id.code_txt)).child("fr").setValue(1);
        assertTrue(host.waitFor(() -> shown(menu, R.id.opp_myname), 10000));
        host.click(R.id.play_btn);
        // The pause and resume go through the controller directly, outside the Host's lists of
        // paused and stopped activities.
        host.controllerOf(menu).pause().resume();
        assertTrue(menu.playBtnAnimation.isRunning());
        assertTrue(shown(menu, R.id.friend_icon));
    }

    /** Also after the menu was left for the settings and opened again, when only the open menu checks the server. */
    @Test
    public void lostServerGoesBackToStartup() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        // The subclass counts each lookup of MinimalUsers/me; Host.documents copies the server's
        // current documents into it and installs it, so later reads pass through get.
        Host.documents(server, new TreeMap<String, HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> get(Object path) {
                if ("MinimalUsers/me".equals(path)) checks.incrementAndGet();
                return super.get(path);
            }
        });
        menu(host);
        host.click(R.id.settings_btn);
        assertTrue(host.waitFor(SettingsScreen.class, 5000));
        host.click(R.id.back_btn);
        assertTrue(host.waitFor(MainMenu.class, 5000));
        // The first 3.5 s let the reopened menu settle before the count is taken.
        host.run(3500);
        int before = checks.get();
        // one check every 3 s
        host.run(9000);
        // At one check every 3 s, 9 s gives three checks, plus one for timing at the edges; a
        // second menu that still checked would roughly double this.
        assertTrue(checks.get() - before <= 4);
        server.stop();
        // Once the server is gone, the app is expected to fall back to StartupScreen within 8 s.
        assertTrue(host.waitFor(StartupScreen.class, 8000));
        // the start is done with the server, so none of its reads reaches the next test's server
        assertTrue(host.waitFor(() -> shown(host.front(), R.id.reload_btn), 20000));
    }
}
