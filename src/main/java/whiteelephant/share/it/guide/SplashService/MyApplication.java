package whiteelephant.share.it.guide.SplashService;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: holds the one request queue of the app and the settings server's address.
 */
public class MyApplication extends Application {

    /**
     * Address of the settings server, the one setting that points the app at it: the system
     * property "settings.server" when it is set, else the stand-in's default on this machine.
     */
    public static String baseUrl = "http://localhost:8080/";

    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        baseUrl = System.getProperty("settings.server", baseUrl);
        AdUnits.firstLaunchUrl = baseUrl + "first_launch/";
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
