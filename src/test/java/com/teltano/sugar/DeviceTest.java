/*
 * Checks the device, app and platform answers the game gets from Sugar, and the intents, dialogs,
 * haptics and network states those calls produce. Each test starts the activity, sets up the
 * Android state it needs under Robolectric (build values, installed packages with intent filters,
 * connectivity, locale), calls through game(...) and checks the answer or the next started
 * activity. The install and opened helpers at the end register handler activities and read back
 * which app an intent resolves to, taking the started intent off the queue so leftovers are
 * noticed.
 */
package com.teltano.sugar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;

import com.adjust.sdk.Adjust;
import com.google.firebase.installations.FirebaseInstallations;
import com.teltano.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import game.host.Game;

public class DeviceTest extends GameTest {
    /**
     * Package of an app these tests install as a handler for web links.
     */
    private static final String BROWSER = "com.example.browser";

    @Test
    public void deviceInfoComesFromAndroid() throws Exception {
        // Build values are set before start so the activity sees them.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G991B");
        start();
        PackageInfo other = new PackageInfo();
        other.packageName = BROWSER;
        // Only the package name is given; that is enough for isAppInstalled to find it.
        shadowOf(activity.getPackageManager()).installPackage(other);
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // Locale and time zone are process-wide defaults, so they are put back in finally whatever
        // the assertions do.
        try {
            Locale.setDefault(Locale.FRANCE);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // The country is the default locale's country code: FRANCE gives FR.
            assertEquals("FR", game("getCountry"));
            assertEquals("Asia/Tokyo", game("getTimeZone"));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
        // The lower-case maker is capitalised and put before the model.
        assertEquals("Samsung SM-G991B", game("getModel"));
        assertEquals("35", game("getOsVersion"));
        assertEquals("com.teltano.sugar", game("getPackage"));
        // Answers a Boolean, compared here with true and false.
        assertEquals(true, game("isAppInstalled", BROWSER));
        assertEquals(false, game("isAppInstalled", "com.example.absent"));
    }

    @Test
    public void appInfoComesFromTheSettingsAndServices() throws Exception {
        // Set before start so the value exists when the app reads its config; it is read below as
        // welcome_text, without the remote. prefix.
        Game.settings.setProperty("remote.welcome_text", "Hello");
        start();
        assertEquals("android", game("getBuild"));
        assertEquals("sugar", game("getVersion"));
        assertEquals("google_play", game("getChannel"));
        // The id comes from Adjust itself, so whatever Adjust answers is expected.
        assertEquals(Adjust.getAdid(), game("getAdjustId"));
        assertFalse(((String) game("getFirebaseAnalyticsID")).isEmpty());
        assertEquals("Hello", game("getStringConfig", "welcome_text"));
        assertEquals("MAX", game("getInterstitialFailReason1"));
    }

    @Test
    public void linksOpenOtherAppsWithWebFallbacks() throws Exception {
        start();
        install(BROWSER, Intent.ACTION_VIEW, "https", "http");
        install("com.example.store", Intent.ACTION_VIEW, "market");
        install("com.example.mail", Intent.ACTION_SENDTO, "mailto");
        // With checkActivities on, starting an intent no installed activity resolves throws, as on
        // a device, so each link must find a handler.
        shadowOf(activity.getApplication()).checkActivities(true);

        game("openLink", "https://example.com/news");
        assertEquals("https://example.com/news", opened(BROWSER).getDataString());
        game("rateApp");
        // Rating opens a market details link for this app's own package.
        assertEquals("market://details?id=com.teltano.sugar", opened("com.example.store").getDataString());
        game("sendFeedback");
        // Feedback goes to the mailto handler, with the subject read from the started intent.
        assertEquals("Sugar 1.2.3(45)", opened("com.example.mail").getStringExtra(Intent.EXTRA_SUBJECT));
        // No Facebook app handles the page, so the web address built from the second argument is
        // opened; the 1234 id does not appear in it.
        game("openFbPage", "1234", "sugargame");
        assertEquals("https://www.facebook.com/sugargame", opened(BROWSER).getDataString());
        // Likewise the Instagram link falls back to an http address in the browser.
        game("openInstagram", "sugar_game");
        assertEquals("http://instagram.com/sugar_game", opened(BROWSER).getDataString());
    }

    @Test
    public void shareWithoutListenerOffersASendChooser() throws Exception {
        start();
        // With no share listener the call starts a chooser wrapping a SEND intent that carries the
        // type, subject and text.
        game("share", "3", "My score", "I scored 100", "text/plain", "txt");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I scored 100", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookSignInAndOutWithoutListenerAnswerEmpty() throws Exception {
        start();
        game("signInFacebook");
        game("signOutFacebook");
        // Sign-in and sign-out both answer through onFacebookSignInRsp; the four trailing spaces
        // are four empty arguments, since Game.call puts a space before each argument.
        assertEquals(2, calls("onFacebookSignInRsp").size());
        for (String call : calls("onFacebookSignInRsp")) {
            assertEquals("onFacebookSignInRsp    ", call);
        }
    }

    @Test
    public void hapticsVibrateAndGiveFeedback() throws Exception {
        start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        game("vibrate");
        // The plain vibrate lasts 250 ms.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        game("vibrateOneShot", "80", "120");
        // With 80 and 120, the vibrator records 80 ms, the first argument.
        assertEquals(80, shadowOf(vibrator).getMilliseconds());
        game("performHapticFeedback");
        // Feedback is a long press performed on the activity's frame layout.
        assertEquals(HapticFeedbackConstants.LONG_PRESS,
                shadowOf(activity.getFrameLayout()).lastHapticFeedbackPerformed());
    }

    @Test
    public void readZipEntryGivesTheEntryOrNull() throws Exception {
        start();
        // The entry's bytes come back as they are stored, here one line of text.
        assertArrayEquals("level 1\n".getBytes(StandardCharsets.UTF_8),
                (byte[]) game("readZipEntry", "levels.zip", "level1.json"));
        // A missing entry gives null rather than an exception.
        assertNull(game("readZipEntry", "levels.zip", "level9.json"));
    }

    @Test
    public void installationTokenIsShownAndCopiedOrAToastSaysItFailed() throws Exception {
        start();
        game("showFirebaseInstallationToken");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String token = FirebaseInstallations.getInstance().getToken(false).getResult().getToken();
        // The dialog shows the same token that FirebaseInstallations hands out.
        assertEquals(token, shadowOf(dialog).getMessage().toString());
        assertEquals("COPY", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Clicking COPY puts the token on the clipboard; settle lets the click's work finish
        // first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(token, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Once the property makes the token fetch fail, only a toast reports it.
        System.setProperty("firebase.offline", "true");
        game("showFirebaseInstallationToken");
        assertEquals("Failed to fetch token", ShadowToast.getTextOfLatestToast());
        // No new dialog is shown, so the latest one is still the first.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void networkStatusIsOfflineWifiMobileOrOther() throws Exception {
        start();
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // No active network at all is offline.
        connectivity.setActiveNetworkInfo(null);
        assertEquals("offline", game("getNetworkStatus"));
        // A known but disconnected Wi-Fi network also counts as offline.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
        assertEquals("offline", game("getNetworkStatus"));
        String[] answers = {"wifi", "mobile", "other"};
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_ETHERNET};
        // Connected Wi-Fi gives wifi, mobile gives mobile, and any other type, here Ethernet,
        // gives other.
        for (int i = 0; i < types.length; i++) {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                    types[i], 0, true, State.CONNECTED));
            assertEquals(answers[i], game("getNetworkStatus"));
        }
    }

    @Test
    public void deviceNameDoesNotRepeatTheMakerAndIsCapitalised() {
        // No start is needed, as the name is built from Build values alone.
        ShadowBuild.setManufacturer("google");
        ShadowBuild.setModel("Pixel 8");
        // Pixel 8 does not begin with the maker, so the capitalised maker is put in front.
        assertEquals("Google Pixel 8", DeviceUtils.getDeviceName());
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung galaxy s21");
        // samsung galaxy s21 already begins with the maker, so the model is kept as is with each
        // word capitalised.
        assertEquals("Samsung Galaxy S21", DeviceUtils.getDeviceName());
    }

    @Test
    public void launchWithChooserLeavesOutThisPackage() throws Exception {
        start();
        // As on a device, an intent that several apps resolve without a default resolves to the chooser.
        shadowOf(activity.getPackageManager()).setShouldShowActivityChooser(true);
        // Only this app can open https, and the chooser leaves this package out, so nothing is
        // started.
        install(activity.getPackageName(), Intent.ACTION_VIEW, "https");
        game("openLink", "https://example.com/");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With one other handler, the chooser offers it as the main intent aimed at that package,
        // with no initial intents.
        install(BROWSER, Intent.ACTION_VIEW, "https");
        game("openLink", "https://example.com/");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(BROWSER, offered.getPackage());
        assertEquals("https://example.com/", offered.getDataString());
        Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The extra may be absent or empty; both count as no further choices.
        assertEquals(0, more == null ? 0 : more.length);

        // With two handlers, one is the main intent and the other an initial intent; the set
        // gathers both whichever is main.
        install("com.example.reader", Intent.ACTION_VIEW, "https");
        game("openLink", "https://example.com/");
        chooser = shadowOf(activity).getNextStartedActivity();
        Set<String> packages = new HashSet<>();
        packages.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        for (Parcelable intent : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            packages.add(((Intent) intent).getPackage());
        }
        assertEquals(Set.of(BROWSER, "com.example.reader"), packages);
    }

    /** Installs an activity of another app (or this one) that handles the action for the schemes. */
    private void install(String pkg, String action, String... schemes) throws Exception {
        // The action's hash is part of the class name so one package can hold a handler per action
        // without a clash.
        ComponentName component = new ComponentName(pkg, pkg + ".Handler" + action.hashCode());
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started as activities carry CATEGORY_DEFAULT, so a filter without it
        // would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        packages.addIntentFilterForActivity(component, filter);
    }

    /** The next started activity's intent, out of its chooser if any, checked to open the app. */
    private Intent opened(String pkg) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A chooser is unwrapped so the check applies to the intent it offers.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // Resolving with flags 0 confirms the expected package handles the intent.
        assertEquals(pkg, activity.getPackageManager().resolveActivity(intent, 0).activityInfo.packageName);
        // The same call must not have started a second activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return intent;
    }
}
