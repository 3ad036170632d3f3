/*
 * Parses check-in state as int counters, two booleans and a BonusList of Integers that stays null
 * when the key is absent.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInStatusResponse extends BaseResponse {
    public int Days;
    public boolean IsCheckIn;
    public int Bonus;
    public boolean IsVip;
    public int VipBonus;
    public int Vip;
    public List<Integer> BonusList;
}
