package com.adobe.primetime.va.simple;

/** Stand-in for Adobe's video heartbeat library: where and as what a heartbeat reports. */
public class MediaHeartbeatConfig {
    public String trackingServer;
    public String channel;
    public String appVersion;
    public String ovp;
    public String playerName;
    public Boolean ssl;
    public Boolean debugLogging;
}
