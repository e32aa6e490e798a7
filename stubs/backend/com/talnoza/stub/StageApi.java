/* Part of the stand-in back-end (see Backend.java). */
package com.talnoza.stub;

class StageApi {
	static void register(final Backend b) {
	}
}
