/*
 * Robolectric tests of LetsGoActivity that fill AdUnits.backAppList directly, start the activity
 * and check the rows it shows. They check the row count and names, each position's background
 * drawable, and what tapping a row starts, with and without an app that can open the store link.
 */
package whiteelephant.share.it.guide.SplashService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import whiteelephant.share.it.guide.R;

@RunWith(RobolectricTestRunner.class)
public class LetsGoActivityTest {

    /**
     * Builds count entries named "App i" with package "com.example.appi" and an empty icon, and
     * stores them in the static field before the activity is set up, because onCreate reads that
     * field only once.
     */
    private static RecyclerView showApps(int count) throws Exception {
        JSONArray apps = new JSONArray();
        for (int i = 0; i < count; i++) {
            apps.put(new JSONObject().put("app_name", "App " + i).put("app_icon", "")
                    .put("package_name", "com.example.app" + i));
        }
        AdUnits.backAppList = apps.toString();
        return Robolectric.setupActivity(LetsGoActivity.class).findViewById(R.id.rvApps);
    }

    /**
     * Returns null for a row that has not been laid out, so it is used only with lists of one to
     * three rows.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void rowsShowTheAppNamesInOrder() throws Exception {
        RecyclerView list = showApps(3);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            TextView name = row(list, i).itemView.findViewById(R.id.tvAppName);
            assertEquals("App " + i, name.getText().toString());
        }
    }

    @Test
    public void unreadableListShowsNoRows() {
        // Text that is not a JSON array makes the activity's parse fail, and the activity must
        // still start with an empty adapter.
        AdUnits.backAppList = "";
        RecyclerView list = Robolectric.setupActivity(LetsGoActivity.class).findViewById(R.id.rvApps);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void rowBackgroundsFollowThePosition() throws Exception {
        // Thirty rows are needed so that positions 23 to 28 exist. The table pairs each position
        // with its expected drawable; for example, position 2 expects ad_exit_back5 and position 3
        // expects ad_exit_back4.
        RecyclerView list = showApps(30);
        RecyclerView.Adapter adapter = list.getAdapter();
        int[] positions = {0, 1, 2, 3, 4, 5, 6, 23, 24, 25, 26, 27, 28};
        int[] backs = {R.drawable.ad_exit_back1, R.drawable.ad_exit_back3, R.drawable.ad_exit_back5,
                R.drawable.ad_exit_back4, R.drawable.ad_exit_back3, R.drawable.ad_exit_back2,
                R.drawable.ad_exit_back1, R.drawable.ad_exit_back2, R.drawable.ad_exit_back5,
                R.drawable.ad_exit_back4, R.drawable.ad_exit_back3, R.drawable.ad_exit_back2,
                R.drawable.ad_exit_back1};
        // A single holder is created with view type 0 and bound again for each position, so each
        // check sees only what bindViewHolder sets, whatever is on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        for (int i = 0; i < positions.length; i++) {
            adapter.bindViewHolder(holder, positions[i]);
            // getDrawable returns a new instance on each call, so drawables of the same resource
            // are compared through their shared constant state.
            assertEquals("position " + positions[i],
                    list.getContext().getDrawable(backs[i]).getConstantState(),
                    holder.itemView.getBackground().getConstantState());
        }
    }

    @Test
    public void tappingARowOpensItsStorePage() throws Exception {
        RecyclerView list = showApps(2);
        // Tapping row 1, not row 0, shows that the tap uses that row's own package in the store
        // link.
        row(list, 1).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app1", intent.getDataString());
    }

    @Test
    public void tappingARowWithoutAStoreShowsAToast() throws Exception {
        RecyclerView list = showApps(1);
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, as on a device without the store; the test then expects no started
        // activity and the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(list, 0).itemView.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
