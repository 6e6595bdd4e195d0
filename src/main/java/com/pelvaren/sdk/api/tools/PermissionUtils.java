/*
 * Checks and requests runtime permissions, which by default means only RECORD_AUDIO. On Android
 * versions before M (API 23), every check reports granted and no request is made. checkPermission
 * and requestPermission read the grant state through ULSService.getApplicationContext(), while the
 * rationale checks use the Activity that is passed in.
 */
package com.pelvaren.sdk.api.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvaren.sdk.api.ULSService;

import java.util.ArrayList;

/**
 * 最好内部方式来实现权限申请和请求的操作
 */
public class PermissionUtils {

    /**
     * 录音权限
     */
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * 检查是否具有指定的权限
     */
    public static boolean checkPermission(String permission) {
        boolean result;
        // Before API 23 permissions are granted at install time, so the method reports true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ULSService.getApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 检查用户是否拒绝了权限请求
     */
    public static boolean checkUserRefuse(Activity acticity, String permission) {
        // True only when the permission is not granted and the Activity says a rationale should be
        // shown, which means the user has denied it before.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (acticity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (acticity.shouldShowRequestPermissionRationale(permission)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 获取所有权限列表
     */
    public static final String[] getPermissionList() {
        return new String[]{PERMISSION_RECORD_AUDIO};
    }

    /**
     * 申请权限
     *
     * @return -1 用户拒绝， 0 无需申请， 1 已发起申请
     */
    public static int requestPermission(Activity activity, int requestCode) {
        return requestPermission(activity, requestCode, null);
    }

    /**
     * 申请指定的权限(如果不指定requestPermissions默认就申请全部权限)
     *
     * @param activity           宿主activuty
     * @param requestCode        请求code
     * @param requestPermissions 指定要申请的权限列表
     * @return -1 用户拒绝， 0 无需申请， 1 已发起申请
     */
    public static int requestPermission(Activity activity, int requestCode, String[] requestPermissions) {
        // Stays 0 below API 23, which means no request is needed.
        int resultRequestCode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null or empty array falls back to getPermissionList(), which currently holds only
            // RECORD_AUDIO.
            if (requestPermissions == null || requestPermissions.length <= 0) {
                requestPermissions = getPermissionList();
            }
            ArrayList<String> permissions = new ArrayList<String>(requestPermissions.length);
            for (String s : requestPermissions) {
                // 如果具有权限则不必要申请
                if (ULSService.getApplicationContext().checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    // A permission that needs a rationale is not requested. It only sets the flag
                    // to 1, and that flag later turns into -1.
                    if (!activity.shouldShowRequestPermissionRationale(s)) {
                        permissions.add(s);
                    } else {
                        resultRequestCode = 1;
                    }
                }
            }
            // 如果不需要提示，则执行申请
            if (permissions.size() > 0) {
                // requestPermissions takes a String[], so the list is copied into an array.
                String[] permissionArray = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    permissionArray[i] = permissions.get(i);
                }
                permissions.clear();
                activity.requestPermissions(permissionArray, requestCode);
                // If one permission needed a rationale and another was requested, the result is -1
                // even though a request was launched. For example, if RECORD_AUDIO is denied and
                // needs no rationale, the result is 1.
                resultRequestCode = (resultRequestCode == 1) ? -1 : 1;
            } else {
                // Reaching this branch means nothing was requested. The result is -1 if any
                // permission needed a rationale, and 0 if all were already granted.
                resultRequestCode = (resultRequestCode == 1) ? -1 : 0;
            }
        }
        return resultRequestCode;
    }
}
