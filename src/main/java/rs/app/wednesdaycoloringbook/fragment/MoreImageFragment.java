/*
 * Shows the pages behind the "more" button in a vertical staggered grid. It uses the PageAdapter
 * over Resource_Utils.pr_links that MainActivity fills from the "more" assets, with the column
 * count from Utils.calculateNumberOfColumns.
 */
package rs.app.wednesdaycoloringbook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import rs.app.wednesdaycoloringbook.R;
import rs.app.wednesdaycoloringbook.adapter.PageAdapter;
import rs.app.wednesdaycoloringbook.util.Resource_Utils;
import rs.app.wednesdaycoloringbook.util.Utils;

/**
 * The pages behind the "more" button, in the same grid as the home screen.
 */
public class MoreImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs fragment_more's root view to be the RecyclerView itself.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_more, container, false);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(Utils.calculateNumberOfColumns(2, getActivity()), StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(new PageAdapter(getActivity(), Resource_Utils.pr_links));
        return recyclerView;
    }
}
