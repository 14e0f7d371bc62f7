/*
 * Checks that the main activity starts with the standard keypad fragment in its container. It then
 * taps the bar labels Programmer, Convert and Calc, and checks that each swaps in the matching
 * fragment, recognised by its class and by a key or tile that only that screen shows.
 */
package com.easy.caculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.easy.caculate.Activitys.MainActivity;
import com.easy.caculate.fragments.FragStand;
import com.easy.caculate.fragments.Frag_Convert;
import com.easy.caculate.fragments.Programmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void appStartsOnTheStandardKeypadAndTheBarOpensEachScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragStand);
        assertNotNull(Screen.find(root, "="));

        // Taps go through the decor view, so the label is looked up across the whole window, bar
        // included.
        Screen.tap(root, "Programmer");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Programmer);
        assertNotNull(Screen.find(root, "XNOR"));

        Screen.tap(root, "Convert");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Frag_Convert);
        assertNotNull(Screen.find(root, "Temperature"));

        Screen.tap(root, "Calc");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragStand);
        // The standard keypad is built again on return, with five keys in its first row.
        assertEquals(5, ((ViewGroup) root.findViewById(R.id.row1_stand)).getChildCount());
    }
}
