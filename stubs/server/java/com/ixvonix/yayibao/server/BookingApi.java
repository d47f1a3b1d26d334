package com.ixvonix.yayibao.server;

/** Part of the stand-in for the app's backend: the hospital and booking endpoints (hospital lists, detail, doctors, bookings, collections, reviews, offers). */
final class BookingApi {

	static void register(final Server s) {
	}
}
