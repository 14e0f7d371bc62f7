/*
 * Stand-in for the support library's AlertDialog (appcompat-v7 is not served): its Builder hands
 * on to android.app.AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.view.View;

public class AlertDialog {
    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        /**
         * Gives the platform dialog; appcompat's create gives its own AlertDialog.
         */
        public android.app.AlertDialog create() {
            return builder.create();
        }
    }
}
