/*
 * Callback for receiving an updated latitude and longitude pair.
 */
package com.jalvenex.android.interfaces;

public interface GetUpdatedLatLng {
	
	public void recieveLatLng(Double latitude,Double longitude);

}
