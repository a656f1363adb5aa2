package com.ironsource.mediationsdk;

/**
 * Stand-in for the ironSource ad SDK's entry class: its presence makes the SDK count as integrated.
 */
public class IronSource {
}
