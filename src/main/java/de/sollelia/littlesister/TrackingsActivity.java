/*
 * Lists the trackings whose user_id matches the id saved in the "LittleSister" preferences. The
 * rows are read from the Couchbase Lite database that DatabaseManager provides and turned into
 * Tracking objects by a Gson round trip. They are sorted newest first and shown in a RecyclerView.
 * The adapter and the activity share one list instance: the adapter is attached while the list is
 * empty, and fetchTrackings fills that same list and then notifies the adapter.
 */
package de.sollelia.littlesister;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.sollelia.littlesister.fragments.TrackingListView;
import de.sollelia.littlesister.model.Tracking;
import de.sollelia.littlesister.util.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TrackingsActivity extends AppCompatActivity {
    private static final String TAG = "TrackingsActivity";
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Starts non-null and empty, so the adapter created in onCreate can count items before any
     * rows are loaded.
     */
    private List<Tracking> trackingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trackings);

        ActionBar supportActionBar = getSupportActionBar();
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_action_bar, null);
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setCustomView(v);

        recyclerView = findViewById(R.id.trackings_recycler_view);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip a
        // full relayout of itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter keeps this exact list object rather than a copy made here. Replacing
        // trackingList with a new list instead of adding to it would leave the adapter showing the
        // old one.
        mAdapter = new TrackingsAdapter(trackingList);
        recyclerView.setAdapter(mAdapter);

        fetchTrackings();
    }

    /**
     * Appends to trackingList without clearing it first, so a second call in the same activity
     * would add the rows again as duplicates.
     */
    private void fetchTrackings() {
        SharedPreferences prefs = getSharedPreferences("LittleSister", MODE_PRIVATE);
        // This is the value SignupActivity saves after a successful registration.
        String userId = prefs.getString("user_id", "");

        Database database = DatabaseManager.getDatabase();
        // Only the selected fields end up in each result. The document id from Meta.id appears
        // under its own key next to the named properties.
        Query query = QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.property("imei"),
                        SelectResult.property("device_address"),
                        SelectResult.property("latitude"),
                        SelectResult.property("longitude"),
                        SelectResult.property("user_email"),
                        SelectResult.property("user_id"),
                        SelectResult.property("created_at"))
                .from(DataSource.database(database))
                .where(Expression.property("user_id").equalTo(Expression.string(userId)));

        try {
            ResultSet rs = query.execute();
            for (Result result : rs) {
                // Each row's map is written to JSON and read back as a Tracking, so the map keys
                // must match the names Gson maps for Tracking. serializeNulls keeps missing values
                // as explicit nulls.
                GsonBuilder gb = new GsonBuilder();
                Gson gson = gb.serializeNulls().create();
                String jsonText = gson.toJson(result.toMap());
                Tracking tracking = gson.fromJson(jsonText, Tracking.class);
                trackingList.add(tracking);
            }

            // Newest first, entries without a date last
            Collections.sort(trackingList, new Comparator<Tracking>() {
                // A null date counts as older than any real date, and two nulls count as equal.
                @Override
                public int compare(Tracking t1, Tracking t2) {
                    Date d1 = t1.getCreatedAtDate();
                    Date d2 = t2.getCreatedAtDate();
                    if (d1 == null && d2 == null) { return 0; }
                    if (d1 == null && d2 != null) { return 1; }
                    if (d2 == null && d1 != null) { return -1; }
                    // The comparison is reversed to put the newest first. With t1 at time 200 and
                    // t2 at time 100, d2.compareTo(d1) is negative, so t1 comes first.
                    return d2.compareTo(d1);
                }
            });
            // Needed because the rows were added to the list directly, without the adapter
            // knowing. Without this call the list would stay blank until the next layout pass
            // rebinds it.
            mAdapter.notifyDataSetChanged();
        } catch (CouchbaseLiteException e) {
            // On a query failure the error is only logged, and the list keeps whatever rows had
            // been added.
            Log.e(TAG, e.getLocalizedMessage());
        }


    }

    /**
     * Binds each position to a TrackingListView, passing both the Tracking and its index. Its item
     * count reads the shared list live, so the count grows as rows are added.
     */
    public class TrackingsAdapter extends RecyclerView.Adapter<TrackingsAdapter.ViewHolder> {
        private List<Tracking> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TrackingListView mView;

            public ViewHolder(TrackingListView v) {
                super(v);
                mView = v;
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public TrackingsAdapter(List<Tracking> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            TrackingListView v = new TrackingListView(parent.getContext());
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.mView.setTracking(mDataset.get(position), position);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}
