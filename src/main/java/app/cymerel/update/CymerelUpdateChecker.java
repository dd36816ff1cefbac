/*
 * Asks an app-market content provider, chosen by device model, whether a package needs an update,
 * and asks it to open a package's detail page. The constructor derives a Context from the owner
 * and picks the provider URI. Both public methods then run the same guards in order (context,
 * package name, resolver, URI) and return negative error codes before calling ContentResolver.call
 * with a Bundle that carries the package name.
 */
package app.cymerel.update;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.normedex.lib.utils.Log;

public class CymerelUpdateChecker {
    private String providerUri = "";
    Object owner;
    Context context;

    public static int needUpdateStatus = 1;
    public static int upToDateStatus = 0;
    public static int unknownStatus = 2;

    public static int errorInvalidPackage = -200;
    public static int errorNoResolver = -201;
    public static int errorNoProvider = -404;

    /**
     * An owner that is not an activity or framework Fragment leaves context null, and an unmatched
     * model leaves providerUri empty, so later calls return error codes instead of throwing.
     */
    public CymerelUpdateChecker(Object owner, String model) {
        this.owner = owner;
        Context c;
        if (owner instanceof FragmentActivity) {
            c = (FragmentActivity) owner;
        } else if (owner instanceof Activity) {
            c = (Activity) owner;
        } else if (owner instanceof Fragment) {
            // getActivity is null for a fragment that is not attached; the null-context guard in
            // each method then returns errorNoResolver.
            c = ((Fragment) owner).getActivity();
        } else {
            c = null;
        }

        context = c;

        switch (model) {
            case "LTBOB00":
                providerUri = "content://hyper.cymerel.market.provider/app_info";
                break;
            case "LTBOB01":
                providerUri = "content://hyper.cymerel.appmarket_tvbox.provider/app_info";
                break;
        }
    }

    /**
     * Maps the reply's "status" to needUpdateStatus (1), upToDateStatus (0) or unknownStatus (2).
     * For example, a status of 3 returns 2. A null reply returns errorNoResolver.
     */
    public int CheckUpdate(String pkg, int currentVersion, boolean updateRequest) {
        if (context == null) {
            return errorNoResolver;
        }

        if (pkg == null || "".equals(pkg)) {
            return errorInvalidPackage;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return errorNoResolver;
        }

        if (providerUri == null || "".equals(providerUri)) {
            return errorNoProvider;
        }

        Uri uri = Uri.parse(providerUri);
        Bundle bundle = new Bundle();

        bundle.putString("pkg", pkg);
        bundle.putInt("verCode", currentVersion);

        Bundle reply = cr.call(uri, "isNeedUpdate",
                null, bundle);

        if (reply != null) {

            // Bundle.getInt returns 0 when the key is absent, so a reply without "status" reads as
            // up to date.
            int status = reply.getInt("status");
            Log.d("CymerelUpdateCheck", "status: "+ status);
            if (status == 1) {
                if (updateRequest) {
                    onUpdateRequested(pkg);
                }
                return needUpdateStatus;
            } else if (status == 0) {
                return upToDateStatus;
            } else {
                return unknownStatus;
            }
        } else {
            return errorNoResolver;
        }

    }

    private void onUpdateRequested(String pkg) {
    }

    public int OpenDetail(String pkg) {
        if (context == null) {
            return errorNoResolver;
        }

        if (pkg == null || "".equals(pkg)) {
            return errorInvalidPackage;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return errorNoResolver;
        }

        if (providerUri == null || "".equals(providerUri)) {
            return errorNoProvider;
        }

        Uri uri = Uri.parse(providerUri);
        Bundle bundle = new Bundle();

        bundle.putString("pkg", pkg);
        // The reply is ignored, so a return of 0 only means the call was made.
        cr.call(uri, "turnToDetail",
                null, bundle);


        return 0;
    }
}
