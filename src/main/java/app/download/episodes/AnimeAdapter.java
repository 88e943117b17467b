/*
 * Shows anime entries in a RecyclerView, one row per title with an image that Glide loads from a
 * URL. onCreateViewHolder inflates an adapteritems row, and the holder finds its views and gives
 * the row layout a fall-down layout animation. onBindViewHolder fills position i and attaches an
 * AnimeItemClickListener that receives this adapter, the position and the holder. The row count
 * follows titles alone, so imageUrls must be at least as long.
 */
package app.download.episodes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import watch.allanime.online.R;

/**
 * Binds parallel lists by position: item i shows titles.get(i) and imageUrls.get(i). The sourceIds
 * and animeIds lists are stored but never read here.
 */
public class AnimeAdapter extends RecyclerView.Adapter{
    public Context context;
    public ArrayList<String> titles;
    public ArrayList<String> sourceIds;
    public ArrayList<String> imageUrls;
    public ArrayList<String> animeIds;

    /**
     * The lists are kept by reference. If the caller changes them later, the adapter must be told
     * about it before the RecyclerView lays out again.
     */
    public AnimeAdapter(Context context, ArrayList<String> titles, ArrayList<String> imageUrls,ArrayList<String> sourceIds,ArrayList<String> animeIds){
        this.context = context;
        this.titles = titles;
        this.imageUrls = imageUrls;
        this.sourceIds = sourceIds;
        this.animeIds = animeIds;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.adapteritems,parent,false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {
        AnimeViewHolder holder = (AnimeViewHolder)h;
        holder.title.setText(titles.get(i));
        // Glide is bound to the adapter's context, not the row view, so image loads follow that
        // context's lifecycle.
        Glide.with(context).load(imageUrls.get(i)).into(holder.image);
        // A fresh listener is made on every bind, so a recycled holder gets the position it now
        // shows.
        holder.itemLayout.setOnClickListener(new AnimeItemClickListener(this, i, holder));
    }

    @Override
    public int getItemCount() {
        // When imageUrls has fewer entries than titles, binding a row past its end throws
        // IndexOutOfBoundsException.
        return titles.size();
    }

    /**
     * The holder is a non-static inner class so that its constructor can read the adapter's
     * context for the animation.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder{
        public ImageView image;
        public TextView title;
        public LinearLayout itemLayout;

        public AnimeViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageView);
            title = v.findViewById(com.facebook.core.R.id.text);
            itemLayout = v.findViewById(R.id.adapterlayout);
            // The animation is loaded with the adapter's context and set on the row's own
            // LinearLayout, so it animates that layout's children.
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
            itemLayout.setLayoutAnimation(animation);
        }
    }
}
