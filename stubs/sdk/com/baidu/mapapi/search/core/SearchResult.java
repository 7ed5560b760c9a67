package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map search SDK's SearchResult (com.baidu.mapapi.search.core): the base
 * of a search answer, with its error state.
 */
public class SearchResult {

	public enum ERRORNO {
		/**
		 * Only two states exist here; the real ERRORNO has more, such as NETWORK_ERROR.
		 */
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
