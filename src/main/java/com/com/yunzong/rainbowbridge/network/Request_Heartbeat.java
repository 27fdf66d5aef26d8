package com.com.yunzong.rainbowbridge.network;

/**
 * Heartbeat request body of the bridge server; only named as the body type of doHeartBeat.
 */
public class Request_Heartbeat {
}
