/*
 * Runs the launch screen. It marks the install as seen in shared preferences, sending a one-time
 * GET on the very first run, then posts the package name to the server to fill the static AdUnits
 * fields with ad unit IDs and account settings. A parsed reply waits 2 s and tries to load an
 * AdMob interstitial with the fetched ID, while a failed request or an unparseable reply waits 3 s
 * instead. Each of these outcomes ends in openLetsGoActivity, which starts the next screen and
 * finishes this one. Both network calls start from onCreate and run independently, and only the
 * POST reply decides what happens next.
 */
package whiteelephant.share.it.guide.SplashService;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import whiteelephant.share.it.guide.R;

/**
 * Splash screen: records the install version, loads ad and account settings from the server, then
 * always moves on to LetsGoActivity, after an interstitial attempt or after a failed request or reply.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Tag attached to the first-launch request when it is added to the shared MyApplication queue.
     */
    public  String requestTag = "string_req";

    /**
     * Set only by the load callback: the loaded ad on success, null on failure.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Left empty so Back is ignored and the user stays here until one of the timed paths opens the
     * next screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        // adding test device id
        AdSettings.addTestDevice("657b4439-e2ec-484c-8f6d-4c191d9c4ea8");
        // Neither call waits for the other, so the first-launch GET and the settings POST can be
        // in flight at once, and navigation follows only the POST outcome.
        checkVersionAndRegister();
        fetchAppsData();
    }

    /**
     * Keeps version_code in MyPrefsFile. A stored 3 returns early with no write. A stored -1,
     * meaning no value yet, queues a GET to firstLaunchUrl plus the package name and then stores
     * 3. Any other value, for example 2, skips the GET and just stores 3.
     */
    private void checkVersionAndRegister(){
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        int storedVersionCode = prefs.getInt("version_code", -1);

        if (3 == storedVersionCode) {
            // This is just a normal run
            return;
        } else if (storedVersionCode == -1) {
            final Bundle params = new Bundle();
            params.putInt("Splash", 3);
            // GET request
            StringRequest myReq = new StringRequest(Request.Method.GET,
                    AdUnits.firstLaunchUrl + getPackageName(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The reply is only logged, and nothing from it is stored.
                            Log.e("Token", ":====" +response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                }
            });

            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(myReq, requestTag);
        }

        // Written right after queueing, not in the callbacks, so a first-launch GET that fails is
        // not sent again on later launches.
        prefs.edit().putInt("version_code", 3).apply();
    }

    /**
     * Sends the package name as a form field and allows 75 s per attempt. The reply decides
     * whether the ad step runs or the next screen opens directly.
     */
    private void fetchAppsData(){
        // POST request
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                MyApplication.baseUrl +
                        AdUnits.apiPath +
                        AdUnits.appsDataEndpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Each array element overwrites the same static AdUnits fields, so
                            // with several elements the last one wins. With an empty array the
                            // fields keep their earlier values and the ad step still follows.
                            JSONArray myappsdata = obj.getJSONArray("myappsdata");
                            for(int i=0; i<myappsdata.length(); i++) {
                                JSONObject jsonObj = myappsdata.getJSONObject(i);
                                // getBoolean and getString throw JSONException when a key is
                                // missing, which jumps to the catch below. Fields assigned before
                                // that key keep their new values.
                                AdUnits.flag = jsonObj.getBoolean("flag");
                                AdUnits.admobAppId = jsonObj.getString("admob_app_id");
                                AdUnits.admobBanner = jsonObj.getString("admob_banner");
                                AdUnits.admobInterstitial = jsonObj.getString("admob_int");
                                AdUnits.admobNative = jsonObj.getString("admob_native");
                                AdUnits.fbNativeBanner = jsonObj.getString("fb_native_banner");
                                AdUnits.fbInterstitial = jsonObj.getString("fb_int");
                                AdUnits.fbNative = jsonObj.getString("fb_native");
                                AdUnits.accountName = jsonObj.getString("acc_name");
                                AdUnits.accountLink = jsonObj.getString("acc_link");
                                AdUnits.accountPolicy = jsonObj.getString("acc_policy");
                                AdUnits.backAppList = jsonObj.getString("back_app_list");
                                AdUnits.checkUpdates = jsonObj.getString("check_updates");
                            }

                            // Volley delivers this callback on the main thread, so the Handler
                            // posts back to it. loadInterstitialAd depends on admobInterstitial
                            // having been set by the loop above.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadInterstitialAd();
                                }
                            }, 2000);

                        } catch (JSONException e) {
                            // On a parse failure the next screen opens after 3 s, with no ad
                            // attempt, as on a request failure.
                            e.printStackTrace();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openLetsGoActivity();
                                }
                            }, 3000);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the request error, then opens the next screen after 3 s without trying an
                // ad.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openLetsGoActivity();
                    }
                }, 3000);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // The server picks the settings to return by this app's package name.
                params.put("app_packagename", SplashActivity.this.getPackageName());
                return params;
            }
        };

        // 75 second timeout, the default retry count and backoff multiplier
        int socketTimeout = 75000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Uses a fresh queue from Volley.newRequestQueue rather than the MyApplication queue that
        // carries the first-launch GET.
        Volley.newRequestQueue(SplashActivity.this).add(stringRequest);
    }

    /**
     * Calling finish removes the splash from the back stack, so Back on LetsGoActivity does not
     * return here.
     */
    void openLetsGoActivity(){
        Intent i = new Intent(this, LetsGoActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Loads an interstitial with the unit ID fetched into AdUnits.admobInterstitial. Both success
     * and failure call openLetsGoActivity, so the screen moves on whatever the ad result.
     */
    public void loadInterstitialAd(){
        //create ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        //Load First ad.
        InterstitialAd.load(this, AdUnits.admobInterstitial, adRequest, new InterstitialAdLoadCallback(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                mInterstitialAd = null;
                openLetsGoActivity();
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i("TAG", "onAdLoaded");
                // The next screen is started and this activity is finished before show is called,
                // and show still passes this activity as the host.
                openLetsGoActivity();

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(SplashActivity.this);
                }
            }
        });
    }

}
