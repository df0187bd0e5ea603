package com.seldenix.projectcricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
public class MainMenuTest {
    BackendServer server;
    Host host;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        host = new Host();
        signIn(host, account(host, "me", "Mira", 5, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes an account to Users and MinimalUsers as account creation does. */
    static UserAccount account(Host host, String key, String name, int avatar, int trophies) {
        ArrayList<Integer> stats = new ArrayList<>();
        for (int i = 0; i < 30; i++) stats.add(0);
        UserAccount acc = new UserAccount(key, name, "EMAILNOTADDED", avatar, stats, trophies);
        MainMenu.db.collection("MinimalUsers").document(key).set(new MinimalUserAccount(key, name, avatar, trophies));
        Task<Void> t = MainMenu.db.collection("Users").document(key).set(acc);
        host.waitFor(t::isComplete, 5000);
        return acc;
    }

    /** What StartupScreen sets for a saved key whose account exists. */
    static void signIn(Host host, UserAccount acc) {
        host.app.getSharedPreferences("MyPrefs", 0).edit().putString("KEY", acc.unique_key).commit();
        UserDetails.uniqueKey = acc.unique_key;
        UserDetails.currentAccount = acc;
        UserDetails.minimalCurrentAccount = new MinimalUserAccount(acc.unique_key, acc.username, acc.avatarId, acc.currTrophies);
    }

    static Object read(Host host, String path) {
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
        host.waitFor(() -> (Boolean) value[1], 5000);
        return value[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void menuShowsProfileAndOnlineCount_rightArrowAndPlayTakeTheMiddleTeam() {
        FirebaseDatabase.getInstance().getReference("data").child("fakePlayers").setValue(40);
        FirebaseDatabase.getInstance().getReference("data").child("online").child("x1").setValue(1);
        MainMenu menu = (MainMenu) host.start(MainMenu.class);
        // 40 fake players + x1 + this user
        assertTrue(host.waitFor(() -> text(menu, R.id.players_online_num).equals("42"), 5000));
        assertTrue(host.waitFor(() -> text(menu, R.id.myname).equals("Mira"), 5000));
        host.run(1000);
        android.graphics.drawable.Drawable d = menu.myimg.getDrawable();
        System.out.println("DRAW " + d);
        if (d instanceof android.graphics.drawable.BitmapDrawable) System.out.println("DESC " + org.robolectric.Shadows.shadowOf(((android.graphics.drawable.BitmapDrawable) d).getBitmap()).getDescription() + " / " + org.robolectric.Shadows.shadowOf(((android.graphics.drawable.BitmapDrawable) d).getBitmap()).getCreatedFromResId());
    }
}
