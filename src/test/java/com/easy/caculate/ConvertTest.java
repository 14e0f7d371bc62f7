/*
 * Drives the unit converter: a tile on the Convert screen starts the converter activity with an
 * int "value" extra, and the keypad's input is converted into the output line. Robolectric only
 * records a started activity, so each test builds the converter itself from the recorded intent.
 */
package com.easy.caculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.easy.caculate.Activitys.ActivityConvert;
import com.easy.caculate.Activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * Taps the tile on the converter list and starts the converter it asks for.
     */
    private static ActivityConvert open(String tile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.tap(main.getWindow().getDecorView(), "Convert", tile);
        // The intent recorded by the tile tap; its extras pick the converter built below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityConvert.class, intent).setup().get();
    }

    private static String type(ActivityConvert activity, String... keys) {
        // Keys are looked up only under the keypad, the parent of its first row, so a view with
        // the same text elsewhere cannot be tapped; the output is read after the last key.
        Screen.tap((View) activity.findViewById(R.id.row1_convert).getParent(), keys);
        return Screen.text(activity.getWindow().getDecorView(), R.id.tv_output);
    }

    @Test
    public void eachTileOpensTheConverterWithItsValueAndTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        Screen.tap(root, "Convert");
        String[] tiles = {"Area", "Cooking", "Digital Storage", "Energy", "Fuel Consumption", "Length/ Distance",
                "Mass/ Weight", "Power", "Pressure", "Speed", "Temperature", "Time", "Volume", "Currency"};
        // Extras are not tile positions: Volume sends 13 and Currency 14, and no tile sends 12.
        int[] values = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14};
        for (int i = 0; i < tiles.length; i++) {
            Screen.tap(root, tiles[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(ActivityConvert.class.getName(), intent.getComponent().getClassName());
            assertEquals(values[i], intent.getIntExtra("value", -1));
            ActivityConvert activity = Robolectric.buildActivity(ActivityConvert.class, intent).setup().get();
            // The fifth tile's title differs from its tile text, so it is compared with its own
            // string.
            assertEquals(i == 4 ? "Fuel Consumtion" : tiles[i], Screen.text(activity.getWindow().getDecorView(), R.id.tv_title));
            // Typing 1 must produce some output on every converter.
            assertNotEquals("", type(activity, "1"));
        }
    }

    @Test
    public void lengthConvertsAndReconvertsOnAChangeOfUnit() {
        ActivityConvert activity = open("Length/ Distance");
        // With the default units, 1 becomes 100; typing ×6 makes the input 1×6, shown as 600.
        assertEquals("100", type(activity, "1"));
        assertEquals("600", type(activity, "×", "6"));
        ((Spinner) activity.findViewById(R.id.sp_to)).setSelection(2);
        // Runs the spinner's queued selection work, so the output read below is 6 converted again
        // for the unit at position 2.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0.006", Screen.text(activity.getWindow().getDecorView(), R.id.tv_output));
    }

    @Test
    public void temperatureAndFuelUseTheirOwnFormulas() {
        assertEquals("212", type(open("Temperature"), "1", "0", "0"));
        // 100 on the temperature converter gives 212, and 5 on the fuel converter gives 20.
        assertEquals("20", type(open("Fuel Consumption"), "5"));
    }

    @Test
    public void anUnfinishedInputShowsNothingAndAHeldDeleteRepeatsOnlyForTheLastPress() throws InterruptedException {
        ActivityConvert activity = open("Mass/ Weight");
        // An input ending in an operator shows an empty output; deleting the × brings back 5000,
        // and deleting the 5 empties it again.
        assertEquals("", type(activity, "5", "×"));
        assertEquals("5000", type(activity, "DEL"));
        assertEquals("", type(activity, "DEL"));

        type(activity, "1", "2", "3", "4", "5", "6", "7", "8", "9");
        Screen.tapThenHold(Screen.find((View) activity.findViewById(R.id.row1_convert).getParent(), "DEL"), 700);
        String left = Screen.text(activity.getWindow().getDecorView(), R.id.tv_output);
        // The nine digits show as 123456789000. The tap, the lift and one to three repeats remove
        // 3 to 5 digits, leaving 123456, 12345 or 1234 followed by three zeros.
        assertTrue(left, left.equals("123456000") || left.equals("12345000") || left.equals("1234000"));
    }
}
