/*
 * Six callbacks; two take a logger b error, and only a(int, int, boolean) returns a value.
 */
package com.ironsource.mediationsdk.c;

import com.ironsource.mediationsdk.logger.b;

public interface o {

    void a(boolean active);

    boolean a(int first, int second, boolean flag);

    void b(b error);

    void c_(b error);

    void k_();

    void l_();
}
