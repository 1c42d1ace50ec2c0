/*
 * Checks AndroidApi's file helpers and LocationHelper's JSON location reports. The file test
 * builds an expansion zip in the activity's OBB folder and expects asset copies to succeed only
 * for entries present there. A second test checks the storage paths and the exec helper. The
 * location tests grant permission, switch providers on the shadow LocationManager and answer
 * geocoding through GeocoderService. That shadow's static list or exception decides what
 * getFromLocation yields, and the tests then read the state code and fields from the JSON
 * returned. Because GeocoderService keeps static state, the test that sets a failure clears it
 * again at its end.
 */
package com.rallalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.rallalia.base.AndroidApi;
import com.rallalia.base.LocationHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replaces Geocoder's implementation with GeocoderService for every test in this class.
 */
@Config(shadows = FilesAndLocationTest.GeocoderService.class)
public class FilesAndLocationTest extends GameTestBase {
    @Test
    public void missingAssetIsCopiedFromTheObb() throws Exception {
        // Adds a mounted external directory named sdcard before the expansion file is looked up.
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
        // The name follows Android's main expansion file pattern, main.<version>.<package>.obb,
        // here with version 1.
        File obb = new File(activity.getObbDir(), "main.1.com.rallalia.unityandroidbase.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // Entries sit under assets/, so asking for level1.dat finds assets/level1.dat inside
            // the zip.
            zip.putNextEntry(new ZipEntry("assets/level1.dat"));
            zip.write("level one".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(activity.getFilesDir(), "level1.dat");
        assertTrue(AndroidApi.copyAssetFileTo("level1.dat", target.getPath()));
        assertEquals("level one", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // level2.dat is absent from the zip, so the copy is expected to report false.
        assertFalse(AndroidApi.copyAssetFileTo("level2.dat", target.getPath() + "2"));
        // The test expects CopyModelToSdcard to return false even for the asset that
        // copyAssetFileTo found in the OBB.
        assertFalse(AndroidApi.CopyModelToSdcard("level1.dat", target.getPath() + "3"));
    }

    @Test
    public void storagePathsAndExec() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Empties the static m_strSdPath before each getter. The two expected paths differ, so
        // each call must build its own value rather than return the other's.
        AndroidApi.m_strSdPath = "";
        assertEquals(activity.getExternalFilesDir(null).getPath() + "/", AndroidApi.GetSDExternalPath());
        AndroidApi.m_strSdPath = "";
        String resPath = AndroidApi.GetSDResPath();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.k_unityandroidbase/", resPath);
        // GetSDResPath is expected to create the directory as well as return its path.
        assertTrue(new File(resPath).isDirectory());
        // The expected output has a newline before and after echo's single line. A program that
        // cannot start yields an empty string, not an exception.
        assertEquals("\nhello\n", AndroidApi.exec(new String[]{"echo", "hello"}));
        assertEquals("", AndroidApi.exec(new String[]{"/no/such/program"}));
    }

    /** The geocoder's service: answers what the test sets, or fails. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        /**
         * Returned by every getFromLocation call while failure is null. It is static so tests set
         * it directly.
         */
        static List<Address> addresses = Collections.emptyList();
        /**
         * When set, every lookup throws it. The test that sets it resets it to null at its end.
         */
        static IOException failure;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (failure != null) {
                throw failure;
            }
            return addresses;
        }
    }

    /**
     * Builds a US-locale address with country China, city Shanghai and the given lines at indexes
     * 0 to n-1.
     */
    private static Address address(String... lines) {
        Address address = new Address(Locale.US);
        address.setCountryName("China");
        address.setLocality("Shanghai");
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        return address;
    }

    private LocationManager networkWithPermission() {
        // Grants fine location and enables the network provider. It also clears LocationHelper's
        // cached location so an earlier test's fix cannot leak in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = activity.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationHelper.location = null;
        return lm;
    }

    @Test
    public void locationInfoIsJsonWithAddress() throws Exception {
        LocationManager lm = networkWithPermission();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        // A last known network fix of 31.2 and 121.5 is the only location the helper can find.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        GeocoderService.addresses = Collections.singletonList(address("Road 1"));
        // Clearing isInit makes GetLocationInfo initialise first. The later assertTrue shows it
        // did.
        LocationHelper.isInit = false;

        JSONObject info = new JSONObject(AndroidApi.GetLocationInfo());
        assertEquals(31.2, info.getDouble("latitude"), 1e-9);
        assertEquals(121.5, info.getDouble("longitude"), 1e-9);
        assertEquals("China", info.getString("country"));
        assertEquals("Shanghai", info.getString("city"));
        assertEquals("Road 1", info.getString("address"));
        // A report with a geocoded address carries state -9 here.
        assertEquals(-9, info.getInt("state"));
        assertTrue(LocationHelper.isInit);

        // The helper still reports the cached fix of 31.2, not the passed 10 and 20, and the
        // second report carries state -8.
        JSONObject second = new JSONObject(AndroidApi.GetLocationInfo2(10, 20));
        assertEquals(31.2, second.getDouble("latitude"), 1e-9);
        assertEquals(-8, second.getInt("state"));
    }

    @Test
    public void locationStatesAndAddressRules() throws Exception {
        LocationManager lm = networkWithPermission();
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationHelper.init(activity);
        // Both providers off gives state -1.
        assertEquals(-1, new JSONObject(LocationHelper.getLocationInfo()).getInt("state"));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationHelper.init(activity);
        // With GPS on and permission granted, init sets state 2.
        assertEquals(2, LocationHelper.state);

        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission denied gives state -2, with an empty country because no lookup runs.
        LocationHelper.init(activity);
        JSONObject denied = new JSONObject(LocationHelper.getLocationInfo());
        assertEquals(-2, denied.getInt("state"));
        assertEquals("", denied.getString("country"));

        GeocoderService.addresses = Collections.singletonList(address("Line 0", "Line 1", "Line 2"));
        JSONObject lines = new JSONObject(LocationHelper.getAddress(30, 120, true));
        assertEquals("Line 1", lines.getString("address"));
        assertEquals(-8, lines.getInt("state"));
        // Southern and western coordinates still take their country from the geocoder's answer.
        assertEquals("China", new JSONObject(LocationHelper.getAddress(-33.9, -70.6, false)).getString("country"));
        GeocoderService.addresses = Collections.emptyList();
        // An empty geocoder list yields an empty city rather than an error.
        JSONObject none = new JSONObject(LocationHelper.getAddress(30, 120, false));
        assertEquals("", none.getString("city"));
        GeocoderService.failure = new IOException("service not available");
        // An IOException from the geocoder yields state -10.
        assertEquals(-10, new JSONObject(LocationHelper.getAddress(30, 120, false)).getInt("state"));
        GeocoderService.failure = null;
    }
}
