package app.overlay;

import android.widget.LinearLayout;

import androidx.emoji2.text.t_2;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * The item view is the binding's LinearLayout, the same view AppAdapter makes clickable.
 */
public final class AppViewHolder extends ViewHolder {
    public final t_2 binding;

    public AppViewHolder(t_2 binding) {
        super((LinearLayout) binding.a);
        this.binding = binding;
    }
}
