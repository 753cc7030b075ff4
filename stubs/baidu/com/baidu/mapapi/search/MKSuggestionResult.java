/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): a result type that the listeners declare and that no
 * search of the app asks for.
 */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
