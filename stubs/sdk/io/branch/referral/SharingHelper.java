// Stand-in for the Branch SDK's SharingHelper: the share targets a share sheet may put first.
package io.branch.referral;

public class SharingHelper {

    public enum SHARE_WITH { FACEBOOK, EMAIL, MESSAGE, TWITTER, WHATS_APP }
}
