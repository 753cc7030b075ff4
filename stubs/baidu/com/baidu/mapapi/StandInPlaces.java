/*
 * Part of the Baidu map SDK stand-in (Baidu's search service can't be had here): the small list of
 * places that both generations of MKSearch work on, for reverse geocoding, nearby search and the
 * route nodes given by name. Coordinates are in microdegrees, as GeoPoint takes them.
 */
package com.baidu.mapapi;

public final class StandInPlaces {
	/** name, address, kind (the keyword a nearby search matches), latE6, lngE6 */
	public static final Object[][] PLACES = {
		{ "西湖", "浙江省杭州市西湖区龙井路1号", "景点", 30242000, 120150000 },
		{ "灵隐寺", "浙江省杭州市西湖区法云弄1号", "景点", 30241000, 120101000 },
		{ "湖滨大酒店", "浙江省杭州市上城区湖滨路8号", "酒店", 30258000, 120163000 },
		{ "北山宾馆", "浙江省杭州市西湖区北山街12号", "酒店", 30260000, 120148000 },
		{ "楼外楼餐馆", "浙江省杭州市西湖区孤山路30号", "餐饮", 30253000, 120142000 },
		{ "湖滨银行网点", "浙江省杭州市上城区平海路5号", "银行", 30259000, 120166000 },
		{ "湖滨购物中心", "浙江省杭州市上城区东坡路7号", "购物", 30257000, 120167000 },
		{ "西湖电影院", "浙江省杭州市上城区南山路2号", "电影院", 30247000, 120164000 },
		{ "欢唱KTV", "浙江省杭州市上城区延安路9号", "KTV", 30261000, 120169000 },
		{ "北山加油站", "浙江省杭州市西湖区曙光路3号", "加油站", 30268000, 120146000 },
		{ "湖滨停车场", "浙江省杭州市上城区湖滨路20号", "停车场", 30256000, 120162000 },
		{ "萧山机场", "浙江省杭州市萧山区空港大道", "交通", 30236000, 120432000 },
	};

	/** Beyond this no place counts as the address of a point. */
	public static final int ADDRESS_RADIUS = 20000;

	private StandInPlaces() {
	}

	/** Straight-line (great-circle) distance in metres between two points in microdegrees. */
	public static int distance(int lat1E6, int lng1E6, int lat2E6, int lng2E6) {
		double lat1 = Math.toRadians(lat1E6 / 1e6), lat2 = Math.toRadians(lat2E6 / 1e6);
		double dLat = lat2 - lat1, dLng = Math.toRadians((lng2E6 - lng1E6) / 1e6);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** Index of the place nearest to the point within maxDist metres, or -1. */
	public static int nearest(int latE6, int lngE6, int maxDist) {
		int best = -1, bestDist = Integer.MAX_VALUE;
		for (int i = 0; i < PLACES.length; i++) {
			int d = distance(latE6, lngE6, (Integer) PLACES[i][3], (Integer) PLACES[i][4]);
			if (d <= maxDist && d < bestDist) {
				best = i;
				bestDist = d;
			}
		}
		return best;
	}

	/** Index of the place with this name (or a name containing it), or -1. */
	public static int byName(String name) {
		if (name == null || name.length() == 0) {
			return -1;
		}
		for (int i = 0; i < PLACES.length; i++) {
			if (((String) PLACES[i][0]).equals(name)) {
				return i;
			}
		}
		for (int i = 0; i < PLACES.length; i++) {
			if (((String) PLACES[i][0]).contains(name) || name.contains((String) PLACES[i][0])) {
				return i;
			}
		}
		return -1;
	}
}
