/*
 * Wraps one int AttentionUserId, which stays 0 if the caller never sets it.
 */
package com.ralledex.fansv5.message.request;

public class ConcernFanRequest {
    public int AttentionUserId;
}
