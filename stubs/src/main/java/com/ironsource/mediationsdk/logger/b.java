package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the ironSource ad SDK's error type, used by the listener interfaces.
 */
public class b {
}
