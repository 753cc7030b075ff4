/*
 * Stand-in for the Baidu map SDK 2.x (no package registry serves it): a layer kept by MapView.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
