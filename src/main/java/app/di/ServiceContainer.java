/*
 * Builds the app's services on demand and keeps one instance of each in its fields, so callers and
 * dependent services get the same object. Each getter checks its field, takes the lock on this
 * container, checks again and only then constructs the service. It gets the constructor arguments
 * from other getters, so the first request for one service also builds every service beneath it.
 * Settings come from two ConfigReader chains over the same ServiceProvider: one reads it directly,
 * the other through a CachingSource that also takes the HttpClientConfig. resolve maps a requested
 * Class and an optional name onto these getters.
 */
package app.di;

import android.content.Context;

import app.account.service.AccountService;
import app.account.service.SupportService;
import app.async.HandlerFactory;
import app.async.MainThreadFactory;
import app.async.future.FixedPoolExecutor;
import app.async.future.ListeningExecutorBase;
import app.backend.rest.BackendRestService;
import app.backend.rest.DeviceParams;
import app.billing.store.LongPreferenceWriter;
import app.billing.store.PurchaseStore;
import app.core.AppInfoService;
import app.core.CachingSource;
import app.core.ConfigModule;
import app.core.DelegatingLookup;
import app.customer.serializer.CustomerStorage;
import app.device.ServiceProvider;
import app.device2.ConnectivityChecker;
import app.device2.DeviceInfo;
import app.device2.DeviceService;
import app.device2.PermissionHelper;
import app.http.config.HttpClientConfig;
import app.http.config.HttpConfigDefaults;
import app.identify.flow.IdentifyCodeStep;
import app.inject.config.api.ConfigReader;
import app.net.transport.Transport;
import app.network.NetworkModule;
import app.onboarding.OnboardingHelper;
import app.payment.DatatransManager;
import app.payment.MerchantIdResolver;
import app.payment.alias.storage.PaymentAliasManager;
import app.payment.alias.storage.ViaLibreAliasStorage;
import app.permission.session.CredentialStore;
import app.photo.PersonalPhotoFlow;
import app.resource.ArticleService;
import app.resource.CountryService;
import app.resource.PostalCodeService;
import app.resource.ProductService;
import app.resource.TrilingualTextResolver;
import app.season.CancelOrderTask;
import app.season.IdentifyService;
import app.season.OrderHistoryTask;
import app.season.RefundTask;
import app.season.SeasonTicketCalendar;
import app.season.SynchronizeTask;
import app.season.TicketDateCalculator;
import app.season.TicketService;
import app.security.DebuggerCheck;
import app.storage.EncryptedStorage;
import app.storage.PlainStorage;
import app.storage.SecondaryStorage;
import app.storage.ServiceEnabledStorage;
import app.storage.SharedPrefsStorage;
import app.storage.StorageRecord;
import app.storage.TertiaryStorage;
import app.serial.KryoStreamCodec;
import app.threading.ThreadingModule;
import app.ticket.TicketCodeBuilder;
import app.torrabex.ArticleTorraBexLogic;
import app.torrabex.CardSizer;
import app.torrabex.OrientationHelper;
import app.validation.ValidationLauncher;
import ch.dravitor.mobile.android.service.notification.NotificationDisplayService;
import ch.dravitor.mobile.android.service.notification.NotificationsService;
import ch.dravitor.mobile.android.service.notification.NotificationsUtilityService;
import order.flow.OrderFlow;

/**
 * Lazily creates and caches the app's services. {@link #resolve(Class, String)} looks a service up
 * by its type and name.
 */
public class ServiceContainer {

    /**
     * Each service field stays null until its getter first runs. The fields are public, so a value
     * stored here before the getter is called is returned as is, and the getter then builds
     * nothing.
     */
    public CardSizer ticketSizeService;
    public OrientationHelper overlaySizeService;
    public AppInfoService appInfoService;
    public CredentialStore deviceInfoStorage;
    public DeviceInfo telephonyService;
    public IdentifyService identifyService;
    public PurchaseStore purchaseStorage;
    public CachingSource environmentAwareConfigurationService;
    public TicketCodeBuilder supportIdService;
    public StorageRecord appRatingStorage;
    public MerchantIdResolver merchantProvider;
    public DebuggerCheck securityCheckService;
    public OnboardingHelper onboardingService;
    public PersonalPhotoFlow personalPhotoUploadManager;
    public AccountService customerSyncService;
    public CustomerStorage personalDataStorage;
    public PostalCodeService postalCodeService;
    public ArticleService articleService;
    public CountryService countryService;
    public DeviceService devicePairService;
    public SynchronizeTask synchronizeService;
    public OrderHistoryTask orderHistoryService;
    public RefundTask refundSeasonTicketService;
    public SecondaryStorage paymentMethodEncryptedStorage;
    public PlainStorage customerDataEncryptedStorage;
    public EncryptedStorage encryptedStorage;
    public TertiaryStorage viaLibrePaymentMethodEncryptedStorage;
    public NotificationsService notificationsService;
    public NotificationDisplayService notificationDisplayService;
    public ProductService productsService;
    public IdentifyCodeStep identificationProcess;
    public CancelOrderTask pendingOrderService;
    public ValidationLauncher loginAboManager;
    public TicketService buySeasonTicketService;
    public NotificationsUtilityService notificationsUtilityService;
    public BackendRestService backendRestService;
    public HandlerFactory handlerFactory;
    public ViaLibreAliasStorage viaLibrePaymentMethodStorage;
    public KryoStreamCodec serializer;
    public PaymentAliasManager paymentMethodStorage;
    public HttpConfigDefaults buildTypeService;
    public HttpClientConfig environmentService;
    public PermissionHelper permissionService;
    public OrderFlow buySeasonTicketManager;
    public TrilingualTextResolver textService;
    public DatatransManager datatransManager;
    public SupportService supportService;
    /**
     * Filled with a DelegatingLookup over the CachingSource. The resource URLs and the backend API
     * URL are read through this reader.
     */
    public ConfigReader valueProviderService;
    /**
     * Filled with a DelegatingLookup straight over the ServiceProvider. It reads appId, the
     * boolean switches and the environment lists, including every value HttpClientConfig is built
     * from.
     */
    public ConfigReader configValueProvider;
    public ConnectivityChecker connectivityService;
    public LongPreferenceWriter purchaseTimeStampStorage;
    public SeasonTicketCalendar renewTicketUtilityService;
    public TicketDateCalculator buyTicketUtilityService;
    /**
     * Unlike most fields, this one is not constructed here directly; networkModule creates it from
     * the CachingSource.
     */
    public Transport http;
    public SharedPrefsStorage sharedPreferencesStorage;
    public ServiceEnabledStorage enabledServicesStorage;
    public DeviceParams restParametersService;
    /**
     * Declared as ListeningExecutorBase but filled with a FixedPoolExecutor. The same instance is
     * handed to the task, resource and flow services below as their executor.
     */
    public ListeningExecutorBase dispatcher;
    public ServiceProvider configurationService;
    public ArticleTorraBexLogic ticketValidityService;
    /**
     * Created together with the container rather than lazily, so getHttp can call it without first
     * building it.
     */
    public NetworkModule networkModule = new NetworkModule();
    public ConfigModule configModule = new ConfigModule();
    public ThreadingModule threadingModule = new ThreadingModule();
    /**
     * The Context given to the constructor, passed unchanged to the services that take one, such
     * as SharedPrefsStorage, ServiceProvider, ConnectivityChecker and the sizing helpers.
     */
    public Context appContext;

    /**
     * @param context the context the services are created with
     */
    public ServiceContainer(Context context) {
        // Only stores the context. No service exists until its getter is first called, so an
        // unused service is never built.
        this.appContext = context;
    }

    /**
     * Pattern shared by every getter here: once the field is set, the unlocked null check lets
     * calls return without taking the lock. The second check inside synchronized (this) means a
     * thread that waited on the lock returns the instance another thread just built and does not
     * build a second one.
     */
    public ValidationLauncher getLoginAboManager() {
        if (loginAboManager == null) {
            synchronized (this) {
                if (loginAboManager == null) {
                    // ValidationLauncher takes no arguments, so building it triggers no other
                    // getter.
                    loginAboManager = new ValidationLauncher();
                }
            }
        }
        return loginAboManager;
    }

    public MerchantIdResolver getMerchantProvider() {
        if (merchantProvider == null) {
            synchronized (this) {
                if (merchantProvider == null) {
                    // HttpClientConfig is the second argument, and it reads its settings from
                    // configValueProvider. On a cold container, the first call here therefore also
                    // builds ServiceProvider, that DelegatingLookup, HttpConfigDefaults and
                    // SharedPrefsStorage.
                    merchantProvider = new MerchantIdResolver(getBuildTypeService(), getEnvironmentService());
                }
            }
        }
        return merchantProvider;
    }

    public NotificationDisplayService getNotificationDisplayService() {
        if (notificationDisplayService == null) {
            // The getter calls nested inside this block run while the thread already holds the
            // lock on this container. Java monitors are reentrant, so each inner synchronized
            // (this) enters at once instead of blocking on itself.
            synchronized (this) {
                if (notificationDisplayService == null) {
                    // Arguments are evaluated left to right. NotificationsService is built first,
                    // and with it BackendRestService and its whole chain, then the utility service
                    // and the text resolver, which take no arguments.
                    notificationDisplayService = new NotificationDisplayService(getNotificationsService(),
                            getNotificationsUtilityService(), getTextService());
                }
            }
        }
        return notificationDisplayService;
    }

    public NotificationsService getNotificationsService() {
        if (notificationsService == null) {
            synchronized (this) {
                if (notificationsService == null) {
                    // Gets the same BackendRestService, CredentialStore and SharedPrefsStorage
                    // instances that AccountService receives, in the same order, so both services
                    // work on shared objects.
                    notificationsService = new NotificationsService(getBackendRestService(), getDeviceInfoStorage(),
                            getSharedPreferencesStorage());
                }
            }
        }
        return notificationsService;
    }

    public NotificationsUtilityService getNotificationsUtilityService() {
        if (notificationsUtilityService == null) {
            synchronized (this) {
                if (notificationsUtilityService == null) {
                    notificationsUtilityService = new NotificationsUtilityService();
                }
            }
        }
        return notificationsUtilityService;
    }

    public OnboardingHelper getOnboardingService() {
        if (onboardingService == null) {
            synchronized (this) {
                if (onboardingService == null) {
                    // Receives the raw appContext plus the shared SharedPrefsStorage; it takes no
                    // backend or config reader.
                    onboardingService = new OnboardingHelper(appContext, getSharedPreferencesStorage());
                }
            }
        }
        return onboardingService;
    }

    public OrderHistoryTask getOrderHistoryService() {
        if (orderHistoryService == null) {
            synchronized (this) {
                if (orderHistoryService == null) {
                    // Built from the executor, the backend service and the credential store.
                    // RefundTask and SynchronizeTask receive the same three instances in the same
                    // order.
                    orderHistoryService = new OrderHistoryTask(getDispatcher(), getBackendRestService(),
                            getDeviceInfoStorage());
                }
            }
        }
        return orderHistoryService;
    }

    public OrientationHelper getOverlaySizeService() {
        if (overlaySizeService == null) {
            synchronized (this) {
                if (overlaySizeService == null) {
                    // OrientationHelper needs only the context, so this getter builds nothing
                    // else.
                    overlaySizeService = new OrientationHelper(appContext);
                }
            }
        }
        return overlaySizeService;
    }

    public SecondaryStorage getPaymentMethodEncryptedStorage() {
        if (paymentMethodEncryptedStorage == null) {
            synchronized (this) {
                if (paymentMethodEncryptedStorage == null) {
                    // appId is read through configValueProvider, not the CachingSource-backed
                    // reader. EncryptedStorage, PlainStorage and TertiaryStorage are built from
                    // the same appId, SharedPrefsStorage and serializer, so the four storages
                    // differ only in class.
                    ConfigReader configValueProvider = getConfigValueProvider();
                    paymentMethodEncryptedStorage = new SecondaryStorage(configValueProvider.getString("appId"),
                            getSharedPreferencesStorage(), getSerializer());
                }
            }
        }
        return paymentMethodEncryptedStorage;
    }

    public PaymentAliasManager getPaymentMethodStorage() {
        if (paymentMethodStorage == null) {
            synchronized (this) {
                if (paymentMethodStorage == null) {
                    ConfigReader configValueProvider = getConfigValueProvider();
                    // Traced in evaluation order: the encrypted storage is built first. Then
                    // getViaLibrePaymentMethodStorage builds the ViaLibre storage, which itself
                    // needs the merchant resolver and CustomerStorage. When getMerchantProvider is
                    // evaluated next, it already returns the cached resolver.
                    // allowMorePaymentOptions is evaluated once here, when the manager is built.
                    paymentMethodStorage = new PaymentAliasManager(getPaymentMethodEncryptedStorage(),
                            getViaLibrePaymentMethodStorage(), getMerchantProvider(),
                            configValueProvider.getBoolean("allowMorePaymentOptions"),
                            getSharedPreferencesStorage());
                }
            }
        }
        return paymentMethodStorage;
    }

    public CancelOrderTask getPendingOrderService() {
        if (pendingOrderService == null) {
            synchronized (this) {
                if (pendingOrderService == null) {
                    // CancelOrderTask takes SharedPrefsStorage first, then the executor,
                    // credential store and backend service. This argument order differs from the
                    // other task classes, so keep it when editing the call.
                    pendingOrderService = new CancelOrderTask(getSharedPreferencesStorage(), getDispatcher(),
                            getDeviceInfoStorage(), getBackendRestService());
                }
            }
        }
        return pendingOrderService;
    }

    public PermissionHelper getPermissionService() {
        if (permissionService == null) {
            synchronized (this) {
                if (permissionService == null) {
                    permissionService = new PermissionHelper();
                }
            }
        }
        return permissionService;
    }

    public CustomerStorage getPersonalDataStorage() {
        if (personalDataStorage == null) {
            synchronized (this) {
                if (personalDataStorage == null) {
                    // CustomerStorage combines EncryptedStorage with PlainStorage. Both are built
                    // from appId and the shared serializer, so a cold call may also build the
                    // direct config chain and KryoStreamCodec.
                    personalDataStorage = new CustomerStorage(getEncryptedStorage(),
                            getCustomerDataEncryptedStorage(), getSharedPreferencesStorage());
                }
            }
        }
        return personalDataStorage;
    }

    public PersonalPhotoFlow getPersonalPhotoUploadManager() {
        if (personalPhotoUploadManager == null) {
            synchronized (this) {
                if (personalPhotoUploadManager == null) {
                    // PersonalPhotoFlow receives no backend service or Transport, only the
                    // executor and CustomerStorage.
                    personalPhotoUploadManager = new PersonalPhotoFlow(getDispatcher(), getPersonalDataStorage());
                }
            }
        }
        return personalPhotoUploadManager;
    }

    public PostalCodeService getPostalCodeService() {
        if (postalCodeService == null) {
            synchronized (this) {
                if (postalCodeService == null) {
                    ConfigReader valueProvider = getValueProviderService();
                    // The zipCodesOfflineResourceUrl key is read through valueProviderService, the
                    // reader backed by the CachingSource. ArticleService and CountryService are
                    // built the same way: URL key, Transport, executor.
                    postalCodeService = new PostalCodeService(valueProvider.getString("zipCodesOfflineResourceUrl"),
                            getHttp(), getDispatcher());
                }
            }
        }
        return postalCodeService;
    }

    public ProductService getProductsService() {
        if (productsService == null) {
            synchronized (this) {
                if (productsService == null) {
                    // The URL, Transport and executor are fetched into locals first. Their reads,
                    // and any construction they trigger, therefore happen before the postal code
                    // service and the products service are built.
                    String jsonResourceUrl = getValueProviderService().getString("productsOfflineResourceUrl");
                    Transport transport = getHttp();
                    ListeningExecutorBase executor = getDispatcher();
                    // creates the postal code service before the products service
                    getPostalCodeService();
                    // By this point postalCodeService is cached, so later getters that take it,
                    // such as getBuySeasonTicketManager, find it without building it.
                    productsService = new ProductService(jsonResourceUrl, transport, executor);
                }
            }
        }
        return productsService;
    }

    public PurchaseStore getPurchaseStorage() {
        if (purchaseStorage == null) {
            synchronized (this) {
                if (purchaseStorage == null) {
                    // PurchaseStore uses the same EncryptedStorage instance as CredentialStore and
                    // CustomerStorage, plus the shared SharedPrefsStorage.
                    purchaseStorage = new PurchaseStore(getEncryptedStorage(), getSharedPreferencesStorage());
                }
            }
        }
        return purchaseStorage;
    }

    public LongPreferenceWriter getPurchaseTimeStampStorage() {
        if (purchaseTimeStampStorage == null) {
            synchronized (this) {
                if (purchaseTimeStampStorage == null) {
                    // Wraps only the shared SharedPrefsStorage; building it needs neither config
                    // nor the backend.
                    purchaseTimeStampStorage = new LongPreferenceWriter(getSharedPreferencesStorage());
                }
            }
        }
        return purchaseTimeStampStorage;
    }

    public RefundTask getRefundSeasonTicketService() {
        if (refundSeasonTicketService == null) {
            synchronized (this) {
                if (refundSeasonTicketService == null) {
                    refundSeasonTicketService = new RefundTask(getDispatcher(), getBackendRestService(),
                            getDeviceInfoStorage());
                }
            }
        }
        return refundSeasonTicketService;
    }

    public SeasonTicketCalendar getRenewTicketUtilityService() {
        if (renewTicketUtilityService == null) {
            synchronized (this) {
                if (renewTicketUtilityService == null) {
                    // A cold call here builds a chain from the bottom up. SeasonTicketCalendar
                    // needs TicketDateCalculator, which needs ArticleTorraBexLogic, which needs
                    // ArticleService. ArticleService needs valueProviderService, Transport and the
                    // executor.
                    renewTicketUtilityService = new SeasonTicketCalendar(getBuyTicketUtilityService());
                }
            }
        }
        return renewTicketUtilityService;
    }

    public DeviceParams getRestParametersService() {
        if (restParametersService == null) {
            synchronized (this) {
                if (restParametersService == null) {
                    // DeviceParams depends only on AppInfoService, which reads appId.
                    // BackendRestService and TicketCodeBuilder both receive this one instance.
                    restParametersService = new DeviceParams(getAppInfoService());
                }
            }
        }
        return restParametersService;
    }

    public DebuggerCheck getSecurityCheckService() {
        if (securityCheckService == null) {
            synchronized (this) {
                if (securityCheckService == null) {
                    ConfigReader configurationData = getConfigValueProvider();
                    // enableIntegrity is evaluated once, here, and passed with HttpConfigDefaults.
                    // Later config changes do not reach an already built check.
                    securityCheckService = new DebuggerCheck(getBuildTypeService(),
                            configurationData.getBoolean("enableIntegrity"));
                }
            }
        }
        return securityCheckService;
    }

    public KryoStreamCodec getSerializer() {
        if (serializer == null) {
            synchronized (this) {
                if (serializer == null) {
                    // KryoStreamCodec takes no arguments. Exactly four storage getters pass this
                    // one instance on: encrypted, plain, secondary and tertiary.
                    serializer = new KryoStreamCodec();
                }
            }
        }
        return serializer;
    }

    /**
     * Returns the service whose type is related to {@code type} and whose name is {@code id}; with a null
     * {@code id} the first service of a related type is returned, or null if none matches.
     */
    @SuppressWarnings("unchecked")
    public final <T> T resolve(Class<T> type, String id) {
        // Matching rule for every block: type.isAssignableFrom(X) accepts a supertype of X, such
        // as Object or an interface X implements, and X.isAssignableFrom(type) accepts X itself or
        // a subtype. Blocks are tried top to bottom, and the first one whose type matches and
        // whose id is null or equal returns. For example, resolve(Object.class, null) matches here
        // at once and returns the IdentifyCodeStep.
        if (type.isAssignableFrom(IdentifyCodeStep.class) || IdentifyCodeStep.class.isAssignableFrom(type)) {
            if (id == null) {
                // (T) is an unchecked cast on an erased type, so nothing is verified here. If type
                // is a subtype that the instance does not implement, the mismatch shows up only
                // where the caller uses the result as a T.
                return (T) getIdentificationProcess();
            } else if (id.equals("identificationProcess")) {
                return (T) getIdentificationProcess();
            }
        }
        // A block whose type matches but whose id differs falls through to the next block. For
        // example, resolve(Object.class, "http") passes every block above the Transport one and
        // returns getHttp().
        if (type.isAssignableFrom(ValidationLauncher.class) || ValidationLauncher.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getLoginAboManager();
            } else if (id.equals("loginAboManager")) {
                return (T) getLoginAboManager();
            }
        }
        // With a null id, the first type match wins, so the order of these blocks is the priority
        // order whenever a broad type such as Object or a shared interface is requested.
        if (type.isAssignableFrom(NotificationsUtilityService.class) || NotificationsUtilityService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getNotificationsUtilityService();
            } else if (id.equals("notificationsUtilityService")) {
                return (T) getNotificationsUtilityService();
            }
        }
        if (type.isAssignableFrom(HandlerFactory.class) || HandlerFactory.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getHandlerFactory();
            } else if (id.equals("handlerFactory")) {
                return (T) getHandlerFactory();
            }
        }
        if (type.isAssignableFrom(KryoStreamCodec.class) || KryoStreamCodec.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getSerializer();
            } else if (id.equals("serializer")) {
                return (T) getSerializer();
            }
        }
        if (type.isAssignableFrom(HttpConfigDefaults.class) || HttpConfigDefaults.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getBuildTypeService();
            } else if (id.equals("buildTypeService")) {
                return (T) getBuildTypeService();
            }
        }
        if (type.isAssignableFrom(PermissionHelper.class) || PermissionHelper.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getPermissionService();
            } else if (id.equals("permissionService")) {
                return (T) getPermissionService();
            }
        }
        if (type.isAssignableFrom(TrilingualTextResolver.class) || TrilingualTextResolver.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getTextService();
            } else if (id.equals("textService")) {
                return (T) getTextService();
            }
        }
        if (type.isAssignableFrom(SupportService.class) || SupportService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getSupportService();
            } else if (id.equals("supportService")) {
                return (T) getSupportService();
            }
        }
        // Both ConfigReader getters sit under the same type test. With a null id, this block
        // answers first and returns valueProviderService.
        if (type.isAssignableFrom(ConfigReader.class) || ConfigReader.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getValueProviderService();
            } else if (id.equals("valueProviderService")) {
                return (T) getValueProviderService();
            }
        }
        // The block above has already returned for every null id with a related type. This one is
        // therefore reached with a related type only when the id is non-null, and it returns
        // configValueProvider only for the exact name "configValueProvider".
        if (type.isAssignableFrom(ConfigReader.class) || ConfigReader.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getConfigValueProvider();
            } else if (id.equals("configValueProvider")) {
                return (T) getConfigValueProvider();
            }
        }
        if (type.isAssignableFrom(ConnectivityChecker.class) || ConnectivityChecker.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getConnectivityService();
            } else if (id.equals("connectivityService")) {
                return (T) getConnectivityService();
            }
        }
        if (type.isAssignableFrom(LongPreferenceWriter.class) || LongPreferenceWriter.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getPurchaseTimeStampStorage();
            } else if (id.equals("purchaseTimeStampStorage")) {
                return (T) getPurchaseTimeStampStorage();
            }
        }
        if (type.isAssignableFrom(SeasonTicketCalendar.class) || SeasonTicketCalendar.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getRenewTicketUtilityService();
            } else if (id.equals("renewTicketUtilityService")) {
                return (T) getRenewTicketUtilityService();
            }
        }
        if (type.isAssignableFrom(TicketDateCalculator.class) || TicketDateCalculator.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getBuyTicketUtilityService();
            } else if (id.equals("buyTicketUtilityService")) {
                return (T) getBuyTicketUtilityService();
            }
        }
        if (type.isAssignableFrom(Transport.class) || Transport.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getHttp();
            } else if (id.equals("http")) {
                return (T) getHttp();
            }
        }
        if (type.isAssignableFrom(SharedPrefsStorage.class) || SharedPrefsStorage.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getSharedPreferencesStorage();
            } else if (id.equals("sharedPreferencesStorage")) {
                return (T) getSharedPreferencesStorage();
            }
        }
        if (type.isAssignableFrom(ServiceEnabledStorage.class) || ServiceEnabledStorage.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getEnabledServicesStorage();
            } else if (id.equals("enabledServicesStorage")) {
                return (T) getEnabledServicesStorage();
            }
        }
        if (type.isAssignableFrom(DeviceParams.class) || DeviceParams.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getRestParametersService();
            } else if (id.equals("restParametersService")) {
                return (T) getRestParametersService();
            }
        }
        // A request for ListeningExecutorBase returns the FixedPoolExecutor built in
        // getDispatcher, since that is what the field holds.
        if (type.isAssignableFrom(ListeningExecutorBase.class) || ListeningExecutorBase.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getDispatcher();
            } else if (id.equals("dispatcher")) {
                return (T) getDispatcher();
            }
        }
        if (type.isAssignableFrom(ServiceProvider.class) || ServiceProvider.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getConfigurationService();
            } else if (id.equals("configurationService")) {
                return (T) getConfigurationService();
            }
        }
        if (type.isAssignableFrom(ArticleTorraBexLogic.class) || ArticleTorraBexLogic.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getTicketValidityService();
            } else if (id.equals("ticketValidityService")) {
                return (T) getTicketValidityService();
            }
        }
        if (type.isAssignableFrom(CardSizer.class) || CardSizer.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getTicketSizeService();
            } else if (id.equals("ticketSizeService")) {
                return (T) getTicketSizeService();
            }
        }
        if (type.isAssignableFrom(OrientationHelper.class) || OrientationHelper.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getOverlaySizeService();
            } else if (id.equals("overlaySizeService")) {
                return (T) getOverlaySizeService();
            }
        }
        if (type.isAssignableFrom(AppInfoService.class) || AppInfoService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getAppInfoService();
            } else if (id.equals("appInfoService")) {
                return (T) getAppInfoService();
            }
        }
        if (type.isAssignableFrom(CredentialStore.class) || CredentialStore.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getDeviceInfoStorage();
            } else if (id.equals("deviceInfoStorage")) {
                return (T) getDeviceInfoStorage();
            }
        }
        if (type.isAssignableFrom(DeviceInfo.class) || DeviceInfo.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getTelephonyService();
            } else if (id.equals("telephonyService")) {
                return (T) getTelephonyService();
            }
        }
        if (type.isAssignableFrom(IdentifyService.class) || IdentifyService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getIdentifyService();
            } else if (id.equals("identifyService")) {
                return (T) getIdentifyService();
            }
        }
        if (type.isAssignableFrom(PurchaseStore.class) || PurchaseStore.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getPurchaseStorage();
            } else if (id.equals("purchaseStorage")) {
                return (T) getPurchaseStorage();
            }
        }
        if (type.isAssignableFrom(CachingSource.class) || CachingSource.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getEnvironmentAwareConfigurationService();
            } else if (id.equals("environmentAwareConfigurationService")) {
                return (T) getEnvironmentAwareConfigurationService();
            }
        }
        if (type.isAssignableFrom(TicketCodeBuilder.class) || TicketCodeBuilder.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getSupportIdService();
            } else if (id.equals("supportIdService")) {
                return (T) getSupportIdService();
            }
        }
        if (type.isAssignableFrom(StorageRecord.class) || StorageRecord.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getAppRatingStorage();
            } else if (id.equals("appRatingStorage")) {
                return (T) getAppRatingStorage();
            }
        }
        if (type.isAssignableFrom(MerchantIdResolver.class) || MerchantIdResolver.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getMerchantProvider();
            } else if (id.equals("merchantProviderIml")) {
                return (T) getMerchantProvider();
            }
        }
        if (type.isAssignableFrom(DebuggerCheck.class) || DebuggerCheck.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getSecurityCheckService();
            } else if (id.equals("securityCheckService")) {
                return (T) getSecurityCheckService();
            }
        }
        if (type.isAssignableFrom(OnboardingHelper.class) || OnboardingHelper.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getOnboardingService();
            } else if (id.equals("onboardingService")) {
                return (T) getOnboardingService();
            }
        }
        if (type.isAssignableFrom(PersonalPhotoFlow.class) || PersonalPhotoFlow.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getPersonalPhotoUploadManager();
            } else if (id.equals("personalPhotoUploadManager")) {
                return (T) getPersonalPhotoUploadManager();
            }
        }
        if (type.isAssignableFrom(AccountService.class) || AccountService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getCustomerSyncService();
            } else if (id.equals("customerSyncService")) {
                return (T) getCustomerSyncService();
            }
        }
        if (type.isAssignableFrom(CustomerStorage.class) || CustomerStorage.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getPersonalDataStorage();
            } else if (id.equals("personalDataStorage")) {
                return (T) getPersonalDataStorage();
            }
        }
        if (type.isAssignableFrom(PostalCodeService.class) || PostalCodeService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getPostalCodeService();
            } else if (id.equals("postalCodeService")) {
                return (T) getPostalCodeService();
            }
        }
        if (type.isAssignableFrom(ArticleService.class) || ArticleService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getArticleCodesService();
            } else if (id.equals("articleCodesService")) {
                // ArticleService answers to "articleCodesService", the name its getter uses, while
                // its field is called articleService.
                return (T) getArticleCodesService();
            }
        }
        if (type.isAssignableFrom(CountryService.class) || CountryService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getCountryService();
            } else if (id.equals("countryService")) {
                return (T) getCountryService();
            }
        }
        if (type.isAssignableFrom(DeviceService.class) || DeviceService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getDevicePairService();
            } else if (id.equals("devicePairService")) {
                return (T) getDevicePairService();
            }
        }
        if (type.isAssignableFrom(SynchronizeTask.class) || SynchronizeTask.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getSynchronizeService();
            } else if (id.equals("synchronizeService")) {
                return (T) getSynchronizeService();
            }
        }
        if (type.isAssignableFrom(OrderHistoryTask.class) || OrderHistoryTask.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getOrderHistoryService();
            } else if (id.equals("orderHistoryService")) {
                return (T) getOrderHistoryService();
            }
        }
        if (type.isAssignableFrom(RefundTask.class) || RefundTask.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getRefundSeasonTicketService();
            } else if (id.equals("refundSeasonTicketService")) {
                return (T) getRefundSeasonTicketService();
            }
        }
        if (type.isAssignableFrom(SecondaryStorage.class) || SecondaryStorage.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getPaymentMethodEncryptedStorage();
            } else if (id.equals("paymentMethodEncryptedStorage")) {
                return (T) getPaymentMethodEncryptedStorage();
            }
        }
        if (type.isAssignableFrom(PlainStorage.class) || PlainStorage.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getCustomerDataEncryptedStorage();
            } else if (id.equals("customerDataEncryptedStorage")) {
                return (T) getCustomerDataEncryptedStorage();
            }
        }
        if (type.isAssignableFrom(EncryptedStorage.class) || EncryptedStorage.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getEncryptedStorage();
            } else if (id.equals("encryptedStorage")) {
                return (T) getEncryptedStorage();
            }
        }
        if (type.isAssignableFrom(TertiaryStorage.class) || TertiaryStorage.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getViaLibrePaymentMethodEncryptedStorage();
            } else if (id.equals("viaLibrePaymentMethodEncryptedStorage")) {
                return (T) getViaLibrePaymentMethodEncryptedStorage();
            }
        }
        if (type.isAssignableFrom(NotificationsService.class) || NotificationsService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getNotificationsService();
            } else if (id.equals("notificationsService")) {
                return (T) getNotificationsService();
            }
        }
        if (type.isAssignableFrom(NotificationDisplayService.class) || NotificationDisplayService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getNotificationDisplayService();
            } else if (id.equals("notificationDisplayService")) {
                return (T) getNotificationDisplayService();
            }
        }
        if (type.isAssignableFrom(ProductService.class) || ProductService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getProductsService();
            } else if (id.equals("productsService")) {
                return (T) getProductsService();
            }
        }
        if (type.isAssignableFrom(CancelOrderTask.class) || CancelOrderTask.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getPendingOrderService();
            } else if (id.equals("pendingOrderService")) {
                return (T) getPendingOrderService();
            }
        }
        if (type.isAssignableFrom(TicketService.class) || TicketService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getBuySeasonTicketService();
            } else if (id.equals("buySeasonTicketService")) {
                return (T) getBuySeasonTicketService();
            }
        }
        if (type.isAssignableFrom(BackendRestService.class) || BackendRestService.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getBackendRestService();
            } else if (id.equals("backendRestService")) {
                return (T) getBackendRestService();
            }
        }
        if (type.isAssignableFrom(ViaLibreAliasStorage.class) || ViaLibreAliasStorage.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getViaLibrePaymentMethodStorage();
            } else if (id.equals("viaLibrePaymentMethodStorage")) {
                return (T) getViaLibrePaymentMethodStorage();
            }
        }
        if (type.isAssignableFrom(PaymentAliasManager.class) || PaymentAliasManager.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getPaymentMethodStorage();
            } else if (id.equals("paymentMethodStorage")) {
                return (T) getPaymentMethodStorage();
            }
        }
        if (type.isAssignableFrom(HttpClientConfig.class) || HttpClientConfig.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getEnvironmentService();
            } else if (id.equals("environmentService")) {
                return (T) getEnvironmentService();
            }
        }
        if (type.isAssignableFrom(OrderFlow.class) || OrderFlow.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getBuySeasonTicketManager();
            } else if (id.equals("buySeasonTicketManager")) {
                return (T) getBuySeasonTicketManager();
            }
        }
        if (type.isAssignableFrom(DatatransManager.class) || DatatransManager.class.isAssignableFrom(type)) {
            if (id == null) {
                return (T) getDatatransManager();
            } else if (id.equals("datatransManager")) {
                return (T) getDatatransManager();
            }
        }
        // Reached when no block returned. That includes an id naming a service whose type is
        // unrelated to the request: resolve(String.class, "http") ends here, because no block both
        // accepts String and uses that name.
        return null;
    }

    public SharedPrefsStorage getSharedPreferencesStorage() {
        if (sharedPreferencesStorage == null) {
            synchronized (this) {
                if (sharedPreferencesStorage == null) {
                    // Built from appContext alone. Many getters pass it on, so it is usually among
                    // the first objects created.
                    sharedPreferencesStorage = new SharedPrefsStorage(appContext);
                }
            }
        }
        return sharedPreferencesStorage;
    }

    public TicketCodeBuilder getSupportIdService() {
        if (supportIdService == null) {
            synchronized (this) {
                if (supportIdService == null) {
                    // Both arguments lead to the same AppInfoService, because DeviceParams was
                    // built from it in getRestParametersService.
                    supportIdService = new TicketCodeBuilder(getRestParametersService(), getAppInfoService());
                }
            }
        }
        return supportIdService;
    }

    public AppInfoService getAppInfoService() {
        if (appInfoService == null) {
            synchronized (this) {
                if (appInfoService == null) {
                    ConfigReader configValueProvider = getConfigValueProvider();
                    // appId is read through configValueProvider and paired with the raw context.
                    // AppInfoService is the base of DeviceParams, TicketCodeBuilder and
                    // StorageRecord.
                    appInfoService = new AppInfoService(appContext, configValueProvider.getString("appId"));
                }
            }
        }
        return appInfoService;
    }

    public SupportService getSupportService() {
        if (supportService == null) {
            synchronized (this) {
                if (supportService == null) {
                    // Receives the same backend service and credential store pair that
                    // IdentifyService receives.
                    supportService = new SupportService(getBackendRestService(), getDeviceInfoStorage());
                }
            }
        }
        return supportService;
    }

    public StorageRecord getAppRatingStorage() {
        if (appRatingStorage == null) {
            synchronized (this) {
                if (appRatingStorage == null) {
                    // StorageRecord combines SharedPrefsStorage with AppInfoService, so a cold
                    // call also builds the direct config chain for appId.
                    appRatingStorage = new StorageRecord(getSharedPreferencesStorage(), getAppInfoService());
                }
            }
        }
        return appRatingStorage;
    }

    public SynchronizeTask getSynchronizeService() {
        if (synchronizeService == null) {
            synchronized (this) {
                if (synchronizeService == null) {
                    // Same three arguments, in the same order, as OrderHistoryTask and RefundTask.
                    synchronizeService = new SynchronizeTask(getDispatcher(), getBackendRestService(),
                            getDeviceInfoStorage());
                }
            }
        }
        return synchronizeService;
    }

    /**
     * The getter name differs from its field articleService; resolve and getTicketValidityService
     * both reach this service through this getter.
     */
    public ArticleService getArticleCodesService() {
        if (articleService == null) {
            synchronized (this) {
                if (articleService == null) {
                    ConfigReader valueProvider = getValueProviderService();
                    // articlesOfflineResourceUrl is read through the CachingSource-backed reader,
                    // like the other offline resource URLs.
                    articleService = new ArticleService(valueProvider.getString("articlesOfflineResourceUrl"),
                            getHttp(), getDispatcher());
                }
            }
        }
        return articleService;
    }

    public DeviceInfo getTelephonyService() {
        if (telephonyService == null) {
            synchronized (this) {
                if (telephonyService == null) {
                    ConfigReader configValueProvider = getConfigValueProvider();
                    // enableSupportCheck is evaluated once through configValueProvider and passed
                    // with the context.
                    telephonyService = new DeviceInfo(appContext,
                            configValueProvider.getBoolean("enableSupportCheck"));
                }
            }
        }
        return telephonyService;
    }

    public BackendRestService getBackendRestService() {
        if (backendRestService == null) {
            synchronized (this) {
                if (backendRestService == null) {
                    // On a cold container, fetching this reader builds the CachingSource and with
                    // it HttpClientConfig. Only after that are Transport, DeviceParams, the
                    // backendApiUrl value and CredentialStore produced, in argument order.
                    ConfigReader valueProvider = getValueProviderService();
                    backendRestService = new BackendRestService(getHttp(), getRestParametersService(),
                            valueProvider.getString("backendApiUrl"), getDeviceInfoStorage());
                }
            }
        }
        return backendRestService;
    }

    public TrilingualTextResolver getTextService() {
        if (textService == null) {
            synchronized (this) {
                if (textService == null) {
                    textService = new TrilingualTextResolver();
                }
            }
        }
        return textService;
    }

    public HttpConfigDefaults getBuildTypeService() {
        if (buildTypeService == null) {
            synchronized (this) {
                if (buildTypeService == null) {
                    buildTypeService = new HttpConfigDefaults();
                }
            }
        }
        return buildTypeService;
    }

    public CardSizer getTicketSizeService() {
        if (ticketSizeService == null) {
            synchronized (this) {
                if (ticketSizeService == null) {
                    // CardSizer needs only the context.
                    ticketSizeService = new CardSizer(appContext);
                }
            }
        }
        return ticketSizeService;
    }

    public OrderFlow getBuySeasonTicketManager() {
        if (buySeasonTicketManager == null) {
            synchronized (this) {
                if (buySeasonTicketManager == null) {
                    // ProductService is built first, and getProductsService has already created
                    // PostalCodeService. The second argument therefore comes from the cache, and
                    // the date calculator, customer storage and country service are built after
                    // them.
                    buySeasonTicketManager = new OrderFlow(getProductsService(), getPostalCodeService(),
                            getDispatcher(), getBuyTicketUtilityService(), getPersonalDataStorage(),
                            getCountryService());
                }
            }
        }
        return buySeasonTicketManager;
    }

    public ArticleTorraBexLogic getTicketValidityService() {
        if (ticketValidityService == null) {
            synchronized (this) {
                if (ticketValidityService == null) {
                    // Depends on the ArticleService that getArticleCodesService returns, so the
                    // articles URL is read before this helper exists.
                    ticketValidityService = new ArticleTorraBexLogic(getArticleCodesService());
                }
            }
        }
        return ticketValidityService;
    }

    public TicketService getBuySeasonTicketService() {
        if (buySeasonTicketService == null) {
            synchronized (this) {
                if (buySeasonTicketService == null) {
                    // TicketService adds PurchaseStore to the executor, backend service and
                    // credential store that the other task classes receive.
                    buySeasonTicketService = new TicketService(getDispatcher(), getBackendRestService(),
                            getPurchaseStorage(), getDeviceInfoStorage());
                }
            }
        }
        return buySeasonTicketService;
    }

    public ConfigReader getValueProviderService() {
        if (valueProviderService == null) {
            synchronized (this) {
                if (valueProviderService == null) {
                    // getEnvironmentService reads all its settings through getConfigValueProvider.
                    // If it read them through this getter, it would re-enter
                    // getEnvironmentAwareConfigurationService before either field is set and
                    // recurse until the stack overflows.
                    valueProviderService = new DelegatingLookup(getEnvironmentAwareConfigurationService());
                }
            }
        }
        return valueProviderService;
    }

    public TicketDateCalculator getBuyTicketUtilityService() {
        if (buyTicketUtilityService == null) {
            synchronized (this) {
                if (buyTicketUtilityService == null) {
                    // TicketDateCalculator depends on ArticleTorraBexLogic, which makes it the
                    // middle link between SeasonTicketCalendar and ArticleService.
                    buyTicketUtilityService = new TicketDateCalculator(getTicketValidityService());
                }
            }
        }
        return buyTicketUtilityService;
    }

    public TertiaryStorage getViaLibrePaymentMethodEncryptedStorage() {
        if (viaLibrePaymentMethodEncryptedStorage == null) {
            synchronized (this) {
                if (viaLibrePaymentMethodEncryptedStorage == null) {
                    ConfigReader configValueProvider = getConfigValueProvider();
                    // Same appId, SharedPrefsStorage and serializer as the other three storages;
                    // only the class differs.
                    viaLibrePaymentMethodEncryptedStorage = new TertiaryStorage(configValueProvider.getString("appId"),
                            getSharedPreferencesStorage(), getSerializer());
                }
            }
        }
        return viaLibrePaymentMethodEncryptedStorage;
    }

    public ConfigReader getConfigValueProvider() {
        if (configValueProvider == null) {
            synchronized (this) {
                if (configValueProvider == null) {
                    // The chain ends at ServiceProvider(appContext), which needs no other getter.
                    // This reader can therefore be built before anything else without pulling in
                    // further services.
                    configValueProvider = new DelegatingLookup(getConfigurationService());
                }
            }
        }
        return configValueProvider;
    }

    public ViaLibreAliasStorage getViaLibrePaymentMethodStorage() {
        if (viaLibrePaymentMethodStorage == null) {
            synchronized (this) {
                if (viaLibrePaymentMethodStorage == null) {
                    // Needs the TertiaryStorage, SharedPrefsStorage, the merchant resolver and
                    // CustomerStorage, so its first call builds the encrypted, plain and tertiary
                    // storages and HttpClientConfig.
                    viaLibrePaymentMethodStorage = new ViaLibreAliasStorage(
                            getViaLibrePaymentMethodEncryptedStorage(), getSharedPreferencesStorage(),
                            getMerchantProvider(), getPersonalDataStorage());
                }
            }
        }
        return viaLibrePaymentMethodStorage;
    }

    public ServiceProvider getConfigurationService() {
        if (configurationService == null) {
            synchronized (this) {
                if (configurationService == null) {
                    // Both DelegatingLookup readers and the CachingSource are built on this one
                    // ServiceProvider instance.
                    configurationService = new ServiceProvider(appContext);
                }
            }
        }
        return configurationService;
    }

    public ConnectivityChecker getConnectivityService() {
        if (connectivityService == null) {
            synchronized (this) {
                if (connectivityService == null) {
                    // ConnectivityChecker needs only the context and is not passed to any other
                    // getter here.
                    connectivityService = new ConnectivityChecker(appContext);
                }
            }
        }
        return connectivityService;
    }

    public CountryService getCountryService() {
        if (countryService == null) {
            synchronized (this) {
                if (countryService == null) {
                    ConfigReader valueProvider = getValueProviderService();
                    // countriesOfflineResourceUrl is read through the CachingSource-backed reader,
                    // like the postal code and article URLs.
                    countryService = new CountryService(valueProvider.getString("countriesOfflineResourceUrl"),
                            getHttp(), getDispatcher());
                }
            }
        }
        return countryService;
    }

    public PlainStorage getCustomerDataEncryptedStorage() {
        if (customerDataEncryptedStorage == null) {
            synchronized (this) {
                if (customerDataEncryptedStorage == null) {
                    ConfigReader configValueProvider = getConfigValueProvider();
                    // Built from the same three inputs as the other storages; CustomerStorage
                    // takes it as its second argument.
                    customerDataEncryptedStorage = new PlainStorage(configValueProvider.getString("appId"),
                            getSharedPreferencesStorage(), getSerializer());
                }
            }
        }
        return customerDataEncryptedStorage;
    }

    public AccountService getCustomerSyncService() {
        if (customerSyncService == null) {
            synchronized (this) {
                if (customerSyncService == null) {
                    // Same backend service, credential store and SharedPrefsStorage, in the same
                    // order, as NotificationsService.
                    customerSyncService = new AccountService(getBackendRestService(), getDeviceInfoStorage(),
                            getSharedPreferencesStorage());
                }
            }
        }
        return customerSyncService;
    }

    public DatatransManager getDatatransManager() {
        if (datatransManager == null) {
            synchronized (this) {
                if (datatransManager == null) {
                    // Seven dependencies, evaluated left to right: on a cold container,
                    // CountryService is built before PostalCodeService and CustomerStorage. Both
                    // HTTP configuration objects come last.
                    datatransManager = new DatatransManager(getCountryService(), getPostalCodeService(),
                            getPersonalDataStorage(), getMerchantProvider(), getDispatcher(), getBuildTypeService(),
                            getEnvironmentService());
                }
            }
        }
        return datatransManager;
    }

    public CredentialStore getDeviceInfoStorage() {
        if (deviceInfoStorage == null) {
            synchronized (this) {
                if (deviceInfoStorage == null) {
                    // CredentialStore pairs the shared EncryptedStorage with SharedPrefsStorage.
                    // The backend service and most task classes receive this one instance.
                    deviceInfoStorage = new CredentialStore(getEncryptedStorage(), getSharedPreferencesStorage());
                }
            }
        }
        return deviceInfoStorage;
    }

    public DeviceService getDevicePairService() {
        if (devicePairService == null) {
            synchronized (this) {
                if (devicePairService == null) {
                    // DeviceService takes the executor last, after the backend service and
                    // credential store.
                    devicePairService = new DeviceService(getBackendRestService(), getDeviceInfoStorage(),
                            getDispatcher());
                }
            }
        }
        return devicePairService;
    }

    public ListeningExecutorBase getDispatcher() {
        if (dispatcher == null) {
            synchronized (this) {
                if (dispatcher == null) {
                    // The pool is given the HandlerFactory, which is a MainThreadFactory unless
                    // the public field was set beforehand.
                    dispatcher = new FixedPoolExecutor(getHandlerFactory());
                }
            }
        }
        return dispatcher;
    }

    public ServiceEnabledStorage getEnabledServicesStorage() {
        if (enabledServicesStorage == null) {
            synchronized (this) {
                if (enabledServicesStorage == null) {
                    // Wraps only SharedPrefsStorage; resolve finds it by the name
                    // "enabledServicesStorage".
                    enabledServicesStorage = new ServiceEnabledStorage(getSharedPreferencesStorage());
                }
            }
        }
        return enabledServicesStorage;
    }

    public EncryptedStorage getEncryptedStorage() {
        if (encryptedStorage == null) {
            synchronized (this) {
                if (encryptedStorage == null) {
                    ConfigReader configValueProvider = getConfigValueProvider();
                    // appId comes from configValueProvider. This storage backs CredentialStore,
                    // PurchaseStore and CustomerStorage.
                    encryptedStorage = new EncryptedStorage(configValueProvider.getString("appId"),
                            getSharedPreferencesStorage(), getSerializer());
                }
            }
        }
        return encryptedStorage;
    }

    public CachingSource getEnvironmentAwareConfigurationService() {
        if (environmentAwareConfigurationService == null) {
            synchronized (this) {
                if (environmentAwareConfigurationService == null) {
                    // Combines the ServiceProvider with HttpClientConfig. Both getHttp and
                    // valueProviderService build on this instance.
                    environmentAwareConfigurationService = new CachingSource(getConfigurationService(),
                            getEnvironmentService());
                }
            }
        }
        return environmentAwareConfigurationService;
    }

    public HttpClientConfig getEnvironmentService() {
        if (environmentService == null) {
            synchronized (this) {
                if (environmentService == null) {
                    ConfigReader configValueProvider = getConfigValueProvider();
                    // Each value is read once, in argument order: the environments list, the
                    // environmentNames list, defaultEnvironmentProd, then defaultEnvironmentDev.
                    // All come from configValueProvider, so building this never needs the
                    // CachingSource that depends on it.
                    environmentService = new HttpClientConfig(getBuildTypeService(), getSharedPreferencesStorage(),
                            configValueProvider.getStringList("environments"),
                            configValueProvider.getStringList("environmentNames"),
                            configValueProvider.getString("defaultEnvironmentProd"),
                            configValueProvider.getString("defaultEnvironmentDev"));
                }
            }
        }
        return environmentService;
    }

    public HandlerFactory getHandlerFactory() {
        if (handlerFactory == null) {
            synchronized (this) {
                if (handlerFactory == null) {
                    // MainThreadFactory is the HandlerFactory handed to the executor; it takes no
                    // arguments.
                    handlerFactory = new MainThreadFactory();
                }
            }
        }
        return handlerFactory;
    }

    public Transport getHttp() {
        if (http == null) {
            synchronized (this) {
                if (http == null) {
                    // networkModule is created along with the container, so this call needs no
                    // extra setup. The CachingSource is built first if this is the first use.
                    http = networkModule.createHttp(getEnvironmentAwareConfigurationService());
                }
            }
        }
        return http;
    }

    public IdentifyCodeStep getIdentificationProcess() {
        if (identificationProcess == null) {
            synchronized (this) {
                if (identificationProcess == null) {
                    // Takes no arguments. It is also the object resolve returns for the broadest
                    // requests, such as resolve(Object.class, null), because its block is tried
                    // first.
                    identificationProcess = new IdentifyCodeStep();
                }
            }
        }
        return identificationProcess;
    }

    public IdentifyService getIdentifyService() {
        if (identifyService == null) {
            synchronized (this) {
                if (identifyService == null) {
                    // Uses the same backend service and credential store as SupportService, so a
                    // cold call builds the full backend chain.
                    identifyService = new IdentifyService(getBackendRestService(), getDeviceInfoStorage());
                }
            }
        }
        return identifyService;
    }
}
