package com.ixvonix.yayibao.server;

/** Part of the stand-in for the app's backend: the question-and-answer endpoints (questions, answers, replies, likes). */
final class QaApi {

	static void register(final Server s) {
	}
}
