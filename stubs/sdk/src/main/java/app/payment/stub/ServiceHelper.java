// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/** Binds the Samsung Pay SDK service and reports the connection. */
public abstract class ServiceHelper {
    static final long BIND_TIMEOUT_MILLIS = 10000;

    public final Context context;
    public final Handler bindHandler = new Handler(Looper.getMainLooper());
    public IBinder binder;
    public ConnectionCallback bindCallback;
    public String serviceName;
    public BindTask bindTask;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            if (bindTask != null) {
                bindHandler.removeCallbacks(bindTask);
            }
            if (bindCallback != null) {
                bindCallback.onConnected(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    protected ServiceHelper(Context context) {
        this.context = context;
    }

    public boolean isBound() {
        return binder != null;
    }

    /** Starts binding the service named by serviceName in the Samsung Pay package. */
    public BindResult bindService() {
        Intent intent = new Intent().setClassName(PackageInfoHolder.SPAY_PACKAGE, String.valueOf(serviceName));
        boolean started;
        try {
            started = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            started = false;
        }
        return started ? BindResult.PENDING : BindResult.FAILED;
    }

    /** A failed bind is reported at once; a pending one is failed if it does not connect in time. */
    public void deliverBindResult(ConnectionCallback callback, BindResult result) {
        if (result != BindResult.PENDING) {
            callback.onFailed(result);
        } else if (isBound()) {
            callback.onConnected(binder);
        } else if (bindTask != null) {
            bindHandler.postDelayed(bindTask, BIND_TIMEOUT_MILLIS);
        }
    }
}
