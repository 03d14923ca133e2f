/*
 * Runs the whole app for viewing rather than asserting anything. A BackendServer serves files from
 * the data folder, and its base URL is published in a system property when the class is
 * initialized. start() applies the optional SD card files, contacts and saved user from system
 * properties and builds the first intent. It then loops: launch the activity, settle it until it
 * starts another activity or time runs out, then save and print the screen. On MainActivity it
 * also visits three tabs. The walk stops when no next activity appears or once ten screens are
 * counted in the shared shown field, which also numbers the PNG files.
 */
package com.torbero.superpower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbero.sp.entity.CurrentUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app under Robolectric, its host here, with the backend stand-in answering
 * from a data folder (-Ddata, default stubs/backend/data/start). Without -Dactivity it starts the launcher activity
 * and follows each activity that comes up; with -Dactivity=class [-Dextras=key=value;key=int:1;key=bool:true] it
 * starts that one. Each screen is saved as a PNG under target/screens/ and its class and visible texts are printed.
 * Extras may also be key=list:a,b (an ArrayList of strings); -Dsdcard=folder mounts the SD card with that folder's
 * files on it, listed by the media store stand-in (MediaStoreStandIn).
 * Not part of the test suite (surefire excludes it); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Started once in the static initializer, so the base URL property is already set when start()
     * launches anything. An IOException becomes an IllegalStateException, which fails class
     * initialization and with it every run.
     */
    private static final BackendServer SERVER = startServer();
    private final File screens = new File("target/screens");
    /**
     * Counts every saved screen, including each tab screen. It prefixes the file names and caps
     * the walk at ten.
     */
    private int shown;

    private static BackendServer startServer() {
        try {
            BackendServer server = BackendServer.start(new File(System.getProperty("data", "stubs/backend/data/start")));
            // Code that reads superpower.api.base gets this server's URL.
            System.setProperty("superpower.api.base", server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // An empty property turns the feature off; the same holds for contacts, activity and user
        // below.
        String sdcard = System.getProperty("sdcard", "");
        if (!sdcard.isEmpty()) {
            copy(new File(sdcard), Environment.getExternalStorageDirectory());
            MediaStoreStandIn.install();
        }
        String contacts = System.getProperty("contacts", "");
        if (!contacts.isEmpty()) {
            // Splitting on either comma or colon gives one flat array; for example a:1,b:2 becomes
            // a, 1, b, 2.
            ContactsStandIn.install(contacts.split("[,:]"));
        }
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // Without -Dactivity the walk begins at StartActivity with ACTION_MAIN, as a launcher
            // would start it.
            intent = new Intent(Intent.ACTION_MAIN).setClassName("com.torbero.superpower", "com.torbero.superpower.StartActivity");
        } else {
            intent = new Intent().setClassName("com.torbero.superpower", name);
            // Extras are read only when a named activity is started.
            putExtras(intent, System.getProperty("extras", ""));
        }
        String user = System.getProperty("user", "");
        if (!user.isEmpty()) {
            // a user who logged in on an earlier run: saved as the app saves a log-in
            SuperPowerApplication.currentUser = new Gson().fromJson(user, CurrentUser.class);
            // Done before the first launch, so the first screen already finds a saved, logged-in
            // user.
            SuperPowerApplication.getInstance().saveLoginedUser();
        }
        // Defaults to 8 seconds of settling per screen.
        long seconds = Long.getLong("seconds", 8);
        // The intent is null once settle times out. The shown limit also ends a walk in which
        // activities keep starting each other.
        while (intent != null && shown < 10) {
            Activity activity = launch(intent);
            intent = settle(activity, seconds);
            show(activity);
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                showTabs(activity, seconds);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws ClassNotFoundException {
        // The class is resolved by name from the intent, so a wrong -Dactivity name throws
        // ClassNotFoundException. setup() takes the activity through create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper (and the app's own threads) until the screen has loaded; returns the next activity. */
    private Intent settle(Activity activity, long seconds) throws InterruptedException {
        // Each round advances the main looper's clock by 50 ms while the thread sleeps 50 ms. The
        // app's delayed posts therefore come due at about real speed, and its own threads get real
        // time to finish.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // the app's clock moves with the real one, so that its delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            // Only intents naming a component are taken. A start without one is dropped, and the
            // waiting goes on.
            if (next != null && next.getComponent() != null) {
                // One more idle runs work queued while the next activity was being started, before
                // this screen is drawn.
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
            Thread.sleep(50);
        }
        // Returning null ends the walk in start(), but the current screen is still saved and
        // printed first.
        return null;
    }

    private void showTabs(Activity main, long seconds) throws InterruptedException, IOException {
        // The home tab is skipped; MainActivity is already saved as shown on launch.
        int[] tabs = {R.id.tab_plaza, R.id.tab_message, R.id.tab_mine};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            // Tab settling is capped at 3 s. Its returned intent is ignored, so an activity
            // started from a tab does not change the walk.
            settle(main, Math.min(seconds, 3));
            show(main);
        }
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out reports zero size, so 480 by 800 is used
        // instead. Exact measure and layout specs make draw fill the whole bitmap.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Transparent areas come out white rather than black in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // Pre-increment numbers files from 1; for example, the first screen becomes
        // 01-StartActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + "  (" + file + ")");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks the ancestors, so a hidden group skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Texts are trimmed and newlines become spaces, so each text prints on one line.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Walks folders recursively, creating the target folders and replacing files that already
     * exist.
     */
    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File file : from.listFiles()) {
            if (file.isDirectory()) {
                copy(file, new File(to, file.getName()));
            } else {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** key=value;key=int:1;key=long:2;key=bool:true;key=list:a,b (an ArrayList of strings);
     * key=json:a.b.Type:{..};key=json:a.b.Type[]:[..] */
    private static void putExtras(Intent intent, String extras) throws ClassNotFoundException {
        // Each semicolon-separated pair is split at its first '=', so values may contain '='.
        // Pairs with no '=' or an empty key are skipped. For example, title=#a;n=int:3 gives the
        // string title #a and the int n 3.
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (value.startsWith("int:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(4)));
            } else if (value.startsWith("long:")) {
                intent.putExtra(key, Long.parseLong(value.substring(5)));
            } else if (value.startsWith("bool:")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            } else if (value.startsWith("json:")) {
                // The type name ends at the first colon after the json: prefix; the JSON itself
                // may contain colons. For a.b.T[], the [] is cut off and an ArrayList of a.b.T is
                // parsed. The parsed value must be Serializable, or the cast throws.
                int colon = value.indexOf(':', 5);
                String type = value.substring(5, colon);
                Type parsed = type.endsWith("[]")
                        ? TypeToken.getParameterized(ArrayList.class, Class.forName(type.substring(0, type.length() - 2))).getType()
                        : Class.forName(type);
                intent.putExtra(key, (Serializable) new Gson().fromJson(value.substring(colon + 1), parsed));
            } else if (value.startsWith("list:")) {
                // Comma-separated items are copied into a java.util.ArrayList of strings.
                intent.putExtra(key, new ArrayList<>(Arrays.asList(value.substring(5).split(","))));
            } else {
                // Anything else, including an unknown prefix, is put as a plain string.
                intent.putExtra(key, value);
            }
        }
    }
}
