package com.seldenix.projectcricket;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.standin.BackendServer;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The start: Robolectric is the device. Starts the stand-in backend when none answers (seeded with the
 * project's own bots), launches StartupScreen, runs the main looper in real time, follows every screen the
 * app starts and saves a PNG of each under target/screens. Settings: start.seconds (how long to run),
 * start.email (the account the Google picker gives), start.taps (what the user does, in order: a view id
 * name to tap, or id=text to type; each waits until that view shows on the screen in front), start.device (the
 * device's name: its saved settings, "MyPrefs", are kept in target/devices/<name>.properties between starts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class AppStart {

    @Test
    public void start() throws Exception {
        if (!BackendServer.answers()) {
            BackendServer.start(BackendServer.portSetting());
        }
        Host host = new Host();
        SharedPreferences prefs = host.app.getSharedPreferences("MyPrefs", 0);
        File saved = new File("target/devices/" + System.getProperty("start.device", "device") + ".properties");
        Properties kept = new Properties();
        if (saved.exists()) {
            try (FileInputStream in = new FileInputStream(saved)) {
                kept.load(in);
            }
        }
        for (String name : kept.stringPropertyNames()) {
            String value = kept.getProperty(name);
            if (value.equals("true") || value.equals("false")) prefs.edit().putBoolean(name, Boolean.parseBoolean(value)).commit();
            else prefs.edit().putString(name, value).commit();
        }
        Task<DocumentSnapshot> bot = MainMenu.db.collection("MinimalUsers").document("0").get(Source.SERVER);
        host.waitFor(bot::isComplete, 10000);
        if (!bot.getResult().exists()) {
            Robolectric.buildActivity(StartupScreen.class).get().AddBots();
        }
        host.sleepPerStep = 50;
        host.email = System.getProperty("start.email");
        String[] taps = System.getProperty("start.taps", "").isEmpty() ? new String[0] : System.getProperty("start.taps").split(",");
        int tap = 0;
        File dir = new File(System.getProperty("start.screens", "target/screens"));
        dir.mkdirs();
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.seconds", "60"));
        Activity shown = null;
        int count = 0;
        host.start(StartupScreen.class);
        while (System.currentTimeMillis() < end) {
            host.run(250);
            Activity front = host.front();
            if (front == null) break;
            if (front != shown) {
                shown = front;
                save(front, new File(dir, String.format("%02d-%s.png", ++count, front.getClass().getSimpleName())));
                System.out.println("screen: " + front.getClass().getSimpleName());
            }
            if (tap < taps.length) {
                String[] step = taps[tap].split("=", 2);
                View v = front.findViewById(front.getResources().getIdentifier(step[0], "id", front.getPackageName()));
                if (v != null && v.isShown()) {
                    if (step.length > 1) ((TextView) v).setText(step[1]);
                    else v.performClick();
                    System.out.println("tap: " + taps[tap]);
                    tap++;
                }
            }
        }
        if (shown != null) save(shown, new File(dir, String.format("%02d-%s-last.png", ++count, shown.getClass().getSimpleName())));
        kept.clear();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            kept.setProperty(e.getKey(), String.valueOf(e.getValue()));
        }
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            kept.store(out, "MyPrefs of the started app");
        }
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
