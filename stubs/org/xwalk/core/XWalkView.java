package org.xwalk.core;

/**
 * Stand-in for Crosswalk's web view org.xwalk.core.XWalkView (Crosswalk is served by no reachable
 * registry). This project only passes it around as a type.
 */
public class XWalkView {
}
