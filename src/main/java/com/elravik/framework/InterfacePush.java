/*
 * Contract of a push plug-in: start and close push, set or delete an alias and tags, switch debug
 * mode, and report the SDK and plug-in versions.
 */
package com.elravik.framework;

import java.util.ArrayList;

public interface InterfacePush {
	public void startPush();

	public void closePush();

	public void setAlias(String aliasName);

	public void delAlias(String aliasName);

	public void setTags(ArrayList<String> tags);

	public void delTags(ArrayList<String> tags);

	public void setDebugMode(boolean bDebug);

	public String getSDKVersion();

	public String getPluginVersion();
}
