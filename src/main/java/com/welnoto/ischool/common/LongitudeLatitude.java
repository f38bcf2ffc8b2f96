/*
 * Plain mutable holder for a longitude and a latitude in double precision.
 */
package com.welnoto.ischool.common;

/**
 * 经纬度
 */
public class LongitudeLatitude {
    public double longitude;
    public double latitude;
}
