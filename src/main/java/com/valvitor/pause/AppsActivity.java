/*
 * Builds the searchable app-list screen. onCreate inflates the layout, checks that every required
 * view is present and stores them in an ActivityBinding. It then wires a toolbar navigation
 * listener, an AppAdapter on a vertical RecyclerView and a text watcher on the search input, and
 * starts an AppListLoader on a LoaderThread. filterApps reads the shared items list and keeps
 * entries whose label contains the trimmed query, ignoring case. It hands the result to the
 * adapter and toggles a hint view. binding and adapter are set only in onCreate, so filterApps
 * must not run before it.
 */
package com.valvitor.pause;

import databinding.ActivityBinding;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import util.ViewFinder;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

import app.core.LoaderThread;
import app.overlay.AppAdapter;
import app.overlay.AppEntry;
import app.overlay.NavClickListener;
import app.overlay.SearchWatcher;

import ui.ActivityRef;
import ui.AppListLoader;

public final class AppsActivity extends AppCompatActivity {
    /**
     * Assigned only in onCreate once every view lookup succeeds; filterApps throws if it is still
     * null.
     */
    public ActivityBinding binding;
    /**
     * The full, unfiltered list that filterApps searches. It begins empty, so filtering before
     * anything assigns it yields an empty result.
     */
    public List items = CollectionsKt.emptyList();
    public AppAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_apps, null, false);
        // Each required view is looked up in turn; the first missing one is reported by its resource name
        int missingId = R.id.apps_list;
        RecyclerView recyclerView = (RecyclerView) ViewFinder.findChildViewById(root, R.id.apps_list);
        if (recyclerView != null) {
            missingId = R.id.apps_empty_text;
            TextView emptyView = (TextView) ViewFinder.findChildViewById(root, R.id.apps_empty_text);
            if (emptyView != null) {
                missingId = R.id.apps_info_text;
                TextView infoView = (TextView) ViewFinder.findChildViewById(root, R.id.apps_info_text);
                if (infoView != null) {
                    missingId = R.id.search_input;
                    TextInputEditText searchEditText = (TextInputEditText) ViewFinder.findChildViewById(root, R.id.search_input);
                    if (searchEditText != null) {
                        missingId = R.id.search_layout;
                        if (ViewFinder.findChildViewById(root, R.id.search_layout) != null) {
                            missingId = R.id.toolbar;
                            MaterialToolbar toolbar = (MaterialToolbar) ViewFinder.findChildViewById(root, R.id.toolbar);
                            if (toolbar != null) {
                                // The inflated root is cast to LinearLayout, so the layout's top
                                // element must be one or this throws ClassCastException.
                                LinearLayout layout = (LinearLayout) root;
                                binding = new ActivityBinding(layout, recyclerView, emptyView, infoView, searchEditText, toolbar, 2);
                                setContentView(layout);
                                ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new NavClickListener(4, this));
                                adapter = new AppAdapter(new ActivityRef(this));
                                ((RecyclerView) binding.mainView).setLayoutManager(new LinearLayoutManager(this));
                                ((RecyclerView) binding.mainView).setAdapter(adapter);
                                ((TextInputEditText) binding.detailView).addTextChangedListener(new SearchWatcher(this));
                                // The loader runs on a separate thread started here, so onCreate
                                // returns without waiting for it.
                                AppListLoader loader = new AppListLoader(this, 1);
                                new LoaderThread(loader).start();
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, and missingId then holds the ID of that
        // lookup. For example, a layout lacking search_input reports search_input even though the
        // earlier views were found. search_layout is checked for presence but not kept.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    public static final void filterApps(AppsActivity activity, String query) {
        List filtered;
        // Surrounding whitespace is dropped, so a query made only of spaces counts as empty and
        // shows the whole list.
        String trim = StringsKt.trim((CharSequence) query).toString();
        if (trim.length() == 0) {
            // The items list object itself is handed on, not a filtered copy.
            filtered = activity.items;
        } else {
            ArrayList matches = new ArrayList<>();
            for (Object item : activity.items) {
                String label = ((AppEntry) item).label;
                // Case-insensitive substring test starting at index 0: the query "ma" keeps the
                // labels "Maps" and "Gmail" but not "Photos".
                if (StringsKt.indexOf(label, trim, 0, true) >= 0) {
                    matches.add(item);
                }
            }
            filtered = matches;
        }
        AppAdapter adapter = activity.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // The adapter's list is replaced wholesale, and the full data-set refresh redraws every
        // row.
        adapter.items = filtered;
        adapter.notifyDataSetChanged();
        ActivityBinding binding = activity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ((TextView) binding.secondaryView).setVisibility(!filtered.isEmpty() || activity.items.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
