/*
 * Wraps a FingerprintManager authentication session and forwards each of its outcomes to a
 * Callback. startListening opens a session with a fresh CancellationSignal, but only when hardware
 * is present and fingerprints are enrolled; stopListening cancels that session. The isListening
 * flag records whether a session is believed active. It is cleared by stopListening and by any
 * authentication error, and after a start it is set only if the app's process is in the
 * foreground. continueListening_delayed reads that flag to restart listening two seconds later,
 * and a successful authentication reopens a session at once.
 */
package com.TalmeFen.swipeuputility.fingerlaunch;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    private static final boolean DEBUG = false;

    private static final String tag = "FingerprintUiHelper";

    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private static final long SUCCESS_DELAY_MILLIS = 1300;
    private static final long RESTART_DELAY_MILLIS = 2000;

    private final FingerprintManager mFingerprintManager;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;
    private Context mContext;

    private boolean mSelfCancelled;

    private boolean isListening;

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    FingerprintUiHelper(
            FingerprintManager fingerprintManager,
            Callback callback,
            Context context) {
        mFingerprintManager = fingerprintManager;
        mCallback = callback;
        mContext = context;
    }

    /**
     * Finds this process among the running app processes by pid and reports whether its importance
     * is exactly IMPORTANCE_FOREGROUND. A process missing from the list counts as not foreground.
     */
    private boolean amIForegroundActivity() {
        int my_pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : manager.getRunningAppProcesses()
                ) {
            if (runningAppProcessInfo.pid == my_pid) {
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    private boolean canIUseFingerprint() {
        return amIForegroundActivity();
    }

    public interface Callback {
        void onAuthenticated();
        void onAuthenticationFailed();
        void onError(int code, CharSequence msg);
        void onAuthHelp(CharSequence help);
    }

    /**
     * Schedules a start only when not listening, and checks the flag again when the Runnable runs,
     * so a session opened in the meantime is not started twice. The Handler binds to the calling
     * thread's Looper, so the calling thread must have one, such as the main thread.
     */
    public void continueListening_delayed() {

        if(!isListening) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isListening) {
                        startListening(null);
                    }
                }
            }, RESTART_DELAY_MILLIS);
        }
    }

    // A device without fingerprint support hands out no FingerprintManager.
    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isFingerprintHardwareDetected() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (isFingerprintAuthAvailable()) {
            // Each session gets a new signal, because a cancelled CancellationSignal stays
            // cancelled. stopListening ends the session through this one.
            mCancellationSignal = new CancellationSignal();
            mSelfCancelled = false;
            mFingerprintManager
                    .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);

            // The flag is true only if the process is foreground at this moment. Otherwise
            // continueListening_delayed may schedule another start even though authenticate was
            // just called.
            isListening = canIUseFingerprint();
        }
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            // Dropping the signal makes a second stopListening do nothing until the next start.
            mCancellationSignal = null;
            isListening = false;
        }
    }


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        isListening = false;    // Pauses listening when error is triggered

        if (!mSelfCancelled) {
        }

        // Every error reaches the callback, whether or not the cancel came from stopListening.
        mCallback.onError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        mCallback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        mCallback.onAuthHelp(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mCallback.onAuthenticated();

        // Restarts straight after a success, with no crypto object, so repeated touches keep
        // producing callbacks. mCancellationSignal is replaced by the new session's signal.
        startListening(null);
    }
}
