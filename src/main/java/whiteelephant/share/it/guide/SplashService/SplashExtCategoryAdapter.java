/*
 * Binds a list of AppItem entries to cards that show each app's name and icon, with the icon
 * loaded by Glide and the launcher icon used as a placeholder. Tapping a card opens that app's
 * Play Store details page through an ACTION_VIEW intent, and if no app can handle the intent a
 * toast is shown instead. Each card's background is picked from five drawables by its position in
 * the list. The list is held by reference, so its size and items are read from it on every call.
 */
package whiteelephant.share.it.guide.SplashService;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import whiteelephant.share.it.guide.R;

public class SplashExtCategoryAdapter extends RecyclerView.Adapter<SplashExtCategoryAdapter.CategoryViewHolder>  {

    /**
     * Held by reference, so a caller that changes it must notify the adapter, since getItemCount
     * and the click handlers read it live.
     */
    private ArrayList<AppItem> items;
    private Context context;
    View inflatedView;
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;

    /**
     * The activity serves as the context for starting intents, loading with Glide and reading
     * resources. The inflater is built once here and reused for every row.
     */
    public SplashExtCategoryAdapter (FragmentActivity context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Signing..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not tied to items and shift if the list is reordered.
        return position;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.appName.setText(items.get(position).getAppName());
        //Glide
        Glide.with(context)
                .load(items.get(position).getAppIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher))
                .into(holder.appIcon);

        // The listener keeps the position bound here and reads the item at that index only when
        // the card is tapped.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + items.get(position).getPackageName()));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Background chosen by position
        if (position == 1 || position == 7 || position == 13 || position == 19) {
            // The tests run top to bottom and the first match wins. Position 7 hits this first
            // test and gets ad_exit_back3, and 23 takes ad_exit_back2 from the fifth test.
            // Positions 24 to 27 get back5, back4, back3 and back2, while 0 and anything past 27
            // fall to the final else and get ad_exit_back1.
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back3));
        }else if (position == 2 || position == 8 || position == 14 || position == 20) {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back5));
        }else if (position == 3 || position == 9 || position == 15 || position == 21) {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back4));
        }else if (position == 4 || position == 10 || position == 16 || position == 22) {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back3));
        }else if (position == 5 || position == 11 || position == 17 || position == 23) {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back2));
        }else if (position == 6 || position == 12 || position == 18 || position == 23) {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back1));
        }else if (position == 7 || position == 13 || position == 19 || position == 24) {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back5));
        }else if (position == 8 || position == 14 || position == 20 || position == 25) {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back4));
        }else if (position == 9 || position == 15 || position == 21 || position == 26) {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back3));
        }else if (position == 10 || position == 16 || position == 22 || position == 27) {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back2));
        }else {
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.ad_exit_back1));
        }

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and inflatedView
        // keeps only the most recently inflated row.
        inflatedView = inflater.inflate(R.layout.splash_ext_category_adapter, parent, false);
        return new CategoryViewHolder(inflatedView);
    }

    /**
     * Looks up the row's views once so that binding does not search the layout each time.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView appName;
        ImageView appIcon;
        FrameLayout mainLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.tvAppName);
            // A TextView set to marquee ellipsizing scrolls its text only while it is selected.
            appName.setSelected(true);
            appIcon = itemView.findViewById(R.id.ivAppIcon);
            mainLayout = itemView.findViewById(R.id.main_layout);


        }
    }
}
