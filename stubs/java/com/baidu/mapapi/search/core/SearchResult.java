/* Stand-in for the Baidu map SDK (route search), which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search.core;

/** a search's outcome */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
