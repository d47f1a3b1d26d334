package com.ixvonix.yayibao.server;

/** Part of the stand-in for the app's backend: the user's records and settings endpoints (my bookings, rating, my collections, feedback, clinic activities). */
final class MineApi {

	static void register(final Server s) {
	}
}
