/*
 * A list row that shows one project's title, device count, and creation line. It inflates its own
 * layout into itself and keeps the three text views for setProject to fill. A tap anywhere on the
 * row opens WebViewActivity with the project's description. setProject must run before the row is
 * clicked, because onClick reads the stored project.
 */
package de.sollelia.littlesister.fragments;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.sollelia.littlesister.R;
import de.sollelia.littlesister.WebViewActivity;
import de.sollelia.littlesister.model.Project;

public class ProjectListView extends RelativeLayout implements View.OnClickListener {
	private Project project;

	private TextView titleTextView;
	private TextView createdAtTextView;
	private TextView devicesTextView;
    private Context mContext;
    private LayoutInflater mInflater;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("htmlContent", project.getDescription());
        mContext.startActivity(intent);
    }

    /**
     * Each constructor sets mContext and mInflater before calling init, because init inflates
     * through mInflater and onClick starts activities from mContext.
     */
    public ProjectListView(Context context) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        init();
    }

    public ProjectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        init();
    }

    public ProjectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        init();
    }

	public void init() {
		// Passing attachToRoot true makes the layout's views children of this RelativeLayout, so
		// the findViewById calls below search this row.
		mInflater.inflate(R.layout.project_list_view, this, true);

		this.devicesTextView = findViewById(R.id.text_view_devices);
		this.titleTextView = findViewById(R.id.text_view_title);
		this.createdAtTextView = findViewById(R.id.text_view_created_at);

        // The row itself is the click target, so a tap anywhere on it reaches onClick.
        setOnClickListener(this);
	}

	public void setProject(Project project, int pos) {
		this.project = project;

		// The count is the size of the project's device list, so getDevices() must not return null
		// here.
		devicesTextView.setText("# of devices out there: " + project.getDevices().size());

        titleTextView.setText(project.getTitle());

		createdAtTextView.setText(project.getCreated_at() + " by " + project.getOwner_name());
	}
}
