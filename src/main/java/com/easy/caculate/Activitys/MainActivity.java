/*
 * Hosts one calculator at a time below the BarView. Each calculator button marks itself on the bar
 * and replaces the container's fragment with a newly built calculator. The rate and reward buttons
 * open dialogs instead of switching calculators. The standard calculator opens on first launch.
 */
package com.easy.caculate.Activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.easy.caculate.Helpers.DialogFragment.AskForRewardFragment;
import com.easy.caculate.Helpers.DialogFragment.RatingDialogFragment;
import com.easy.caculate.R;
import com.easy.caculate.fragments.FragStand;
import com.easy.caculate.fragments.Frag_Convert;
import com.easy.caculate.fragments.Programmer;
import com.easy.caculate.view.BarView;

/**
 * The app's screen: the bar on top and the open calculator below it, the standard one at start.
 */
public class MainActivity extends FragmentActivity {
    public BarView mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBar = findViewById(R.id.bar);
        findViewById(R.id.bar_stand).setOnClickListener(v -> show(v, new FragStand()));
        findViewById(R.id.bar_programmer).setOnClickListener(v -> show(v, Programmer.newInstance()));
        findViewById(R.id.bar_convert).setOnClickListener(v -> show(v, Frag_Convert.newInstance()));
        findViewById(R.id.bar_rate).setOnClickListener(v -> RatingDialogFragment.show(getSupportFragmentManager()));
        findViewById(R.id.bar_reward).setOnClickListener(v -> AskForRewardFragment.show(getSupportFragmentManager()));
        // Skipped after recreation, because the fragment manager brings back the calculator that
        // was open.
        if (savedInstanceState == null) {
            show(findViewById(R.id.bar_stand), new FragStand());
        }
    }

    /**
     * Marks the tapped button, then replaces whatever is in the container, so only one calculator
     * lives there. Every tap builds a fresh fragment, so the previous calculator's state is
     * dropped.
     */
    private void show(View button, Fragment fragment) {
        mBar.mark(button);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
