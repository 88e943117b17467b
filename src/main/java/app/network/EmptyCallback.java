package app.network;

import g.f0;

import k.d0;

/**
 * Ignores both the response and the failure. The holder argument is not kept.
 */
public class EmptyCallback implements k.d_2<f0> {

    public EmptyCallback(ResponseHolder holder) {
    }

    @Override
    public void a(k.b_2<f0> call, d0<f0> response) {
        // Do nothing
    }

    @Override
    public void a(k.b_2<f0> call, Throwable t) {
        // Do nothing
    }
}
