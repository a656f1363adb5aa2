package com.ironsource.mediationsdk.model;

/**
 * Stand-in for the ironSource ad SDK's placement info type, used by the listener interfaces.
 */
public class k {
}
