package tw.com.quarotor.gvface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The part of Android's work that Robolectric leaves to its caller: when an activity binds one of
 * the app's own services, Android creates the service and hands its binder to the connection.
 */
public final class AndroidHost {
    private AndroidHost() {
    }

    /** Creates the app's own bindable services and serves their binders to bindService. */
    public static void serveAppServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            if (!info.name.startsWith("tw.com.quarotor.") && !info.name.startsWith("com.ralleria.")) {
                continue;
            }
            Intent intent = new Intent().setClassName(app, info.name);
            Class<? extends Service> cls = Class.forName(info.name).asSubclass(Service.class);
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, info.name), binder);
            }
        }
    }
}
