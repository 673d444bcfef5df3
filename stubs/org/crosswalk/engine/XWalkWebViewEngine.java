package org.crosswalk.engine;

/**
 * Stand-in for Crosswalk's Cordova engine org.crosswalk.engine.XWalkWebViewEngine (Crosswalk is
 * served by no reachable registry). This project only passes it around as a type.
 */
public class XWalkWebViewEngine {
}
