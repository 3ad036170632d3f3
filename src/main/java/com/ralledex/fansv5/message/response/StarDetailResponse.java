/*
 * Parses one star: Name, Introduction, Birthday as a raw string, int Gender and Constellation,
 * Integer Images and an IsAttention flag that is false when absent.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StarDetailResponse extends BaseResponse {
    public int Id;
    public String Name;
    public String Introduction;
    public String Birthday;
    public int Gender;
    public List<Integer> Images;
    public boolean IsAttention;
    public int Constellation;
}
