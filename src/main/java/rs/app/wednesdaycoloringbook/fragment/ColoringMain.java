/*
 * Loads a page image into a ColoringView, lets the user color it with a set of tool buttons, and
 * saves the result as a PNG. The image comes from a local file path or a URL through Picasso, and
 * it is kept in the Library singleton so a recreated view can restore it without loading again.
 * The tool mode lives in the public static flags draw_b, draw_c and zoom_b, together with
 * ColoringView's static eraserMode, modified and delete flags. Each button handler rewrites those
 * flags and the black or white highlight on the buttons. The Save menu item checks storage
 * permission below API 33, then saveimage writes the file and pops the back stack.
 */
package rs.app.wednesdaycoloringbook.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import rs.app.wednesdaycoloringbook.MainActivity;
import rs.app.wednesdaycoloringbook.R;
import rs.app.wednesdaycoloringbook.dialog.InfoDialog;
import rs.app.wednesdaycoloringbook.dialog.StrokeSelectorDialog;
import rs.app.wednesdaycoloringbook.library.Library;
import rs.app.wednesdaycoloringbook.util.ColoringView;
import rs.app.wednesdaycoloringbook.util.Coloring_Utils;
import rs.app.wednesdaycoloringbook.util.Utils;

public class ColoringMain extends Fragment {

	/* ***********************************************************************************************************</> */
	/* Variables */
	/* ***********************************************************************************************************</> */


	public static boolean draw_b = false;
	/**
	 * draw_c is set in canvas-drawing mode and also in eraser mode. The back button uses it to
	 * choose a path undo over a fill restore.
	 */
	public static boolean draw_c = false;
	/**
	 * zoom_b is set only by the zoom button, and every other tool handler clears it. Being static,
	 * these flags keep their values across fragment instances in the same process.
	 */
	public static boolean zoom_b = false;
	private View colorPickerButton;
	private ColoringView coloringView;
	/**
	 * bt is filled only when the view is recreated. While it stays null, onCreateView loads the
	 * image from fileParam or pageLink instead.
	 */
	private Bitmap bt = null;
	private ViewTreeObserver vto;
	/**
	 * Both come from the "params" and "file" arguments. fileParam wins when loading, and saveimage
	 * also overwrites it as the save target.
	 */
	private String pageLink, fileParam;
	/**
	 * Set in onAttach. Later code uses it for the fragment manager, the shared preferences, the
	 * dialogs and the casts to MainActivity.
	 */
	private FragmentActivity myContext;
	/**
	 * Read from preferences each time the stroke dialog opens, with a default of 10.
	 */
	private int mCurrentStroke;
    private ProgressBar pg;

	public static ImageButton stroke, draw, zoom, back, eraser, draw_canvas;

	/**
	 * Crops the bitmap to the box that holds every pixel whose value is not 0, so fully
	 * transparent borders are dropped. largeX and largeY end as the smallest column and row with
	 * such a pixel. smallX and smallY end as the distance from the right and bottom edges
	 * (imgWidth - i, imgHeight - j), so the box's last column is imgWidth - smallX and its width
	 * imgWidth - largeX - smallX + 1. If every pixel is 0, all four keep their start values, the
	 * computed width and height are not positive, and createBitmap throws.
	 */
	public static Bitmap createTrimmedBitmap(Bitmap bmp) {
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();
		int smallX = imgWidth;
		int largeX = imgWidth;
		int smallY = imgHeight;
		int largeY = imgHeight;
		for (int i = 0; i < imgWidth; i++) {
			for (int j = 0; j < imgHeight; j++) {
				if (bmp.getPixel(i, j) != 0) {
					if (i < largeX) {
						largeX = i;
					}
					if ((imgWidth - i) < smallX) {
						smallX = imgWidth - i;
					}
					if (j < largeY) {
						largeY = j;
					}
					if ((imgHeight - j) < smallY) {
						smallY = imgHeight - j;
					}
				}
			}
		}
		return Bitmap.createBitmap(bmp, largeX, largeY, imgWidth - largeX - smallX + 1, imgHeight - largeY - smallY + 1);
	}
	/**
	 * Requested only below API 33 (TIRAMISU), as onOptionsItemSelected shows.
	 */
	public static String storage_permissions[] = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
	/**
	 * Kept in a field so the target stays strongly reachable while Picasso loads into it. Picasso
	 * holds targets weakly.
	 */
	Target bitmapTarget = new Target() {
		@Override
		public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
			// The coloring surface and tools stay hidden until the bitmap arrives. The progress
			// bar shown in onCreateView is hidden here.
			coloringView.setVisibility(View.VISIBLE);
			draw.setVisibility(View.VISIBLE);
			zoom.setVisibility(View.VISIBLE);
			stroke.setVisibility(View.VISIBLE);
			draw_canvas.setVisibility(View.VISIBLE);
			colorPickerButton.setVisibility(View.VISIBLE);
			eraser.setVisibility(View.VISIBLE);
			draw.setColorFilter(Color.BLACK);
            pg.setVisibility(View.GONE);

			// Stored so that onCreateView, on recreation, can read it back into bt.
			Library.getInstance().setBitmap(bitmap);
			vto = coloringView.getViewTreeObserver();
			// setBitmap waits for the next layout pass so the view has its size. The listener
			// removes itself first, so it runs once.
			vto.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Utils.removeOnGlobalLayoutListener(coloringView, this);
							coloringView.setBitmap(bitmap);
							coloringView.invalidate();
						}
					}
			);
		}
		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // On a failed load the screen is left by popping the back stack. With no back-stack
            // entry, the fragment stays with its progress bar showing.
            FragmentManager mySupportFragmentManager = myContext.getSupportFragmentManager();
            FragmentTransaction transaction = mySupportFragmentManager.beginTransaction();
            if (mySupportFragmentManager.getBackStackEntryCount() > 0) {
                mySupportFragmentManager.popBackStack();
                transaction.commit();
            }
		}
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) { /* ignore */ }
	};

	public ColoringMain() {

	}

	/**
	 * Returns true below API 23 or when context or permissions is null. Otherwise it returns false
	 * at the first permission that is not granted, so one denial among two gives false.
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
    public void onAttach(@NonNull Context context) {
        // Throws ClassCastException if the host is not a FragmentActivity. It is assigned before
        // any other lifecycle method reads it.
        this.myContext = (FragmentActivity) context;
        super.onAttach(context);
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pageLink = getArguments().getString("params");
			fileParam = getArguments().getString("file");
		}
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	/**
	 * Registered during field initialization, because a fragment must register result launchers
	 * before it reaches STARTED.
	 */
	private ActivityResultLauncher<String[]> permissionLauncherMultiple = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			new ActivityResultCallback<Map<String, Boolean>>() {
				@Override
				public void onActivityResult(Map<String, Boolean> result) {
					boolean allAreGranted = true;
					for (boolean b : result.values()) {
						// AND over every result, so {WRITE:true, READ:false} gives false. An empty
						// result map counts as granted.
						allAreGranted = allAreGranted && b;
					}
					if (allAreGranted) {
						saveimage();
						((MainActivity) myContext).showADS();
					} else {
						Toast.makeText(getActivity(), "All or some permissions denied...", Toast.LENGTH_SHORT).show();

					}
				}
			});
	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		// Clearing first drops items added by the activity or by other fragments, so only
		// menu_color is shown.
		menu.clear();
		inflater.inflate(R.menu.menu_color, menu);
	}


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_image_main, container, false);
        pg = rootView.findViewById(R.id.progressBar);
		colorPickerButton = rootView.findViewById(R.id.colorPickerButton);
		coloringView = rootView.findViewById(R.id.coloringView);
		stroke = rootView.findViewById(R.id.stroke);
		draw = rootView.findViewById(R.id.draw);
		draw_canvas = rootView.findViewById(R.id.draw_canvas);
		zoom = rootView.findViewById(R.id.zoom);
        back = rootView.findViewById(R.id.back);
		eraser = rootView.findViewById(R.id.eraser);
		// A non-null state means the fragment is being recreated. The bitmap is taken from
		// Library, and back is shown only if the page was changed.
		if (savedInstanceState != null) {
			bt = Library.getInstance().getBitmap();
            if (ColoringView.modified){
                back.setVisibility(View.VISIBLE);
            }
		}

		// draw_b is set, and the other modes cleared, so the first touch mode is fill drawing,
		// which matches the black filter put on draw.
		if (bt == null) {
			draw_b = true;
			draw_c = zoom_b = ColoringView.eraserMode = false;
            pg.setVisibility(View.VISIBLE);
			// A local file path takes precedence over the page link.
			if (fileParam != null) {
				File imgFile = new File(fileParam);
				Picasso.get().load(imgFile).into(bitmapTarget);
			} else {
				Picasso.get().load(pageLink).into(bitmapTarget);
			}

		} else {
			// Repeats the setup from onBitmapLoaded, without the progress bar and without writing
			// back to Library.
			coloringView.setVisibility(View.VISIBLE);
			draw.setVisibility(View.VISIBLE);
			stroke.setVisibility(View.VISIBLE);
			draw_canvas.setVisibility(View.VISIBLE);
			zoom.setVisibility(View.VISIBLE);
			colorPickerButton.setVisibility(View.VISIBLE);
			eraser.setVisibility(View.VISIBLE);
			draw.setColorFilter(Color.BLACK);
			vto = coloringView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Utils.removeOnGlobalLayoutListener(coloringView, this);
							coloringView.setBitmap(bt);
							coloringView.invalidate();
						}
					}
			);
		}
		// The tool highlights below run as soon as the dialog opens, not when a color is picked.
		// The mode stays the same unless draw_b is off, and in that case the canvas-drawing mode
		// is chosen and the eraser is turned off.
		colorPickerButton.setOnClickListener(v -> {
			ColorPickerDialogBuilder
					.with(myContext)
					.setTitle(getString(R.string.choose_color))
					.initialColor(Library.getInstance().getSelectedColor())
					.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
					.density(12)
					.setOnColorSelectedListener(selectedColor -> { })
					.setPositiveButton(getString(R.string.ok), (dialog, selectedColor, allColors) -> {
						Library.getInstance().setSelectedColor(selectedColor);
						coloringView.setPaintColor(selectedColor);
						updateColorOfColorPickerButton();
					})
					.setNegativeButton(getString(R.string.cancel), (dialog, which) -> { })
					.build()
					.show();
			if (draw_b) {
				zoom.setColorFilter(Color.WHITE);
				draw.setColorFilter(Color.BLACK);
				draw_canvas.setColorFilter(Color.WHITE);
				eraser.setColorFilter(Color.WHITE);
			} else {
				zoom.setColorFilter(Color.WHITE);
				draw.setColorFilter(Color.WHITE);
				draw_canvas.setColorFilter(Color.BLACK);
				eraser.setColorFilter(Color.WHITE);
				draw_c = true;
				ColoringView.eraserMode = false;
			}
			// Zoom mode is cleared whichever branch ran.
			zoom_b = false;
		});
		// Switches to fill mode. The selected color is applied again, and back is revealed only
		// when Library holds fill history in vectorArray.
		draw.setOnClickListener(v -> {
			ColoringView.eraserMode = false;

			coloringView.setPaintColor(Library.getInstance().getSelectedColor());

			if (Library.getInstance().vectorArray.size() > 0) {
                back.setVisibility(View.VISIBLE);
			}
			draw_b = true;
			zoom_b = false;
			draw_c = false;
			zoom.setColorFilter(Color.WHITE);
			draw.setColorFilter(Color.BLACK);
			draw_canvas.setColorFilter(Color.WHITE);
			eraser.setColorFilter(Color.WHITE);
		});
		// Switches to canvas drawing. Back is revealed only when the view already has drawn paths.
		draw_canvas.setOnClickListener(v -> {
			ColoringView.eraserMode = false;

			coloringView.setPaintColor(Library.getInstance().getSelectedColor());

			if (coloringView.mPaths.size() > 0) {
				back.setVisibility(View.VISIBLE);
			}
			draw_c = true;
			draw_b = false;
			zoom_b = false;
			zoom.setColorFilter(Color.WHITE);
			draw.setColorFilter(Color.WHITE);
			draw_canvas.setColorFilter(Color.BLACK);
			eraser.setColorFilter(Color.WHITE);
		});
		// Back is hidden in zoom mode and stays hidden until a drawing tool reveals it again.
		zoom.setOnClickListener(v -> {
            back.setVisibility(View.GONE);
			draw_b = false;
			zoom_b = true;
			draw_c = false;
			draw.setColorFilter(Color.WHITE);
			zoom.setColorFilter(Color.BLACK);
			draw_canvas.setColorFilter(Color.WHITE);
			eraser.setColorFilter(Color.WHITE);
		});
		// delete is set before either action. Because eraser mode also sets draw_c, back in eraser
		// mode undoes a path rather than restoring the last fill vector.
		back.setOnClickListener(v -> {
			ColoringView.delete = true;
			if (draw_c) {
				coloringView.undo();
			} else {
				coloringView.color(Library.getInstance().getLastVectorArray());
			}
			coloringView.invalidate();
		});
		// Unlike draw and draw_canvas, this handler changes neither the paint color nor the back
		// button's visibility.
		eraser.setOnClickListener(v -> {
			draw_c = true;
			draw_b = false;
			zoom_b = false;
			zoom.setColorFilter(Color.WHITE);
			draw.setColorFilter(Color.WHITE);
			draw_canvas.setColorFilter(Color.WHITE);
			eraser.setColorFilter(Color.BLACK);
			ColoringView.eraserMode = true;
		});
		stroke.setOnClickListener(v -> startStrokeSelectorDialog());

		// Paints the button for the color already held in Library, so a recreated view shows the
		// last pick.
		updateColorOfColorPickerButton();
		// Check for first launch of the app to show an information dialog about the usage
		SharedPreferences pref = myContext.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE);
		// A missing "info" key reads as 0, which means the dialog has never been shown. commit
		// writes synchronously, so later creations see 1 and skip the dialog.
		if (pref.getInt("info", 0) == 0) {
			showInfoDialog();
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("info", 1);
			editor.commit();
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Save writes only when the page was modified, yet it reports the item as handled either
        // way. Below API 33, missing permissions start the launcher, and its callback finishes the
        // save.
        if (item.getItemId() == R.id.save) {
                if (ColoringView.modified) {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        if (!hasPermissions(myContext, storage_permissions)) {
                            permissionLauncherMultiple.launch(storage_permissions);
                        } else {
                            saveimage();
                            ((MainActivity) myContext).showADS();
                        }
                    }else{
                        saveimage();
                        ((MainActivity) myContext).showADS();
                    }
                }
                return true;
		}
		// Other items, such as home-up, are left to the activity.
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();

		// Needs an AppCompatActivity host that has a support action bar.
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.app_name));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Adds MainActivity.SAVE_ACTIVITY_STATE as true next to the fragment's own saved state.
		outState.putBoolean(MainActivity.SAVE_ACTIVITY_STATE, true);
	}

	/* ***********************************************************************************************************</> */
	/* Private Methods */
	/* ***********************************************************************************************************</> */
	private void showInfoDialog() {
		DialogFragment infoDialog = new InfoDialog();
		infoDialog.show(myContext.getSupportFragmentManager(), "InfoDialog");
	}

	private void startStrokeSelectorDialog() {
		// Uses the same preferences file as the info flag. The saved width, or 10, opens the
		// dialog with 100 as the upper value, and a pick is applied to the view and stored.
		SharedPreferences pref = myContext.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE);
		mCurrentStroke = pref.getInt("stroke", 10);
		StrokeSelectorDialog strokeDialog = StrokeSelectorDialog.newInstance(mCurrentStroke, 100);
		strokeDialog.setOnStrokeSelectedListener(strokeWidth -> {
			mCurrentStroke = strokeWidth;
			coloringView.setPaintStrokeWidth(strokeWidth);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("stroke", mCurrentStroke);
			editor.commit();
		});
		strokeDialog.show(myContext.getSupportFragmentManager(), "StrokeSelectorDialog");
	}

	private void updateColorOfColorPickerButton() {
		// The gradient is derived from the selected color. mutate keeps the change from reaching
		// other drawables that share the same background resource state.
		int[] gradientColors = Coloring_Utils.colorSelectionButtonBackgroundGradient(Library.getInstance().getSelectedColor());

		GradientDrawable drawable = (GradientDrawable) colorPickerButton.getBackground();
		drawable.mutate();
		drawable.setColors(gradientColors);
	}

	/**
	 * Writes the trimmed PNG, runs the media scanner on it, clears the modified flag and leaves
	 * the screen. When fileParam is set, that file is replaced. Otherwise a new
	 * "picture_yyyy-MM-dd_HH-mm-ss.png" is made, so two saves within the same second write to the
	 * same name.
	 */
	public void saveimage() {
		File photoFile;
		// Uses the app's own external pictures directory, under a "Coloring Book" subfolder.
		File sdCard = myContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File dir = new File(sdCard, "Coloring Book");
		if (!dir.exists()) dir.mkdirs();
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss");
		String namefile = "picture" + timeStampFormat.format(new Date()) + ".png";
		if(fileParam!=null) {
			photoFile = new File(fileParam);
		}else{
			photoFile = new File(dir, namefile);
		}
		// An existing file at the target path is removed before the stream opens.
		if (photoFile.exists()) photoFile.delete();
		FileOutputStream outputStream = null;
		try {
			// Failures here propagate unchecked as RuntimeException, so no Toast or back-stack
			// change follows.
			outputStream = new FileOutputStream(photoFile);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		// The view's bitmap is trimmed before compressing. The quality value of 100 has no effect
		// on lossless PNG.
		Bitmap src = createTrimmedBitmap(coloringView.saveSignature());
		src.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		try {
			outputStream.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Registers the new file with the media store, with no MIME types given and no completion
		// callback.
		MediaScannerConnection.scanFile(myContext, new String[]{photoFile.toString()}, null, null);

		Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_LONG).show();
		// Once this is cleared, a second Save press writes nothing until the page is changed
		// again.
		ColoringView.modified = false;
		FragmentManager mySupportFragmentManager = myContext.getSupportFragmentManager();
		FragmentTransaction transaction = mySupportFragmentManager.beginTransaction();
		// Leaves the screen only when the back stack has an entry, the same as after a failed
		// load.
		if (mySupportFragmentManager.getBackStackEntryCount() > 0) {
			mySupportFragmentManager.popBackStack();
			transaction.commit();
		}
	}

}
