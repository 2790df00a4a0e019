/*
 * Handles value changes from three MainActivity sliders, with kind picking which one. Each branch
 * updates the matching label through the activity's binding and writes the value into pause_prefs.
 * Kind 0 stores pause_seconds, kind 1 reads a two-thumb RangeSlider and stores duration_min and
 * duration_max bounded to 3..60, and any other kind stores allow_minutes, which AppBlockTask later
 * reads and bounds to 1..60. Every branch throws if the activity's binding is not yet set.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvitor.pause.MainActivity;
import com.valvitor.pause.R;
import com.google.android.material.slider.RangeSlider;

import databinding.ActivityMainBinding;
import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import kotlin.collections.CollectionsKt;
import util.ViewFinder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

public final class SliderListener {
    public final int kind;
    public final MainActivity activity;

    public SliderListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onSliderChanged(View source, float value, boolean fromUser) {
        switch (this.kind) {
            case 0: {
                MainActivity self = this.activity;
                // Casting truncates toward zero, so 7.9 is stored as 7.
                int raw = (int) value;

                ActivityMainBinding binder = self.binding;
                if (binder == null) {
                    // This call always throws, so the throw null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                } else {
                    String labelText = self.getString(R.string.pause_seconds_label, Integer.valueOf(raw));
                    binder.pauseSecondsLabel.setText(labelText);

                    SharedPreferences prefs = self.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);
                    // Stored as given, with no bounds check in this branch.
                    prefs.edit().putInt("pause_seconds", raw).apply();
                    return;
                }
            }
            case 1: {
                RangeSlider slider = (RangeSlider) source;
                MainActivity self = this.activity;

                Collection values = slider.getValues();

                List list;
                // Copied as is when there is at most one value; otherwise sorted ascending, so the
                // first item is the low thumb and the last the high one whichever way the thumbs
                // were dragged.
                if (values.size() <= 1) {
                    list = CollectionsKt.toList(values);
                } else {
                    Object[] items = values.toArray(new Comparable[0]);

                    if (items.length > 1) {
                        Arrays.sort(items);
                    }

                    list = Arrays.asList(items);
                }

                // A slider with no values throws here rather than reading an empty list.
                if (list.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }

                // Truncates like the other branches: 12.6 becomes 12.
                int min = (int) ((Number) list.get(0)).floatValue();

                if (list.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }

                int endIndex = CollectionsKt.getLastIndex(list);
                int max = (int) ((Number) list.get(endIndex)).floatValue();

                ActivityMainBinding binder = self.binding;
                if (binder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                } else {
                    // The label shows the values before bounding, so it can differ from what is
                    // stored when a thumb sits outside 3..60.
                    String labelText = self.getString(R.string.duration_range_label, min, max);
                    binder.durationRangeLabel.setText(labelText);

                    int validMin = ViewFinder.clamp(min, 3, 60);
                    int validMax = ViewFinder.clamp(max, 3, 60);
                    // Keeps the stored maximum at least the stored minimum; for example if
                    // clamping gave 20 and 10, both would be stored as 20.
                    int finalMax = validMax < validMin ? validMin : validMax;

                    SharedPreferences prefs = self.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);
                    // Both keys go in one edit, so they are written together.
                    prefs.edit().putInt("duration_min", validMin).putInt("duration_max", finalMax).apply();
                    return;
                }
            }
            default: {
                MainActivity self = this.activity;
                int raw = (int) value;

                ActivityMainBinding binder = self.binding;
                if (binder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                } else {
                    String labelText = self.getString(R.string.allow_minutes_label, Integer.valueOf(raw));
                    binder.allowMinutesLabel.setText(labelText);

                    SharedPreferences prefs = self.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);
                    // Stored as given; AppBlockTask bounds it to 1..60 when it reads it.
                    prefs.edit().putInt("allow_minutes", raw).apply();
                    return;
                }
            }
        }
    }
}
