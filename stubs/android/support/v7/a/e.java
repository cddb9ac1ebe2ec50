package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Stand-in for ProGuard's short name of appcompat's AlertDialog, handing each renamed member on to
 * android.support.v7.app.AlertDialog; its nested a is the Builder.
 */
public class e extends AlertDialog {

    protected e(Context context) {
        super(context);
    }

    public void a(View view) {
        setView(view);
    }

    public void a(CharSequence message) {
        setMessage(message);
    }

    public void a(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    /** The Builder: b() is create(). */
    public static class a {
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        public e b() {
            return new e(context);
        }
    }
}
