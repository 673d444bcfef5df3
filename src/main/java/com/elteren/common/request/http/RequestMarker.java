package com.elteren.common.request.http;

/**
 * Interface definition to abstract devices's
 * Http get request.
 */
public interface RequestMarker {

}
