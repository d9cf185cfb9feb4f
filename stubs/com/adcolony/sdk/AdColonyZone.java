// Stand-in for AdColony (an ad service, not rebuilt).
package com.adcolony.sdk;

public class AdColonyZone {
    public AdColonyZone(String zoneId) { }
}
