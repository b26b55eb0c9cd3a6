// Stand-in for the Umeng share SDK (com.umeng.socialize, not served on Maven Central): only the members this app calls.
package com.umeng.socialize.shareboard;

/** The board entry the user picked; the app reads nothing from it. */
public class SnsPlatform {
}
