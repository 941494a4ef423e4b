/*
 * with creates a builder for one activity, and addRequestCode and permissions configure it before
 * request. request checks which permissions are missing and either asks the system or reports
 * success at once. The static onRequestPermissionsResult turns the system's answer into granted or
 * denied. call then finds the activity's declared method annotated with that outcome and the
 * matching request code, and invokes it with no arguments.
 */
package com.valralix.live.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valralix.live.permission.annotation.OnMPermissionDenied;
import com.valralix.live.permission.annotation.OnMPermissionGranted;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for an activity: request() asks for those not yet granted; when all are
 * granted (at once, below API 23, or in the result the activity hands to onRequestPermissionsResult)
 * the activity's method annotated @OnMPermissionGranted with the request code is called, otherwise
 * the one annotated @OnMPermissionDenied.
 */
public class MPermission {

    private final Activity activity;
    private int requestCode;
    /**
     * Empty by default, so a request with no permissions goes straight to the granted method on
     * every API level.
     */
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        // Below API 23 permissions are granted at install time, so the granted method is called
        // without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            call(activity, OnMPermissionGranted.class, requestCode);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Only missing permissions are requested; when none are missing, the granted method runs
        // synchronously inside request.
        if (missing.isEmpty()) {
            call(activity, OnMPermissionGranted.class, requestCode);
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result counts as denied, and any single denial denies the whole request; for
        // example, results {GRANTED, DENIED} lead to the denied method.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        call(activity, granted ? OnMPermissionGranted.class : OnMPermissionDenied.class, requestCode);
    }

    private static void call(Object target, Class<? extends Annotation> type, int requestCode) {
        // getDeclaredMethods sees only methods declared on the activity's own class, not inherited
        // ones; setAccessible lets private ones be called too.
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation != null && requestCode == (annotation instanceof OnMPermissionGranted
                    ? ((OnMPermissionGranted) annotation).value() : ((OnMPermissionDenied) annotation).value())) {
                try {
                    method.setAccessible(true);
                    // Called with no arguments, so annotated methods must take no parameters.
                    method.invoke(target);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A failure inside the callback is rethrown unchecked, wrapping the reflection
                    // exception.
                    throw new RuntimeException(e);
                }
                // Only the first matching method runs; if none matches, nothing is called.
                return;
            }
        }
    }
}
