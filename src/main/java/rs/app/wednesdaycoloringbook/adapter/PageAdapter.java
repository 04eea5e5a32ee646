/*
 * Shows each page link as a grid cell that Picasso loads, and opens the coloring screen on a tap.
 * A tap puts the cell's link under "params" in a Bundle, gives it to a new ColoringMain and swaps
 * it into R.id.content on the back stack, so back returns to the grid. The context must be a
 * FragmentActivity, because the tap casts it to one.
 */
package rs.app.wednesdaycoloringbook.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import rs.app.wednesdaycoloringbook.R;
import rs.app.wednesdaycoloringbook.fragment.ColoringMain;

/**
 * One cell per page link; a tap opens the coloring screen for that page.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {

    private final Context context;
    private final List<String> links;

    public PageAdapter(Context context, List<String> links) {
        this.context = context;
        this.links = links;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.item_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        String link = links.get(position);
        Picasso.get().load(link).into(holder.image);
        // The listener is set on every bind because holders are recycled; the lambda captures this
        // position's link, not the one the holder showed before.
        holder.image.setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putString("params", link);
            ColoringMain fragment = new ColoringMain();
            fragment.setArguments(data);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment).addToBackStack(null).commit();
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size live, so the grid shows whatever the shared list holds when it is laid
        // out.
        return links.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.pageImage);
        }
    }
}
