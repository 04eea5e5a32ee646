/*
 * Shows the shared MainActivity.links list as a vertical staggered grid in random order, fading it
 * in on creation and reshuffling it on swipe-to-refresh. A "more" button opens MoreImageFragment
 * on the back stack and is hidden when the stored "premium" preference is nonzero. Each shuffle
 * builds a new PageAdapter over the same list object.
 */
package rs.app.wednesdaycoloringbook.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Collections;
import java.util.Random;

import rs.app.wednesdaycoloringbook.MainActivity;
import rs.app.wednesdaycoloringbook.R;
import rs.app.wednesdaycoloringbook.adapter.PageAdapter;
import rs.app.wednesdaycoloringbook.util.Resource_Utils;
import rs.app.wednesdaycoloringbook.util.Utils;

public class PageFragment extends Fragment {

    private FragmentActivity myContext;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Button more;

    @Override
    public void onAttach(Context activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Falls back to Resource_Utils.links when MainActivity.links is null; the assignment shares
     * that list, so the in-place shuffle reorders it too. Seeding with the current time gives a
     * new order each call, and a fresh adapter replaces the old one instead of being notified.
     * recyclerView must already be set.
     */
    private void shuffle() {

        if (MainActivity.links == null) {
            MainActivity.links = Resource_Utils.links;
        }
        Collections.shuffle(MainActivity.links, new Random(System.currentTimeMillis()));

        PageAdapter pageAdapter = new PageAdapter(getActivity(), MainActivity.links);

        recyclerView.setAdapter(pageAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        more = rootView.findViewById(R.id.more);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);
        recyclerView = rootView.findViewById(R.id.recyclerView2);
        // Vertical staggered grid whose column count comes from Utils.calculateNumberOfColumns
        // given 2 and the host context.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(Utils.calculateNumberOfColumns(2, myContext), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);


        // Reads the "premium" int from private preferences; any nonzero value hides the more
        // button, while 0, also the default when unset, keeps it.
        SharedPreferences   sharedPref =  myContext.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE);
        int ifure = sharedPref.getInt("premium",0);

        if (ifure!=0){
            more.setVisibility(View.GONE);
        }

        // Must run after recyclerView is assigned above, since shuffle sets its adapter.
        shuffle();

        // Fades the grid in over 1500 ms.
        YoYo.with(Techniques.FadeIn).duration(1500).playOn(recyclerView);
        more.setOnClickListener(v -> {
                FragmentTransaction transaction = myContext.getSupportFragmentManager().beginTransaction();
                Fragment fragment = new MoreImageFragment();
                transaction.replace(R.id.content, fragment).addToBackStack(null).commit();
        });

        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Reshuffle the pages, then stop the refresh indicator.
            shuffle();
            // shuffle finishes synchronously on the UI thread, so the spinner can be cleared at
            // once.
            mSwipeRefreshLayout.setRefreshing(false);
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Restores the app name as the action bar title whenever this fragment resumes, e.g. after
        // returning from a screen that set its own title.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
    }
}
