package com.ixvonix.yayibao.server;

/** Part of the stand-in for the app's backend: the account endpoints (login/...: SMS codes, register, log in, passwords, profile). */
final class AccountApi {

	static void register(final Server s) {
	}
}
