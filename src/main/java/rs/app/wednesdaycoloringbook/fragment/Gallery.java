/*
 * Shows the PNG pictures saved in the "Coloring Book" subfolder of the app's external Pictures
 * folder one at a time, newest first. They appear in an ImageSwitcher that horizontal flings page
 * through, with slide animations and an "n/total" caption. The sorted pictures array, the
 * currentPicture index and imageuri are shared state: the fling handler moves the index and
 * updates imageuri. The share button, the delete, draw and wallpaper menu items and setwallpaper
 * all act on the picture they point at. With no pictures, and after a successful delete, the
 * fragment pops itself off the back stack instead of refreshing in place.
 */
package rs.app.wednesdaycoloringbook.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import rs.app.wednesdaycoloringbook.MainActivity;
import rs.app.wednesdaycoloringbook.R;
import rs.app.wednesdaycoloringbook.util.ColoringView;

/**
 * Deprecation warnings are suppressed for the whole class, which covers calls such as
 * setHasOptionsMenu and MediaStore.Images.Media.getBitmap.
 */
@SuppressWarnings("deprecation")
public class Gallery extends Fragment {

    /**
     * Picture files found in onCreateView, sorted so index 0 is the most recently modified; empty
     * or unset when the folder is missing or holds no PNG files.
     */
    private File[] pictures;

    /**
     * Host activity captured in onAttach and used for the fragment manager, dialogs, animations
     * and file paths, so the host must be a FragmentActivity.
     */
    private FragmentActivity myContext;

    @Override
    public void onAttach(Context activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * URI of the picture on screen, kept in step with currentPicture; it stays null when there are
     * no pictures, which makes share and setwallpaper do nothing.
     */
    private Uri imageuri;
    /**
     * Fling thresholds compared against absolute values in onFling: horizontal travel in pixels
     * and horizontal speed in pixels per second.
     */
    private static final int MIN_DISTANCE_FLING = 100;
    private static final int MIN_VELOCITY_FLING = 100;

    /**
     * Index into pictures of the picture shown; it starts at the newest, and the fling handler
     * keeps it between 0 and pictures.length - 1.
     */
    private int currentPicture = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so it holds only what menu_fragment inflates while the
        // gallery is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment, menu);
    }

    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        Button share = rootView.findViewById(R.id.share);
        // Resets the static modified flag on ColoringView each time the gallery view is built.
        ColoringView.modified = false;

        // App-specific external Pictures directory; the gallery reads only its "Coloring Book"
        // subfolder.
        File picturesDir = myContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(picturesDir, "Coloring Book");

        // exists() short-circuits first, then the listing keeps only non-directory files ending in
        // .png. The assignment stores that array in pictures as a side effect, and a zero-length
        // result falls through to the no-pictures branch.
        if (file.exists() && (pictures = file.listFiles(pathname -> !pathname.isDirectory() && pathname.getName().endsWith(".png"))).length != 0) {
            // Newest pictures first
            Arrays.sort(pictures, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));

            final TextView descriptionTextView = rootView.findViewById(R.id.galleryImageDescriptionTextView);

            final Animation slideInFromLeftAnimation = AnimationUtils.loadAnimation(myContext, R.anim.slide_in_from_left);
            final Animation slideOutToLeftAnimation = AnimationUtils.loadAnimation(myContext, R.anim.slide_out_to_left);
            final Animation slideInFromRightAnimation = AnimationUtils.loadAnimation(myContext, R.anim.slide_in_from_right);
            final Animation slideOutToRightAnimation = AnimationUtils.loadAnimation(myContext, R.anim.slide_out_to_right);

            final ImageSwitcher imageSwitcher = rootView.findViewById(R.id.galleryImageSwitcher);
            // Turns raw touches from the switcher into a page-turn decision; onFling returns true
            // only for a gesture that passes the horizontal fling test.
            final GestureDetector gd = new GestureDetector(myContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @SuppressLint("DefaultLocale")
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Deltas are start minus end, so a negative deltaX means the finger moved
                    // right. Example: down at x=300 and up at x=520 with little vertical travel
                    // gives deltaX=-220, past the 100 px threshold, so at above 100 px/s the
                    // previous, newer picture is shown.
                    float deltaX = e1.getX() - e2.getX();
                    float deltaY = e1.getY() - e2.getY();

                    // Horizontal travel must exceed vertical travel, so vertical or steep diagonal
                    // drags are ignored.
                    if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > MIN_DISTANCE_FLING && Math.abs(velocityX) > MIN_VELOCITY_FLING) {
                        //If picture was swiped to the right, get the previous picture...
                        if (deltaX < 0) {
                            // At the newest picture a right swipe leaves the index and the image
                            // unchanged.
                            if (currentPicture > 0) {
                                currentPicture--;
                                // The outgoing picture slides off to the right while the previous
                                // one enters from the left, matching the finger direction.
                                imageSwitcher.setOutAnimation(slideOutToRightAnimation);
                                imageSwitcher.setInAnimation(slideInFromLeftAnimation);
                                imageSwitcher.setImageURI(Uri.fromFile(pictures[currentPicture]));
                                // Keeps imageuri in step so that share and wallpaper act on the
                                // picture now shown.
                                imageuri = Uri.fromFile(pictures[currentPicture]);
                            }
                        }

                        //Otherwise, get the next picture...
                        else {
                            // At the oldest picture a left swipe leaves the index and the image
                            // unchanged.
                            if (currentPicture < pictures.length - 1) {
                                currentPicture++;
                                imageSwitcher.setOutAnimation(slideOutToLeftAnimation);
                                imageSwitcher.setInAnimation(slideInFromRightAnimation);
                                imageSwitcher.setImageURI(Uri.fromFile(pictures[currentPicture]));
                                imageuri = Uri.fromFile(pictures[currentPicture]);
                            }
                        }

                        // The caption is 1-based: index 2 of 5 pictures shows "3/5".
                        descriptionTextView.setText(String.format("%d/%d", currentPicture + 1, pictures.length));

                        return true;
                    } else
                        return false;
                }
            });

            // Returning true consumes every touch, including ACTION_DOWN, so the switcher keeps
            // receiving the move and up events the detector needs to recognise a fling.
            imageSwitcher.setOnTouchListener((v, event) -> {
                gd.onTouchEvent(event);
                return true;
            });

            // ImageSwitcher builds its two child views from this factory, so it must be set before
            // the first setImageURI, which displays through those children.
            imageSwitcher.setFactory(() -> {
                ImageView imageView = new ImageView(myContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return imageView;
            });

            // The first picture shown is the newest because currentPicture starts at 0.
            imageuri = Uri.fromFile(pictures[currentPicture]);

            imageSwitcher.setImageURI(imageuri);

            descriptionTextView.setText(String.format("%d/%d", currentPicture + 1, pictures.length));

        } else {

            // No folder or no PNG files: show a toast and leave the gallery by popping the back
            // stack.
            Toast.makeText(myContext, getString(R.string.toast_gallery_no_pictures), Toast.LENGTH_SHORT).show();

            FragmentManager manager = myContext.getSupportFragmentManager();
            FragmentTransaction fragTransaction = manager.beginTransaction();
            // popBackStack is queued on the manager itself; the transaction committed after it
            // carries no operations.
            manager.popBackStack();
            fragTransaction.commit();
        }

        // Share only acts once a picture is displayed, i.e. imageuri is set.
        share.setOnClickListener(v -> {

            if(imageuri!=null){
                File mediaFile = new File(imageuri.getPath());
               // Converts the file path to a content URI through FileProvider, since plain file
               // URIs cannot be handed to other apps on recent Android versions; the authority
               // must match the provider's declared authority.
               Uri  sharedUri = FileProvider.getUriForFile(myContext, "rs.app.wednesdaycoloringbook.provider",mediaFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Grants the receiving app temporary read access to the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Text sent alongside the image: the quoted app name followed by a store link
                // built from this package's name.
                String url="\n\n'"+getString(R.string.app_name)+"'\n" + "Android App: https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
                startActivity(Intent.createChooser(shareIntent, "Share.."));
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.delete:

                // Delete asks for confirmation first; only the positive button touches the file.
                AlertDialog.Builder alert = new AlertDialog.Builder(myContext);

                alert.setTitle(getString(R.string.delete));

                alert.setIcon(R.drawable.ic_error_black_24dp);
                alert.setMessage(getString(R.string.delete_text));
                alert.setCancelable(true);

                alert.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    dialog.cancel();
                    // Deletes the picture shown at the moment OK is pressed, chosen through
                    // currentPicture.
                    File file = pictures[currentPicture];

                    if (file.exists()) {
                        // On success the gallery pops off the back stack rather than updating
                        // pictures; if the delete fails, nothing visible happens.
                        if (file.delete()) {
                            FragmentManager manager = myContext.getSupportFragmentManager();
                            FragmentTransaction fragTransaction = manager.beginTransaction();
                            manager.popBackStack();
                            fragTransaction.commit();
                        }

                    }
                });

                alert.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());

                alert.create().show();
                return true;

            case R.id.draw:

                // Draw opens the shown picture in ColoringMain, passing the file's path string
                // under the "file" key; adding to the back stack lets Back return to the gallery.
                File file = pictures[currentPicture];

                if (file.exists()) {
                    FragmentTransaction ft = myContext.getSupportFragmentManager().beginTransaction();
                    Bundle data = new Bundle();
                    data.putString("file", String.valueOf(pictures[currentPicture]));
                    ColoringMain fragment = new ColoringMain();
                    fragment.setArguments(data);
                    ft.replace(R.id.content, fragment).addToBackStack(null).commit();
                }
                return true;

            case R.id.wallpapers:

                // Requests SET_WALLPAPER with code 222 if it is not held, matched later in
                // onRequestPermissionsResult; otherwise it sets the wallpaper and then calls
                // showADS, which needs the host to be a MainActivity.
                if (!hasPermissions(myContext, Manifest.permission.SET_WALLPAPER)) {
                    ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.SET_WALLPAPER}, 222);
                } else {
                    setwallpaper();
                    ((MainActivity)myContext).showADS();
                }

                return true;

            default:
                return false;

        }
    }

    /**
     * Returns false as soon as one permission is not granted. It returns true without checking
     * below API 23, when context or permissions is null, or for an empty list.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 222: {
                // Proceeds only when exactly one result came back and it is a grant; a denial or
                // an empty result does nothing.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setwallpaper();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, such as coming back from ColoringMain, to set
        // the title and Up arrow; assumes an AppCompatActivity host with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setTitle(getResources().getText(R.string.gallery));

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

    }


    /**
     * Decodes the full picture behind imageuri into a bitmap, applies it as the system wallpaper
     * and confirms with a toast. It does nothing when imageuri is null, and an IOException from
     * decoding or setting is only printed, so no toast appears.
     */
    public void setwallpaper() {
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getActivity());
        try {
            if (imageuri != null) {

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),imageuri);
                myWallpaperManager.setBitmap(bitmap);

                Toast.makeText(getActivity(), getString(R.string.wallpapers_set), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
