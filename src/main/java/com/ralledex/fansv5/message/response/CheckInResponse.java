/*
 * Parses a check-in reply of three int counters; a missing key leaves its field at 0.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInResponse extends BaseResponse {
    public int Days;
    public int Bonus;
    public int VipBonus;
}
