/*
 * Offers the user a choice between watching a rewarded video and closing, inside a dialog built
 * from layout_ask_for_reward. Callers open it through show or showAsk. The ad button hands the
 * current activity to the RewardHelper singleton and then dismisses, while the close button only
 * dismisses.
 */
package com.easy.caculate.Helpers.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.caculate.Helpers.AdsBuilder.RewardHelper;
import com.easy.caculate.R;

public class AskForRewardFragment extends DialogFragment {
    public static void show(FragmentManager fm) {
        AskForRewardFragment f = new AskForRewardFragment();
        f.show(fm, null);
    }
    /**
     * Calls the static show, so a fresh instance is displayed rather than the one this method is
     * called on.
     */
    public void showAsk(FragmentManager fm) {
        AskForRewardFragment.show(fm);
    }
    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_ask_for_reward, null, false);
        builder.setView(view);
        final ImageView btnShowAds = view.findViewById(R.id.btnShowAds);
        final TextView btnClose = view.findViewById(R.id.btnClose);
        final TextView textShow = view.findViewById(R.id.textShow);
        textShow.setText("Watch a video to enjoy the ad-free experience within the next 20 minute.");
        btnShowAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs before dismiss, so the ad request receives the activity while this dialog
                // is still showing.
                RewardHelper.getInstance().show(getActivity());
                dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return builder.create();
    }
}
