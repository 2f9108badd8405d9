/*
 * Function0 whose kind selects an action, mostly on MainActivity. Kinds 0 and 3 post
 * MainActivityTask kinds 0 and 1 to mainHandler instead of running them inline. Kinds 1, 2, 4, 5
 * and 6 act at once on the calling thread. Any kind above 6 reads the permissions requested in the
 * app's manifest and returns them as a Set; every other kind returns Unit.
 */
package app.webview;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import quamenix.noorzendegi.ir.MainActivity;
import helpers.ActivityContext;

import java.util.Set;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

public final class TaskSupplier implements Function0 {
    /**
     * target must be a MainActivity for kinds 0 to 6 and an ActivityContext for any higher kind;
     * the casts below fail otherwise.
     */
    public final Object target;

    public final int kind;

    public TaskSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) target;
                activity.mainHandler.post(new MainActivityTask(activity, 0));
                break;
            case 1:
                ((MainActivity)this.target).checkNetworkAndLoad();
                break;
            case 2:
                MainActivity activity2 = (MainActivity) target;
                activity2.loadUrlIfOnline(activity2.startUrl);
                break;
            case 3:
                MainActivity activity3 = (MainActivity) target;
                activity3.mainHandler.post(new MainActivityTask(activity3, 1));
                break;
            case 4:
                MainActivity activity4 = (MainActivity) target;
                // Back navigation falls back to loading the start URL when the web view has no
                // history.
                if (activity4.shell.webView.canGoBack()) {
                    activity4.shell.webView.goBack();
                } else {
                    activity4.loadUrlIfOnline(activity4.startUrl);
                }
                break;
            case 5:
                ((MainActivity) this.target).performHapticFeedback();
                ((MainActivity) this.target).shell.webView.reload();
                break;
            case 6:
                ((MainActivity)this.target).checkNetworkAndLoad();
                break;
            default:
                // An empty set is returned when the lookup fails or the manifest requests no
                // permissions.
                Set permissions = SetsKt.emptySet();
                int sdkInt = Build.VERSION.SDK_INT;
                ActivityContext host = (ActivityContext) this.target;

                try {
                    // Android 13 added the PackageInfoFlags overload; older versions use the
                    // int-flag overload.
                    PackageInfo packageInfo = sdkInt >= Build.VERSION_CODES.TIRAMISU ? host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS)) : host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                    String[] requestedPermissions = packageInfo.requestedPermissions;
                    Set requested = null;
                    if (requestedPermissions != null) {
                        requested = ArraysKt.toSet(requestedPermissions);
                    }
                    if (requested != null) {
                        permissions = requested;
                    }
                } catch (Exception e) {}
                return permissions;
        }
        return Unit.INSTANCE;
    }
}
