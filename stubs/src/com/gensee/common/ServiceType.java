// Stand-in for the Gensee live-webcast SDK, which can't be had here: only what the app calls.
package com.gensee.common;

public enum ServiceType {
	ST_CASTLINE
}
