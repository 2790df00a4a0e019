/*
 * Feeds a RecyclerView with one row per AppEntry, showing its icon, its label and a switch for its
 * blocked flag. onCreateViewHolder inflates the row layout, looks up its three child views and
 * wraps them in an ItemAppBinding held by an AppViewHolder. onBindViewHolder fills those views
 * from the entry at the position and attaches a ToggleListener, which flips the entry and saves
 * the change through the activity reference.
 */
package app.overlay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvitor.pause.R;
import com.google.android.material.materialswitch.MaterialSwitch;

import databinding.ItemAppBinding;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import kotlin.collections.CollectionsKt;
import ui.ActivityRef;
import util.ViewFinder;

import java.util.List;

public final class AppAdapter extends Adapter {
    /**
     * Read by both getItemCount and onBindViewHolder; it starts empty, so a new adapter shows no
     * rows until a list is assigned.
     */
    public List items;
    /**
     * Not used by the adapter itself; each ToggleListener reads its screen field as the
     * AppsActivity whose preferences hold the blocked set.
     */
    public final ActivityRef activity;

    public AppAdapter(ActivityRef activity) {
        this.items = CollectionsKt.emptyList();
        this.activity = activity;
    }

    @Override public final int getItemCount() {
        return this.items.size();
    }

    @Override public final void onBindViewHolder(ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        AppEntry item = (AppEntry) this.items.get(position);

        ItemAppBinding binding = viewHolder.binding;
        binding.appIcon.setImageDrawable(item.icon);
        binding.appLabel.setText(item.label);
        binding.appSwitch.setChecked(item.blocked);

        // A new listener on every bind captures this row's entry and holder, so a recycled row
        // view toggles the entry it shows now, not an earlier one.
        ToggleListener listener = new ToggleListener(item, viewHolder, this);
        binding.root.setOnClickListener(listener);
    }

    @Override public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false so the RecyclerView adds the row itself; the root must be a
        // LinearLayout because the binding below casts it.
        View view = inflater.inflate(R.layout.item_app, parent, false);
        // inflatedId tracks the id being looked up, so each failure message names the exact view
        // that is missing from the layout.
        int inflatedId = R.id.app_icon;
        ImageView icon = (ImageView) ViewFinder.findChildViewById(view, R.id.app_icon);

        if (icon == null) {
            String missingId = view.getResources().getResourceName(inflatedId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        inflatedId = R.id.app_label;
        TextView label = (TextView) ViewFinder.findChildViewById(view, R.id.app_label);

        if (label == null) {
            String missingId = view.getResources().getResourceName(inflatedId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        inflatedId = R.id.app_switch;
        MaterialSwitch toggle = (MaterialSwitch) ViewFinder.findChildViewById(view, R.id.app_switch);

        if (toggle == null) {
            String missingId = view.getResources().getResourceName(inflatedId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Built only after all three lookups succeed, so the binding never holds a null view.
        ItemAppBinding binding = new ItemAppBinding((LinearLayout) view, icon, label, toggle);
        return new AppViewHolder(binding);
    }
}
