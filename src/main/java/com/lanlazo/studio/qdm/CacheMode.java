/*
 * Two constants, FILE and TSDB, naming the cache kinds used in this package.
 */
package com.lanlazo.studio.qdm;

public enum CacheMode {

	FILE,
	
	TSDB;
}
