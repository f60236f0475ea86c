/*
 * Builds the screen that lists the other apps. It parses AdUnits.backAppList as a JSON array of
 * objects, turns each one into an AppItem, and gives the list to SplashExtCategoryAdapter on a
 * vertical RecyclerView. onCreate reads the static field once, so the list must be filled before
 * this activity starts.
 */
package whiteelephant.share.it.guide.SplashService;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import whiteelephant.share.it.guide.R;

/**
 * The screen after the splash: lists the other apps of AdUnits.backAppList.
 */
public class LetsGoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lets_go);

        ArrayList<AppItem> items = new ArrayList<>();
        try {
            // Text that is not a JSON array throws JSONException here, which ends in the catch and
            // leaves no rows.
            JSONArray apps = new JSONArray(AdUnits.backAppList);
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // getString throws when a key is missing, so one incomplete entry empties the
                // whole list through the catch, rather than skipping only that entry.
                items.add(new AppItem(app.getString("app_name"), app.getString("app_icon"),
                        app.getString("package_name")));
            }
        } catch (JSONException e) {
            // An empty or unreadable list shows no rows.
            items.clear();
        }

        RecyclerView list = findViewById(R.id.rvApps);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SplashExtCategoryAdapter(this, items));
    }
}
