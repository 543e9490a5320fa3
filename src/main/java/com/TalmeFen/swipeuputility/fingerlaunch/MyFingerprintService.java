/*
 * Accessibility service that turns fingerprint sensor events into a launch of the app's shortcut
 * activity. onCreate stores the instance, loads the default shared preferences and builds a
 * FingerprintUiHelper with itself as the callback. It then starts or stops listening according to
 * the "fingerLaunch_enabled" preference. Successful, failed and help outcomes each call onFinger
 * when their own trigger-mode preference is set. Accessibility events restart listening after a
 * delay, startService and stopService toggle listening through the serviceStopped flag, and
 * onDestroy cancels the session.
 */
package com.TalmeFen.swipeuputility.fingerlaunch;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

@TargetApi(Build.VERSION_CODES.M)
public class MyFingerprintService extends AccessibilityService implements FingerprintUiHelper.Callback {

    private static final String TAG = MyFingerprintService.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Set in onCreate and not cleared in this class, so getInstance returns null until the service
     * is created and still returns the instance after onDestroy.
     */
    static MyFingerprintService sInstance;

    SharedPreferences sp;

    private FingerprintUiHelper mFingerprintUiHelper;

    /**
     * True between stopService and startService; onCreate leaves it false.
     */
    boolean serviceStopped;

    public static MyFingerprintService getInstance() {

        return sInstance;
    }

    /**
     * Returns true only when the global accessibility setting is 1 and this service's component
     * name appears in the enabled-services list, compared ignoring case. If the global setting is
     * missing, the value stays 0 and the result is false.
     */
    public static boolean isAccessibilityEnabled(Context ctx) {
        // TODO: not foolproof
        int accessibilityEnabled = 0;
        final String ACCESSIBILITY_SERVICE_NAME = "com.TalmeFen.swipeuputility/com.TalmeFen.swipeuputility.fingerlaunch.MyFingerprintService";

        boolean retVal = false;

        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    ctx.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        }
        catch (Settings.SettingNotFoundException e) {}

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    ctx.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // For example, the value "a/b:pkg/cls" splits into "a/b" and then "pkg/cls", and
                // each entry is compared in turn.
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(ACCESSIBILITY_SERVICE_NAME)) {
                        retVal = true;
                        break;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Builds a throwaway helper with a null callback only to run the availability check. The
     * callback is never reached because no listening is started.
     */
    public static boolean isFingerAvailable(Context ctx) {
        FingerprintUiHelper fingerprintUiHelper = new FingerprintUiHelper(
                ctx.getSystemService(FingerprintManager.class),
                null,
                ctx);
        return fingerprintUiHelper.isFingerprintAuthAvailable();
    }

    /**
     * Same as isFingerAvailable, but it does not require enrolled fingerprints.
     */
    public static boolean isFingerprintHardwareDetected(Context ctx) {
        FingerprintUiHelper fingerprintUiHelper = new FingerprintUiHelper(
                ctx.getSystemService(FingerprintManager.class),
                null,
                ctx);
        return fingerprintUiHelper.isFingerprintHardwareDetected();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Each accessibility event may schedule a listening restart. stopService suppresses this
        // through serviceStopped, and so does the fingerprint launch preference when it is off.
        if (!serviceStopped && sp.getBoolean("fingerLaunch_enabled", false)) {
            mFingerprintUiHelper.continueListening_delayed();
        }
    }

    @Override
    public void onAuthenticated() {
        // Each trigger-mode preference defaults to true, so with no saved settings every outcome
        // (accepted, rejected or help) launches the activity.
        if (sp.getBoolean("fingerLaunch_triggermode_authok", true)) {
            onFinger();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        if (sp.getBoolean("fingerLaunch_triggermode_authfail", true)) {
            onFinger();
        }
    }

    @Override
    public void onAuthHelp(CharSequence helpString) {
        if (sp.getBoolean("fingerLaunch_triggermode_authhelp", true)) {
            onFinger();
        }
    }

    /**
     * Launches the package's MainActivityShortcutAlias component in a new task, as a service must.
     * The recents and history flags are added only below Android N.
     */
    void onFinger() {
        Intent launchMain = new Intent();

        launchMain.setComponent(new ComponentName(
                getPackageName(),
                getPackageName() + ".MainActivityShortcutAlias"));
        launchMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            launchMain.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }

        startActivity(launchMain);
    }

    @Override
    public void onCreate() {

        sInstance = this;

        // Preferences must be loaded before setEnabled reads them. The helper must also exist
        // before any accessibility event uses it.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mFingerprintUiHelper = new FingerprintUiHelper(
                getSystemService(FingerprintManager.class),
                this,
                this);

        setEnabled();
    }

    @Override
    public void onDestroy() {

        // Cancels the session so the fingerprint manager stops calling back into this destroyed
        // service.
        setDisabled();

        super.onDestroy();
    }

    /**
     * Errors are ignored here. The helper has already cleared isListening, so the next
     * accessibility event schedules a restart.
     */
    @Override
    public void onError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onInterrupt() {
    }

    public void setDisabled() {
        mFingerprintUiHelper.stopListening();
    }

    /**
     * When the preference is off and no session was ever started, stopListening does nothing.
     */
    public void setEnabled() {
        if (sp.getBoolean("fingerLaunch_enabled", false)) {
            mFingerprintUiHelper.startListening(null);  // Starts listening for fingerprint
        } else {
            mFingerprintUiHelper.stopListening();
        }
    }

    public void startService() {
        // Cleared before setEnabled so that accessibility events resume scheduling restarts.
        serviceStopped = false;
        setEnabled();
    }

    public void stopService() {
        // Set before cancelling so that onAccessibilityEvent stops scheduling restarts, even while
        // the preference is on.
        serviceStopped = true;
        setDisabled();
    }

}
