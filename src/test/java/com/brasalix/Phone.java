package com.brasalix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device under Robolectric: starts activities as the system would, follows the activities
 * they start, and reads what is on screen.
 */
public class Phone {

    /** Every activity started so far, in order. */
    public final List<Activity> reached = new ArrayList<>();

    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private ShadowActivity.PermissionsRequest answered;

    /**
     * A phone whose app process starts afresh: the app's singletons and cached binders, which
     * outlive a Robolectric test as they would outlive an activity, are dropped. Its Wi-Fi scan
     * results are an empty list, as a phone's are before a scan, until set.
     */
    public Phone() {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        if (wifi.getScanResults() == null) {
            shadowOf(wifi).setScanResults(new ArrayList<>());
        }
        for (Class<?> type : new Class<?>[] {com.brasalix.Bindings.class, com.brasalix.service.NetworkService.class,
                com.brasalix.service.UserDialogService.class, com.brasalix.service.GogoPlayerService.class,
                com.brasalix.service.RougePlayerService.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Joins the Wi-Fi network of the given SSID. */
    public static void joinWifi(String ssid) {
        Context context = context();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The last scan, as a phone gives it to an app (empty until the app may see locations).
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
    }

    /** The user grants the app the location permission and has a location provider on. */
    public static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The user turns the phone's location services off. */
    public static void locationOff() {
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
    }

    /**
     * The user's answer to the activity's newest permission prompt, if one is open: "allow", "deny"
     * (the app may ask again) or "never" (deny and don't ask again). True if there was one.
     */
    public boolean answerPermission(Activity activity, String answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered || answer == null) {
            return false;
        }
        answered = request;
        boolean allow = answer.equals("allow");
        for (String permission : request.requestedPermissions) {
            if (allow) {
                shadowOf(activity.getApplication()).grantPermissions(permission);
            } else {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, answer.equals("deny"));
            }
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * What the system does once a web view has its page (it fetches nothing here): a history entry
     * for a new page (not for back, forward or reload), then the client's page callbacks.
     */
    public static void pageLoaded(WebView view, boolean newPage) {
        if (newPage) {
            shadowOf(view).pushEntryToHistory(view.getUrl());
        }
        shadowOf(view).getWebViewClient().onPageStarted(view, view.getUrl(), null);
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
    }

    /** A tap on a link in the web view's page: its client may take the link, else the page loads. */
    public static void tapLink(WebView view, String url) {
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
            pageLoaded(view, true);
        }
    }

    /** What the page's script does with window.BridgeInterface.call(json): its answer. */
    public static String callPage(WebView view, String json) throws ReflectiveOperationException {
        Object bridge = shadowOf(view).getJavascriptInterface("BridgeInterface");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, json);
    }

    /** The first view of the type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Installs an app whose launcher activity the phone can start. */
    public static void install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Taps the view under root that shows the given text, then lets the main looper run. */
    public static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("Nothing shows " + text);
    }

    /** The launcher's tap on the app icon. */
    public Activity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /** A link opened on the device: the app's activity that the system resolves it to. */
    public Activity open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return start(intent);
    }

    /** Starts the app's activity that the intent resolves to, then every one that it starts in turn. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(context().getPackageName())) {
            return null;
        }
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            reached.add(controller.get());
            controllers.put(controller.get(), controller);
            idle();
            return follow(controller.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top once the activities that this one starts have started. */
    public Activity follow(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(context().getPackageName())) {
            return start(next);
        }
        return activity;
    }

    /** The user leaves the activity for another app's screen, then comes back to it. */
    public void leaveAndComeBack(Activity activity) {
        controllers.get(activity).pause().stop();
        idle();
        controllers.get(activity).restart().resume();
        idle();
    }

    /**
     * Runs the main looper, its clock going with the time (the time its tasks take included), until
     * the clock has gone on by at least the given time.
     */
    public static void idle(long millis) {
        long start = System.currentTimeMillis();
        long advanced = 0;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            long elapsed = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed - advanced));
            advanced = elapsed;
        } while (advanced < millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on screen (the newest that shows), or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The dialog on screen over the given activity, or null. */
    public static Dialog dialog(Activity activity) {
        Dialog dialog = dialog();
        Context context = dialog == null ? null : dialog.getContext();
        while (context instanceof ContextWrapper && context != activity) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity ? dialog : null;
    }

    /** The texts that the view and the views in it show, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The texts shown on the activity's window and on its dialog, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog(activity);
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Writes the activity's window, with its dialog drawn over the middle, as a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog(activity);
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
