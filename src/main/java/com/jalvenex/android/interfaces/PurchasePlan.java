/*
 * Callback that starts buying a plan chosen by bundle id and name.
 */
package com.jalvenex.android.interfaces;

public interface PurchasePlan {
	
	public void buyPlan(final String bundleid,final String bundlename);

}
