/*
 * Stand-in for the Baidu map SDK 1.x (no package registry serves it): a result type that the
 * 1.x listeners declare; the 1.x MKSearch stand-in only does reverse geocoding.
 */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
