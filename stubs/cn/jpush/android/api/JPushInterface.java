/*
 * Stand-in for the push service client library (JPush), which is not available here and whose
 * servers can't be reached. Holds only what the app uses; nothing is sent or received, and the
 * broadcast action / extra names below are this stand-in's own.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface
{
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.ACTION_REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.ACTION_MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.ACTION_NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.ACTION_NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.api.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.api.ACTION_CONNECTION_CHANGE";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.api.EXTRA_REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.api.EXTRA_ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.api.EXTRA_CONNECTION_CHANGE";

	/** The device's current tags: the last set accepted by setTags. */
	private static Set<String> m_Tags = new HashSet<String>();

	public static void setDebugMode(boolean debug)
	{
	}

	/**
	 * This stub's init does nothing, while the real JPush init starts the SDK's push service and
	 * its registration.
	 */
	public static void init(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void onResume(Context context)
	{
	}

	/**
	 * Answers at once: 0 and keeps a copy of the tags when all are valid, otherwise 1 with the
	 * given set and the current tags unchanged. Retrying with filterValidTags' result gets 0.
	 */
	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback)
	{
		// The real library calls back later, once its servers answer; this stub calls back inside
		// this call.
		if (filterValidTags(tags).size() == tags.size())
		{
			m_Tags = new HashSet<String>(tags);
			callback.gotResult(0, null, tags);
		}
		else
		{
			callback.gotResult(1, null, tags);
		}
	}

	/** A new set with the tags that are non-empty, at most 40 letters, digits or _. */
	public static Set<String> filterValidTags(Set<String> tags)
	{
		Set<String> valid = new HashSet<String>();
		for (String tag : tags)
		{
			if (tag != null && tag.matches("[\\p{L}\\p{N}_]{1,40}"))
			{
				valid.add(tag);
			}
		}
		return valid;
	}
}
