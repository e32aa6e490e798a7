/* Part of the stand-in back-end (see Backend.java). */
package com.talnoza.stub;

class ForumApi {
	static void register(final Backend b) {
	}
}
