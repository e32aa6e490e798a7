// Stand-in for the Gensee live-webcast SDK, which can't be had here: only what the app calls.
package com.gensee.entity;

public class UserInfo {
}
