/*
 * Sets up process-wide services when the app starts and keeps their handles in static fields for
 * the rest of the app: the Android ID, the content resolver, the application context, the default
 * SharedPreferences, a MyGeoUtilityLib instance and the version name. onCreate initialises Flurry
 * and Realm. It also sets a global RxJava handler for errors that no subscriber can receive. The
 * static getters return these values only after onCreate has run; before that they give the
 * initial field values. setRxJavaErrorHandler can later replace that handler with one that
 * discards errors.
 */
package tw.com.quarotor.gvface.application;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;

import tw.com.quarotor.android.MyGeoUtilityLib;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.myexception.MyException;

public class MainApplication extends Application {

    private static final String TAG = MainApplication.class.getSimpleName();

    private static String androidId = "";
    /**
     * Read from Build when the class loads, so the OS version and device model are available even
     * before onCreate.
     */
    private static String androidOSVersion = Build.VERSION.RELEASE;
    private static String appVersion = "", mobileName = Build.MODEL;

    public static Context context;
    private static ContentResolver contentResolver;
    private static SharedPreferences configSharedPreferences;
    private static MyGeoUtilityLib lib;

    private Handler mainHandler;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded on platforms without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "Android UUID : " + androidId);

        contentResolver = getContentResolver();
        // The application context is kept in a static field; UploadSelectLocalPersonListAdapter
        // reads it through getAppContext when it is created.
        context = getApplicationContext();

        // add for 流量分析工具 Flurry
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        // add for Realm DB
        Realm.init(this);

        configSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        lib = MyGeoUtilityLib.getInstance();

        try {
            // If the package lookup fails, appVersion keeps its initial value and only a stack
            // trace is printed.
            appVersion = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Errors that RxJava cannot deliver to any subscriber reach this handler, which prints
        // them instead of passing them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler((e) -> {
            System.out.println("UndeliverableException!!!");
            e.printStackTrace();
        });

    }

    public static String getAndroidId() {
        return androidId;
    }

    public static ContentResolver getAppContentResolver() {
        return contentResolver;
    }

    public static Context getAppContext() {
        return context;
    }

    public static SharedPreferences getAppSharedPreferences() {
        return configSharedPreferences;
    }

    public static MyGeoUtilityLib getMyGeoUtilityLib() {
        return lib;
    }

    public static String getAndroidOSVersion() {
        return androidOSVersion;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getMobileName() {
        return mobileName;
    }

    /**
     * Replaces the handler set in onCreate, so from then on undeliverable errors are dropped with
     * no output.
     */
    public static void setRxJavaErrorHandler() {
        // swallow all undeliverable errors
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Passes subscribe, next and complete events straight to the wrapped observer; onError instead
     * posts one log line to mainHandler, picked by the exception type, and does not forward the
     * error.
     */
    private class ObservableSubscribeHooker<T> implements Observer<T> {

        private Observer<T> actual;

        public ObservableSubscribeHooker(Observer<T> actual) {
            this.actual = actual;
        }

        @Override
        public void onSubscribe(Disposable d) {
            actual.onSubscribe(d);
        }

        @Override
        public void onNext(T t) {
            actual.onNext(t);
        }

        @Override
        public void onComplete() {
            actual.onComplete();
        }

        @Override
        public void onError(final Throwable e) {

            // The branches are checked in order, so any error that matches none of the three
            // MyException types takes the last branch.
            if(e instanceof MyException.ApiResponseNotSuccessException){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onError: " + R.string.config_result_failure);
                    }
                });
            }else if(e instanceof MyException.DeviceNotMatchException){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onError: " + R.string.config_other_device);
                    }
                });
            }else if(e instanceof MyException.ApiResponseNotSuccessTokenException){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onError: " + R.string.config_token_failure);
                    }
                });
            }else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onError: " + R.string.config_connect_failure);
                    }
                });
            }
        }
    }
}
