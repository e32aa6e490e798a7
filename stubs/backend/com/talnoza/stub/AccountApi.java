/* Part of the stand-in back-end (see Backend.java). */
package com.talnoza.stub;

class AccountApi {
	static void register(final Backend b) {
	}
}
