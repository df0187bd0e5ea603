/*
 * Covers the settings screen reached from the main menu, using MainMenuTest's sign-in, menu and
 * view-reading methods. One test turns music and sound off and checks that the music service
 * stops, stays stopped back on the menu, and stays off after a start with fresh statics. The other
 * edits the profile name and avatar, then checks the menu and both stored documents while the
 * friend code stays the same.
 */
package com.seldenix.projectcricket;

import static com.seldenix.projectcricket.MainMenuTest.menu;
import static com.seldenix.projectcricket.MainMenuTest.showsAvatar;
import static com.seldenix.projectcricket.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The settings reached from the menu. NATIVE graphics for the avatar's pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class SettingsScreenTest {
    /**
     * A new backend is started for each test and stopped in tearDown.
     */
    BackendServer server;
    Host host;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        host = new Host();
        // The service flag and both toggles start from their declared values in every test,
        // because statics carry over between tests here.
        StartupScreen.serviceRunning = false;
        SettingsScreen.MusicOn = true;
        SettingsScreen.SoundOn = true;
        // Signs in the account "me", named Mira, before each test.
        MainMenuTest.signIn(host, MainMenuTest.account(host, "me", "Mira", 5, 0));
    }

    @After
    public void tearDown() {
        server.stop();
        // statics outlive the test in this sandbox
        SettingsScreen.MusicOn = true;
        SettingsScreen.SoundOn = true;
    }

    @Test
    public void musicAndSoundOffStayOffAtTheNextStart() {
        menu(host);
        // The music service has to be running first, so that turning music off has something to
        // stop.
        assertTrue(host.waitFor(() -> host.service(BackgroundSoundService.class) != null, 10000));
        host.click(R.id.settings_btn);
        assertTrue(host.waitFor(SettingsScreen.class, 10000));
        Activity settings = host.front();
        // One click on each button turns it off, as the OFF labels below confirm.
        host.click(R.id.music_btn);
        host.click(R.id.sound_btn);
        assertEquals("MUSIC OFF", text(settings, R.id.music_txt));
        assertEquals("SOUND OFF", text(settings, R.id.sound_txt));
        assertTrue(host.waitFor(() -> host.service(BackgroundSoundService.class) == null, 5000));
        host.click(R.id.back_btn);
        assertTrue(host.waitFor(MainMenu.class, 10000));
        // Going back to the menu must not start the music again.
        host.run(500);
        assertNull(host.service(BackgroundSoundService.class));

        // the next start: a new process, its statics as declared
        SettingsScreen.MusicOn = true;
        SettingsScreen.SoundOn = true;
        StartupScreen.serviceRunning = false;
        host.start(StartupScreen.class);
        host.run(500);
        assertNull(host.service(BackgroundSoundService.class));
        assertFalse(SettingsScreen.MusicOn);
        assertFalse(SettingsScreen.SoundOn);
    }

    @Test
    public void editProfileSavesNameAndAvatarAndTheMenuShowsThem() {
        Activity menu = menu(host);
        // Opening the friend panel shows the player's own code, which must survive the profile
        // edit unchanged.
        host.click(R.id.friend_icon);
        String code = text(menu, R.id.code_txt);
        host.click(R.id.settings_btn);
        assertTrue(host.waitFor(SettingsScreen.class, 10000));
        host.click(R.id.edit_profile_btn);
        assertTrue(host.waitFor(CreateNewProfile.class, 10000));
        Activity edit = host.front();
        assertEquals("Mira", text(edit, R.id.username));
        ((TextView) edit.findViewById(R.id.username)).setText("Nova");
        host.run(500);
        // av20 selects avatar 20, which is checked below as R.drawable.avatar20 on the menu and as
        // avatarId 20 in storage.
        host.click(R.id.av20);
        host.click(R.id.next);
        assertTrue(host.waitFor(MainMenu.class, 10000));

        MainMenu after = (MainMenu) host.front();
        // The menu can show the new values only after they load, so the test waits for both the
        // name and the avatar.
        assertTrue(host.waitFor(() -> text(after, R.id.myname).equals("Nova") && showsAvatar(after.myimg, R.drawable.avatar20), 10000));
        assertEquals(code, text(after, R.id.code_txt));
        for (String collection : new String[]{"Users", "MinimalUsers"}) {
            Task<DocumentSnapshot> saved = MainMenu.db.collection(collection).document("me").get(Source.SERVER);
            assertTrue(host.waitFor(saved::isComplete, 10000));
            assertEquals("Nova", saved.getResult().get("username"));
            // Firestore returns whole numbers as Long, which is why 20L is expected.
            assertEquals(20L, saved.getResult().get("avatarId"));
        }
    }
}
