/*
 * Picks a stroke width with a SeekBar and hands it to a listener on OK. newInstance stores the
 * current and the maximum width as arguments, so they survive recreation. onCreateDialog sets the
 * bar's range and position from them and mirrors the progress in a TextView as it moves. The
 * listener lives only in a field, so a dialog recreated from saved state has none until
 * setOnStrokeSelectedListener is called again, and OK then just closes it.
 */
package rs.app.wednesdaycoloringbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import rs.app.wednesdaycoloringbook.R;

/**
 * Lets the user pick the stroke width with a SeekBar; OK hands it to the listener.
 */
public class StrokeSelectorDialog extends DialogFragment {

    public interface OnStrokeSelectedListener {
        void onStrokeSelected(int strokeWidth);
    }

    private static final String CURRENT_STROKE = "current_stroke";
    private static final String MAX_STROKE = "max_stroke";

    private OnStrokeSelectedListener listener;

    public static StrokeSelectorDialog newInstance(int currentStroke, int maxStroke) {
        Bundle args = new Bundle();
        args.putInt(CURRENT_STROKE, currentStroke);
        args.putInt(MAX_STROKE, maxStroke);
        StrokeSelectorDialog dialog = new StrokeSelectorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnStrokeSelectedListener(OnStrokeSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_stroke_selector, null);
        TextView value = view.findViewById(R.id.strokeValue);
        SeekBar seekBar = view.findViewById(R.id.strokeSeekBar);
        // The maximum is set before the progress because SeekBar clamps the progress to its
        // maximum. With a current width of 150 and a maximum of 200, setting the progress first
        // against the default maximum of 100 would leave it at 100.
        seekBar.setMax(requireArguments().getInt(MAX_STROKE));
        seekBar.setProgress(requireArguments().getInt(CURRENT_STROKE));
        // The change listener is attached after setProgress, so the starting value has to be
        // written to the label here.
        value.setText(String.valueOf(seekBar.getProgress()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                value.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) { }

            @Override
            public void onStopTrackingTouch(SeekBar bar) { }
        });
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.stroke)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        // Passes the bar's position when OK is pressed, anywhere from 0 to the
                        // maximum, so a width of 0 can reach the listener.
                        listener.onStrokeSelected(seekBar.getProgress());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
