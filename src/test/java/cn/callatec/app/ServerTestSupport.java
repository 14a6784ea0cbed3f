package cn.callatec.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.callatec.app.utils.Custom_Item;
import cn.callatec.server.BackendServer;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Starts the replacement backend once per JVM and waits for the app's worker threads. */
public final class ServerTestSupport {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000000));

    private ServerTestSupport() {}

    public static BackendServer server() {
        return BackendServer.start();
    }

    /** A fresh phone number that passes the app's check. */
    public static String newPhone() {
        return String.format("138%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Idles the main looper until the condition holds, also while a view it reads is not loaded yet; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        RuntimeException notYet = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                notYet = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time", notYet);
    }

    /** Registers a member on the server and stores the prefs a logged-in app holds; returns it. */
    public static JsonObject loggedIn() {
        String phone = newPhone();
        JsonObject m = server().register(phone, cn.callatec.app.utils.Base64Util.getEncryptString("123456"));
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("memberNo", 0).edit().putInt("memberNo", no(m)).commit();
        c.getSharedPreferences("phone", 0).edit().putString("phone", phone).commit();
        c.getSharedPreferences("HXusername", 0).edit().putString("HXusername", m.get("username").getAsString()).commit();
        c.getSharedPreferences("HXpassword", 0).edit().putString("HXpassword", m.get("password").getAsString()).commit();
        return m;
    }

    public static int no(JsonObject m) {
        return m.get("memberNo").getAsInt();
    }

    /** The next activity SOURCE started, once it has, checked to be CLS. */
    public static Intent next(Activity source, Class<?> cls) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(source).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /** Clicks the row of a city or district list named NAME. */
    public static void pick(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((Custom_Item) lv.getAdapter().getItem(i)).getName())) {
                shadowOf(lv).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Waits for the app to show a Toast with this text. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** What the image view shows: Robolectric's description of its bitmap (the resource or address it came from). */
    public static String picture(ImageView v) {
        return shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getDescription();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until no thread is running OWNER's code (or its inner classes'), also none held in Looper.loop. */
    public static void noThreadLeftIn(Class<?> owner) {
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s ->
                Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(owner.getName()))));
    }
}
