/*
 * Wraps RxPermissions requests made from a FragmentActivity and reports outcomes to a
 * CheckPermissionCallBack as int codes. Each request method builds a fresh RxPermissions on the
 * activity with logging on and subscribes to its result stream. When a denial is permanent (no
 * rationale), the per-permission methods split the permission name on commas, check each part with
 * checkPermissionsIsGranted, and show a dialog for the first part still missing. That dialog
 * either finishes the activity or opens this app's system details screen through goIntentSetting,
 * launched with request code REQUESTPERMISS.
 */
package com.torronex.hybridmobilelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionsManager {

    /**
     * Request code for the settings screen started by goIntentSetting, so the activity's
     * onActivityResult can tell that the user is back from settings.
     */
    public static final int REQUESTPERMISS=106;

    /**
     * Codes passed to CheckPermissionCallBack.result.
     */
    public static final int PERMISSION_RESULT_GRANTED= 0;
    /**
     * checkPermissionRequest also sends this for any denial, because its Boolean result cannot
     * tell a temporary denial from a permanent one.
     */
    public static final int PERMISSION_RESULT_RATIONALE= 1;
    public static final int PERMISSION_RESULT_NO= 2;

    /**
     * Receives one of the codes above; when a permanent denial leads to the settings dialog,
     * nothing is passed at all.
     */
    public interface CheckPermissionCallBack{
        void result(int result);
    }

    /**
     * Asks for all given permissions at once; RxPermissions emits one Boolean that is true only
     * when every permission is granted, so the result is 0 or 1 and no settings dialog is ever
     * shown.
     */
    public static void checkPermissionRequest(FragmentActivity activity, final CheckPermissionCallBack checkPermissionCallBack, String... permissions){
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.setLogging(true);
            rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        // All requested permissions are granted
                        checkPermissionCallBack.result(PERMISSION_RESULT_GRANTED);
                    } else {
                        // At least one permission is denied
                        checkPermissionCallBack.result(PERMISSION_RESULT_RATIONALE);
                    }
                }
            });
    }

    /**
     * @条件
     *  没拒绝       -> 0
     *  拒绝未勾选    -> 1
     *  拒绝勾选      -> 弹窗提示去设置
     */
    public static void checkPermissionRequestEach(final Activity activity, final CheckPermissionCallBack checkPermissionCallBack, final String ps){
        // The activity must really be a FragmentActivity, or this cast throws ClassCastException
        // before anything is requested.
        final RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
        rxPermissions.setLogging(true);

        rxPermissions.requestEach(ps).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                // Drops any emission whose name differs from ps, compared case-insensitively.
                if (!permission.name.equalsIgnoreCase(ps)){
                    return;
                }
                // Granted is tested first; a rationale flag means the user denied but can still be
                // asked, and neither flag means "don't ask again".
                if (permission.granted) {
                    // `permission.name` is granted !
                    checkPermissionCallBack.result(PERMISSION_RESULT_GRANTED);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Denied permission without ask never again
                    checkPermissionCallBack.result(PERMISSION_RESULT_RATIONALE);
                } else {
                    // Splitting on commas lets a joined name be checked part by part; a single
                    // permission name gives a one-element array.
                    String[] names = permission.name.split(",");
                    // Denied permission with ask never again
                    // Need to go to the settings
                    for (int i = 0; i < names.length; i++) {
                        final String name = names[i];
                        // All spaces are stripped only for the granted check, e.g. "
                        // android.permission.CAMERA" is checked as "android.permission.CAMERA",
                        // while the dialog gets the unstripped name.
                        String filterName = name.replace(" ", "");
                        boolean granted = checkPermissionsIsGranted((FragmentActivity) activity, filterName);
                        if (!granted){
                            // Only the first ungranted part gets a dialog, and returning stops a
                            // second dialog from stacking; if every part is already granted, the
                            // callback is not called.
                            showPop(activity, name);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Same three-way branching, but RxPermissions requests all permissions together and emits one
     * combined Permission whose name joins the names with commas and whose granted flag is true
     * only if all are granted.
     */
    public static void checkPermissionRequestEachCombined(final FragmentActivity activity, final CheckPermissionCallBack checkPermissionCallBack, String... permissions){
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.setLogging(true);
            rxPermissions.requestEachCombined(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            checkPermissionCallBack.result(PERMISSION_RESULT_GRANTED);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            checkPermissionCallBack.result(PERMISSION_RESULT_RATIONALE);
                        } else {
                            String[] names = permission.name.split(",");
                            // Denied permission with ask never again
                            // Need to go to the settings
                            for (int i = 0; i < names.length; i++) {
                                // Trimming removes the space left after each comma, e.g. "
                                // android.permission.CAMERA" becomes "android.permission.CAMERA".
                                String name = names[i].trim();
                                boolean granted = checkPermissionsIsGranted(activity, name);
                                if (!granted){
                                    showPop(activity, name);
                                    return;
                                }
                            }
                        }
                    }

                });
    }

    /**
     * Chooses a label by substring of the permission name, tested in order storage, phone,
     * calendar, location; any other name leaves tips empty, so the title names no kind.
     */
    private static void showPop(final Activity activity, String name) {
        String tips = "";
        if (name.contains("EXTERNAL_STORAGE")){
            tips = "存储";
        }else if (name.contains("PHONE")){
            tips = "电话";
        }else if (name.contains("CALENDAR")){
            tips = "日历";
        }else if (name.contains("LOCATION")){
            tips = "定位";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Title reads roughly "Denying the <kind> permission means this feature cannot work
        // normally!".
        builder.setTitle("禁止" + tips + "权限将无法正常使用此功能！");
        // Cancel dismisses the dialog and finishes the activity, so declining leaves the screen.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        // "Go to settings" opens the app details page without finishing the activity.
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goIntentSetting(activity);
            }
        });
        builder.show();
    }

    /**
     * Callback-less overload: it only starts the combined request, and no branch acts on the
     * result, so no dialog is shown and no code is reported.
     */
    public static void checkPermissionRequestEachCombined(FragmentActivity activity, String... permissions){
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.setLogging(true);
        rxPermissions.requestEachCombined(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                        } else {
                            // Denied permission with ask never again
                        }
                    }
                });
    }

    /**
     * Instant check of a single permission through a new RxPermissions instance; the dialog paths
     * use it to find which part of a permanently denied name is still missing.
     */
    public static boolean checkPermissionsIsGranted(FragmentActivity activity, String name){
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.setLogging(true);

        return rxPermissions.isGranted(name);
    }

    /**
     * 访问设置
     */
    public static void goIntentSetting(Activity activity) {
        // Opens the system app details screen, where the user can grant permissions by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI built from the running app's package name picks which app's details are
        // shown.
        Uri uri = Uri.fromParts("package",activity.getPackageName(), null);
        intent.setData(uri);
        try {
            // Started for a result with REQUESTPERMISS; if launching throws, for example because
            // nothing handles the action, the stack trace is printed and the call returns
            // normally.
            activity.startActivityForResult(intent,REQUESTPERMISS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
