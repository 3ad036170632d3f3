/*
 * Wraps a single int StarId, which defaults to 0 when left unset.
 */
package com.ralledex.fansv5.message.request;

public class ConcernStarRequest {
    public int StarId;
}
