/*
 * Keeps the ItemAppBinding for one row, so binding reuses the child views found once at creation
 * instead of searching again; the binding's root is the item view handed to RecyclerView.
 */
package app.overlay;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import databinding.ItemAppBinding;

public final class AppViewHolder extends ViewHolder {
    public final ItemAppBinding binding;

    public AppViewHolder(ItemAppBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
