// Stand-in for the map SDK's ReverseGeoCodeResult: no caller reads it, so it carries only the error code.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public final class ReverseGeoCodeResult extends SearchResult {
}
