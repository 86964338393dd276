/*
 * Stand-in for the push service client library (JPush), which is not available here and whose
 * servers can't be reached. Holds only what the app uses.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback
{
	/** code 0 means the tags were accepted; any other code means they were not. */
	void gotResult(int code, String alias, Set<String> tags);
}
