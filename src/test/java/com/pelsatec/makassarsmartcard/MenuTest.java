/*
 * Clicks each of menu's four buttons and checks that it starts kartu carrying the matching untuk
 * value. getNextStartedActivity consumes one intent per call, so each round sees only the intent
 * from its own click.
 */
package com.pelsatec.makassarsmartcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void eachButtonStartsKartuWithItsPurpose() {
        menu activity = Robolectric.buildActivity(menu.class).setup().get();
        int[] buttons = {R.id.btnktp, R.id.btnbkd, R.id.btnmedic, R.id.btnpbb};
        // Matched to buttons by index; cure and tax differ from the button names.
        String[] untuk = {"ktp", "bkd", "cure", "tax"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(kartu.class.getName(), started.getComponent().getClassName());
            assertEquals(untuk[i], started.getStringExtra("untuk"));
        }
    }
}
