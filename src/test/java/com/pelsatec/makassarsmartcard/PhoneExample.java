/*
 * Walks the app the way a user would: from the launch intent to the chosen menu button, then kartu
 * with a tag built from hex, then whatever screen or toast results. Screens are opened from their
 * started intents by class name, so any activity works without a typed controller. settle pumps
 * the main looper while real time passes, so background work can finish. print dumps every visible
 * text, including list rows, to standard output.
 */
package com.pelsatec.makassarsmartcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: plays the phone and its user against the card server stand-in (python3
 * stubs/server.py). mvn -q test -Dtest=PhoneExample -Duntuk=ktp -Dtag=04a13f [-Drow=0] opens the
 * launcher, taps the button for untuk, holds the tag to kartu and prints the screen that opens or
 * the toast; with -Drow it then taps that row of the list and prints that screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Starts from the package's launch intent, as the phone does, rather than naming menu
        // directly.
        Activity menu = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        Intent chosen = null;
        // Clicks every touchable view in turn and keeps the first started intent whose untuk
        // equals the property, stopping there.
        for (View button : menu.getWindow().getDecorView().getTouchables()) {
            button.performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            if (started != null && started.getStringExtra("untuk").equals(System.getProperty("untuk"))) {
                System.out.println("[tap " + ((Button) button).getText() + "]");
                chosen = started;
                break;
            }
        }
        ActivityController<Activity> kartu = open(chosen);
        String hex = System.getProperty("tag");
        // Each pair of hex digits becomes one byte. For example, 04a13f gives 04, a1, 3f; an odd
        // trailing digit is dropped by the halving.
        byte[] id = new byte[hex.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0);
        kartu.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // Same virtual-time step as KartuTest's scan, before waiting in real time for kartu to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        settle(kartu.get());
        Intent next = shadowOf(kartu.get()).getNextStartedActivity();
        // No started screen means kartu closed on a failure and left a toast.
        if (next == null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity screen = show(next);
        if (System.getProperty("row") != null) {
            // The list is looked up by R.id.lv, the id medic's list uses.
            ListView list = screen.findViewById(R.id.lv);
            shadowOf(list).performItemClick(Integer.parseInt(System.getProperty("row")));
            show(shadowOf(screen).getNextStartedActivity());
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> open(Intent intent) throws ClassNotFoundException {
        // Resolves the class from the intent's component, which works for every intent opened here
        // since each names its target class.
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs what the main thread is handed until the activity closes, for at most 10 s. */
    private static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            // Sleeps in real time so work off the main thread can finish, then runs what it posted
            // to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Activity show(Intent intent) throws Exception {
        Activity screen = open(intent).get();
        System.out.println("[" + screen.getLocalClassName() + "]");
        // A screen that stays open never finishes, so this waits the full 10 s, giving any loading
        // it starts time to finish before printing.
        settle(screen);
        print(screen.getWindow().getDecorView());
        return screen;
    }

    /**
     * Walks the tree depth first. An invisible view is skipped together with its whole subtree.
     * Any TextView with text is printed, and buttons print too since they are TextViews.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            // Turns the adapter's items into real child views so the loop below can reach them.
            shadowOf((ListView) view).populateItems();
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (view instanceof ListView) {
                    System.out.println("-- row " + i);
                }
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
