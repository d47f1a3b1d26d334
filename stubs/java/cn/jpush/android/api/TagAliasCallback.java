package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush push SDK (no registry serves it): the alias callback. */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
