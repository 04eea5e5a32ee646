/*
 * Starts the app on the home screen, lists the bundled pages and opens the gallery. On the first
 * start, onCreate fills Resource_Utils.links and Resource_Utils.pr_links from the "pages" and
 * "more" asset folders, then puts PageFragment in R.id.content. onSaveInstanceState stores a flag,
 * so a recreated activity skips both steps and the fragment manager brings the shown screen back.
 * The menu's gallery item opens Gallery on the back stack, and the home button pops it. Permission
 * answers go to whichever fragment is in R.id.content.
 */
package rs.app.wednesdaycoloringbook;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.List;

import ads.InterstitialAd;
import rs.app.wednesdaycoloringbook.fragment.Gallery;
import rs.app.wednesdaycoloringbook.fragment.PageFragment;
import rs.app.wednesdaycoloringbook.util.Resource_Utils;

public class MainActivity extends AppCompatActivity {

    /** Saved-state flag: when set, the fragments come back with the state and are not added again. */
    public static final String SAVE_ACTIVITY_STATE = "save_activity_state";

    /** The pages of the home screen; null until PageFragment falls back to Resource_Utils.links. */
    public static List<String> links;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When recreated, the fragment manager already restores the shown fragment, so adding
        // PageFragment again would put a second screen on top of it.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(SAVE_ACTIVITY_STATE)) {
            fillLinks(Resource_Utils.links, "pages");
            fillLinks(Resource_Utils.pr_links, "more");
            getSupportFragmentManager().beginTransaction().add(R.id.content, new PageFragment()).commit();
        }
    }

    /** Lists the bundled pages of an assets folder as links that Picasso loads. */
    private void fillLinks(List<String> list, String folder) {
        // Cleared first, so a second start in the same process lists each page once instead of
        // appending it again.
        list.clear();
        try {
            for (String name : getAssets().list(folder)) {
                list.add("file:///android_asset/" + folder + "/" + name);
            }
        } catch (IOException e) {
            // An unreadable assets folder stops the start instead of leaving an empty grid.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_ACTIVITY_STATE, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.gallery) {
            // Kept on the back stack, so back or home returns to the screen that was shown before.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new Gallery()).addToBackStack(null).commit();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Hands the answers to ActivityCompat.requestPermissions on this activity (Gallery's wallpaper) to the shown screen. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment shown in R.id.content gets the answer; fragments on the back stack
        // don't.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content);
        if (shown != null) {
            shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void showADS() {
        InterstitialAd.show(this);
    }
}
