// The start: Android's part (it launches MainActivity under Robolectric, the Android host, with the
// storage stand-in over the folder -Dstorage, and runs each service a call starts) and Qt's part
// (it calls MainActivity's public methods as listed in the calls file -Dcalls, one line each, and
// prints each return value, native callback and toast). Run it as the README shows.
package org.qtproject.vega_mobile_iot_configurator;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final long SERVICE_TIMEOUT_MS = 60_000;
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private int toastsShown;

    /** Android's part: the storage provider over the folder, then the manifest's launcher activity. */
    public static MainActivity launch(File storage) throws ClassNotFoundException {
        storage.mkdirs();
        StorageProvider.install(storage);
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = launch(file(System.getProperty("storage")));
        for (String line : Files.readAllLines(file(System.getProperty("calls")).toPath(), UTF_8)) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            String[] fields = line.replace("\\n", "\n").split("\t", -1);
            if (fields[0].equals("grant") || fields[0].equals("deny")) {
                answer(activity, fields[0].equals("grant"));
            } else {
                call(activity, fields);
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                runService(service);
            }
            idle();
        }
    }

    private static File file(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(System.getProperty("basedir"), path);
    }

    /** Qt's part: the public method of that name, with the fields as its arguments. */
    private static void call(MainActivity activity, String[] fields) throws Exception {
        for (Method method : MainActivity.class.getDeclaredMethods()) {
            if (!method.getName().equals(fields[0])) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String field = i + 1 < fields.length ? fields[i + 1] : "";
                if (types[i] == String[].class) {
                    args[i] = Arrays.copyOfRange(fields, Math.min(i + 1, fields.length), fields.length);
                } else if (types[i] == byte[].class) {
                    args[i] = field.startsWith("@") ? Files.readAllBytes(file(field.substring(1)).toPath()) : field.getBytes(UTF_8);
                } else {
                    args[i] = field;
                }
            }
            Object result = method.invoke(activity, args);
            if (method.getReturnType() != void.class) {
                System.out.println("returned: " + (result instanceof byte[] ? new String((byte[]) result, UTF_8) : result));
            }
            return;
        }
        throw new NoSuchMethodException("MainActivity." + fields[0]);
    }

    /** Android's permission dialog: answers the last request and hands the result back as Android does. */
    public static void answer(MainActivity activity, boolean grant) {
        ShadowActivity.IntentForResult request = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            request = next;
        }
        if (request == null) {
            System.out.println("no permission request to answer");
            return;
        }
        String[] permissions = request.intent.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer in this stub, whereas Android lets the
        // user grant some permissions of a request and deny others.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(permissions);
        }
        Intent result = new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** As Android would: created, started, left to its own thread until it stops itself, destroyed. */
    public static void runService(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // In this stub, a service that hasn't stopped itself within 60 seconds is destroyed
        // anyway. Android sets no such fixed limit on a started service.
        long end = System.currentTimeMillis() + SERVICE_TIMEOUT_MS;
        while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(type.getSimpleName() + (shadowOf(controller.get()).isStoppedBySelf() ? " ended" : " still running: timed out"));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (; toastsShown < ShadowToast.shownToastCount(); toastsShown++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
