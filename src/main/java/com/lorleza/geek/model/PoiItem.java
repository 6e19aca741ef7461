package com.lorleza.geek.model;

/**
 * A point of interest of a scene; only the count of a scene's list is read.
 */
public class PoiItem {
}
