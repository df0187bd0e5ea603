/*
 * Follows the start screen through three paths. On a first start with no key, music plays and then
 * stops when the tutorial opens. A saved key whose account exists, with music off, reaches
 * MainMenu in silence, and stopping the server sends the app back to the start screen with an
 * error. An offline start offers reload, and once the server is back it drops a key that has no
 * account. Starts are steered through the "KEY" and MUSIC_ON entries in the "MyPrefs" preferences.
 */
package com.seldenix.projectcricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class StartupScreenTest {
    BackendServer server;
    Host host;
    /**
     * Opened with mode 0 (MODE_PRIVATE), the same file the tests seed before starting the screen.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        host = new Host();
        prefs = host.app.getSharedPreferences("MyPrefs", 0);
        // Clears the sign-in statics, so that no account carries over from an earlier test.
        StartupScreen.serviceRunning = false;
        UserDetails.uniqueKey = null;
        UserDetails.currentAccount = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The tutorial and the music: the menu music plays during the start and stops for the tutorial. */
    @Test
    public void firstStartGoesToTutorial() {
        host.start(StartupScreen.class);
        assertTrue(host.waitFor(() -> host.service(BackgroundSoundService.class) != null, 5000));
        // The service must be running and its player actually playing while the start screen is
        // busy.
        assertTrue(((BackgroundSoundService) host.service(BackgroundSoundService.class)).player.isPlaying());
        assertTrue(host.waitFor(TutorialScreen.class, 20000));
        host.run(100);
        // Once the tutorial is up, the service is gone and its flag is reset.
        assertNull(host.service(BackgroundSoundService.class));
        assertFalse(StartupScreen.serviceRunning);

        Activity tutorial = host.front();
        host.click(R.id.tutorial_start_btn);
        assertTrue(host.waitFor(CreateNewProfile.class, 2000));
        assertNull(host.front().getIntent().getExtras());
        // The tutorial is finished, so going back does not return to it.
        assertTrue(tutorial.isFinishing() || tutorial.isDestroyed());
    }

    /** A saved key with its account reaches MainMenu; with music off nothing plays; losing the server returns to the start. */
    @Test
    public void savedAccountReachesMainMenuUntilServerGoes() {
        // Stores an account with 30 zero stats and 40 trophies under "k1".
        UserAccount acc = new UserAccount("k1", "Ravi", "r@x.y", 3, new ArrayList<>(Collections.nCopies(30, 0)), 40);
        Task<Void> seeded = MainMenu.db.collection("Users").document("k1").set(acc);
        assertTrue(host.waitFor(seeded::isComplete, 5000));
        // commit() writes the preferences before it returns, so the start screen reads the key and
        // the music setting.
        prefs.edit().putString("KEY", "k1").putBoolean(StartupScreen.MUSIC_ON, false).commit();

        host.start(StartupScreen.class);
        assertTrue(host.waitFor(MainMenu.class, 20000));
        assertEquals("k1", UserDetails.uniqueKey);
        assertEquals("Ravi", UserDetails.currentAccount.username);
        // Only Users was seeded, so the minimal account with its 40 trophies comes from that one
        // document.
        assertEquals(40, UserDetails.minimalCurrentAccount.currTrophies);
        // The menu must stay in front for a while, with no early move back to the start screen.
        host.run(4000);
        assertTrue(host.front() instanceof MainMenu);

        // Losing the backend sends the app back to the start screen.
        server.stop();
        assertTrue(host.waitFor(StartupScreen.class, 8000));
        // Still signed in: the account read fails now, and the start says so.
        assertTrue(host.waitFor(() -> connectionText().equals("No Internet Connection"), 20000));
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.reload_btn).getVisibility());
        assertNull(host.service(BackgroundSoundService.class));
    }

    /** Server down: "No Internet Connection" and reload, which goes on once it runs; a key without an account is dropped. */
    @Test
    public void offlineStartReloadsAndDropsStaleKey() throws Exception {
        prefs.edit().putString("KEY", "gone").commit();
        // Keeps the port so the backend can be restarted at the same address.
        int port = server.port();
        server.stop();

        host.start(StartupScreen.class);
        assertTrue(host.waitFor(() -> connectionText().equals("No Internet Connection"), 20000));
        View reload = host.front().findViewById(R.id.reload_btn);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // While offline, the connecting indicator is hidden and only reload is offered.
        assertEquals(View.INVISIBLE, host.front().findViewById(R.id.connecting).getVisibility());

        server = BackendServer.start(port);
        host.click(R.id.reload_btn);
        // Reload hides itself at once, before the retry finishes.
        assertEquals(View.INVISIBLE, reload.getVisibility());
        assertTrue(host.waitFor(TutorialScreen.class, 10000));
        // No account exists under "gone", so the key is removed and the start goes on as a first
        // start, to the tutorial.
        assertNull(prefs.getString("KEY", null));
        host.run(100);
        assertNull(host.service(BackgroundSoundService.class));
    }

    String connectionText() {
        Activity a = host.front();
        // Returns "" when another screen is in front, so waitFor keeps polling instead of failing
        // on the cast.
        return a instanceof StartupScreen ? ((TextView) a.findViewById(R.id.connection_txt)).getText().toString() : "";
    }
}
