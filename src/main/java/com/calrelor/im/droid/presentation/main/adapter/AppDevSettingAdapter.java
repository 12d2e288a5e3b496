/*
 * Lists four fixed API environment names in a RecyclerView, puts a check icon on the selected one,
 * and on a tap rewrites an environment string that callers read back through getEnv. The selection
 * starts from Constants.env, while the rewritten string starts from the repository's API
 * environment. Each tap updates both values and rebinds every row, so only the tapped row shows
 * the check.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.utilities.Constants;

import java.util.ArrayList;

public class AppDevSettingAdapter extends RecyclerView.Adapter {




    protected TabSortRecycleAdapter.MyItemClickListener myItemClickListener;
    protected LayoutInflater inflater;
    private ArrayList<String> envList = new ArrayList<>();
    /**
     * Read once when the adapter is built. A tap keeps only the text before the first "@" of this
     * value, so what getEnv returns keeps that prefix.
     */
    private String env = Source.imdRepository.getAPIEnvironment();
    private String selectEnv ;

    public String getEnv() {
        return env;
    }



    protected  Context   context;

    public AppDevSettingAdapter(Context context) {


        inflater = LayoutInflater.from(context);

        envList.add("develop");
        envList.add("testing");
        envList.add("staging");
        envList.add("production");
        // Initial selection, matched with equals against the four row names. A value that is none
        // of them leaves every check icon hidden until a row is tapped.
        selectEnv = Constants.env;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.app_setting_env_item_layout, null);
        Viewholder holder = new Viewholder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {


        Viewholder holder = (Viewholder) viewHolder;

        Context applicationContext  = context.getApplicationContext();


        // Each row is sized to the screen width in pixels minus 120, so a 1080 px wide screen
        // gives 960 px rows. The cast below requires the LinearLayout's parent in the item layout
        // to be a ConstraintLayout.
        int SW = applicationContext.getResources().getDisplayMetrics().widthPixels;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.linearlayout.getLayoutParams();
        layoutParams.width = SW - 120;
        holder.linearlayout.setLayoutParams(layoutParams);

        String envName = envList.get(position);
        holder.envTextView.setText(envName);
        if (selectEnv .equals(envName)) {

            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEnv = envList.get(position);
                // keep the part before "@" and replace the environment suffix
                String[] s = env.split("@");
                // Example: with env "a@develop" and the "staging" row tapped, split gives ["a",
                // "develop"] and env becomes "a@staging". If env has no "@", the whole string is
                // kept and "@staging" is appended.
                env= s[0]+"@"+selectEnv;
                // Rebinds all rows, so the check icon leaves the old row and appears on the tapped
                // one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return envList.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder {


        public TextView envTextView;
        public ImageView checkImage;
        public LinearLayout linearlayout;


        public Viewholder(View itemView) {
            super(itemView);
            linearlayout= (LinearLayout) itemView.findViewById(R.id.linearlayout);
            envTextView= (TextView) itemView.findViewById(R.id.item_text);
            checkImage = (ImageView) itemView.findViewById(R.id.check);
        }
    }


}
