// Stand-in for the Branch SDK's BranchError (links are made locally here, so none is ever reported).
package io.branch.referral;

public class BranchError {
}
