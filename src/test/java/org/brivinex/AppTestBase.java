package org.brivinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.brivinex.Server.ServerRequest;
import org.brivinex.Server.ServerUtils;
import org.brivinex.backend.StandInBackend;
import org.brivinex.start.StartApp;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test runs the app against its own stand-in backend, reached through the proxy setting, in
 * the graphics mode that the start uses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected StandInBackend backend;
    protected Application app;
    private HttpServer answering;

    @Before
    public void startBackend() throws IOException {
        backend = StandInBackend.start(0);
        StartApp.useBackend(backend);
        StartApp.deviceId();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (answering != null) answering.stop(0);
    }

    /** Puts a server that answers every request with the given JSON in the backend's place. */
    protected void answering(String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answering.start();
        System.setProperty("http.proxyPort", String.valueOf(answering.getAddress().getPort()));
    }

    /** Puts a server that takes the requests and answers none until it is closed in the backend's place. */
    protected static ServerSocket silentServer() throws IOException {
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        return silent;
    }

    /** Whether a step on the main thread ends while the server is silent, rather than waiting two seconds for it to close. */
    protected boolean endsWhileTheServerIsSilent(Runnable step) throws IOException {
        try (ServerSocket silent = silentServer()) {
            new Thread(() -> {
                try {
                    Thread.sleep(2000);
                    silent.close();
                } catch (InterruptedException | IOException e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            step.run();
            return !silent.isClosed();
        } finally {
            StartApp.useBackend(backend);
        }
    }

    protected static void settle() throws InterruptedException {
        StartApp.settle();
    }

    /** Moves the main thread's clock on, for the app's delayed posts. */
    protected static void later(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /** The home screen as LoginActivity opens it. */
    protected NavigationActivity home(String coupon) throws InterruptedException {
        return home(homeIntent(coupon));
    }

    protected Intent homeIntent(String coupon) {
        return new Intent(app, NavigationActivity.class).putExtra("response", "other").putExtra(GlobalVariable.COUPEN_CODE, coupon);
    }

    protected static NavigationActivity home(Intent intent) throws InterruptedException {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Chooses an item of the drawer. */
    protected static void choose(NavigationActivity activity, int itemId) throws InterruptedException {
        select(activity, itemId);
        settle();
    }

    /** Chooses an item of the drawer without waiting for the background work it starts. */
    protected static void select(NavigationActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main thread's clock on one second, without waiting for the background. */
    protected static void oneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected String deviceId() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected void noNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected String text(int id) {
        return app.getString(id);
    }

    /** Registers a leader on the backend and stores the login the way LoginActivity does. */
    protected String logIn(String name, String email) throws Exception {
        ServerUtils.registerDate(app, name, "secret", "555", email, deviceId(), null, "token");
        JSONObject login = ServerUtils.loginData(app, email, "secret", deviceId(), "token");
        String coupon = login.getString("couponcode");
        app.getSharedPreferences(GlobalVariable.APP_NAME, 0).edit()
                .putString(GlobalVariable.COUPEN_CODE, coupon)
                .putString(GlobalVariable.LEADER_NAME, name)
                .putString(GlobalVariable.PASSWORD, "secret").apply();
        return coupon;
    }

    /** Posts a form to the backend, as the followers' app or the server's other users would. */
    protected static JSONObject post(String endpoint, String... fields) throws UnsupportedEncodingException {
        MultipartEntity entity = new MultipartEntity();
        for (int i = 0; i < fields.length; i += 2) {
            entity.addPart(fields[i], new StringBody(fields[i + 1]));
        }
        return ServerRequest.performWebAction("http://server.example/api/" + endpoint + ".php", entity);
    }

    /** The text of the snackbar last shown on the activity, or null. */
    protected static String snackbar(Activity activity) throws InterruptedException {
        settle();
        TextView last = lastWithId(activity.getWindow().getDecorView(), R.id.snackbar_text);
        return last == null ? null : last.getText().toString();
    }

    private static TextView lastWithId(View view, int id) {
        TextView found = view.getId() == id ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = lastWithId(((ViewGroup) view).getChildAt(i), id);
                found = child != null ? child : found;
            }
        }
        return found;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog built with the support library's AlertDialog. */
    protected static String dialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
