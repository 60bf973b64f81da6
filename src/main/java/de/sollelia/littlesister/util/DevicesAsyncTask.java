/*
 * Fetches the device list from the server with a Volley POST and stores the response's "devices"
 * array through DevicesHelper.create. It then reports the outcome to the optional EventListener.
 * doInBackground only enqueues the request on the NetworkSingleton queue and returns at once. The
 * response and error handlers therefore run later, when Volley delivers the result, not before
 * onPostExecute.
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

public class DevicesAsyncTask extends AsyncTask<Void, Void, Void> {
	private EventListener callback;
    private Context context;

    public DevicesAsyncTask(EventListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

	@Override
	protected Void doInBackground(Void... voids) {
        // The body is null, so the request carries only the headers that NetworkSingleton
        // supplies.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            Request.Method.POST,
            "https://tracking-server.example/api/devices",
            null,
            response -> {
                try {
                    JSONArray jsonArray = response.getJSONArray("devices");
                    // The array is saved as its JSON text, and DevicesHelper.create receives that
                    // string.
                    DevicesHelper.create(context, jsonArray.toString());
                } catch (JSONException e) {
                    Toast.makeText(context, "Error retrieving devices from response.", Toast.LENGTH_LONG).show();
                    // A missing or malformed "devices" field shows a toast and returns, so neither
                    // callback method is called in this case.
                    return;
                }

                if (callback != null) callback.onEventCompleted();
            },
            error -> {
                // Network and HTTP errors go to onEventFailed. With a null callback they pass
                // silently.
                if (callback != null) callback.onEventFailed();
            }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkSingleton.getHeaders();
            }
        };

        NetworkSingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	}
}
