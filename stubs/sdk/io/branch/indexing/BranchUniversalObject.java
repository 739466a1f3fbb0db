// Stand-in for the Branch SDK's BranchUniversalObject (the real one needs a Branch key and its link service):
// the link is made from the object's canonical identifier, with its metadata as query parameters, without any
// network, and shared through the system share sheet.
package io.branch.indexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class BranchUniversalObject {

    private String canonicalIdentifier = "";
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    /** Title, description and image describe the content on Branch's service; the link here needs only the identifier and metadata. */
    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /** View analytics go to Branch's service, which is not used here. */
    public void registerView() {
    }

    /** Search indexing goes to Branch's service, which is not used here. */
    public void listOnGoogleSearch(Context context) {
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 Branch.BranchLinkCreateListener callback) {
        callback.onLinkCreate(makeUrl(context), null);
    }

    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle());
        send.putExtra(Intent.EXTRA_TEXT, style.getMessageBody() + makeUrl(activity));
        callback.onShareLinkDialogLaunched();
        activity.startActivity(Intent.createChooser(send, style.getMessageTitle()));
    }

    private String makeUrl(Context context) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority(context.getPackageName() + ".app.link")
                .appendPath(canonicalIdentifier);
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return link.build().toString();
    }
}
