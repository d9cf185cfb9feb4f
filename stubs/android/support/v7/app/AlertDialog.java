// Stand-in for the Android support library (not served by a registry here): wraps the framework's AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.view.View;

/**
 * Unlike the support library's AlertDialog, this is no Dialog subclass; it only wraps one.
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;

    private AlertDialog(android.app.AlertDialog dialog) { this.dialog = dialog; }

    public void show() { dialog.show(); }

    public void dismiss() { dialog.dismiss(); }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) { builder = new android.app.AlertDialog.Builder(context); }

        public Builder setTitle(CharSequence title) { builder.setTitle(title); return this; }

        public Builder setView(View view) { builder.setView(view); return this; }

        public AlertDialog create() { return new AlertDialog(builder.create()); }
    }
}
