package de.sollelia.littlesister;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import org.jetbrains.annotations.NotNull;

import de.sollelia.littlesister.model.Device;
import de.sollelia.littlesister.model.Project;
import de.sollelia.littlesister.model.Tracking;
import de.sollelia.littlesister.util.DatabaseManager;
import de.sollelia.littlesister.util.DevicesAsyncTask;
import de.sollelia.littlesister.util.DevicesHelper;
import de.sollelia.littlesister.util.EventListener;
import de.sollelia.littlesister.util.ProjectsAsyncTask;
import de.sollelia.littlesister.util.ProjectsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import mumayank.com.airlocationlibrary.AirLocation;

/**
 * This activity is used to show user the map, trackings, and perform tracking from background thread.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, EventListener {

    /**
     * Request code for the Bluetooth-enable prompt. onActivityResult treats this code with RESULT_OK
     * as Bluetooth being turned on; every other code is passed to airLocation.
     */
    private static final int REQUEST_ENABLE_BT = 9943;
    private static final String TAG = "MapsActivity";
    /**
     * Delay in miliseconds. This is used to notify user about bluetooth device detection later,
     * if obtaining location takes more time then this delay.
     */
    private static final int TRACK_DELAY_ALLOWED = 1 * 60 * 1000;
    /**
     * Custom debug mode, used to show toasts and other debug info.
     */
    private static final Boolean DEBUG = false;
    /**
     * Bluetooth adapter used for scanning nearby devices.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Map object used to show user position on the map and all trackings.
     */
    private GoogleMap mMap;
    /**
     * Helper used for obtaining geolocation from user's device.
     */
    private AirLocation airLocation;
    /**
     * Last known latitude of the user's device.
     */
    private double lat;
    /**
     * Last known longitude of user's device.
     */
    private double lng;
    /**
     * Partial wake lock acquired when the activity is created and released when it is stopped.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * List of all tracking points. Those are obtained from local storage.
     */
    private List<Tracking> trackings = new ArrayList<>();
    /**
     * List of all projects. Those are obtained from local storage.
     */
    private List<Project> projects = new ArrayList<>();
    /**
     * List of all devices defined as "trackable devices" in project definitions.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Indicates whether floating menu is open on the map or not.
     */
    private Boolean isOpen = false;
    /**
     * Indicate whether bluethooth scanner process (Service) was started from the main thread or not.
     */
    private Boolean bluethoothStarted = false;
    /**
     * used as main menu item in floating menu.
     */
    private FloatingActionButton button_menu;

    /**
     * used as menu item in floating menu.
     */
    private FloatingActionButton button_trackings;

    /**
     * used as menu item in floating menu.
     */
    private FloatingActionButton button_projects;

    /**
     * used as menu item in floating menu.
     */
    private FloatingActionButton button_settings;

    /**
     * used as menu item in floating menu.
     */
    private FloatingActionButton button_show_all_trackings;

    /**
     * used as menu item in floating menu.
     */
    private FloatingActionButton button_about_us;

    /**
     * used as TextView in floating menu.
     */
    private TextView textview_my_trackings;

    /**
     * used as TextView in floating menu.
     */
    private TextView textview_projects;

    /**
     * used as TextView in floating menu.
     */
    private TextView textview_settings;

    /**
     * used as TextView in floating menu.
     */
    private TextView textview_show_all_trackings;

    /**
     * used as TextView in floating menu.
     */
    private TextView textview_about_us;

    /**
     * used as Animation in floating menu.
     */
    private Animation fab_open;

    /**
     * used as Animation in floating menu.
     */
    private Animation fab_close;

    /**
     * used as Animation in floating menu.
     */
    private Animation fab_clock;

    /**
     * used as Animation in floating menu.
     */
    private Animation fab_anticlock;

    /**
     * used as Animation in floating menu.
     */
    private Animation fab_slide_down;

    /**
     * used as Animation in floating menu.
     */
    private Animation fab_slide_up;

    /**
     * Store user preference regarding to whether all trackings point should be displayed
     * or only last observed point.
     */
    private boolean showAllTrackingPoints = false;

    /**
     * Information about last known tracking point. This is used when user chose to display
     * only last observed tracking point instead of all trackings.
     */
    private Tracking lastTrackPoint = null;
    /**
     * Holds the one pending projects reload. The no-argument Handler binds to the Looper of the
     * thread that creates the activity, the main thread.
     */
    private final Handler reloadHandler = new Handler();
    /**
     * This receiver is called after new bluetooth device is detected. Once this happen, method
     * tries to obtain new location of the user, so it knows where the device was located.
     * It notifies user about this event and saves the tracking data locally.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // device_id is both the SharedPreferences key under which the pending Tracking was stored
        // as JSON and the fallback marker title.
        @Override
        public void onReceive(Context context, Intent intent) {
            String device_id = intent.getStringExtra("device_id");

            SharedPreferences sharedPrefs = getSharedPreferences(
                    "LittleSister", Context.MODE_PRIVATE);

            Gson gson = new Gson();
            // A missing entry gives an empty string, which Gson turns into a null Tracking. The
            // location callback checks for that before using it.
            String json = sharedPrefs.getString(device_id, "");
            Tracking tracking = gson.fromJson(json, Tracking.class);

            // The entry is removed before the location request starts, so each pending tracking is
            // used at most once. A repeated broadcast for the same id finds nothing.
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove(device_id);
            editor.apply();

            // The location arrives asynchronously. The tracking read above is captured and
            // finished inside the callback.
            SingleShotLocationProvider.requestSingleUpdate(context, new SingleShotLocationProvider.LocationCallback(){

                @Override
                public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {

                    // Returning here leaves lat, lng and the map untouched when no pending
                    // tracking existed.
                    if(tracking == null){
                        return;
                    }
                    lat = location.latitude;
                    lng = location.longitude;

                    // The marker is added before the age check below, so it appears even when the
                    // tracking is not saved.
                    addMarkerToMap(lat,lng,device_id);

                    // created_at must be a UTC timestamp in the form yyyy-MM-ddTHH:mm:ssZ with a
                    // literal Z. Any other form fails to parse.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Date date;
                    // This stays 0 when parsing fails, which leads to the no-location dialog.
                    long createdAtMilis = 0;

                    try {

                        date = sdf.parse(tracking.getCreated_at());
                        createdAtMilis = date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if(createdAtMilis>0) {
                        Date actualDate = new Date(System.currentTimeMillis());
                        Date createdAtDate = new Date(createdAtMilis);
                        long timeDifferenceMilis = actualDate.getTime() - createdAtDate.getTime();

                        // TRACK_DELAY_ALLOWED is 1 * 60 * 1000 = 60,000 ms. A tracking created
                        // 45,000 ms ago is saved with the new position; one created 90,000 ms ago
                        // is dropped and the dialog is shown instead.
                        if (timeDifferenceMilis < TRACK_DELAY_ALLOWED) {
                            tracking.setLatitude(lat);
                            tracking.setLongitude(lng);
                            tracking.save();
                            // When showAllTrackingPoints is false, addMarkersToMap draws only this
                            // point. The trackings list is not extended here; it holds only what
                            // fetchTrackings loaded.
                            lastTrackPoint = tracking;
                            showToastDeviceDetected(tracking);
                        }else {

                            NoLocationDialog alertDialog = new NoLocationDialog(MapsActivity.this);
                            alertDialog.show();
                        }
                    }else {
                        NoLocationDialog alertDialog = new NoLocationDialog(MapsActivity.this);
                        alertDialog.show();
                    }
                }
            });
        }
    };

    /**
     * setContentView must run before prepareMenu, because prepareMenu looks up the floating views.
     * The async reloads refresh local storage, while the helper calls below read what is already
     * stored so the lists are usable at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // The partial wake lock keeps the CPU running while the screen is off. It has no timeout
        // and is released only in onStop.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "littlesister::wakeUpTag");
        wakeLock.acquire();

        reloadProjects();
        reloadDevices();

        ActionBar actionBar = getSupportActionBar();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.custom_action_bar, null);

        // This needs a theme that provides an action bar, since actionBar is used without a null
        // check.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(v);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later. Until then mMap is null, which is why the permission callback
        // checks it.
        mapFragment.getMapAsync(this);

        projects = ProjectsHelper.getProjects(this);
        devices = DevicesHelper.getDevices(this);

        prepareMenu();

        // fetchTrackings appends to trackings without clearing it, so calling it a second time
        // would duplicate every point.
        fetchTrackings();

        startApp();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy called");
        // This stops the scanning service together with the activity. The periodic work scheduled
        // by startWorker is not affected.
        stopService();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        reloadHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * This starts BluetoothService as a foreground service, unless it is already running.
     */
    public void startService() {
        Log.d(TAG, "startService called");
        // The isServiceRunning flag keeps repeated calls from onCreate and onResume from starting
        // the service again.
        if (!BluetoothService.isServiceRunning) {
            Intent serviceIntent = new Intent(this, BluetoothService.class);
            ContextCompat.startForegroundService(this, serviceIntent);
        }
    }

    /**
     * The no-argument method shares its name with Context.stopService(Intent). The call below
     * resolves to the framework overload, not to this method.
     */
    public void stopService() {
        Log.d(TAG, "stopService called");
        if (BluetoothService.isServiceRunning) {
            Intent serviceIntent = new Intent(this, BluetoothService.class);
            stopService(serviceIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInForeground = false;
        try {
            // WakeLock.release throws when the lock is not held. The lock is acquired only in
            // onCreate, so every onStop after the first reaches the catch.
            wakeLock.release();
        } catch (Throwable th) {
            // ignoring this exception, probably wakeLock was already released
        }
    }

    /**
     * True only between onResume and onPause or onStop. It decides whether the detection dialog is
     * shown.
     */
    private boolean isInForeground;

    private void startWorker (){
        // Background location is granted separately from foreground location. The worker is
        // scheduled only after it is granted; on grant this method runs again and passes the
        // check.
        if (ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Dexter.withContext(this)
                    .withPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            startWorker();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            showSettingsDialog();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // No custom rationale is shown; the system prompt is requested
                            // directly.
                            token.continuePermissionRequest();
                        }
                    }).check();
            return;
        }

        Log.d(TAG, "startWorker called");

        String UNIQUE_WORK_NAME = "StartMyServiceViaWorker";
        WorkManager workManager = WorkManager.getInstance(this);

        // WorkManager rejects periodic intervals below 15 minutes, so 16 stays above that minimum.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BluetoothWorker.class, 16 , TimeUnit.MINUTES)
                .build();

        // KEEP discards this request when work with the same name is already queued. Repeated
        // calls therefore do not restart the schedule, and a changed interval does not replace
        // existing work.
        workManager.enqueueUniquePeriodicWork(UNIQUE_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);

    }

    /**
     * This methos tries to locate user and moves the map camera to the obtained position
     */
    public void locationSet() {
        // The instance is kept in a field because onActivityResult and onRequestPermissionsResult
        // forward to it. Those forwards require this method to have run first.
        airLocation = new AirLocation(this, true, true, new AirLocation.Callbacks() {
            @Override
            public void onSuccess(@NotNull Location location) {
                lat = location.getLatitude();
                lng = location.getLongitude();

                // Callers invoke this only after mMap is set: from onMapReady, or behind the mMap
                // null check. Zoom 15 is street level.
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(lat, lng), 15));
            }

            @Override
            public void onFailed(@NotNull AirLocation.LocationFailedEnum locationFailedEnum) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                Log.d("Working:", "Bluetooth enabled");
                Toast.makeText(this, "Bluetooth enabled", Toast.LENGTH_SHORT).show();
                onEventCompleted();
            }
        } else if (airLocation != null) {
            // Every other code goes here, including 101 from openSettings. airLocation is still
            // null when location was never granted.
            airLocation.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        airLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Requests Bluetooth and location permissions together. When all are granted the service
     * starts, the worker is scheduled, and the map is set up if it is ready. A permanent denial of
     * any one leads to the settings dialog.
     */
    private void requestPermissions() {
        List<String> permissions = new ArrayList<>(Arrays.asList(
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION));
        // Android 12 added the connect permission, which the Bluetooth-enable prompt needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        Dexter.withContext(this)
                .withPermissions(permissions).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                    startService();
                    startWorker();
                    // The map may not be ready yet. In that case onMapReady performs the same
                    // three steps once the permissions exist.
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                        locationSet();
                        addMarkersToMap();
                    }
                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // show alert dialog navigating to Settings
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Log.d("[DEXTER]", error.toString());
                    }
                })
                .check();
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need permissions");
        builder.setMessage("This app needs bluetooth and location permissions. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result for request code 101 is forwarded to airLocation by onActivityResult.
        startActivityForResult(intent, 101);
    }

    /**
     * This methos is used to define floating menu on the map
     */
    private void prepareMenu() {

        button_menu = findViewById(R.id.floating_button_menu);
        button_trackings = findViewById(R.id.floating_button_trackings);
        button_projects = findViewById(R.id.floating_button_projects);
        button_settings = findViewById(R.id.floating_button_settings);
        button_show_all_trackings = findViewById(R.id.floating_button_show_all_points);
        button_about_us = findViewById(R.id.floating_button_about_us);


        textview_my_trackings = findViewById(R.id.textview_my_trackings);
        textview_projects = findViewById(R.id.textview_projects);
        textview_settings = findViewById(R.id.textview_settings);
        textview_show_all_trackings = findViewById(R.id.textview_show_all_points);
        textview_about_us = findViewById(R.id.textview_about_us);


        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_anticlock);

        fab_slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_slide_down);
        fab_slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_slide_up);

        button_menu.setOnClickListener(view -> animateMenu());

        button_trackings.setOnClickListener(view -> {
            Intent intent = new Intent(this, TrackingsActivity.class);
            startActivity(intent);
        });

        button_projects.setOnClickListener(view -> {
            Intent intent = new Intent(this, ProjectsActivity.class);
            startActivity(intent);
        });

        button_settings.setOnClickListener(view -> {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        });

        button_show_all_trackings.setOnClickListener(view -> {
            // The menu is open when this button is tapped, so it is closed before the toggle and
            // redraw.
            animateMenu();
            showAllTrackingPoints = !showAllTrackingPoints;
            //and add markers to map
            addMarkersToMap();
        });

        button_about_us.setOnClickListener(view -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("htmlContent", getString(R.string.about_us_html));
            startActivity(intent);
        });

    }

    /**
     * This method is called when user opens floating menu on the map
     */
    public void animateMenu() {
        // Hidden buttons are made unclickable so taps on their empty area do nothing. isOpen is
        // flipped only after the animations start.
        if (isOpen) {
            textview_my_trackings.startAnimation(fab_slide_up);
            textview_projects.startAnimation(fab_slide_up);
            textview_settings.startAnimation(fab_slide_up);
            textview_show_all_trackings.startAnimation(fab_slide_up);
            textview_about_us.startAnimation(fab_slide_up);

            button_trackings.startAnimation(fab_close);
            button_projects.startAnimation(fab_close);
            button_settings.startAnimation(fab_close);
            button_show_all_trackings.startAnimation(fab_close);
            button_about_us.startAnimation(fab_close);
            button_menu.startAnimation(fab_anticlock);
            button_trackings.setClickable(false);
            button_projects.setClickable(false);
            button_settings.setClickable(false);
            button_about_us.setClickable(false);
            button_show_all_trackings.setClickable(false);
            isOpen = false;

        } else {
            textview_my_trackings.startAnimation(fab_slide_down);
            textview_projects.startAnimation(fab_slide_down);
            textview_settings.startAnimation(fab_slide_down);
            textview_show_all_trackings.startAnimation(fab_slide_down);
            textview_about_us.startAnimation(fab_slide_down);

            button_trackings.startAnimation(fab_open);
            button_projects.startAnimation(fab_open);
            button_settings.startAnimation(fab_open);
            button_show_all_trackings.startAnimation(fab_open);
            button_about_us.startAnimation(fab_open);
            button_menu.startAnimation(fab_clock);
            button_trackings.setClickable(true);
            button_projects.setClickable(true);
            button_settings.setClickable(true);
            button_about_us.setClickable(true);
            button_show_all_trackings.setClickable(true);
            isOpen = true;
        }
    }

    /**
     * Callback called when map is ready. If location permissions are granted, the user's
     * position is shown and tracking markers are added.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Check if we have the necessary location permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Enable My Location layer on the map
        mMap.setMyLocationEnabled(true);
        locationSet();
        addMarkersToMap();

    }

    /**
     * Callback method used to show toast to user,
     * when location permissions are not granted for the application
     */
    public void showLocationPermissionsWarning() {
        Toast.makeText(this, "Location permissions are not enabled. You can fix this from phone settings.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called after an async project or device download and after Bluetooth is enabled. Each call
     * replaces the pending projects reload with one 30 minutes later, unless the activity is
     * destroyed.
     */
    @Override
    public void onEventCompleted() {
        projects = ProjectsHelper.getProjects(this);
        devices = DevicesHelper.getDevices(this);


        if (isDestroyed()) {
            return;
        }
        reloadHandler.removeCallbacksAndMessages(null);
        //Schedule calling the function after delay
        reloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadProjects();
            }
        }, 1_800_000); // 1,800,000 milliseconds = 30 min

    }

    public void reloadProjects() {
        new ProjectsAsyncTask(this, this).execute();
    }

    public void reloadDevices() {
        new DevicesAsyncTask(this, this).execute();
    }

    @Override
    public void onEventFailed() {
        // Download failures are silent unless DEBUG is set.
        if (DEBUG)
            Toast.makeText(this, "Error downloading projects", Toast.LENGTH_LONG).show();
    }

    /**
     * This method adds all markers to the map.
     */
    private void addMarkersToMap() {

        // clear removes every marker, including ones added from detection broadcasts, before the
        // chosen set is drawn again.
        mMap.clear();

        if (showAllTrackingPoints) {
            for (Tracking t : trackings) {
                addMarkerToMap(t.getLatitude(), t.getLongitude(), t.getDevice_address());
            }
        } else {
            if (lastTrackPoint != null) {
                addMarkerToMap(lastTrackPoint.getLatitude(), lastTrackPoint.getLongitude(), lastTrackPoint.getDevice_address());
            }
        }

    }

    /**
     * This method adds new marker tracking point acording to latitude and longitude
     *
     * @param latitude
     * @param longitude
     * @param deviceAddress
     */
    private void addMarkerToMap(Double latitude, Double longitude, String deviceAddress) {

        // The Double arguments are unboxed here, so a tracking with a null latitude or longitude
        // throws.
        LatLng location = new LatLng(latitude, longitude);

        // The pin is decoded and scaled to 70 x 70 px on every call, without filtering.
        int height = 70;
        int width = 70;
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.track_pin);
        Bitmap b = bitmapdraw.getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);

        // The raw device address is the title unless some project lists it. The first matching
        // project in list order wins.
        String deviceTitle = deviceAddress;
        for (Project project : projects) {
            if (project.getDevices().contains(deviceAddress)) {
                deviceTitle = project.getTitle();
                break;
            }
        }

        mMap.addMarker(new MarkerOptions().position(location).title(deviceTitle).icon(BitmapDescriptorFactory.fromBitmap(smallMarker)).flat(true));
    }

    /**
     * This method obtains all previous tracking points from local storage.
     */
    private void fetchTrackings() {
        // Each row is turned into a Tracking by round-tripping its map through JSON. The selected
        // property names must therefore match Tracking's field names. serializeNulls keeps absent
        // values as explicit nulls.
        Database database = DatabaseManager.getDatabase();
        Query query = QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.property("imei"),
                        SelectResult.property("device_address"),
                        SelectResult.property("latitude"),
                        SelectResult.property("longitude"),
                        SelectResult.property("user_email"),
                        SelectResult.property("user_id"),
                        SelectResult.property("created_at"))
                .from(DataSource.database(database));
        try {
            ResultSet rs = query.execute();

            for (Result result : rs) {
                GsonBuilder gb = new GsonBuilder();
                Gson gson = gb.serializeNulls().create();
                String jsonText = gson.toJson(result.toMap());
                Tracking tracking = gson.fromJson(jsonText, Tracking.class);
                trackings.add(tracking);
            }
        } catch (CouchbaseLiteException e) {
            // On a query error the rows added so far stay in trackings.
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Method used to start application
     */
    private void startApp() {

        // startApp runs from both onCreate and onResume, so on first launch everything below runs
        // twice. bluethoothStarted keeps the enabled branch from requesting permissions a second
        // time.
        reloadProjects();
        reloadDevices();

        BluetoothManager bm = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        mBluetoothAdapter = bm.getAdapter();

        // Check if the device supports Bluetooth functionality
        if (mBluetoothAdapter != null) {

            // Enable Bluetooth if it's disabled
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                // Check if the app has the necessary Bluetooth permissions, which exist from Android 12
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    // Request the necessary permissions
                    requestPermissions();
                    // This early return also skips registering the detection receiver on this
                    // call.
                    return;
                }

                // Launch the activity to enable Bluetooth
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // Bluetooth is enabled, start scanning for devices
                if (!bluethoothStarted) {
                    // start scanning
                    requestPermissions();
                    bluethoothStarted = true;
                }
            }
        } else {
            Toast.makeText(this, "Error. Bluetooth device not found on this phone!", Toast.LENGTH_SHORT).show();
        }

        // Detections from the scanning side arrive as local broadcasts with the action
        // bluetooth_device_detected and a device_id extra. The receiver is unregistered first so
        // that it is registered once, however often startApp runs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("bluetooth_device_detected")
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
        // The lists are re-read on every resume so that changes made in other screens are picked
        // up. The database is opened before startApp runs.
        projects = ProjectsHelper.getProjects(this);
        devices = DevicesHelper.getDevices(this);
        LittleSisterApplication app = (LittleSisterApplication) getApplication();
        app.openDatabase();

        startApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }

    public void showToastDeviceDetected(Tracking tracking) {
        // This label is used when no known device has the tracking's address. The first match by
        // address wins.
        String deviceLabel = "[Unknown name]";
        for (Device device : devices) {
            if (device.getAddress().equals(tracking.getDevice_address())) {
                deviceLabel = device.getLabel();
                break;
            }
        }

        ToastDialog alertDialog = new ToastDialog(this,
                tracking.getRssi(),
                tracking.getDevice_address(),
                deviceLabel
        );

        // The dialog is built in every case but shown only while the activity is in the
        // foreground.
        if (isInForeground) {
            alertDialog.show();
        }
    }

}
