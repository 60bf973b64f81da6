/*
 * Shows a brief notice as a transparent, undimmed dialog pinned to the top of the screen, which
 * closes itself five seconds after it is first built for display. onCreate starts a one-shot Timer
 * whose task calls closeMe, and onStop cancels that timer.
 */
package de.sollelia.littlesister;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class NoLocationDialog extends AlertDialog {
    private Timer timer;

    public NoLocationDialog(Context context) {
        super(context);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setGravity(Gravity.TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_location_toast);

        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                closeMe();
            }
        };

        // The five seconds count from onCreate, which runs on the first show, not from
        // construction.
        timer.schedule(timerTask, 5_000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // However the dialog was dismissed, its timer thread ends with it.
        timer.cancel();
    }

    public void closeMe(){
        dismiss();
    }
}
