/*
 * Mutable holder passed to requestNearbyWifi, grouping a name, a JSON array of items, a content
 * string, a type code and a count. Nothing is validated, and fields may be reassigned after
 * construction.
 */
package com.lorleza.wifi.sdk.model.entity;

import org.json.JSONArray;

public final class AccessPointData {
  public String name;
  public JSONArray items;
  public String content;
  public int type;
  public int count;

  public AccessPointData(String name, JSONArray items, String content, int type, int count) {
    this.name = name;
    this.items = items;
    this.content = content;
    this.type = type;
    this.count = count;
  }
}
