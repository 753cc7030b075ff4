/*
 * Stand-in for Baidu's search service in the map SDK 2.x (no package registry serves it). It works
 * on the place list of com.baidu.mapapi.StandInPlaces: reverse geocoding gives the address of the
 * nearest place, a nearby search lists the places within the radius whose name or kind holds the
 * keyword, and a route runs in a straight line between its two nodes (a node given only by name is
 * looked up in the list), with steps naming them. As the SDK does, each call returns at once and
 * the listener gets the result later on the main thread; error 100 means nothing was found.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.StandInPlaces;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MKSearch {
	private static final int NOT_FOUND = 100;
	private final Handler main = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void destory() {
		listener = null;
	}

	/** Routes are straight lines here, so every policy gives the same one. */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int setTransitPolicy(int policy) {
		return 0;
	}

	private int post(Runnable r) {
		if (listener == null) {
			return -1;
		}
		main.post(r);
		return 0;
	}

	private static GeoPoint point(int i) {
		return new GeoPoint((Integer) StandInPlaces.PLACES[i][3], (Integer) StandInPlaces.PLACES[i][4]);
	}

	private static MKPoiInfo poi(int i) {
		MKPoiInfo info = new MKPoiInfo();
		info.uid = String.valueOf(i);
		info.name = (String) StandInPlaces.PLACES[i][0];
		info.address = (String) StandInPlaces.PLACES[i][1];
		info.pt = point(i);
		return info;
	}

	private static int distance(GeoPoint a, GeoPoint b) {
		return StandInPlaces.distance(a.getLatitudeE6(), a.getLongitudeE6(), b.getLatitudeE6(), b.getLongitudeE6());
	}

	/** The node's point, or the point of the listed place it names; null when neither is known. */
	private static GeoPoint locate(MKPlanNode node) {
		if (node == null) {
			return null;
		}
		if (node.pt != null) {
			return node.pt;
		}
		int i = StandInPlaces.byName(node.name);
		return i < 0 ? null : point(i);
	}

	/** The node's name, else the name of the listed place at its point, else the fallback. */
	private static String label(MKPlanNode node, GeoPoint p, String fallback) {
		if (node.name != null && node.name.length() > 0) {
			return node.name;
		}
		int i = StandInPlaces.nearest(p.getLatitudeE6(), p.getLongitudeE6(), StandInPlaces.ADDRESS_RADIUS);
		return i < 0 ? fallback : (String) StandInPlaces.PLACES[i][0];
	}

	public int reverseGeocode(final GeoPoint pt) {
		return post(new Runnable() {
			public void run() {
				int i = pt == null ? -1
						: StandInPlaces.nearest(pt.getLatitudeE6(), pt.getLongitudeE6(), StandInPlaces.ADDRESS_RADIUS);
				if (i < 0) {
					listener.onGetAddrResult(null, NOT_FOUND);
					return;
				}
				MKAddrInfo info = new MKAddrInfo();
				info.strAddr = (String) StandInPlaces.PLACES[i][1];
				listener.onGetAddrResult(info, 0);
			}
		});
	}

	public int poiSearchNearBy(final String key, final GeoPoint pt, final int radius) {
		return post(new Runnable() {
			public void run() {
				ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
				for (int i = 0; i < StandInPlaces.PLACES.length; i++) {
					String name = (String) StandInPlaces.PLACES[i][0], kind = (String) StandInPlaces.PLACES[i][2];
					if ((name.contains(key) || kind.contains(key)) && distance(pt, point(i)) <= radius) {
						found.add(poi(i));
					}
				}
				Collections.sort(found, new Comparator<MKPoiInfo>() {
					public int compare(MKPoiInfo a, MKPoiInfo b) {
						return distance(pt, a.pt) - distance(pt, b.pt);
					}
				});
				if (found.isEmpty()) {
					listener.onGetPoiResult(null, 0, NOT_FOUND);
				} else {
					listener.onGetPoiResult(new MKPoiResult(found), 0, 0);
				}
			}
		});
	}

	public int poiDetailSearch(final String uid) {
		return post(new Runnable() {
			public void run() {
				boolean known = uid != null && uid.matches("\\d+") && Integer.parseInt(uid) < StandInPlaces.PLACES.length;
				listener.onGetPoiDetailSearchResult(0, known ? 0 : NOT_FOUND);
			}
		});
	}

	/** A straight leg between the two nodes, or null when one of them can't be located. */
	private static MKRoute leg(MKPlanNode start, MKPlanNode end, String move) {
		GeoPoint a = locate(start), b = locate(end);
		if (a == null || b == null) {
			return null;
		}
		int d = distance(a, b);
		String from = label(start, a, "起点"), to = label(end, b, "终点");
		return new MKRoute(a, b, d, "从" + from + "出发," + move + "约" + d + "米到达" + to, "到达终点" + to);
	}

	private static MKPlanNode startNode(MKRoute route) {
		MKPlanNode node = new MKPlanNode();
		node.pt = route.getStart();
		return node;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		return post(new Runnable() {
			public void run() {
				MKRoute route = leg(start, end, "直行");
				listener.onGetDrivingRouteResult(
						route == null ? null : new MKDrivingRouteResult(startNode(route), new MKRoutePlan(route)),
						route == null ? NOT_FOUND : 0);
			}
		});
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		return post(new Runnable() {
			public void run() {
				MKRoute route = leg(start, end, "步行直行");
				listener.onGetWalkingRouteResult(
						route == null ? null : new MKWalkingRouteResult(startNode(route), new MKRoutePlan(route)),
						route == null ? NOT_FOUND : 0);
			}
		});
	}

	/**
	 * One plan: a walk to the listed place nearest the start, one bus line from there to the place
	 * nearest the end (a stop a kilometre), and a walk to the end.
	 */
	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		return post(new Runnable() {
			public void run() {
				GeoPoint a = locate(start), b = locate(end);
				int on = a == null ? -1 : StandInPlaces.nearest(a.getLatitudeE6(), a.getLongitudeE6(), StandInPlaces.ADDRESS_RADIUS);
				int off = b == null ? -1 : StandInPlaces.nearest(b.getLatitudeE6(), b.getLongitudeE6(), StandInPlaces.ADDRESS_RADIUS);
				if (on < 0 || off < 0) {
					listener.onGetTransitRouteResult(null, NOT_FOUND);
					return;
				}
				MKPoiInfo onStop = poi(on), offStop = poi(off);
				int d0 = distance(a, onStop.pt), d2 = distance(offStop.pt, b);
				MKRoute walk0 = new MKRoute(a, onStop.pt, d0, "步行约" + d0 + "米到达" + onStop.name);
				MKRoute walk1 = new MKRoute(offStop.pt, b, d2, "步行约" + d2 + "米到达终点");
				int ride = distance(onStop.pt, offStop.pt);
				MKLine line = new MKLine(onStop.name + "-" + offStop.name, ride / 1000, onStop, offStop);
				MKTransitRoutePlan plan = new MKTransitRoutePlan(new MKRoute[] { walk0, walk1 }, new MKLine[] { line },
						d0 + ride + d2);
				MKPlanNode node = new MKPlanNode();
				node.pt = a;
				listener.onGetTransitRouteResult(new MKTransitRouteResult(node, plan), 0);
			}
		});
	}
}
