package com.seldenix.projectcricket;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.google.firebase.standin.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * The part that Android does on a device, for the start and the tests under Robolectric: it starts the
 * activities and services that the app asks for, finishes them when the app does, answers the Google
 * account picker with {@link #email} (null cancels), plays sounds, and runs the main looper.
 */
public class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    final List<Activity> paused = new ArrayList<>();
    final List<Activity> stopped = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The account that the picker hands back; null stands for a cancelled pick. */
    public String email;
    /** Real milliseconds slept for each 50 ms of the looper's clock, so the backend's threads can answer. */
    public long sleepPerStep = 10;

    public Host() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Long enough that the looping music never wraps within a run: the shadow's position
                // of a looping player runs on past its length, and a seek past the end spins.
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
    }

    /** Starts a stand-in backend of its own on a free port and points the app at it. */
    public static BackendServer backend() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("backend.port", "" + server.port());
        return server;
    }

    /** Puts the given map, with the documents that the stand-in server holds, in place of its Firestore documents. */
    @SuppressWarnings("unchecked")
    public static void documents(BackendServer server, TreeMap<String, HashMap<String, Object>> map) throws Exception {
        Field documents = BackendServer.class.getDeclaredField("documents");
        documents.setAccessible(true);
        synchronized (server) {
            map.putAll((TreeMap<String, HashMap<String, Object>>) documents.get(server));
            documents.set(server, map);
        }
    }

    public Activity start(Class<? extends Activity> screen) {
        return start(new Intent(app, screen));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity before = resumed();
            if (before != null) {
                idle(Duration.ZERO);
                controllerOf(before).pause();
                paused.add(before);
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
            activities.add(c);
            if (before != null && !before.isFinishing()) {
                controllerOf(before).stop();
                paused.remove(before);
                stopped.add(before);
            }
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top: the newest one that has not finished. */
    public Activity front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i).get();
            }
        }
        return null;
    }

    /** The activity that the host has resumed and not paused: the newest one, unless it finished and was paused. */
    Activity resumed() {
        if (activities.isEmpty()) return null;
        Activity last = activities.get(activities.size() - 1).get();
        return paused.contains(last) || stopped.contains(last) ? null : last;
    }

    ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == a) return c;
        }
        return null;
    }

    public Service service(Class<? extends Service> c) {
        ServiceController<? extends Service> s = services.get(c.getName());
        return s == null ? null : s.get();
    }

    /** Runs the main looper for ms milliseconds of its clock, following what the app starts. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            step();
        }
    }

    /** Runs until the condition holds or ms milliseconds of the looper's clock have passed. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms; t += 50) {
            if (condition.getAsBoolean()) return true;
            step();
        }
        return condition.getAsBoolean();
    }

    public boolean waitFor(Class<? extends Activity> screen, long ms) {
        return waitFor(() -> screen.isInstance(front()), ms);
    }

    public void click(int id) {
        View v = front().findViewById(id);
        v.performClick();
        idle(Duration.ZERO);
    }

    void step() {
        idle(Duration.ofMillis(50));
        try {
            Thread.sleep(sleepPerStep);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!activities.isEmpty()) {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activities.get(activities.size() - 1).get()).getNextStartedActivityForResult()) != null) {
                Activity top = front();
                if (!next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    // The Google account picker: hands back the chosen account, or nothing.
                    Intent data = new Intent();
                    if (email != null) data.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
                    shadowOf(top).receiveResult(next.intent, email != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } else {
                    start(next.intent);
                }
            }
        }
        // As on a device: a finishing screen is paused, the one below it resumed, and then the first stopped.
        List<ActivityController<? extends Activity>> finishing = new ArrayList<>();
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().isFinishing()) finishing.add(c);
        }
        activities.removeAll(finishing);
        for (ActivityController<? extends Activity> c : finishing) {
            if (!paused.contains(c.get()) && !stopped.contains(c.get())) c.pause();
        }
        Activity top = front();
        if (top != null && stopped.remove(top)) {
            controllerOf(top).restart().resume();
        }
        for (ActivityController<? extends Activity> c : finishing) {
            paused.remove(c.get());
            if (!stopped.remove(c.get())) c.stop();
            c.destroy();
        }
    }

    /** Runs what is due on the main looper within d, with the service stops and starts pending before and after. */
    void idle(Duration d) {
        services();
        shadowOf(getMainLooper()).idleFor(d);
        services();
    }

    /**
     * Carries out the service starts and then the stops that the app asked for since the last call. Creating and
     * ending a service runs the looper, so what the app asks for meanwhile is taken in afterwards, in its turn.
     */
    @SuppressWarnings("unchecked")
    void services() {
        List<Intent> starts = new ArrayList<>();
        List<Intent> stops = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) starts.add(next);
        while ((next = shadowOf(app).getNextStoppedService()) != null) stops.add(next);
        if (starts.isEmpty() && stops.isEmpty()) return;
        for (Intent started : starts) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            try {
                if (s == null) {
                    s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                    services.put(name, s);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            s.startCommand(0, 1);
        }
        for (Intent stop : stops) {
            ServiceController<? extends Service> s = services.remove(stop.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        services();
    }
}
