// Stand-in for the Branch SDK's Branch (the real one needs a Branch key and its link service): the listener types,
// and a session whose referring parameters are the metadata that an incoming link made by BranchUniversalObject carries.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Branch {

    private static final Branch INSTANCE = new Branch();

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }

    public static Branch getInstance(Context context) {
        return INSTANCE;
    }

    /** Hands back the query parameters of this app's link as the referring parameters; none for no link or another link. */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        Map<String, String> params = new HashMap<>();
        if (data != null && "https".equals(data.getScheme())
                && (activity.getPackageName() + ".app.link").equals(data.getHost())) {
            for (String key : data.getQueryParameterNames()) {
                params.put(key, data.getQueryParameter(key));
            }
        }
        callback.onInitFinished(new JSONObject(params), null);
        return true;
    }
}
