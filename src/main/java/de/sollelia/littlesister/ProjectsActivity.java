package de.sollelia.littlesister;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.sollelia.littlesister.fragments.ProjectListView;
import de.sollelia.littlesister.model.Project;
import de.sollelia.littlesister.util.ProjectsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the projects from ProjectsHelper in a vertical RecyclerView, below the custom action bar.
 */
public class ProjectsActivity extends AppCompatActivity {
    private static final String TAG = "ProjectsActivity";
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<Project> projectList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);

        ActionBar supportActionBar = getSupportActionBar();
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent, so layout attributes on the root of
        // custom_action_bar are not applied.
        View v = inflator.inflate(R.layout.custom_action_bar, null);
        // This mask holds only DISPLAY_SHOW_CUSTOM, which replaces all other display options. The
        // title and home button are hidden and only the custom view is shown.
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setCustomView(v);

        recyclerView = findViewById(R.id.projects_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // This replaces the empty list from the field initializer. The adapter is created after
        // this line, so it holds this list.
        projectList = ProjectsHelper.getProjects(this);

        mAdapter = new ProjectsAdapter(projectList);
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Binds each Project and its position to a ProjectListView. The adapter keeps the list it was
     * given, so any later change to that list needs a notify call before it shows.
     */
    public class ProjectsAdapter extends RecyclerView.Adapter<ProjectsAdapter.ViewHolder> {
        private List<Project> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ProjectListView mView;

            public ViewHolder(ProjectListView v) {
                super(v);
                mView = v;
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public ProjectsAdapter(List<Project> myDataset) {
            // Stores the caller's list by reference, not a copy.
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            ProjectListView v = new ProjectListView(parent.getContext());
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.mView.setProject(mDataset.get(position), position);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

}
