/*
 * Shows learning levels as rows, each with a title, an asset image, a completion check and sketch
 * and trace buttons. A row is unlocked if it is the first row or if AppPreferenceManager has
 * stored its level as unlocked. Unlocked rows call the listener with isRewarded false. On a locked
 * row, a user who passed the purchase check gets the level unlocked in preferences before the
 * listener is called. Other users reach the listener with isRewarded true only when online, and
 * see a toast when offline.
 */
package com.obmetra.globle.tracesketch.rp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.model.AppPreferenceManager;
import com.obmetra.globle.tracesketch.rp.model.Level;

import java.util.List;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

    private Context context;
    private List<Level> levelList;
    /**
     * Required: the button lambdas call it without a null check.
     */
    private OnLevelActionListener listener;
    private AppPreferenceManager prefManager;

    public interface OnLevelActionListener {
        void onSketchClicked(Level level, boolean isRewarded);
        void onTraceClicked(Level level, boolean isRewarded);
    }

    public LevelAdapter(Context context, List<Level> levelList, OnLevelActionListener listener) {
        this.context = context;
        this.levelList = levelList;
        this.listener = listener;
        this.prefManager = new AppPreferenceManager(context);
    }

    @NonNull
    @Override
    public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_level, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {

        // Read once per bind and captured by the locked-row lambdas, so a purchase made later
        // takes effect only after the row rebinds.
        boolean isAdPurchased = FireBaseInitializeApp.IsAdPurchased();

        Level level = levelList.get(position);
        holder.tvLevelTitle.setText("Level " + level.getLevelNumber());

        String assetName;

        // Level images are named by level number; for example, level 3 loads Learn_Sketch/3.png.
        assetName = "Learn_Sketch/" + level.getLevelNumber() + ".png";



        Bitmap bitmap =  AppConstants.getBitmapFromAsset(context, assetName);
        holder.ivLevel.setImageBitmap(bitmap);


        // Position 0 counts as unlocked whatever its stored flag says. Every other row depends
        // only on the stored flag for its level number.
        boolean isUnlocked = position == 0 ||
                prefManager.isLevelUnlocked(level.getLevelNumber());

        if (level.isCompleted()){
            holder.tv_check.setVisibility(View.VISIBLE);
        }else {
            holder.tv_check.setVisibility(View.GONE);
        }

        // Unlocked rows set alpha, enabled state and background explicitly, because a recycled
        // holder may have been bound to a locked row.
        if (isUnlocked) {
            // Unlocked

            holder.iv_lock.setVisibility(View.GONE);
            holder.itemView.setAlpha(1f);
            holder.btnSketch.setEnabled(true);
            holder.btnTrace.setEnabled(true);
            holder.btnSketch.setAlpha(1f);
            holder.btnTrace.setAlpha(1f);
            holder.itemView.setBackgroundResource(R.drawable.bg_level_active);

            // isRewarded is false because an unlocked level needs no reward step.
            holder.btnSketch.setOnClickListener(v -> {
                listener.onSketchClicked(level, false);
            });
            holder.btnTrace.setOnClickListener(v -> {
                listener.onTraceClicked(level, false);
            });

        } else {
            // Locked

            holder.iv_lock.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.drawable.bg_level_locked);



            // Purchased users see no lock icon, but the row keeps the locked background until a
            // tap unlocks it and it rebinds.
            if(isAdPurchased){
                holder.iv_lock.setVisibility(View.GONE);
            }



            holder.btnSketch.setOnClickListener(v -> {

                // The flag is persisted before the rebind so that the rebind's isLevelUnlocked
                // check returns true and the row draws as unlocked. The position used is the one
                // captured when this row was bound.
                if(isAdPurchased){
                    prefManager.setLevelUnlocked(level.getLevelNumber(), true);
                    level.setUnlocked(true); // update current object too
                    notifyItemChanged(position); // Refresh UI
                    listener.onSketchClicked(level, false);
                }else {

                    if (EUGeneralClass.isOnline(context)) {
                        // true marks the open as needing a reward. This branch writes no
                        // preference, so unlocking is left to the listener.
                        listener.onSketchClicked(level, true);
                    }else {
                        Toast.makeText(context, R.string.lbl_no_internet_reward, Toast.LENGTH_SHORT).show();
                    }
                }



            });
            holder.btnTrace.setOnClickListener(v -> {

                // Same order as the sketch button: persist, update the model, rebind, then notify
                // the listener.
                if(isAdPurchased){
                    prefManager.setLevelUnlocked(level.getLevelNumber(), true);
                    level.setUnlocked(true); // update current object too
                    notifyItemChanged(position); // Refresh UI
                    listener.onTraceClicked(level, false);
                }else {

                    if (EUGeneralClass.isOnline(context)) {
                        listener.onTraceClicked(level, true);
                    }else {
                        Toast.makeText(context, R.string.lbl_no_internet_reward, Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        return levelList.size();
    }

    /**
     * Caches the row's child views once per holder. tvLevelName is looked up here but never set
     * during binding.
     */
    static class LevelViewHolder extends RecyclerView.ViewHolder {
        TextView tvLevelTitle, tvLevelName;
        Button btnSketch, btnTrace;
        ImageView ivLevel;
        ImageView iv_lock;

        TextView tv_check;
        public LevelViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLevelTitle = itemView.findViewById(R.id.tv_level_title);
            tvLevelName = itemView.findViewById(R.id.tv_level_name);
            btnSketch = itemView.findViewById(R.id.btn_sketch);
            btnTrace = itemView.findViewById(R.id.btn_trace);
            ivLevel = itemView.findViewById(R.id.iv_level);
            iv_lock = itemView.findViewById(R.id.iv_lock);
            tv_check = itemView.findViewById(R.id.tv_check);
        }
    }


    /**
     * Stores the caller's list as the adapter's data and redraws every row, which rereads each
     * level's unlock flag and the purchase state.
     */
    public void updateList(List<Level> newList) {
        this.levelList = newList;
        notifyDataSetChanged();
    }

}
