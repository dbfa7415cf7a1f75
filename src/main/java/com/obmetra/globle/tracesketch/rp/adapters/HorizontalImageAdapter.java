/*
 * Binds DrawingImage entries to cells of a horizontal strip. Each cell gets a bitmap from the
 * app's assets, a premium badge and a favorite star, but no sketch or trace buttons. The
 * constructor opens a SQLiteRewardQueries database, which is consulted during binding for rows
 * past position 1. Row taps and star taps are forwarded, with the row's live position, to two
 * optional listeners. Each bind overwrites the shared selection fields with the current row's
 * values.
 */
package com.obmetra.globle.tracesketch.rp.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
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

public class HorizontalImageAdapter extends RecyclerView.Adapter<HorizontalImageAdapter.ViewHolder> {

    private List<DrawingImage> imageList;
    private Context mContext;

    /**
     * These three are rewritten at each bind, so they reflect the most recently bound row only.
     */
    String selectedImageCategory="";
    String selectedImageName="";
    int selectedImagePosition;
    private OnItemClickListener mClickListener;
    private FavoritesManager favoritesManager;

    SQLiteRewardQueries sqlite_reward_queries;


    private OnFavoriteClickListener favoriteClickListener;

    public HorizontalImageAdapter(Context context, List<DrawingImage> imageList) {
        this.mContext = context;
        this.imageList = imageList;
        this.favoritesManager = FavoritesManager.getInstance(context);

        // Kept open for the adapter's lifetime, because later binds query it for reward records.
        sqlite_reward_queries = new SQLiteRewardQueries(mContext);
        sqlite_reward_queries.openDatabase();
    }

    public interface OnFavoriteClickListener {
        void onFavoriteClick(int position, DrawingImage image);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, DrawingImage image);
    }

    /**
     * Optional: with no listener set, a row tap does nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        this.favoriteClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_image_horizontal, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DrawingImage drawingImage = imageList.get(position);
        selectedImageCategory = drawingImage.getCategory();
        selectedImagePosition = position;
        // The lookup name is SKETCH_NAME plus the adapter position. For example, position 4 yields
        // SKETCH_NAME followed by 4, whatever image sits there.
        selectedImageName = AppConstants.SKETCH_NAME+position;
        try {
            // If the asset cannot be opened, a stock gallery icon replaces the image so the cell
            // is not left blank.
            InputStream ims = mContext.getAssets().open(drawingImage.getImagePath());
            holder.imageView.setImageBitmap(BitmapFactory.decodeStream(ims));
            ims.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            holder.imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        }

        // The first two rows never show the badge. A later row shows it unless the purchase check
        // passes, or the device is online, the stored flag is true and the reward table holds this
        // category and name.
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


        // Favorite state
        updateFavoriteIcon(holder.ivFavorite, drawingImage.getImagePath());


        // Reattached at every bind so a recycled holder cannot report a previous row's image.
        holder.relMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the live position so the callback matches the row's current place in the
                // list. A row being removed reports NO_POSITION and is skipped.
                int pos = holder.getBindingAdapterPosition();
                if(pos!=RecyclerView.NO_POSITION && mClickListener!=null){
                    mClickListener.onItemClick(pos, drawingImage);
                }
            }
        });

        holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter does not toggle the favorite itself. The host receives the position
                // so it can update FavoritesManager and rebind this row.
                int pos = holder.getBindingAdapterPosition();
                if(pos!=RecyclerView.NO_POSITION && favoriteClickListener!=null){
                    favoriteClickListener.onFavoriteClick(pos, drawingImage);
                }
            }
        });
    }

    /**
     * The star reflects FavoritesManager only at bind time, keyed by the image's asset path.
     */
    private void updateFavoriteIcon(ImageView ivFav, String path) {
        if (favoritesManager.isFavorite(path)) {
            ivFav.setImageResource(R.drawable.btn_star_big_on); // Filled
        } else {
            ivFav.setImageResource(R.drawable.btn_star_big_off); // Outline
        }
    }

    @Override
    public int getItemCount() {
        // imageList must be non-null, since the constructor stores it as given.
        return imageList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relMain;
        ImageView imageView,ivFavorite,img_premium;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            relMain = itemView.findViewById(R.id.horizontal_rel_main);
            imageView = itemView.findViewById(R.id.ivImage);
            ivFavorite = itemView.findViewById(R.id.ivFavorite);
            img_premium = itemView.findViewById(R.id.row_horizontal_img_premium);
        }
    }
}
