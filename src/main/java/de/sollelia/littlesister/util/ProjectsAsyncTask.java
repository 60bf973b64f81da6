/*
 * Fetches the project list from the server and stores the response's "projects" array through
 * ProjectsHelper.create. It follows the same flow as the device fetch: a POST with shared headers,
 * queued on NetworkSingleton, and answered asynchronously through an optional EventListener. The
 * request is only enqueued inside doInBackground, so its result arrives after the task itself has
 * finished.
 */
package de.sollelia.littlesister.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ProjectsAsyncTask extends AsyncTask<Void, Void, Void> {
	private EventListener callback;
    private Context context;

    public ProjectsAsyncTask(EventListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

	@Override
	protected Void doInBackground(Void... voids) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            Request.Method.POST,
            "https://tracking-server.example/api/projects",
            null,
            response -> {
                try {
                    JSONArray jsonArray = response.getJSONArray("projects");
                    // The projects are stored as the JSON text of the array; this stored data is
                    // what ProjectsHelper lookups read.
                    ProjectsHelper.create(context, jsonArray.toString());
                } catch (JSONException e) {
                    Toast.makeText(context, "Error retrieving projects from response.", Toast.LENGTH_LONG).show();
                    // A parse failure shows a toast and returns without notifying the callback, so
                    // a listener waiting for either outcome receives none.
                    return;
                }

                if (callback != null) callback.onEventCompleted();
            },
            error -> {
                // onEventFailed is reached only through Volley's error listener, not through the
                // parse-failure path above.
                if (callback != null) callback.onEventFailed();
            }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkSingleton.getHeaders();
            }
        };

        // Add it to request queue for HTTP call
        NetworkSingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

		// The null return ends the background step immediately, while the HTTP call continues on
		// the Volley queue.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	}
}
