package app.network;

import android.util.Log;

import g.f0;

import k.d0;

/**
 * Keeps the body on the holder and logs it. The body is not parsed.
 */
public class LoggingCallback implements k.d_2<f0> {

    public final ResponseHolder holder;

    public LoggingCallback(ResponseHolder holder) {
        this.holder = holder;
    }

    @Override
    public void a(k.b_2<f0> call, d0<f0> response) {
        try{
            // Logged at error level under the tag resDDD. A failure logs only the exception
            // message.
            holder.body = response.b.l();
            Log.e("resDDD", holder.body);
        } catch (Exception e) {
            Log.e("resDDD", e.getMessage());
        }
    }

    @Override
    public void a(k.b_2<f0> call, Throwable t) {
        // Do nothing
    }
}
