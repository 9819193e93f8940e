/*
 * Keeps one cached connector per service name that validates requests, binds to a remote service
 * when needed and feeds accepted requests to a background handler thread. postRequest runs
 * validateRequest first. That method checks the target package's signature and version, the
 * region, the platform level, the partner service type and the SDK levels, then maps the outcome
 * to a status, and any failure is delivered straight to the request. Accepted requests that need a
 * binding go through connectStub before joining requestQueue, and enqueueRequest wakes the handler
 * to drain that queue. The stub, the pending callbacks, the queue and the handler thread are all
 * guarded by lock, while disconnect guards its unbinding with the instance monitor.
 */
package app.payment.stub;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Semaphore;

import app.payment.stub.model.params.ParamContainer;
import app.payment.stub.model.params.ParamItem;
import app.payment.stub.model.params.ParamList;
import app.payment.stub.model.params.ParamValue;

@SuppressWarnings("unchecked")
public final class StubBase<T extends IInterface> extends ServiceHelper {
    private static final String TAG = "SPAYSDK:StubBase";

    /**
     * Created lazily by startHandlerThread and set back to null by destroyHandlerThread, so null
     * means no worker is running.
     */
    public HandlerThread handlerThread;
    /**
     * Posts to handlerThread's looper; enqueueRequest starts the thread when this is null, because
     * sending needs a live handler.
     */
    public Handler handler;
    /**
     * Typed interface built from the binder by stubConverter; isConnected treats any non-null
     * value as connected, and disconnect resets it.
     */
    public T stub = null;
    /**
     * Callers waiting for a bind result; connectionCallback polls each one exactly once and gives
     * it either onConnected or onFailed.
     */
    public Queue<ConnectCallback> pendingCallbacks = new LinkedList<>();
    /**
     * Requests accepted but not yet handled; validateRequest scans it for duplicates and
     * destroyHandlerThread fails whatever remains in it.
     */
    public final Queue<Request> requestQueue = new LinkedList<>();
    /**
     * Both semaphores start with no permits. destroyHandlerThread releases one on each, and
     * postRequest releases doneSemaphore after each accepted request, so a thread blocked
     * acquiring either can continue.
     */
    public Semaphore readySemaphore = new Semaphore(0);
    public Semaphore doneSemaphore = new Semaphore(0);

    /**
     * Zero-length array used only as a monitor; every read and write of stub, the two queues and
     * the handler thread happens while holding it.
     */
    public final Object[] lock = new Object[0];
    /**
     * Used both as the handler thread's name and as serviceName before binding.
     */
    public String threadName;
    /**
     * Turns the raw binder into T; castStub is its only caller here.
     */
    public StubConverter<T> stubConverter;

    /**
     * Installed as bindCallback by connectStub, so the bind result arrives here.
     */
    public ConnectionCallback connectionCallback = new ConnectionCallback() {
        @Override
        public void onConnected(IBinder binder) {
            // The worker is started before the stub is set and the waiters are told, so it is
            // already running when they enqueue requests.
            startHandlerThread();
            castStub(binder);
            synchronized (lock) {
                // Draining under lock means a connectStub call arriving now waits, then finds
                // isConnected true and is answered directly instead of being queued.
                while (!pendingCallbacks.isEmpty()) {
                    ConnectCallback cb = pendingCallbacks.poll();
                    cb.onConnected(stub);
                }
            }
        }

        @Override
        public void onFailed(BindResult result) {
            // Every waiter receives the same failure result.
            synchronized (lock) {
                while (!pendingCallbacks.isEmpty()) {
                    ConnectCallback cb = pendingCallbacks.poll();
                    cb.onFailed(result);
                }
            }
            // Stopping the worker afterwards fails any queued requests with SERVICE_DISCONNECTED
            // and -1.
            destroyHandlerThread();
        }
    };

    /**
     * Private, so instances come from CachedStubFactory, which reuses one per service name.
     */
    private StubBase(Context context, String threadName, StubConverter converter) {
        super(context);
        this.threadName = threadName;
        this.stubConverter = converter;
    }

    /**
     * Answers at once when a stub exists or the current binding yields one; otherwise it queues
     * the callback and starts a bind whose outcome goes through connectionCallback. The whole
     * method holds lock, and Java monitors are reentrant, so a result delivered on this same
     * thread can re-enter connectionCallback without blocking.
     */
    public void connectStub(ConnectCallback callback) {
        synchronized (lock) {
            if (isConnected()) {
                callback.onConnected(stub);
                return;
            }

            // Bound but without a stub: the stub is rebuilt from the stored binder. castStub
            // returns null only when that binder is null, and in that case a fresh bind is
            // attempted below.
            if (isBound()) {
                stub = castStub(binder);
                if (stub != null) {
                    callback.onConnected(stub);
                    return;
                } else {
                    Log.e(TAG, "connectStub - bound stub is NULL. Retry to connect service");
                }
            }

            // The callback is queued before binding so that a result delivered synchronously
            // through deliverBindResult still finds it.
            pendingCallbacks.add(callback);
            // The base class's binding state is set up here before bindService runs.
            bindCallback = connectionCallback;
            serviceName = threadName;
            bindTask = new BindTask(this, bindHandler);
            BindResult result = bindService();
            deliverBindResult(bindCallback, result);
        }
    }

    /**
     * Adds the request and wakes the worker with message 0, which handlerCallback receives on the
     * worker thread. The thread is started on demand, so requests enqueued after
     * destroyHandlerThread get a new one.
     */
    public final void enqueueRequest(Request request) {
        synchronized (lock) {
            String action = request.requestId;
            requestQueue.add(request);
            if (handler == null) {
                startHandlerThread();
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * A second call while the thread exists does nothing. The handler is built on the new thread's
     * looper with handlerCallback, so queued work runs off the caller's thread.
     */
    public final void startHandlerThread() {
        synchronized (lock) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread(threadName);
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper(), handlerCallback);
                String looperName = handlerThread.getName();
            }
        }
    }

    /**
     * Converts and stores the stub in one step; a null binder returns null and leaves the stored
     * stub unchanged.
     */
    public final T castStub(IBinder binder) {
        synchronized (lock) {
            if (binder != null) {
                stub = stubConverter.asInterface(binder);
                return stub;
            }
            return null;
        }
    }

    /**
     * Tears down the worker only if one exists; a repeated call finds handlerThread null and does
     * nothing.
     */
    public final void destroyHandlerThread() {
        synchronized (lock) {
            if (handlerThread != null) {
                @SuppressWarnings("unused")
                String looperName = handlerThread.getName();
                // Pending wake-up messages are dropped before the queue is emptied.
                handler.removeMessages(0);

                // Each waiting request is told the service disconnected, with code -1, so no
                // queued caller is left without a result.
                if (requestQueue.size() > 0) {
                    int removedCount = requestQueue.size();
                    // fail every request that is still waiting
                    while (!requestQueue.isEmpty()) {
                        Request request = requestQueue.poll();
                        request.deliverResult(ResultCode.SERVICE_DISCONNECTED, -1, null);
                    }
                    requestQueue.clear();
                }
                try {
                    // quit stops the looper. Any exception is only logged, so the remaining
                    // cleanup still runs.
                    handlerThread.quit();
                } catch (Exception e) {
                    Log.e(TAG, "destroyHandlerThread - " + e.toString());
                }

                // Releasing here frees any thread blocked acquiring these semaphores, since no
                // further work will arrive from this worker.
                readySemaphore.release();
                doneSemaphore.release();
                // Clearing both fields makes enqueueRequest and startHandlerThread create fresh
                // ones next time.
                handler = null;
                handlerThread = null;
            }
        }
    }

    /**
     * Stops the worker first, which fails queued requests, then clears the stub so isConnected
     * turns false, and finally unbinds under the instance monitor rather than lock. An unbind
     * error is only logged, and binder is cleared either way.
     */
    public void disconnect() {
        destroyHandlerThread();
        synchronized (lock) {
            stub = null;
        }

        synchronized (this) {
            if (isBound()) {
                String message = "! unbindService from " + context;
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception e) {
                    Log.e("SPAYSDK:ServiceHelper", "unbindService - e : " + e.getMessage());
                }
            }
            binder = null;
        }
    }

    /**
     * Reports only whether a stub is stored; the binder itself is not consulted.
     */
    public boolean isConnected() {
        synchronized (lock) {
            boolean ret = stub != null;
            return ret;
        }
    }

    /**
     * Returns true when the request may go ahead, and on every false return it first delivers a
     * result to the request itself. The checks run in a fixed order and the first failure sets
     * errorReason. That code is then mapped to a status, which decides the outcome together with
     * requiresBind.
     */
    public final boolean validateRequest(Request request, RequestTypes.RequestLevel reqLevel) {
        // Uniqueness is judged per requestCode, and only requests still in requestQueue are
        // compared.
        if (request.isUnique) {
            int parentOpcode = request.requestCode;
            boolean isDuplicated = false;
            synchronized (lock) {
                Iterator i = requestQueue.iterator();
                do {
                    if (!i.hasNext()) break;
                    Request req = (Request) i.next();
                    if (parentOpcode == req.requestCode) {
                        isDuplicated = true;
                        break;
                    }
                } while (true);
            }

            if (isDuplicated) {
                // A duplicate is rejected with DUPLICATED_REQUEST and -105 before any package
                // checks run.
                request.deliverResult(ResultCode.DUPLICATED_REQUEST, -105, null);
                return false;
            }
        }

        // Supplies the status and package details checked below; a status other than 999 skips all
        // the other checks.
        PackageInfoHolder pResult = new PackageInfoHolder(context, request.partnerId);

        RequestOptions options = request.holder.options;

        // Level string that is later passed to the second SDK version check.
        String requestType = reqLevel.getLevel();

        // country code of the device, read through the hidden SystemProperties class
        String cscCountryCode;
        // SystemProperties is not public API, so it is reached by reflection. get is static, so
        // the receiver passed to invoke is ignored. Any failure leaves the code as an empty
        // string.
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            cscCountryCode = (String) systemProperties.getMethod("get", String.class)
                    .invoke(systemProperties, "ro.csc.countryiso_code");
        } catch (Exception e) {
            e.printStackTrace();
            cscCountryCode = "";
        }
        // An empty code stays empty. The non-watch path below needs exactly two characters, so it
        // then throws IllegalArgumentException out of validateRequest.
        String region = cscCountryCode.toUpperCase(Locale.US);
        int errorReasonCode;

        {
            PackageInfoHolder pkgHolder = pResult;

            boolean isUpdaterequired;
            boolean isCheckSignatureOk;
            boolean isServiceAvailable;
            boolean isServiceTypeavailable;
            boolean isServiceTypeavailableAndroidOver;
            boolean isSdkVersionAvailable = false;
            boolean isSdkLevelAvailable = false;
            int errorReason;

            // Only status 999 lets checking continue; any other status becomes errorReason
            // directly.
            if (pkgHolder.getStatus() != 999) {
                errorReason = pkgHolder.getStatus();
            } else {
                isCheckSignatureOk = false;
                // The watch path compares a hash of the first signing certificate with a fixed
                // value, while the other path asks PackageManager whether the package shares the
                // platform's signature.
                if (pkgHolder.isWatch) {
                    try {
                        String signature;
                        try {
                            // Flag 64 requests signatures, which are read right after. A missing
                            // package or digest algorithm leaves the hash null, so the comparison
                            // fails.
                            signature = PackageInfoHolder.getSignatureHash(pkgHolder.context.getPackageManager()
                                    .getPackageInfo("com.samsung.android.samsungpay.gear", 64).signatures[0]
                                    .toByteArray());
                        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                            Log.e("SPAYSDK:SpayValidity", e.toString());
                            signature = null;
                        }
                        // TextUtils.equals accepts null, so a missing hash simply yields false.
                        isCheckSignatureOk = TextUtils.equals("34df0e7a9f1cf1892e45c056b4973cd81ccf148a4050d11aea4ac5a65f900a42", signature);
                        if (!isCheckSignatureOk) {
                            Log.e("SPAYSDK:SpayValidity", "Signature of Samsung Pay(Watch Plugin) is not matched");
                        }
                    } catch (Exception e) {
                        Log.e("SPAYSDK:SpayValidity", e.toString());
                        isCheckSignatureOk = false;
                    }
                } else {
                    // checkSignatures returns 0 only when the signatures of both packages match.
                    isCheckSignatureOk = pkgHolder.context.getPackageManager()
                            .checkSignatures("android", "com.samsung.android.spay") == 0;

                    if (!isCheckSignatureOk) {
                        Log.e("SPAYSDK:SpayValidity", "Spay has no integrity.");
                    }
                }

                if (!isCheckSignatureOk) {
                    // A signature failure stops the checks here.
                    errorReason = -360;
                } else {
                    int versionCode = pkgHolder.packageInfo.versionCode;
                    // Integer division keeps the leading digits: a versionCode of 310100123 gives
                    // 3101, which is compared with the table's minimum for the region.
                    int currentSpayVersion = versionCode / 100000;
                    if (!pkgHolder.isWatch) {
                        VersionTable versionTable = new VersionTable();
                        int tableLength = versionTable.countryVersions.length;
                        if (String.valueOf(region).length() != 2) {
                            throw new IllegalArgumentException();
                        }
                        // Regions absent from the table need no update.
                        boolean isListedRegion = false;
                        for (int k = 0; k < tableLength; k++) {
                            if (versionTable.countryVersions[k][0].equalsIgnoreCase(region)) {
                                isListedRegion = true;
                                break;
                            }
                        }
                        if (!isListedRegion) {
                            isUpdaterequired = false;
                        } else {
                            // only the first entry of the region decides
                            boolean isVersionSupported = false;
                            int entryCount = versionTable.countryVersions.length;
                            for (int k = 0; k < entryCount; k++) {
                                if (versionTable.countryVersions[k][0].equalsIgnoreCase(region)) {
                                    // Example: for a first matching entry {"XX", "3000"} and a
                                    // currentSpayVersion of 3101, 3000 <= 3101, so no update is
                                    // needed; with "3200" in that entry, errorReason becomes -357.
                                    isVersionSupported = Integer.parseInt(versionTable.countryVersions[k][1]) <= currentSpayVersion;
                                    break;
                                }
                            }
                            isUpdaterequired = !isVersionSupported;
                            if (isUpdaterequired) {
                                Log.w("SPAYSDK:SpayValidity", "SamsungPay App is old version. SamsungPay App needs to be updated.");
                            }
                        }
                    } else {
                        // The watch path uses a fixed versionCode floor instead of the table:
                        // 173000006 itself still requires an update, while 173000007 does not.
                        isUpdaterequired = 173000006 >= versionCode;
                        if (isUpdaterequired) {
                            Log.w("SPAYSDK:SpayValidity", "SamsungPay App is old version. SamsungPay App needs to be updated.");
                        }
                    }

                    if (isUpdaterequired) {
                        errorReason = -357;
                    } else {

                        // The package must declare the named service. A NameNotFoundException or a
                        // NullPointerException from null names counts as unavailable and gives
                        // -356.
                        String pkgName = pkgHolder.packageName;
                        String serviceName = pkgHolder.serviceName;
                        try {
                            PackageManager pm = pkgHolder.context.getPackageManager();
                            ComponentName cn = new ComponentName(pkgName, serviceName);
                            pm.getServiceInfo(cn, 4);
                            isServiceAvailable = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e("SPAYSDK:SpayValidity", "can not find spay app or service");
                            isServiceAvailable = false;
                        } catch (NullPointerException e) {
                            isServiceAvailable = false;
                        }

                        if (!isServiceAvailable) {
                            errorReason = -356;
                        } else {
                            // PartnerServiceType must equal the text of one ServiceType constant.
                            // A missing key gives "" and fails, and missing extras throw a
                            // NullPointerException that is caught and also fails; both give -11.
                            Bundle partnerExtras = options.extras;
                            try {
                                String serviceType = partnerExtras.getString("PartnerServiceType", "");

                                RequestTypes.ServiceType[] serviceTypes = RequestTypes.ServiceType.values();
                                isServiceTypeavailable = false;

                                for (RequestTypes.ServiceType type : serviceTypes) {
                                    if (serviceType.equals(type.toString())) {
                                        isServiceTypeavailable = true;
                                        break;
                                    }
                                }

                                if (!isServiceTypeavailable) {
                                    Log.e("SPAYSDK:SpayValidity", "Partner service type is not valid. Refer SpaySdk.ServiceType enum.");
                                }
                            } catch (NullPointerException e22) {
                                e22.printStackTrace();
                                Log.e("SPAYSDK:SpayValidity", "Fail to validate Partner service type.");
                                isServiceTypeavailable = false;
                            }

                            if (!isServiceTypeavailable) {
                                errorReason = -11;
                            } else {
                                Bundle b = options.extras;
                                int sdkInt = Build.VERSION.SDK_INT;
                                String serviceType2 = b.getString("PartnerServiceType", "");
                                // Outside KR and CN, in-app payments need an SDK_INT of 23 or
                                // higher. Other service types and those two regions skip this
                                // check, and a failure gives -361.
                                if (!"KR".equalsIgnoreCase(region) && !"CN".equalsIgnoreCase(region) && sdkInt < 23 && RequestTypes.ServiceType.INAPP_PAYMENT.toString().equals(serviceType2)) {
                                    Log.e("SPAYSDK:SpayValidity", "Android Platform M is minimum for SamsungPay SDK.");
                                    isServiceTypeavailableAndroidOver = false;
                                } else {
                                    isServiceTypeavailableAndroidOver = true;
                                }

                                if (!isServiceTypeavailableAndroidOver) {
                                    errorReason = -361;
                                } else {
                                    try {
                                        // Both SDK checks must pass; one that fails or throws
                                        // NullPointerException gives -10. The first is given the
                                        // package's SDK version and "2.8", the second the request
                                        // level and that version.
                                        isSdkVersionAvailable = new VersionTable().isSdkVersionAvailable(pkgHolder.sdkVersion, "2.8");
                                    } catch (NullPointerException e4) {
                                        e4.printStackTrace();
                                        Log.e("SPAYSDK:SpayValidity", "Fail to validate SDK API Level.");
                                        isSdkVersionAvailable = false;
                                    }

                                    if (!isSdkVersionAvailable) {
                                        errorReason = -10;
                                    } else {
                                        try {
                                            isSdkLevelAvailable = new VersionTable().isSdkVersionAvailable(requestType, pkgHolder.sdkVersion);
                                        } catch (NullPointerException e42) {
                                            e42.printStackTrace();
                                            Log.e("SPAYSDK:SpayValidity", "Fail to validate SDK API Level.");
                                            isSdkLevelAvailable = false;
                                        }

                                        if (!isSdkLevelAvailable) {
                                            errorReason = -10;
                                        } else {
                                            // Each parameter is checked against ApiLevelTable
                                            // according to its kind. Strings and bundles are
                                            // checked directly, a ParamContainer through the data
                                            // of every value in its ParamList items (other items
                                            // are skipped), and anything else through the String
                                            // fields listed for its class name. The first hit ends
                                            // the scan.
                                            Object[] extras = request.params;
                                            // true once a parameter uses something above the available API level
                                            boolean exceedsApiLevel = false;

                                            if (extras != null) {
                                                int length = extras.length;

                                                // The label lets a hit deep in a container's values
                                                // leave the outer loop at once.
                                                paramLoop:
                                                for (int j = 0; j < length; j++) {
                                                    Object reqName = extras[j];

                                                    if (reqName instanceof String || reqName instanceof Bundle) {
                                                        if (ApiLevelTable.getInstance().isSupportedApiLevel(reqName)) {
                                                            exceedsApiLevel = true;
                                                            // This plain break leaves the parameter loop,
                                                            // because that is the innermost loop here.
                                                            break;
                                                        }
                                                    } else if (reqName instanceof ParamContainer) {

                                                        ParamItem[] items = ((ParamContainer) reqName).items;

                                                        for (ParamItem item : items) {
                                                            if (item instanceof ParamList) {
                                                                Iterator<ParamValue> valueIterator = ((ParamList) item).values.iterator();

                                                                while (valueIterator.hasNext()) {
                                                                    ParamValue value = valueIterator.next();
                                                                    if (ApiLevelTable.getInstance().isSupportedApiLevel(value.data)) {
                                                                        exceedsApiLevel = true;
                                                                        break paramLoop;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // check the String fields listed for the parameter's class
                                                        ApiLevelTable table = ApiLevelTable.getInstance();
                                                        boolean hasUndefinedField = false;
                                                        // A null parameter, or one whose class has no entry
                                                        // in fieldsByClass, is logged and passes.
                                                        if (reqName == null) {
                                                            Log.e("SPAYSDK:ApiLevelTable", "containsNotDefinedField - param is NULL");
                                                        } else if (!table.fieldsByClass.containsKey(reqName.getClass().getSimpleName())) {
                                                            Log.e("SPAYSDK:ApiLevelTable", "Not checking support for " + reqName.getClass());
                                                        } else {
                                                            Class<?> paramClass = reqName.getClass();
                                                            ArrayList<String> fieldNames = table.fieldsByClass.get(paramClass.getSimpleName());
                                                            try {
                                                                Iterator<String> nameIterator = fieldNames.iterator();
                                                                while (nameIterator.hasNext()) {
                                                                    // Fields are read by reflection, private ones
                                                                    // included through setAccessible, and fields not
                                                                    // typed String are skipped. Any reflection error,
                                                                    // such as a listed name the class lacks, is printed
                                                                    // and the parameter passes.
                                                                    Field declaredField = paramClass.getDeclaredField(nameIterator.next());
                                                                    declaredField.setAccessible(true);
                                                                    if (declaredField.getType() == String.class
                                                                            && table.isSupportedApiLevel(declaredField.get(reqName))) {
                                                                        hasUndefinedField = true;
                                                                        break;
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        if (hasUndefinedField) {
                                                            exceedsApiLevel = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            // -999 means every check passed, and it maps to status
                                            // 2 below.
                                            if (!exceedsApiLevel) {
                                                errorReason = -999;
                                            } else {
                                                errorReason = -10;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            errorReasonCode = errorReason;
        }

        // errorReason reaches the request inside these extras on the failure paths.
        Bundle extras = new Bundle();
        extras.putInt("errorReason", errorReasonCode);

        // map the validity error to the status handed to the request
        int spayStatus;
        // Example: -357 maps to 1, so a request without requiresBind still proceeds while one
        // needing a bind fails with SPAY_VALIDITY_FAIL; -10 maps to -99 and always fails as
        // PARTNER_INFO_INVALID.
        if (errorReasonCode == -999) {
            spayStatus = 2;
        } else if (errorReasonCode == -361 || errorReasonCode == -360) {
            spayStatus = 0;
        } else if (errorReasonCode == -11 || errorReasonCode == -10) {
            spayStatus = -99;
        } else if (errorReasonCode == -358) {
            spayStatus = -99;
        } else if (errorReasonCode == -357 || errorReasonCode == -356) {
            spayStatus = 1;
        } else {
            // The codes -350, -351 and -352 map to 0 without logging; any other unmatched code is
            // logged together with the holder status.
            if (errorReasonCode != -352 && errorReasonCode != -351 && errorReasonCode != -350) {
                Log.e("SPAYSDK:SpayValidity", "sdk can not catch spay status. " + String.valueOf(pResult.getStatus()));
            }
            spayStatus = 0;
        }

        // Status -99 is checked first. After that, requests that need a bind pass only with status
        // 2, and requests that don't need one fail only with status 0.
        boolean partnerInfoErr = spayStatus == -99;
        boolean failedBind = request.requiresBind && spayStatus != 2;
        boolean failedNoBind = !request.requiresBind && spayStatus == 0;

        if (partnerInfoErr) {
            Log.w(TAG, "postRequest - partnerInfoInvalid");
            request.deliverResult(ResultCode.PARTNER_INFO_INVALID, spayStatus, extras);
            return false;
        }

        if (failedBind || failedNoBind) {
            Log.w(TAG, "postRequest - init error " + spayStatus + " - " + " reason: " + extras.getInt("errorReason"));
            request.deliverResult(ResultCode.SPAY_VALIDITY_FAIL, spayStatus, extras);
            return false;
        }

        // The holder's SDK version is stored on the request, and for web checkout it is raised to
        // the partner's declared level when that level is higher.
        request.sdkVersion = pResult.sdkVersion;
        Bundle bundle = request.holder.options.extras;
        String option = bundle.getString("PartnerServiceType");

        boolean isWebCheckout = RequestTypes.ServiceType.WEB_PAYMENT.toString().equals(option) || RequestTypes.ServiceType.MOBILEWEB_PAYMENT.toString().equals(option);
        if (isWebCheckout) {
            String partnerSdkApiLevel = bundle.getString("WEB_CHECKOUT_API_LEVEL", "");
            String spaySdkVersion = request.sdkVersion;
            if (!TextUtils.isEmpty(partnerSdkApiLevel)) {
                // Levels are compared as decimals, so "2.10" parses as 2.1 and counts as lower
                // than "2.8", which leaves the request at "2.8". A non-numeric level throws
                // NumberFormatException out of this method.
                double spayLevel = Double.parseDouble(spaySdkVersion);
                double partnerLevel = Double.parseDouble(partnerSdkApiLevel);
                if (spayLevel < partnerLevel) {
                    request.sdkVersion = partnerSdkApiLevel;
                }
            }
        }

        return true;
    }

    /**
     * Cache of instances keyed by service name. The weak references let an unused instance be
     * collected, after which the next getInstance call builds a new one. The map is static and
     * shared by all factories.
     */
    public static HashMap<String, WeakReference<StubBase>> instances = new HashMap<>(5);

    public static class CachedStubFactory<T extends IInterface> {

        public CachedStubFactory() {
        }

        /**
         * Returns the cached instance for serviceName while it is still reachable, otherwise
         * creates and caches a new one. On a hit, the context and converter passed in are ignored,
         * and the instance keeps those it was created with.
         */
        public StubBase<T> getInstance(Context context, String serviceName, StubConverter<T> stubConverter) {
            StubBase<T> ret;
            WeakReference<StubBase> ref = instances.get(serviceName);
            ret = ref != null ? (StubBase<T>) ref.get() : null;
            if (ret == null) {
                ret = new StubBase<>(context, serviceName, stubConverter);
                WeakReference objectRef = new WeakReference(ret);
                instances.put(serviceName, objectRef);
            }
            return ret;
        }
    }

    /**
     * Supplies the binder-to-interface conversion, which is the only service-specific step in
     * binding.
     */
    public interface StubConverter<K extends IInterface> {
        K asInterface(IBinder binder);
    }

    /**
     * Entry point for a request: validates it, then queues it, binding first when requiresBind is
     * set. All of this runs under lock, so the connect and enqueue calls made from here re-enter
     * the same monitor.
     */
    public void postRequest(final Request request, final RequestTypes.RequestLevel reqLevel) {
        synchronized (lock) {
            // validate : failure to validation fail will be delivered to request.callback in the method below
            if (!validateRequest(request, reqLevel)) {
                return;
            }

            if (request.requiresBind) {

                // The request is queued only once a stub exists. A bind failure delivers
                // BINDING_FAIL with -103, and the request never reaches the queue.
                connectStub(new ConnectCallback() {
                    @Override
                    public void onConnected(Object stub) {
                        enqueueRequest(request);
                    }

                    @Override
                    public void onFailed(BindResult result) {
                        // failure to connecting will be delivered to request.callback
                        request.deliverResult(ResultCode.BINDING_FAIL, -103, new Bundle());
                    }
                });

            } else {
                enqueueRequest(request);
            }
            // Released after every request that passes validation, including one still waiting on
            // a bind; rejected requests return before reaching this.
            doneSemaphore.release();
        }
    }

    /**
     * Assigned during construction, before any call can start the handler thread that uses it.
     */
    public Handler.Callback handlerCallback = new HandlerCallback(this);
}
