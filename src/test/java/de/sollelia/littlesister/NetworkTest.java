/*
 * Runs the projects and devices download tasks against stub servers and checks what they store and
 * which EventListener callback they make, counted in completed and failed. Tests that start a
 * server of their own repoint the littlesister.server system property at it, and the @After method
 * points it back at the shared stub server for later tests.
 */
package de.sollelia.littlesister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.sollelia.littlesister.util.DevicesAsyncTask;
import de.sollelia.littlesister.util.DevicesHelper;
import de.sollelia.littlesister.util.EventListener;
import de.sollelia.littlesister.util.ProjectsAsyncTask;
import de.sollelia.littlesister.util.ProjectsHelper;

import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private int completed;
    private int failed;
    private final EventListener listener = new EventListener() {
        @Override
        public void onEventCompleted() {
            completed++;
        }

        @Override
        public void onEventFailed() {
            failed++;
        }
    };

    @After
    public void pointBackAtStubServer() throws Exception {
        Phone.server();
    }

    @Test
    public void downloadStoresTheServersProjectsAndDevices() throws Exception {
        // Phone.server also sets the property, since this class has no setup method of its own.
        Phone.server();
        new ProjectsAsyncTask(listener, app).execute();
        new DevicesAsyncTask(listener, app).execute();

        assertTrue(Phone.waitFor(() -> completed == 2));
        assertEquals(0, failed);
        assertEquals(2, ProjectsHelper.getProjects(app).size());
        assertEquals("Bike Commute Study", ProjectsHelper.getProjectFor("E8:31:A4:5B:77:10", app).getTitle());
        // Index 1 relies on the stored devices keeping the order of the stub data.
        assertEquals("Hedgehog Fritz", DevicesHelper.getDevices(app).get(1).getLabel());
    }

    @Test
    public void responseWithoutProjectsShowsToastAndCallsNoCallback() throws Exception {
        Path data = folder.newFile("data.json").toPath();
        // A response with devices but no projects key; the projects task is expected to toast the
        // error and call neither callback.
        Files.write(data, "{\"devices\": []}".getBytes());
        StubServer server = new StubServer(0, data);
        System.setProperty("littlesister.server", server.getUrl());
        try {
            new ProjectsAsyncTask(listener, app).execute();
            assertTrue(Phone.waitFor(() -> ShadowToast.shownToastCount() > 0));
        } finally {
            // Stopped in finally so a wait that times out does not leave this server running.
            server.stop();
        }
        assertEquals("Error retrieving projects from response.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, completed + failed);
        assertTrue(ProjectsHelper.getProjects(app).isEmpty());
    }

    @Test
    public void unreachableServerCallsOnEventFailed() throws Exception {
        StubServer server = new StubServer(0, StubServer.DATA);
        // Started and at once stopped, so its URL names a server that no longer answers.
        server.stop();
        System.setProperty("littlesister.server", server.getUrl());
        new DevicesAsyncTask(listener, app).execute();

        assertTrue(Phone.waitFor(() -> failed == 1));
        assertEquals(0, completed);
    }
}
