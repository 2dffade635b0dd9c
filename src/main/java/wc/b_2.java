package wc;

import nc.g_2;

import vc.m0_2;
import vc.p1_2;

public abstract class b_2 extends p1_2 implements m0_2 {
    public b_2() {
    }

    // Constructor variant taking only a marker argument; delegates to the default one.
    public b_2(g_2 marker) {
        // The marker argument is neither stored nor used.
        this();
    }
}
