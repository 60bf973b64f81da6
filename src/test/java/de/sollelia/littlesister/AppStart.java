/*
 * Drives the whole launch path under Robolectric as a smoke run. It builds the launcher activity
 * from the package manager's intent, then plays out every service and activity start that activity
 * queued. It waits for the projects and devices to be stored, then prints the action bar, the
 * menu, the map state, the counts and the service flag. Finally it draws the window into a bitmap
 * and writes it out as a PNG.
 */
package de.sollelia.littlesister;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.sollelia.littlesister.util.DevicesHelper;
import de.sollelia.littlesister.util.ProjectsHelper;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's start (README), with Robolectric as the phone: the stub server, the manifest's
 * permissions granted as a user would, Bluetooth on and a position to be had; then the launcher
 * activity and what it starts. Prints what the screen holds and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The two numbers are the latitude and longitude handed to Phone.ready, which returns the
        // application used below.
        Application app = Phone.ready(52.52, 13.40);
        System.out.println("Stub server: " + System.getProperty("littlesister.server"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives create, start, resume and visible, so whatever the activity starts there is
        // queued before the loops below run.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // one instance a service, as on a phone: a second start reaches the running one
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        // getNextStartedService removes each intent it returns, and starts made by these services
        // join the same queue, so the loop runs until no start is left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            System.out.println("Starting service " + name);
            if (!services.containsKey(name)) {
                // create runs once per service class; a repeated start only gets another
                // onStartCommand.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            // The start id passed is the number of distinct services so far, not a count of
            // starts.
            services.get(name).withIntent(intent).startCommand(0, services.size());
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Starting activity " + intent);
            // Intents without a component name are printed but not built.
            if (intent.getComponent() != null) {
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            }
        }
        // The downloads finish asynchronously, so the test waits until both lists are stored in
        // preferences.
        Phone.waitFor(() -> !ProjectsHelper.getProjects(app).isEmpty() && !DevicesHelper.getDevices(app).isEmpty());

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View bar = ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
        // The cast requires the root of the custom action bar to be a TextView.
        System.out.println("Action bar: " + ((TextView) bar).getText());
        for (int id : new int[]{R.id.textview_my_trackings, R.id.textview_projects, R.id.textview_settings,
                R.id.textview_show_all_points, R.id.textview_about_us}) {
            System.out.println("Menu: " + ((TextView) activity.findViewById(id)).getText());
        }
        // A one-element array, so the lambda can hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        Phone.waitFor(() -> map[0] != null);
        // getCamera can return null here, so the camera is printed only when present.
        if (map[0].getCamera() != null) {
            System.out.println("Map camera: " + map[0].getCamera().target.latitude + ", "
                    + map[0].getCamera().target.longitude + " zoom " + map[0].getCamera().zoom);
        }
        System.out.println("Markers on the map: " + map[0].getMarkers().size());
        for (Marker marker : map[0].getMarkers()) {
            System.out.println("  " + marker.getTitle());
        }
        System.out.println("Projects downloaded: " + ProjectsHelper.getProjects(app).size()
                + ", trackable devices: " + DevicesHelper.getDevices(app).size());
        System.out.println("Bluetooth service running: " + BluetoothService.isServiceRunning);

        View decor = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi's factor of 2, that is 720 by 1280
        // pixels, which bounds the decor's size; the NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
