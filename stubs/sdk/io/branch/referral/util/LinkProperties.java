// Stand-in for the Branch SDK's LinkProperties: the analytics labels of a link, which only Branch's service reads.
package io.branch.referral.util;

public class LinkProperties {

    public LinkProperties setFeature(String feature) {
        return this;
    }

    public LinkProperties setStage(String stage) {
        return this;
    }
}
