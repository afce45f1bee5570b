/*
 * Contract of a payment plug-in: payForProduct takes the product table, and getOrderId gives the
 * order the plug-in currently holds.
 */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
	public void payForProduct(Hashtable<String, String> cpInfo);

	public void setDebugMode(boolean bDebug);

	public String getSDKVersion();

	public String getPluginVersion();

	public String getPluginId();

	public String getOrderId();
}
