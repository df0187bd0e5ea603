/*
 * Walks the profile and account screens under Robolectric, with native graphics, against a fresh
 * local backend for each test. setUp pauses the choreographer and clears UserDetails' account
 * statics. Tests then open screens through Host, type and tap, and wait for the next screen or an
 * error text. They check the KEY kept in "MyPrefs", the UserDetails fields, and the Users and
 * MinimalUsers documents read back from the server. host.email chooses the account that the Google
 * sign-in returns; null makes the pick fail.
 */
package com.seldenix.projectcricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.Source;
import com.google.firebase.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Creating a profile, the new account (skip or Google) and signing in to an existing one.
 * NATIVE graphics: the window must be shown for the default image's blink animator to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class CreateNewProfileTest {
    BackendServer server;
    Host host;
    /**
     * The "MyPrefs" store, where a finished sign-up or sign-in leaves the account's document id
     * under KEY.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Vsyncs only as the looper's clock moves: else MainMenu's endless button animators advance it forever.
        ShadowChoreographer.setPaused(true);
        server = Host.backend();
        host = new Host();
        prefs = host.app.getSharedPreferences("MyPrefs", 0);
        // Reset so each test starts with no signed-in user, as the later assertNull checks and the
        // fresh sign-up need.
        UserDetails.userName = null;
        UserDetails.uniqueKey = null;
        UserDetails.currentAccount = null;
        UserDetails.minimalCurrentAccount = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts a screen and lets its first frames be drawn, as a user sees it before tapping. */
    Activity open(Class<? extends Activity> screen) {
        Activity a = host.start(screen);
        host.run(200);
        return a;
    }

    /** Taps a view and lets the next frames be drawn. */
    void tap(int id) {
        host.click(id);
        host.run(200);
    }

    /** Types the name, taps the avatar and OK on CreateNewProfile (create mode). */
    void profile(String name, int avatar) {
        open(CreateNewProfile.class);
        ((TextView) host.front().findViewById(R.id.username)).setText(name);
        tap(avatar);
        // Leads to SignInGoogleNewAccount, which each caller waits for before going on.
        tap(R.id.next);
    }

    /** A tap lands on the SignInButton's inner button, which calls the button's listener. */
    void signIn() {
        ((ViewGroup) host.front().findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
    }

    <T> T result(Task<T> task) {
        // Waits up to 10 s. getResult throws if the task failed, so a refused read or write fails
        // the test here.
        assertTrue(host.waitFor(task::isComplete, 10000));
        return task.getResult();
    }

    <T> T doc(String collection, String key, Class<T> type) {
        // Source.SERVER skips the local cache. toObject gives null when the document does not
        // exist.
        return result(MainMenu.db.collection(collection).document(key).get(Source.SERVER)).toObject(type);
    }

    int accountsWith(String email) {
        // The number of Users documents with this email, used to show that a refused sign-in
        // created no second account.
        return result(MainMenu.db.collection("Users").whereEqualTo("email", email).get(Source.SERVER)).size();
    }

    boolean shows(String error) {
        TextView t = host.front().findViewById(R.id.error_txt);
        // True only when the error is visible and its text matches exactly, so a hidden earlier
        // message does not count.
        return t.getVisibility() == View.VISIBLE && t.getText().toString().equals(error);
    }

    @Test
    public void newProfileSkipsGoogleAndReachesMainMenu() {
        profile("Rahul", R.id.av05);
        assertTrue(host.waitFor(SignInGoogleNewAccount.class, 3000));
        tap(R.id.skip_text);
        assertTrue(host.waitFor(MainMenu.class, 10000));
        // The KEY in prefs is the new account's document id, and it must match the in-memory key.
        String key = prefs.getString("KEY", null);
        assertEquals(key, UserDetails.uniqueKey);
        UserAccount user = doc("Users", key, UserAccount.class);
        MinimalUserAccount minimal = doc("MinimalUsers", key, MinimalUserAccount.class);
        assertEquals("EMAILNOTADDED", user.email);
        assertEquals("Rahul", user.username);
        // av05 gives avatar 5, and both documents carry it.
        assertEquals(5, user.avatarId);
        assertEquals(30, user.statsList.size());
        assertEquals("Rahul", minimal.username);
        assertEquals(5, minimal.avatarId);
    }

    /** Refused: an empty name, one over 15 characters, and no avatar (an avatar tapped twice is given back). */
    @Test
    public void badNameOrNoAvatarStaysWithItsMessage() {
        Activity a = open(CreateNewProfile.class);
        TextInputLayout field = a.findViewById(R.id.textinputlayout);
        TextView name = a.findViewById(R.id.username);
        tap(R.id.av05);
        // The empty name is refused first, though an avatar is chosen.
        tap(R.id.next);
        assertEquals("Please enter your username", field.getError().toString());
        // 16 characters: one over the limit.
        name.setText("ABCDEFGHIJKLMNOP");
        tap(R.id.next);
        assertEquals("Length must not exceed 15 characters", field.getError().toString());
        name.setText("ABCDEFGHIJKLMNO");
        // Only the text was changed, with no tap on OK, and the error is already cleared.
        assertFalse(field.isErrorEnabled());
        // A second tap on av05 deselects it, so OK now runs with no avatar.
        tap(R.id.av05);
        ImageFilterView standard = a.findViewById(R.id.default_img);
        // A plain click, without the 200 ms run, so the wait can catch the default image's blink
        // while it is rising.
        host.click(R.id.next);
        assertTrue(host.waitFor(() -> standard.getCrossfade() > 0.3f, 1000));
        // After the blink the crossfade returns to 0, and the screen stays with no user name set.
        host.run(1500);
        assertEquals(0f, standard.getCrossfade(), 0.01f);
        assertTrue(host.front() instanceof CreateNewProfile);
        assertNull(UserDetails.userName);
    }

    /** The Google account's email is kept, and a second account with it is refused. */
    @Test
    public void googleAccountKeepsItsEmailAndIsNotUsedTwice() {
        host.email = "rahul@example.com";
        profile("Rahul", R.id.av20);
        assertTrue(host.waitFor(SignInGoogleNewAccount.class, 3000));
        signIn();
        assertTrue(host.waitFor(MainMenu.class, 10000));
        String key = prefs.getString("KEY", null);
        assertEquals(key, UserDetails.uniqueKey);
        assertEquals("rahul@example.com", doc("Users", key, UserAccount.class).email);
        // av20 gives avatar 20 in the minimal document.
        assertEquals(20, doc("MinimalUsers", key, MinimalUserAccount.class).avatarId);

        open(SignInGoogleNewAccount.class);
        // Signing in again with the same email must be refused.
        signIn();
        assertTrue(host.waitFor(() -> shows("EMAIL ALREADY ASSOCIATED WITH AN ACCOUNT"), 10000));
        host.run(1000);
        assertTrue(host.front() instanceof SignInGoogleNewAccount);
        // The first account's key stays in prefs, and only one account holds the email.
        assertEquals(key, prefs.getString("KEY", null));
        assertEquals(1, accountsWith("rahul@example.com"));
    }

    /** A cancelled Google pick, a refused account, and a skip while the server can't be reached, show "Connection Error". */
    @Test
    public void cancelledSignInOrLostServerShowsConnectionError() throws Exception {
        // Filled directly, so the sign-in screen has a name and avatar to save without going
        // through CreateNewProfile.
        UserDetails.userName = "Rahul";
        UserDetails.Avatarimg = 3;
        open(SignInGoogleNewAccount.class);
        // A null email makes the Google pick fail, which shows the connection error.
        host.email = null;
        signIn();
        assertTrue(host.waitFor(() -> shows("Connection Error"), 3000));
        // The message hides again within 3 s.
        assertTrue(host.waitFor(() -> host.front().findViewById(R.id.error_txt).getVisibility() != View.VISIBLE, 3000));

        // The server refuses the new account's Users document: the screen takes taps again.
        Host.documents(server, new TreeMap<String, HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> put(String path, HashMap<String, Object> fields) {
                if (path.startsWith("Users/")) throw new IllegalStateException("PERMISSION_DENIED");
                return super.put(path, fields);
            }
        });
        host.email = "rahul@example.com";
        signIn();
        assertTrue(host.waitFor(() -> shows("Connection Error"), 10000));
        SignInGoogleNewAccount screen = (SignInGoogleNewAccount) host.front();
        // After the failure, the screen accepts taps again, and the black screen and the progress
        // bar are gone.
        assertTrue(host.waitFor(() -> screen.buttonsActive && !screen.findViewById(R.id.blackScreen).isShown()
                && !screen.findViewById(R.id.progressBar).isShown(), 3000));
        assertNull(prefs.getString("KEY", null));

        // With the server stopped, the skip path cannot save an account either.
        server.stop();
        tap(R.id.skip_text);
        assertTrue(host.waitFor(() -> shows("Connection Error"), 10000));
        assertTrue(host.front() instanceof SignInGoogleNewAccount);
        assertNull(prefs.getString("KEY", null));
    }

    @Test
    public void existingAccountByEmailBecomesTheAccount() {
        ArrayList<Integer> stats = new ArrayList<>(Collections.nCopies(30, 0));
        stats.set(UserDetails.TOTAL_WINS, 4);
        // The old account is written straight to both collections, with 4 wins and 140 trophies,
        // so only the email lookup can find it.
        result(MainMenu.db.collection("Users").document("OLDKEY").set(new UserAccount("OLDKEY", "Veteran", "vet@example.com", 12, stats, 140)));
        result(MainMenu.db.collection("MinimalUsers").document("OLDKEY").set(new MinimalUserAccount("OLDKEY", "Veteran", 12, 140)));
        host.email = "vet@example.com";
        open(CreateNewProfile.class);
        tap(R.id.already_account_text);
        assertTrue(host.waitFor(MainMenu.class, 10000));
        // The found account's key replaces the missing one in prefs and in UserDetails.
        assertEquals("OLDKEY", prefs.getString("KEY", null));
        assertEquals("OLDKEY", UserDetails.uniqueKey);
        assertEquals(140, UserDetails.currentAccount.currTrophies);
        assertEquals(4, (int) UserDetails.currentAccount.statsList.get(UserDetails.TOTAL_WINS));
        assertEquals("Veteran", UserDetails.minimalCurrentAccount.username);
        TextView myname = host.front().findViewById(R.id.myname);
        // MainMenu shows the found account's name, checked with a wait.
        assertTrue(host.waitFor(() -> "Veteran".contentEquals(myname.getText()), 3000));
    }

    @Test
    public void unknownEmailFindsNoAccount() {
        host.email = "nobody@example.com";
        open(CreateNewProfile.class);
        tap(R.id.already_account_text);
        // No Users document has this email, so the screen stays and no key is saved in prefs or
        // UserDetails.
        assertTrue(host.waitFor(() -> shows("No Existing Account Found"), 10000));
        assertTrue(host.front() instanceof CreateNewProfile);
        assertNull(prefs.getString("KEY", null));
        assertNull(UserDetails.uniqueKey);
    }
}
