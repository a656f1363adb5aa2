/*
 * Callbacks that receive a model k object, a logger b error, a boolean, or nothing.
 */
package com.ironsource.mediationsdk.c;

import com.ironsource.mediationsdk.logger.b;
import com.ironsource.mediationsdk.model.k;

public interface s {
    void a(k info);
    void a_(b error);
    void a_(boolean enabled);
    void b(k info);
    void g();
    void h();
}
