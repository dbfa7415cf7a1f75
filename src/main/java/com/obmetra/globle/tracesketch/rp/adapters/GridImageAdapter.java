/*
 * Binds a list of DrawingImage entries to grid cells. Each cell shows a bitmap decoded from the
 * app's assets, a premium badge and a favorite star, plus sketch and trace buttons on the
 * favorites screen only. The constructor opens a SQLiteRewardQueries database, which
 * onBindViewHolder queries to decide whether the badge shows. Taps go to whichever of three
 * listener interfaces the host has set, and a tap with no listener set does nothing. Each bind
 * writes the row's category, position and name into shared fields, so those fields describe the
 * last row bound.
 */
package com.obmetra.globle.tracesketch.rp.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.obmetra.globle.tracesketch.rp.AppConstants;
import com.obmetra.globle.tracesketch.rp.EUGeneralClass;
import com.obmetra.globle.tracesketch.rp.FireBaseInitializeApp;
import com.obmetra.globle.tracesketch.rp.R;
import com.obmetra.globle.tracesketch.rp.databases.SQLiteRewardQueries;
import com.obmetra.globle.tracesketch.rp.model.DrawingImage;
import com.obmetra.globle.tracesketch.rp.utils.FavoritesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private List<DrawingImage> imageList;
    private Context mContext;
    private OnItemClickListener mClickListener;
    private OnItemBtnClickListener btnlistener;
    private FavoritesManager favoritesManager;
    private OnFavoriteClickListener favoriteClickListener;
    /**
     * Fixed at construction. It decides whether the action buttons show and which listener the
     * star tap reaches.
     */
    boolean isFavoriteScreen;
    /**
     * These three are overwritten on every bind, so between binds they hold the values of
     * whichever row RecyclerView bound last, not of a row the user picked.
     */
    int selectedImagePosition;

    String selectedImageCategory="";
    String selectedImageName="";
    SQLiteRewardQueries sqlite_reward_queries;
    public GridImageAdapter(Context context, List<DrawingImage> imageList,boolean isFavoriteScreen) {
        this.mContext = context;
        this.imageList = imageList;
        this.isFavoriteScreen = isFavoriteScreen;
        this.favoritesManager = FavoritesManager.getInstance(context);

        // Opened once here and kept for the adapter's lifetime, because each bind of a row past
        // position 1 may query it.
        sqlite_reward_queries = new SQLiteRewardQueries(mContext);
        sqlite_reward_queries.openDatabase();

    }

    /**
     * Row-tap callback. It receives the position at tap time, which can differ from the position
     * at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, DrawingImage image);
    }

    /**
     * Used only when isFavoriteScreen is true. In that mode the star tap is routed to
     * onFavoriteClick here instead of to OnFavoriteClickListener.
     */
    public interface OnItemBtnClickListener {
        void onSketchClick(DrawingImage image);
        void onTraceClick(DrawingImage image);
        void onFavoriteClick(DrawingImage image);
    }

    /**
     * Star-tap callback used outside the favorites screen. It gets the current position so the
     * host can refresh that row.
     */
    public interface OnFavoriteClickListener {
        void onFavoriteClick(int position, DrawingImage image);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }
    public void setOnBtnItemClickListener(OnItemBtnClickListener listener) {
        this.btnlistener = listener;
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        this.favoriteClickListener = listener;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * affect the adapter. Every row is then redrawn.
     */
    public void updateList(List<DrawingImage> newList) {
        this.imageList = newList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DrawingImage drawingImage = imageList.get(position);

        selectedImageCategory = drawingImage.getCategory();
        selectedImagePosition = position;

        // The reward lookup key is built from the adapter position, not from the image's path. For
        // example, row 5 is looked up as SKETCH_NAME followed by 5, so filtering or reordering the
        // list changes which reward record a row matches.
        selectedImageName = AppConstants.SKETCH_NAME+position;
        try {
            // Decodes the asset at its native size on the UI thread at every bind. If the asset
            // cannot be opened, a stock gallery icon is shown instead.
            InputStream ims = mContext.getAssets().open(drawingImage.getImagePath());
            holder.imageView.setImageBitmap(BitmapFactory.decodeStream(ims));

            ims.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            holder.imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        }


        // Positions 0 and 1 never show the badge. A later row hides it if the purchase check
        // passes, or if the device is online, the stored flag is true and the reward table has
        // this category and name. Every other combination shows it; for example, position 3, not
        // purchased and offline gives VISIBLE.
        if (position > 1 ) {

            if(FireBaseInitializeApp.IsAdPurchased()){
                holder.img_premium.setVisibility(View.GONE);
            }else {
                if(EUGeneralClass.isOnline(mContext)) {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                        if (sqlite_reward_queries.CheckImageExist(selectedImageCategory,selectedImageName)){
                            holder.img_premium.setVisibility(View.GONE);
                        }else {
                            holder.img_premium.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.img_premium.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.img_premium.setVisibility(View.VISIBLE);
                }
            }

        } else {
                holder.img_premium.setVisibility(View.GONE);
        }


        // Update Favorite Icon
        updateFavoriteIcon(holder.ivFavorite, drawingImage.getImagePath());


        // Action buttons are shown only on the favorites screen
        if (isFavoriteScreen) {
            holder.btn_layout.setVisibility(View.VISIBLE);
        }else {
            holder.btn_layout.setVisibility(View.GONE);
        }


        // Listeners are reattached on each bind because recycled holders keep the previous row's
        // listeners. Each closure captures this bind's drawingImage.
        holder.relMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resolves the theme's selectable background and installs it as the cell's
                // foreground, so the touch-feedback drawable is added at tap time rather than when
                // the view is inflated.
                TypedValue outValue = new TypedValue();

                mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,outValue,true);
                holder.itemView.setForeground(ContextCompat.getDrawable(mContext, outValue.resourceId));

                // Reads the current position so a row that moved since binding reports where it is
                // now. NO_POSITION means the row is being removed, and the tap is then ignored.
                int pos = holder.getBindingAdapterPosition();
                if(pos!=RecyclerView.NO_POSITION && mClickListener!=null){
                    mClickListener.onItemClick(pos, drawingImage);

                }
            }
        });

        holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On the favorites screen the star goes to the button listener without a position.
                // Elsewhere it goes to the favorite listener with the live position.
                if(isFavoriteScreen){
                    if (btnlistener!=null){
                        btnlistener.onFavoriteClick(drawingImage);
                    }

                }else {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && favoriteClickListener != null) {
                        favoriteClickListener.onFavoriteClick(pos, drawingImage);
                    }
                }
            }
        });

        holder.btn_sketch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnlistener!=null){
                    btnlistener.onSketchClick(drawingImage);
                }

            }
        });

        holder.btn_trace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnlistener!=null){
                    btnlistener.onTraceClick(drawingImage);
                }
            }
        });

    }

    /**
     * Reads FavoritesManager by asset path at bind time. The adapter never redraws the star on
     * tap, so the icon changes only when the host causes the row to rebind.
     */
    private void updateFavoriteIcon(ImageView favIcon, String path) {
        if (favoritesManager.isFavorite(path)) {
            favIcon.setImageResource(R.drawable.btn_star_big_on); // Filled
        } else {
            favIcon.setImageResource(R.drawable.btn_star_big_off); // Outline
        }
    }

    @Override
    public int getItemCount() {

        // imageList must be non-null, because neither the constructor nor updateList substitutes
        // an empty list.
        return imageList.size();
    }

    /**
     * Looks up each child view once when the holder is created, so binds reuse the references. Any
     * ID missing from item_image_grid leaves its field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView img_premium;
        RelativeLayout relMain;
        ImageView ivFavorite;

        Button btn_sketch,btn_trace;
        LinearLayout btn_layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            relMain = itemView.findViewById(R.id.row_images_rel_main);
            imageView = itemView.findViewById(R.id.ivImage);
            ivFavorite = itemView.findViewById(R.id.ivFavorite);
            btn_layout = itemView.findViewById(R.id.btn_layout);
            btn_sketch = itemView.findViewById(R.id.btn_sketch);
            btn_trace = itemView.findViewById(R.id.btn_trace);
            img_premium = itemView.findViewById(R.id.row_images_img_premium);
        }
    }
}
