package com.seldenix.projectcricket;

import static org.junit.Assert.assertTrue;

import com.google.firebase.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class StartupScreenTest {
    BackendServer server;
    Host host;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        host = new Host();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartGoesToTutorial() {
        host.start(StartupScreen.class);
        assertTrue(host.waitFor(TutorialScreen.class, 20000));
    }
}
