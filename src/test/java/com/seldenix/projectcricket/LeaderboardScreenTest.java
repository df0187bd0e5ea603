package com.seldenix.projectcricket;

import static com.seldenix.projectcricket.MainMenuTest.account;
import static com.seldenix.projectcricket.MainMenuTest.menu;
import static com.seldenix.projectcricket.MainMenuTest.shown;
import static com.seldenix.projectcricket.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Players ranked by trophies, and the connection error. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class LeaderboardScreenTest {
    BackendServer server;
    Host host;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        host = new Host();
        // Signing in only saves the key and fills UserDetails, so the account is written to the
        // backend first by account(), which lets the board list Mira among the players.
        MainMenuTest.signIn(host, account(host, "me", "Mira", 5, 200));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the i-th visible child, not adapter position i, so it matches the rank only while rows
     * are laid out from the top; for example, it gives "1 Ace 310".
     */
    static String row(RecyclerView rv, int i) {
        View r = rv.getChildAt(i);
        return ((TextView) r.findViewById(R.id.leaderboard_rank)).getText() + " " + ((TextView) r.findViewById(R.id.leaderboard_name)).getText()
                + " " + ((TextView) r.findViewById(R.id.leaderboard_trophies)).getText();
    }

    @Test
    public void playersInTrophyOrderWithTheBots() {
        // The StartupScreen is built but never created, and only its AddBots method runs, to write
        // the bot accounts.
        Robolectric.buildActivity(StartupScreen.class).get().AddBots();
        account(host, "c", "Cid", 3, 90);
        account(host, "a", "Ace", 1, 310);
        menu(host);
        host.click(R.id.leaderboards_btn);
        assertTrue(host.waitFor(LeaderboardScreen.class, 10000));
        LeaderboardScreen board = (LeaderboardScreen) host.front();
        RecyclerView rv = board.findViewById(R.id.leaderboard_recyclerview);
        // Waiting for more than three children makes sure the fourth row, the first bot with 0
        // trophies, is laid out before row(rv, 3) reads it.
        assertTrue(host.waitFor(() -> rv.getChildCount() > 3, 10000));
        assertEquals("1 Ace 310", row(rv, 0));
        assertEquals("2 Mira 200", row(rv, 1));
        assertEquals("3 Cid 90", row(rv, 2));
        assertTrue(row(rv, 3).matches("4 .+ 0"));
        // the top 100: the three players and 97 of the 200 bots
        assertEquals(100, rv.getAdapter().getItemCount());
    }

    @Test
    public void failedReadShowsTheConnectionErrorThenTheMenuWithTheRoom() throws Exception {
        int port = server.port();
        // The port is kept so that a later server can take the same one, which Host.backend() put
        // in the backend.port property.
        server.stop();
        host.start(new Intent(host.app, LeaderboardScreen.class).putExtra("FRIENDCODE", "QWE123"));
        Activity board = host.front();
        assertTrue(host.waitFor(() -> shown(board, R.id.error_txt), 10000));
        assertEquals("CONNECTION ERROR", text(board, R.id.error_txt));
        // back on line before the menu opens again, with the room
        server = BackendServer.start(port);
        assertTrue(host.waitFor(MainMenu.class, 5000));
        assertEquals("QWE123", text(host.front(), R.id.code_txt));
    }
}
