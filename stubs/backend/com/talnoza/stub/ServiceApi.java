/* Part of the stand-in back-end (see Backend.java). */
package com.talnoza.stub;

class ServiceApi {
	static void register(final Backend b) {
	}
}
