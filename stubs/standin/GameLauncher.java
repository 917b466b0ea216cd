/*
 * Plays the device and the player on Robolectric's paused main looper. After each command, settle
 * runs the queued work and prints each new intent, dialog, toast, notification and WebView load.
 * It also hands alarms, child activities and their results on by hand, where a device would do
 * that itself.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command: stands in for the cocos2d-x game and for the user's hands. It starts the
 * app under Robolectric from its manifest, then reads one command a line from stdin and prints
 * what came back. See README.md for the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    /**
     * A quoted word keeps its spaces and loses its quotes, so `type name "a b"` gives type, name
     * and a b, and a pair of quotes with nothing between them gives an empty word.
     */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private ActivityController<AppActivity> controller;
    private AppActivity app;
    /** the app's own activity in front of AppActivity (the Twitter sign-in screen), and its request */
    private ActivityController<? extends Activity> child;
    private int childRequestCode;
    private boolean resumed = true;
    private long waited;
    private final Map<Dialog, Boolean> dialogs = new IdentityHashMap<Dialog, Boolean>();
    private final Set<Notification> seenNotifications = new HashSet<Notification>();
    private int seenToasts;
    private String webViewUrl;

    public static void main(String[] args) throws Exception {
        TwitterApiServer.start();
        Result result = JUnitCore.runClasses(GameLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.flush();
        // Robolectric leaves non-daemon threads behind.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        ShadowLog.stream = System.out;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
        settle();
        System.out.println("ready: " + app.getString(jp.co.landeto.blackcatmagi.R.string.app_name));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            List<String> words = words(line);
            if (words.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(words.get(0), words.subList(1, words.size()));
            } catch (Throwable t) {
                // Reflective calls wrap what the app threw, so the app's own exception is printed;
                // settle still runs afterwards.
                Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                System.out.println("error: " + cause);
            }
            settle();
            System.out.flush();
        }
        // The child is on top, so it goes first. AppActivity is paused only while resumed, because
        // an activity is never paused twice.
        if (child != null) {
            child.pause().stop().destroy();
        } else if (resumed) {
            controller.pause();
        }
        controller.stop().destroy();
        settle();
        List<String> receivers = new ArrayList<String>();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app.getApplication()).getRegisteredReceivers()) {
            receivers.add(w.getBroadcastReceiver().getClass().getName());
        }
        System.out.println("destroyed; receivers still registered: " + receivers);
    }

    private void run(String command, List<String> args) throws Exception {
        switch (command) {
            case "click":
                find(args.get(0)).performClick();
                break;
            case "type":
                ((EditText) find(args.get(0))).setText(args.get(1));
                break;
            case "navigate":
                // with no URL: the user accepts the page shown, which loads it for real
                navigate(frontWebView(), args.isEmpty() ? webViewUrl : args.get(0));
                break;
            case "back":
                Dialog dialog = frontDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    front().onBackPressed();
                }
                break;
            case "home":
                app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;
            case "pause":
                controller.pause();
                resumed = false;
                break;
            case "resume":
                // With two arguments this is a tap on a Konect notification or message. The new
                // intent arrives before the resume, as Android delivers onNewIntent before
                // onResume, and the current time keeps each id distinct.
                if (args.size() == 2) {
                    Intent intent = new Intent(app, AppActivity.class);
                    intent.putExtra("notification".equals(args.get(0)) ? KonectNotificationsAPI.EXTRA_NOTIFICATION_ID
                            : KonectNotificationsAPI.EXTRA_MESSAGE_ID, Long.toString(System.currentTimeMillis()));
                    intent.putExtra(KonectNotificationsAPI.EXTRA_MESSAGE, args.get(1));
                    controller.newIntent(intent);
                }
                controller.resume();
                resumed = true;
                break;
            case "wait":
                long millis = Long.parseLong(args.get(0));
                ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
                // idleMainLooper advances Robolectric's clock but not System.currentTimeMillis, so
                // the wall-clock alarms below compare against the wall clock plus this running
                // total. For example, two waits of 60000 make 120000, so an RTC alarm set 90 s
                // ahead fires on the second. Alarms fire only here, not as time otherwise passes.
                waited += millis;
                fireDueAlarms();
                break;
            case "views":
                printViews(frontWindow(), "");
                break;
            case "install":
                PackageInfo info = new PackageInfo();
                info.packageName = args.get(0);
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = args.get(0);
                shadowOf(app.getPackageManager()).installPackage(info);
                System.out.println("installed " + args.get(0));
                break;
            case "mediate":
                mediate(args.get(0), args.get(1));
                break;
            default:
                callNativeBridge(command, args);
        }
    }

    /** The app's clock is the wall clock; the alarms see it moved on by the time waited. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() + waited : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** The game's request: NativeBridge's static sender of that name and arity. */
    private void callNativeBridge(String name, List<String> args) throws Exception {
        for (Method method : NativeBridge.class.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Matching is by name and argument count alone, and the first match among the declared
            // methods wins. Names starting with on are skipped because those are the callbacks
            // that ShadowNativeBridge answers.
            if (!method.getName().equals(name) || types.length != args.size()
                    || !java.lang.reflect.Modifier.isStatic(method.getModifiers()) || name.startsWith("on")) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String arg = args.get(i);
                // For a (String, int) sender, "abc" and "3" become "abc" and 3. A malformed number
                // throws and is printed as an error, and any boolean other than "true" in any case
                // becomes false.
                values[i] = types[i] == int.class ? Integer.valueOf(arg)
                        : types[i] == long.class ? Long.valueOf(arg)
                        : types[i] == float.class ? Float.valueOf(arg)
                        : types[i] == double.class ? Double.valueOf(arg)
                        : types[i] == boolean.class ? (Object) Boolean.valueOf(arg) : arg;
            }
            method.setAccessible(true);
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println(name + " -> " + (result instanceof String ? "\"" + result + "\"" : result));
            }
            return;
        }
        throw new IllegalArgumentException("unknown command: " + name + " with " + args.size() + " arguments");
    }

    /** AdMob's part: it requests the custom event's interstitial and shows it once loaded. */
    private void mediate(String className, String serverParameter) throws Exception {
        final CustomEventInterstitial event = (CustomEventInterstitial) Class.forName(className).getDeclaredConstructor().newInstance();
        final boolean[] loaded = new boolean[1];
        // The request passes null for the ad request and extras, which AdMob would supply. The ad
        // is shown only if it loaded during the settle below.
        event.requestInterstitialAd(app, new CustomEventInterstitialListener() {
            public void onAdLoaded() {
                loaded[0] = true;
                System.out.println("mediation: loaded");
            }

            public void onAdFailedToLoad(int errorCode) {
                System.out.println("mediation: failed to load, error " + errorCode);
            }

            public void onAdOpened() {
                System.out.println("mediation: opened");
            }

            public void onAdClicked() {
                System.out.println("mediation: clicked");
            }

            public void onAdClosed() {
                System.out.println("mediation: closed");
            }

            public void onAdLeftApplication() {
                System.out.println("mediation: left application");
            }
        }, serverParameter, null, null);
        settle();
        if (loaded[0]) {
            event.showInterstitial();
        }
    }

    /** The WebView follows a link: its client may take it; else it loads, following redirects. */
    private void navigate(WebView webView, String url) throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        if (client != null && client.shouldOverrideUrlLoading(webView, url)) {
            return;
        }
        webView.loadUrl(url);
        // Only the local server is fetched, one hop at a time with redirects off. Each Location
        // header is offered to the client again through recursion, where a real WebView would
        // follow it itself. Other URLs are only recorded as loaded.
        if (url.startsWith("http://127.0.0.1")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            System.out.println("webview: " + url + " answered " + connection.getResponseCode());
            if (location != null) {
                navigate(webView, location);
            }
        }
    }

    /** Lets the main looper run until the app and its background work are quiet, then reports. */
    private void settle() throws Exception {
        int quiet = 0;
        // Each round sleeps 20 ms, so background threads get time to post back. The loop stops
        // after 15 quiet rounds in a row (about 0.3 s) or after 500 rounds (about 10 s).
        for (int i = 0; i < 500 && quiet < 15; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            ShadowLooper.idleMainLooper();
            quiet = busy ? 0 : quiet + 1;
            report();
            Thread.sleep(20);
        }
    }

    private void report() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the same intents, already taken above
        }
        for (ShadowActivity.IntentForResult s : started) {
            System.out.println("intent opened:" + (s.intent.getAction() != null ? " action=" + s.intent.getAction() : "")
                    + (s.intent.getData() != null ? " data=" + s.intent.getData() : "")
                    + (s.intent.getComponent() != null ? " component=" + s.intent.getComponent().getClassName() : "")
                    + (s.requestCode >= 0 ? " requestCode=" + s.requestCode : ""));
            // Only the app's own activities are started, and only one at a time. Other intents,
            // such as a browser, are just printed, since no other app exists here.
            if (child == null && s.intent.getComponent() != null
                    && s.intent.getComponent().getClassName().startsWith("jp.co.landeto.")) {
                startChild(s.intent, s.requestCode);
            }
        }
        // The order follows Android: the child is torn down, then AppActivity gets
        // onActivityResult, then onResume.
        if (child != null && child.get().isFinishing()) {
            finishChild();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog first seen already closed was shown and dismissed within one round.
            Boolean wasShowing = dialogs.put(dialog, dialog.isShowing());
            if (wasShowing == null || wasShowing != dialog.isShowing()) {
                System.out.println((dialog.isShowing() ? "dialog shown: " : wasShowing == null ? "dialog shown and closed: " : "dialog closed: ")
                        + dialog.getClass().getSimpleName() + describe(dialog.getWindow().getDecorView()));
            }
        }
        // When several toasts appear in one round, only the latest text is printed.
        if (seenToasts < ShadowToast.shownToastCount()) {
            seenToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (seenNotifications.add(n)) {
                System.out.println("notification posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "; tap opens "
                        + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            }
        }
        WebView webView = frontWebView();
        String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        if (url != null && !url.equals(webViewUrl)) {
            System.out.println("webview loaded: " + url);
        }
        webViewUrl = url;
    }

    @SuppressWarnings("unchecked")
    private void startChild(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller.pause();
            resumed = false;
            child = Robolectric.buildActivity(type, intent).setup();
            childRequestCode = requestCode;
        } catch (ClassNotFoundException e) {
            System.out.println("error: " + e);
        }
    }

    private void finishChild() {
        Activity finished = child.get();
        int resultCode = shadowOf(finished).getResultCode();
        Intent data = shadowOf(finished).getResultIntent();
        child.pause().stop().destroy();
        child = null;
        System.out.println(finished.getClass().getSimpleName() + " finished: "
                + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        ReflectionHelpers.callInstanceMethod(Activity.class, app, "onActivityResult",
                ClassParameter.from(int.class, childRequestCode), ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data));
        controller.resume();
        resumed = true;
    }

    private Activity front() {
        return child != null ? child.get() : app;
    }

    private Dialog frontDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The top dialog's window, else the front activity's. */
    private View frontWindow() {
        Dialog dialog = frontDialog();
        return (dialog != null ? dialog.getWindow() : front().getWindow()).getDecorView();
    }

    private View find(String idOrText) {
        View root = frontWindow();
        // When the name is not an id resource, getIdentifier gives 0, and the first shown
        // TextView, button included, whose text matches exactly is used.
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            view = findByText(root, idOrText);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idOrText + " in the front window");
        }
        return view;
    }

    private View findByText(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The last WebView in the front activity's window, the one on top. */
    private WebView frontWebView() {
        WebView found = null;
        for (View view : views(front().getWindow().getDecorView())) {
            found = view instanceof WebView ? (WebView) view : found;
        }
        return found;
    }

    private String describe(View root) {
        StringBuilder text = new StringBuilder();
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                text.append(" [").append(((TextView) view).getText()).append(']');
            }
        }
        return text.toString();
    }

    /** The view and all views below it, each before its children. */
    private static List<View> views(View view) {
        List<View> all = new ArrayList<View>();
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    private void printViews(View view, String indent) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        StringBuilder line = new StringBuilder(indent).append(id).append(' ').append(view.getClass().getSimpleName())
                .append(view.getVisibility() == View.VISIBLE ? " visible" : view.getVisibility() == View.GONE ? " gone" : " invisible")
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            line.append(" margins ").append(m.leftMargin).append(',').append(m.topMargin).append(',')
                    .append(m.rightMargin).append(',').append(m.bottomMargin);
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<String>();
        Matcher m = WORD.matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }
}
