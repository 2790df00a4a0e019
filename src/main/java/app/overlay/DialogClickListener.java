/*
 * Handles the positive button of three dialogs, with kind choosing the action and owner cast to
 * the activity that action needs, so a mismatched owner throws ClassCastException. Kind 0 opens
 * MainActivity's app settings. Kind 1 opens a public web page named after the device manufacturer.
 * Any other kind erases every stored stat key for each tracked package, drops the tracked set and
 * asks StatsActivity to redraw.
 */
package app.overlay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.valvitor.pause.MainActivity;
import com.valvitor.pause.StatsActivity;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity owner;
    public final int kind;

    public DialogClickListener(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) owner;
                activity.openAppSettings();
                return;
            case 1:
                Context activity2 = owner;

                String vendor = Build.MANUFACTURER;
                // Locale.ROOT keeps the lowercasing independent of the device language.
                String lowerVendor = vendor.toLowerCase(Locale.ROOT);

                // Example: a manufacturer string "Foo Bar" becomes "foo-bar"; only spaces are
                // replaced.
                String targetSlug = lowerVendor.replace(' ', '-');

                String targetLink = "https://dontkillmyapp.com/".concat(targetSlug);
                Uri page = Uri.parse(targetLink);

                try {
                    Intent openIntent = new Intent("android.intent.action.VIEW", page);
                    activity2.startActivity(openIntent);
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                StatsActivity activity3 = (StatsActivity) owner;

                SharedPreferences prefs = activity3.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                SharedPreferences prefs2 = activity3.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);

                Set fetched = SetsKt.emptySet();
                Set tracked = prefs2.getStringSet("stat_packages", fetched);
                // Iteration works on a copy rather than the set held by preferences; a missing key
                // yields an empty set and so no removals.
                Set trackedCopy = tracked != null ? CollectionsKt.toSet(tracked) : SetsKt.emptySet();

                Iterator iter = trackedCopy.iterator();
                while (iter.hasNext()) {
                    Object item = iter.next();
                    String pkg = (String) item;
                    // Seven keys are cleared per package, covering the counters, timestamps and
                    // the rolling cancel list that other code writes.
                    editor.remove("si_" + pkg);
                    editor.remove("so_" + pkg);
                    editor.remove("sc_" + pkg);
                    editor.remove("bms_" + pkg);
                    editor.remove("slo_" + pkg);
                    editor.remove("attempts_" + pkg);
                    editor.remove("cancels24_" + pkg);
                }

                // All removals share one editor, so a single apply writes them together; apply
                // updates the in-memory values at once, so refreshStats reads the cleared state.
                editor.remove("stat_packages").apply();
                activity3.refreshStats();
                return;
        }
    }
}
