/*
 * Shows a dialog pinned to the top of the window, with a transparent background and no dimming
 * behind it. It displays a signal strength in dBm and a device id and name. It closes itself four
 * seconds after onCreate by means of a Timer, and onStop cancels that timer.
 */
package de.sollelia.littlesister;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialog extends AlertDialog {
    private int rssi = 0;
    private String device_id;
    private String device_name;
    private Timer timer;

    /**
     * The window flags are applied in the constructor, before the dialog is shown. The three
     * values are kept for onCreate to put into the layout.
     */
    public ToastDialog(Context context, int rssi, String device_id, String device_name) {
        super(context);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setGravity(Gravity.TOP);
        this.device_id = device_id;
        this.device_name = device_name;
        this.rssi = rssi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_toast);

        TextView rssiTextView = findViewById(R.id.rssiTextView);
        // For example, an rssi of -67 shows as "-67  dBm", with two spaces.
        rssiTextView.setText(String.format("%d  dBm", rssi));

        TextView deviceIdTextView = findViewById(R.id.deviceIdTextView);
        deviceIdTextView.setText(device_id);

        TextView deviceNameTextView = findViewById(R.id.deviceNameTextView);
        deviceNameTextView.setText(device_name);

        // The Timer runs its task on its own background thread after 4000 ms. closeMe is called
        // from that thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run (){
                closeMe();
            }
        }, 4000);


    }

    @Override
    protected void onStop() {
        super.onStop();
        // However the dialog was dismissed, its timer thread ends with it.
        timer.cancel();
    }

    /**
     * Public, so a caller can also close the dialog early, in which case onStop still cancels the
     * pending timer.
     */
    public void closeMe() {
        dismiss();
    }
}
