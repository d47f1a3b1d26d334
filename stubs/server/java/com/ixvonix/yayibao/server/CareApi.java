package com.ixvonix.yayibao.server;

/** Part of the stand-in for the app's backend: the tooth-care endpoints (articles, symptoms, the self-check questionnaire). */
final class CareApi {

	static void register(final Server s) {
	}
}
