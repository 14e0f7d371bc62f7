/*
 * Shows a five-star rating dialog and sends the user to the app's store listing when they pick the
 * top rating. Each star tap paints stars one through the tapped one gold and the rest gray, and
 * records in isGoodChoice whether all five were chosen. The positive button reads that flag,
 * records through PreferenceApp that a rating was given, and then either thanks the user with a
 * toast or calls rateApp. rateApp opens the store app by package name and falls back to
 * viewInBrowser with the web listing when no store app handles the intent.
 */
package com.easy.caculate.Helpers.DialogFragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.easy.caculate.Helpers.PreferenceApp;
import com.easy.caculate.R;

public class RatingDialogFragment extends DialogFragment {
    public static void show(FragmentManager fm) {
        RatingDialogFragment f = new RatingDialogFragment();
        f.show(fm, null);
    }
    /**
     * Both the market URI and the fallback web address use this app's own package name, so the
     * listing opened matches the installed package.
     */
    public static void rateApp(Context context) {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            viewInBrowser(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }
    public static void viewInBrowser(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checks for a handler first, so on a device with no browser nothing happens instead of
        // startActivity throwing.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        }
    }
    /**
     * Held only in memory and starts false, so pressing the positive button without tapping any
     * star shows the thank-you toast rather than opening the store.
     */
    private boolean isGoodChoice = false;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_rating, null, false);
        builder.setView(view);
        /**
         * init rate
         * */
        final ImageView star1 = view.findViewById(R.id.btnStar1);
        final ImageView star2 = view.findViewById(R.id.btnStar2);
        final ImageView star3 = view.findViewById(R.id.btnStar3);
        final ImageView star4 = view.findViewById(R.id.btnStar4);
        final ImageView star5 = view.findViewById(R.id.btnStar5);
        final Button positive = view.findViewById(R.id.btnPositive);
        final Button negative = view.findViewById(R.id.btnNegative);
        /**
         * when click btn star get state
         * */
        star1.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.omc1907_star_gold);
            star2.setImageResource(R.drawable.omc1907_star_gray);
            star3.setImageResource(R.drawable.omc1907_star_gray);
            star4.setImageResource(R.drawable.omc1907_star_gray);
            star5.setImageResource(R.drawable.omc1907_star_gray);
            isGoodChoice = false;
        });
        star2.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.omc1907_star_gold);
            star2.setImageResource(R.drawable.omc1907_star_gold);
            star3.setImageResource(R.drawable.omc1907_star_gray);
            star4.setImageResource(R.drawable.omc1907_star_gray);
            star5.setImageResource(R.drawable.omc1907_star_gray);
            // Every star below five resets the flag, so tapping star five and then star two ends
            // with two gold stars and no store redirect.
            isGoodChoice = false;
        });
        star3.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.omc1907_star_gold);
            star2.setImageResource(R.drawable.omc1907_star_gold);
            star3.setImageResource(R.drawable.omc1907_star_gold);
            star4.setImageResource(R.drawable.omc1907_star_gray);
            star5.setImageResource(R.drawable.omc1907_star_gray);
            isGoodChoice = false;
        });
        star4.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.omc1907_star_gold);
            star2.setImageResource(R.drawable.omc1907_star_gold);
            star3.setImageResource(R.drawable.omc1907_star_gold);
            star4.setImageResource(R.drawable.omc1907_star_gold);
            star5.setImageResource(R.drawable.omc1907_star_gray);
            isGoodChoice = false;
        });
        star5.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.omc1907_star_gold);
            star2.setImageResource(R.drawable.omc1907_star_gold);
            star3.setImageResource(R.drawable.omc1907_star_gold);
            star4.setImageResource(R.drawable.omc1907_star_gold);
            star5.setImageResource(R.drawable.omc1907_star_gold);
            isGoodChoice = true;
        });
        /**
         * when click positive, negative btn
         * */
        positive.setOnClickListener(v -> {
            // Saved before the branch, so both a low rating and a five-star submit are recorded;
            // the negative button skips this and records nothing.
            PreferenceApp.getInstance().saveRating();
            if (!isGoodChoice) {
                Toast.makeText(getActivity(), "Thank you so much for your rating!", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                rateApp(getActivity());
                dismiss();
            }
        });
        negative.setOnClickListener(v -> {
            dismiss();
        });
        /**
         * return dialog
         * */
        return builder.create();
    }
}
