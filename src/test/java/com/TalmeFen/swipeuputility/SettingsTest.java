/*
 * Robolectric tests for SettingsActivity. Each test opens a fresh screen with open, acts on a
 * preference by its key through click or change, and checks the resulting started intent, toast,
 * dialog, component enabled state or stored value. setUp seeds a stored version code and the
 * do-not-remind flag, so the about dialog and the not-default prompt stay closed unless a test
 * clears them. Settings.Secure values, component states and the started-activity queue last for
 * the whole test. A screen reopened later therefore reflects the earlier steps, and each next call
 * consumes one started intent in order.
 */
package com.TalmeFen.swipeuputility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.TalmeFen.swipeuputility.fingerlaunch.MyFingerprintService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Every entry of the settings screen, the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Prefix shared by the launcher alias components: appending an icon choice such as none names
     * one alias, and a further _c names its twin.
     */
    private static final String ALIAS = "com.TalmeFen.swipeuputility.MainActivityAlias_icon.";
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        // The do-not-remind flag keeps the not-default prompt from appearing in tests that don't
        // expect it.
        sp.edit().putInt("LAST_VERSION_CODE", 31).putBoolean("swipeupisnotdefault_donotremind", true).commit();
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void click(SettingsActivity settings, String key) {
        // Clicks through the preference itself, so the same click handlers run as when a user taps
        // the entry.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
    }

    /**
     * Invokes the change listener directly and returns its verdict; the preference does not store
     * the value itself here.
     */
    private boolean change(Preference pref, Object value) {
        return pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    /**
     * Idles the main looper after the click, so that work posted by the button handler runs before
     * the assertions.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private CharSequence latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /**
     * Untouched components report COMPONENT_ENABLED_STATE_DEFAULT, so only components switched
     * explicitly count as enabled or disabled.
     */
    private int enabledState(String component) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
    }

    @Test
    public void chosenActionShowsAndOpensTheChooser() {
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        // The activity is registered with a MAIN filter so that the screen can find it and load
        // the icon the test expects.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, new android.content.IntentFilter(Intent.ACTION_MAIN));
        sp.edit().putBoolean("launchapp", true).putString("packagetolaunch_name", "Notes")
                .putString("packagetolaunch", new Intent(Intent.ACTION_MAIN).setComponent(notes).toUri(0)).commit();
        SettingsActivity settings = open();
        Preference whichapp = settings.findPreference("whichapp");
        assertEquals("Notes", whichapp.getSummary());
        assertNotNull(whichapp.getIcon());
        click(settings, "whichapp");
        assertEquals(ChooseActionActivity.class.getName(), next().getComponent().getClassName());

        // The summary priority: several apps shows action_multiple ahead of the stored name, and
        // launchapp off shows action_donothing.
        sp.edit().putBoolean("launchmultipleapps", true).commit();
        assertEquals(app.getString(R.string.action_multiple), open().findPreference("whichapp").getSummary());
        sp.edit().putBoolean("launchapp", false).commit();
        assertEquals(app.getString(R.string.action_donothing), open().findPreference("whichapp").getSummary());
    }

    @Test
    public void launchCountShowsAndOpensTheDonateDialog() {
        sp.edit().putInt("launch_count", 1234).commit();
        SettingsActivity settings = open();
        // 1234 launches appear as "1,234" in the title, grouped by thousands in the test locale.
        assertEquals("1,234", settings.findPreference("info_times").getTitle());
        click(settings, "info_times");
        assertEquals(app.getString(R.string.thankyoufordonate_title), latestDialogTitle());
    }

    @Test
    public void aboutShowsOncePerVersionAndOnClick() {
        // Without a stored version, opening the screen shows the about dialog with the what's-new
        // asset in its WebView.
        sp.edit().remove("LAST_VERSION_CODE").commit();
        SettingsActivity settings = open();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = (WebView) shadowOf(about).getView().findViewById(R.id.about_content);
        assertEquals("file:///android_asset/gnsd_whatsnew.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Version: 3.1", settings.findPreference("info_showabout").getSummary());

        // The first open stored the version, so a reopened screen shows no dialog until the entry
        // is clicked.
        ShadowAlertDialog.reset();
        settings = open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(settings, "info_showabout");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void contactOpensTheNewIssueAddress() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.contact_checkfaq_githuburl_newissue)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // A resolve info for exactly this VIEW intent lets the package manager find a handler for
        // the new-issue address.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        SettingsActivity settings = open();
        click(settings, "info_contact");
        assertEquals(app.getString(R.string.contact_checkfaq_title), latestDialogTitle());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(view.getData(), next().getData());
    }

    @Test
    public void tellFriendOffersAnEmail() {
        click(open(), "info_tellfriend");
        // The started intent is a chooser whose EXTRA_INTENT carries the mailto email with the
        // subject and body resources.
        Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(app.getString(R.string.tellfriend_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.tellfriend_body), email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void defaultAssistantEntryTellsAndOpensVoiceInputSettings() {
        SettingsActivity settings = open();
        assertEquals(app.getString(R.string.bt_cleardefs_summary_api23_notdefault), settings.findPreference("cleardefs").getSummary());
        // Clicking opens the voice input settings, shows a toast and clears the do-not-remind
        // flag.
        click(settings, "cleardefs");
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, next().getAction());
        assertEquals(app.getString(R.string.settings_message_pleasesetSwipeupasdefault), ShadowToast.getTextOfLatestToast());
        assertFalse(sp.getBoolean("swipeupisnotdefault_donotremind", true));

        // Naming MainActivity's component in Secure "assistant" switches the summary to the
        // is-default text.
        Settings.Secure.putString(app.getContentResolver(), "assistant", app.getPackageName() + "/" + MainActivity.class.getName());
        assertEquals(app.getString(R.string.bt_cleardefs_summary_api23_isdefault), open().findPreference("cleardefs").getSummary());
    }

    @Test
    public void belowMarshmallowClearDefaultsSwitchesTheAliasTwin() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 and restored in finally, so other tests keep the runner's SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            SettingsActivity settings = open();
            // Each click swaps the enabled state between the none alias and its none_c twin,
            // leaving one enabled and the other disabled.
            click(settings, "cleardefs");
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledState(ALIAS + "none_c"));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledState(ALIAS + "none"));
            assertEquals(app.getString(R.string.message_cleared), ShadowToast.getTextOfLatestToast());
            click(settings, "cleardefs");
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledState(ALIAS + "none"));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledState(ALIAS + "none_c"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void notDefaultPromptUntilDoNotRemind() {
        sp.edit().putBoolean("swipeupisnotdefault_donotremind", false).commit();
        open();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.swipeupisnotdefault_box_title), shadowOf(prompt).getTitle());
        // The neutral button stores do-not-remind, so the next open shows no prompt.
        press(prompt, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(sp.getBoolean("swipeupisnotdefault_donotremind", false));
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        sp.edit().putBoolean("swipeupisnotdefault_donotremind", false).commit();
        // With MainActivity as assistant, no prompt shows even though the flag is false.
        Settings.Secure.putString(app.getContentResolver(), "assistant", app.getPackageName() + "/" + MainActivity.class.getName());
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fingerprintSwitchAsksForAccessAndTriggersFollowIt() {
        // A device without fingerprint support has no FingerprintManager: the screen is disabled.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        assertFalse(open().findPreference("fingerLaunch_prefscreen").isEnabled());
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, true);

        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        SettingsActivity settings = open();
        // With the service not yet enabled, the trigger preferences are disabled. Clicking the
        // switch queues the security settings, then the accessibility settings, in that order.
        assertFalse(settings.findPreference("fingerLaunch_triggermode_authok").isEnabled());
        click(settings, "fingerLaunch_enabled");
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, next().getAction());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next().getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Once MyFingerprintService is listed as enabled, the triggers become enabled, and the
        // switch click asks for the service to be disabled.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyFingerprintService.class.getName());
        settings = open();
        assertTrue(settings.findPreference("fingerLaunch_triggermode_authfail").isEnabled());
        click(settings, "fingerLaunch_enabled");
        assertEquals(app.getString(R.string.fingerlaunch_msg_disableaccessibility), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next().getAction());
    }

    @Test
    public void iconChoiceEnablesExactlyOneAlias() {
        // The listener accepts the circle alias. The loop counts each choice value and its _c twin
        // and expects exactly one enabled component across them all.
        assertTrue(change(open().findPreference("prefscreen_iconchoice"), ALIAS + "circle"));
        int enabled = 0;
        for (String value : app.getResources().getStringArray(R.array.iconchoice_listvalues)) {
            for (String alias : new String[]{value, value + "_c"}) {
                if (enabledState(alias) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    enabled++;
                }
            }
        }
        assertEquals(1, enabled);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledState(ALIAS + "circle"));
        // Changing the icon also opens the voice input settings.
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, next().getAction());
    }

    @Test
    public void appearanceResetClearsColourAndSizeAndRestarts() {
        // An explicit colour and icon size are stored so that the reset has values to remove.
        sp.edit().putInt("cadappearance_maincolor", 0xff00ff00).putInt("cadappearance_iconsize", 150).commit();
        SettingsActivity settings = open();
        // Reset removes both keys, finishes the screen and starts a new SettingsActivity.
        click(settings, "cadappearance_reset");
        assertFalse(sp.contains("cadappearance_maincolor"));
        assertFalse(sp.contains("cadappearance_iconsize"));
        assertTrue(settings.isFinishing());
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void donorEntriesThemeAndTranslucentBars() {
        SettingsActivity settings = open();
        click(settings, "info_donate");
        assertEquals("market://details?id=" + app.getString(R.string.packagenameofdonateversion), next().getDataString());

        // Each click toggles the translucent status flag and adds or removes the pref_padding_top
        // preference along with it.
        settings.findPreference("donatepref_transbars").performClick(settings.getPreferenceScreen());
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertNotNull(settings.findPreference("pref_padding_top"));
        settings.findPreference("donatepref_transbars").performClick(settings.getPreferenceScreen());
        assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertNull(settings.findPreference("pref_padding_top"));

        // The theme change stores the style id in themetouse and restarts with shouldfade. An
        // instance built from that intent uses the dark theme.
        assertTrue(change(settings.findPreference("donatepref_apptheme"), "AppThemeDark"));
        assertEquals(R.style.AppThemeDark, sp.getInt("themetouse", 0));
        Intent restart = next();
        assertTrue(restart.getBooleanExtra("shouldfade", false));
        SettingsActivity dark = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals(R.style.AppThemeDark, (int) shadowOf(dark).callGetThemeResId());
    }

    @Test
    public void upGoesToMainActivity() {
        SettingsActivity settings = open();
        Toolbar bar = settings.findViewById(R.id.action_bar);
        View up = null;
        // Takes the last ImageButton child of the toolbar as the up button.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                up = bar.getChildAt(i);
            }
        }
        assertNotNull(up);
        assertTrue(up.isShown());
        // Up starts MainActivity and finishes the settings screen.
        up.performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
