/*
 * A list row for one tracking record. It shows the record's project, the label of the sending
 * device, the coordinates, and the creation time. init loads the device list once from
 * DevicesHelper and inflates the layout. setTracking resolves the project through ProjectsHelper
 * from the tracking's device address and stores it for onClick. onClick then opens WebViewActivity
 * with the project's description, or shows a toast when no project was resolved. Each constructor
 * sets mContext and mInflater before init, since init reads both.
 */
package de.sollelia.littlesister.fragments;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.sollelia.littlesister.R;
import de.sollelia.littlesister.WebViewActivity;
import de.sollelia.littlesister.model.Device;
import de.sollelia.littlesister.model.Project;
import de.sollelia.littlesister.model.Tracking;
import de.sollelia.littlesister.util.DevicesHelper;
import de.sollelia.littlesister.util.ProjectsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackingListView extends RelativeLayout implements View.OnClickListener {
    private Tracking tracking;
    private Project project;

    private TextView text_view_created_at;
    private TextView text_view_device_name;
    private TextView text_view_project;
    private TextView text_view_location;
    /**
     * Starts empty and is replaced in init. It is never reloaded afterwards, so later device
     * changes are not seen by this view.
     */
    private List<Device> devices = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mInflater;

    public TrackingListView(Context context) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        init();
    }

    public TrackingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        init();
    }

    public TrackingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        init();
    }

    @Override
    public void onClick(View v) {
        // project is null before setTracking runs, and also when ProjectsHelper found no project
        // for the device address.
        if (project == null) {
            Toast.makeText(mContext, "Project not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("htmlContent", project.getDescription());
        mContext.startActivity(intent);
    }

    public void init() {
        // This must run before setTracking, whose device-label lookup scans this list.
        devices = DevicesHelper.getDevices(mContext);
        mInflater.inflate(R.layout.tracking_list_view, this, true);

        this.text_view_device_name = findViewById(R.id.text_view_device_name);
        this.text_view_created_at = findViewById(R.id.text_view_created_at);
        this.text_view_project = findViewById(R.id.text_view_project);
        this.text_view_location = findViewById(R.id.text_view_location);

        setOnClickListener(this);
    }

    public void setTracking(Tracking tracking, int pos) {
        this.tracking = tracking;

        // The lookup key is the device address. The result is kept in the field so a later click
        // can open its description.
        Project project = ProjectsHelper.getProjectFor(tracking.getDevice_address(), mContext);
        this.project = project;

        if (project != null) {
            text_view_project.setText(project.getTitle());
        } else {
            text_view_project.setText("<Unknown project>");
        }

        text_view_location.setText(tracking.getLatitude() + ", " + tracking.getLongitude());
        // Show the label of the device that sent this tracking, or nothing when no device matches
        text_view_device_name.setText("");
        // A linear scan where the first device with an equal address wins. It calls equals on
        // device.getAddress(), so every stored device needs a non-null address.
        for (Device device : devices) {
            if (device.getAddress().equals(tracking.getDevice_address())) {
                text_view_device_name.setText(device.getLabel());
                break;
            }
        }

        // The field is cleared first, so a tracking without a parsable date shows a blank time
        // instead of earlier text.
        text_view_created_at.setText("");
        Date createAt = tracking.getCreatedAtDate();
        if (createAt != null) {
            // The pattern gives two-digit day and month, a four-digit year, and 24-hour time with
            // seconds.
            text_view_created_at.setText(DateFormat.format("dd.MM.yyyy HH:mm:ss", createAt).toString());
        }
    }
}
