/*
 * Robolectric tests of PermissionsManager's request helpers. These helpers report 0 to a callback
 * after a grant and 1 after a denial where a rationale may be shown. When a denial comes with no
 * rationale, they show a dialog that either opens the app's settings screen or finishes the
 * activity. Requests go through the RxPermissions in stubs, whose headless fragment starts
 * Android's permission request. answer() plays the user's reply, so each request must be followed
 * by answer() unless everything asked is already granted.
 */
package com.torronex.hybridmobilelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dalvaro.gzdx_sec.MainActivity;
import com.dalvaro.gzdx_sec.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MainActivity activity;
    /**
     * Codes collected from the callbacks; each check removes what it read, so the next check
     * starts from an empty list.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Page.open();
    }

    /** Answers the system's permission screen as the user would. */
    private void answer(boolean granted) {
        // Takes the pending permission request Robolectric recorded when the fragment asked; this
        // throws if no request was started.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] grants = new int[names.length];
        for (int i = 0; i < grants.length; i++) {
            grants[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted) {
                // Granting also updates the shadow application, so later checkSelfPermission calls
                // see the grant, as they would on a device.
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            }
        }
        // These extras carry the names and results Android's permission screen returns.
        // receiveResult delivers them through the activity to the requesting fragment's
        // onRequestPermissionsResult.
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        // Runs queued main-looper work before the caller checks results.
        Page.idle();
    }

    @Test
    public void grantedAndDeniedCodes() {
        assertFalse(PermissionsManager.checkPermissionsIsGranted(activity, CAMERA));
        PermissionsManager.checkPermissionRequest(activity, results::add, CAMERA);
        answer(true);
        assertEquals(0, (int) results.remove(0));
        assertTrue(PermissionsManager.checkPermissionsIsGranted(activity, CAMERA));

        // With a rationale flagged for STORAGE, its denial reports 1 instead of opening the
        // settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        PermissionsManager.checkPermissionRequestEach(activity, results::add, STORAGE);
        answer(false);
        assertEquals(1, (int) results.remove(0));

        // The rationale flag is still set, so the combined request also reports 1.
        PermissionsManager.checkPermissionRequestEachCombined(activity, results::add, STORAGE);
        answer(false);
        assertEquals(1, (int) results.remove(0));

        // CAMERA was granted above, so no request is made and the callback fires at once with 0;
        // calling answer() here would find no pending request.
        PermissionsManager.checkPermissionRequest(activity, results::add, CAMERA);
        assertEquals(0, (int) results.remove(0));
    }

    @Test
    public void permanentDenialOffersSettings() {
        // No rationale flag is set here, so the denial is treated as final.
        PermissionsManager.checkPermissionRequestEach(activity, results::add, STORAGE);
        answer(false);
        // No code is reported; the dialog is shown instead.
        assertTrue(results.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("禁止存储权限将无法正常使用此功能！", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
        // The positive button opens this package's app-details settings, started for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // With two of the three already granted, only STORAGE is asked. Its denial without a
        // rationale makes the combined answer bring up the same dialog.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, Manifest.permission.CALL_PHONE);
        PermissionsManager.checkPermissionRequestEachCombined(activity, results::add, CAMERA, Manifest.permission.CALL_PHONE, STORAGE);
        answer(false);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("禁止存储权限将无法正常使用此功能！", shadowOf(dialog).getTitle().toString());
        // The negative button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Page.idle();
        assertTrue(activity.isFinishing());
    }
}
