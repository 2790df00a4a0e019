/*
 * One Function0 class with two jobs chosen by kind. A nonzero kind loads the app list: it queries
 * launcher activities, builds AppEntry values sorted by label with each marked by whether it is in
 * the saved blocked set, posts them to the UI thread in a ShowAppsTask, and returns Unit. Kind 0
 * returns the owner's shared SavedStateHandlesVM, creating it through an
 * InitializerViewModelFactory and storing it under a fixed key on the first call. The load does
 * all its package manager work on whatever thread invoke runs on; only the final hand-off touches
 * the UI thread.
 */
package ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactory
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.ViewModelInitializer
import app.overlay.AppEntry
import com.valvitor.pause.AppsActivity
import kotlin.jvm.internal.Lambda
import util.AppEntryComparator

// Kind 0 resolves the owner's SavedStateHandlesVM; any other kind loads the launchable apps.
class AppListLoader(
    @JvmField val owner: ViewModelStoreOwner,
    @JvmField val kind: Int

) : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        if (kind != 0) {
            // Any kind other than 0 requires the owner to be an AppsActivity, or this cast throws.
            val activity = owner as AppsActivity
            val pm = activity.packageManager
            // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities listed in the home
            // screen's app drawer, so apps with no launcher entry never appear in the list.
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val prefs = activity.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE)
            // toSet copies the stored set, so later changes to it never touch the instance
            // SharedPreferences returned.
            val blocked: Set<String> = prefs.getStringSet("blocked_packages", emptySet())
                ?.toSet()
                ?: emptySet()

            // An app with several launcher activities would appear once per activity, so distinct
            // keeps one entry per package; this app is left out.
            val packages = pm.queryIntentActivities(intent, 0)
                .map { it.activityInfo.packageName }
                .distinct()
                .filter { it != activity.packageName }

            // Each remaining package becomes one AppEntry made of the package name, its label, its
            // icon and whether it is blocked. The label is turned into a String because
            // getApplicationLabel returns a CharSequence.
            val entries = packages.mapNotNull { pkg ->
                try {
                    val appInfo = pm.getApplicationInfo(pkg, 0)
                    AppEntry(
                        pkg,
                        pm.getApplicationLabel(appInfo).toString(),
                        pm.getApplicationIcon(appInfo),
                        pkg in blocked
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    // A package uninstalled between the query and this lookup is dropped instead
                    // of failing the whole list.
                    null
                }
            }.sortedWith(AppEntryComparator(2))

            // runOnUiThread runs the task at once when called on the UI thread and otherwise posts
            // it. Either way invoke returns without waiting for the screen to update.
            activity.runOnUiThread(ShowAppsTask(activity, 5, entries))
            return Unit
        }
        val initializers = arrayOf(
            ViewModelInitializer(SavedStateHandlesVM::class.java) { SavedStateHandlesVM() }
        )
        val store = owner.viewModelStore
        // An owner with a default factory supplies its own creation extras, so whatever entries it
        // provides reach the factory; any other owner gets empty extras.
        val defaultExtras: CreationExtras = if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
        val key = "androidx.lifecycle.internal.SavedStateHandlesVM"
        // A fixed key makes every caller share one SavedStateHandlesVM per store; a new one is
        // created and stored only when none exists.
        var viewModel = store[key]
        if (viewModel is SavedStateHandlesVM) {
            return viewModel
        }
        // Copying the defaults into a MutableCreationExtras lets the key be added without changing
        // the owner's own extras.
        val extras = MutableCreationExtras(defaultExtras)
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key
        viewModel = try {
            InitializerViewModelFactory(*initializers).create(SavedStateHandlesVM::class.java, extras)
        } catch (e: AbstractMethodError) {
            throw UnsupportedOperationException(
                "Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method."
            )
        }
        // Storing the model before returning means the next call finds it at the type check above
        // and returns this same instance.
        store.put(key, viewModel)
        return viewModel
    }
}
