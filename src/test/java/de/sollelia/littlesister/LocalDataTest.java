/*
 * Checks the screens built on locally stored data: the trackings list read from the database, the
 * reuse of a tracking row, and the projects list read from the stored project JSON. setUp stores
 * one project that owns two addresses, so trackings for those addresses resolve to it and others
 * do not. Tapping a resolved row or a project opens its HTML description in WebViewActivity.
 */
package de.sollelia.littlesister;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.sollelia.littlesister.fragments.TrackingListView;
import de.sollelia.littlesister.model.Tracking;
import de.sollelia.littlesister.util.DatabaseManager;
import de.sollelia.littlesister.util.DevicesHelper;
import de.sollelia.littlesister.util.ProjectsHelper;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    /**
     * The description holds a percent sign and a hash, and assertTapOpensTheDescription expects
     * them unchanged in the WebView's loadDataWithBaseURL data.
     */
    static final String PROJECTS = "[{\"title\":\"Hedgehogs\",\"description\":\"<p>Hedgehogs at night: 90% #nocturnal</p>\","
            + "\"created_at\":\"2024-03-02\",\"owner_name\":\"Anna\",\"devices\":[\"AA:00\",\"AA:01\"]}]";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ProjectsHelper.create(app, PROJECTS);
    }

    /**
     * Saves a tracking with fixed values and a fixed position; the returned object's id stays null
     * because save does not set it.
     */
    static Tracking saved(String address, String userId, String createdAt) {
        Tracking tracking = new Tracking("imei", address, -60, "a@b.de", userId, createdAt);
        tracking.setLatitude(52.5);
        tracking.setLongitude(13.4);
        tracking.save();
        return tracking;
    }

    /**
     * Reads a text view inside a row the RecyclerView has already laid out.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * The tap must start WebViewActivity; that activity is then built from the same intent to
     * check what it loads.
     */
    private static void assertTapOpensTheDescription(Activity activity, View row) {
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("<p>Hedgehogs at night: 90% #nocturnal</p>",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void trackingsScreenListsTheUsersSavedTrackingsNewestFirst() {
        // Only trackings whose user_id matches this value are listed.
        app.getSharedPreferences("LittleSister", 0).edit().putString("user_id", "me").apply();
        saved("BB:00", "me", null);
        saved("AA:00", "me", "2024-05-01T10:00:00Z");
        saved("BB:00", "me", "2024-06-01T10:00:00Z");
        // Four trackings, one by another user, so three rows are expected.
        saved("AA:01", "someone else", "2024-07-01T10:00:00Z");
        // the trackings outlive a restart of the database
        DatabaseManager.getDatabase().close();
        DatabaseManager.openDatabase(app);

        TrackingsActivity activity = Robolectric.setupActivity(TrackingsActivity.class);
        RecyclerView list = activity.findViewById(R.id.trackings_recycler_view);
        // Newest first: row 0 is the later BB:00 sighting, row 1 the AA:00 one, and the tracking
        // without created_at sorts last with an empty date.
        assertEquals(3, list.getChildCount());
        // BB:00 belongs to no stored project.
        assertEquals("<Unknown project>", text(list, 0, R.id.text_view_project));
        // The date is shown day first with dots, and the time as stored.
        assertEquals("01.06.2024 10:00:00", text(list, 0, R.id.text_view_created_at));
        assertEquals("Hedgehogs", text(list, 1, R.id.text_view_project));
        assertEquals("52.5, 13.4", text(list, 1, R.id.text_view_location));
        assertEquals("", text(list, 2, R.id.text_view_created_at));

        list.getChildAt(0).performClick();
        // A row without a project shows a toast instead of opening a page.
        assertEquals("Project not found", ShadowToast.getTextOfLatestToast());
        assertTapOpensTheDescription(activity, list.getChildAt(1));
    }

    @Test
    public void reusedTrackingRowShowsNoEarlierDeviceName() {
        DevicesHelper.create(app, "[{\"address\":\"AA:00\",\"label\":\"Hedgehog Erna\"}]");
        // One row view is reused for two trackings, the way a RecyclerView recycles rows.
        TrackingListView row = new TrackingListView(Robolectric.setupActivity(TrackingsActivity.class));
        row.setTracking(saved("AA:00", "me", null), 0);
        assertEquals("Hedgehog Erna", ((TextView) row.findViewById(R.id.text_view_device_name)).getText().toString());
        row.setTracking(saved("BB:00", "me", null), 1);
        // The second device has no stored label, so the name must be cleared, not left over from
        // the first call.
        assertEquals("", ((TextView) row.findViewById(R.id.text_view_device_name)).getText().toString());
    }

    @Test
    public void projectsScreenListsTheStoredProjects() {
        ProjectsActivity activity = Robolectric.setupActivity(ProjectsActivity.class);
        RecyclerView list = activity.findViewById(R.id.projects_recycler_view);
        assertEquals(1, list.getChildCount());
        assertEquals("Hedgehogs", text(list, 0, R.id.text_view_title));
        // The count is the size of the project's devices list, here two addresses.
        assertEquals("# of devices out there: 2", text(list, 0, R.id.text_view_devices));
        // created_at and the owner name joined by " by ".
        assertEquals("2024-03-02 by Anna", text(list, 0, R.id.text_view_created_at));

        assertTapOpensTheDescription(activity, list.getChildAt(0));
    }
}
