/*
 * Seven void callbacks: one takes a logger b error, one a boolean.
 */
package com.ironsource.mediationsdk.c;

import com.ironsource.mediationsdk.logger.b;

public interface u {
    void a(b error);
    void a(boolean enabled);
    void d();
    void e();
    void x();
    void y();
    void z();
}
