/*
 * Serves HTTP GET and POST requests from a layered cache when the requested URL is listed in an
 * offline resources manifest, and otherwise passes them to the wrapped transport. Each resolve
 * call first loads the manifest. It reads it straight from entryCache when the manifest URL itself
 * is asked for, or runs a nested resolve of the manifest URL for any other request. It then parses
 * the manifest into a URL-to-resource map and extends that map with the resources list. A listed
 * URL is answered with a synthetic 200 response built from its cache entry. needsRefresh then
 * decides, from the entry's age and validators, whether refreshInBackground should start a thread
 * that downloads fresh copies through the delegate using conditional headers. Refresh outcomes are
 * written back into entryCache and announced as local broadcasts that carry the URL and the
 * request id.
 */
package net.jalvovia.offline;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import app.core2.CoreApp;
import app.cache.AssetCache;
import app.cache.AssetLoader;
import app.cache.CacheEntry;
import app.cache.DiskCache;
import app.cache.LayeredCache;
import app.net.transport.BaseTransportConfig;
import app.net.transport.GetRequestHandler;
import app.net.transport.PostRequestHandler;
import app.net.transport.RequestHandler;
import app.net.transport.Transport;
import app.net.transport.TransportConfig;
import app.net.decorator.HandlerDecorator;
import app.net.decorator.JsonValidator;
import app.net.error.HttpStatusException;
import app.net.error.InvalidResponseException;
import app.net.error.TransportException;
import app.net.error.WrappedHttpException;
import app.net.model.DelegatingResponse;
import app.net.model.ErrorFactory;
import app.net.model.HttpRequest2;
import app.net.model.HttpResponse2;
import app.serial2.SerializationException;
import app.serial.json.JsonSerializationException;
import app.storage.impl.AssetSource;
import app.offline.OfflineResource;
import app.offline.OfflineResourcesManifest;
import app.offline.UpdatePolicy;
import app.offline.UrlUtils;
import app.offline.error.ResourceNotFoundException;
import com.google.common.cache.Cache;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Перехватывающий HTTP запросы хендлер. Если находит запрошенный адрес
 * в списке офлайн ресурсов, не производит запрос в сеть, а перехватывает
 * его и отдает результат из хранилища, расположеннного по адресу
 * заданному конфигурацей {@link TransportConfig#resourcesDirectory}.</p>
 */
public class HttpOfflineResourceSupplier extends HandlerDecorator {

    /**
     * Tag used by the android.util.Log calls in this class.
     */
    public static final String LOG_TAG = "HttpOfflineResSup";

    /**
     * URL манифеста офлайн ресурсов.
     */
    public final String manifestUrl;

    /**
     * Кодировка, используемая при разборе манифеста.
     */
    public final String encoding;

    /**
     * <p>Хранилище кэша.</p>
     */
    public AssetCache<String> storage;

    /**
     * <p>Кэш записей: диск поверх встроенного хранилища.</p>
     */
    public final Cache<String, CacheEntry<byte[]>> entryCache;

    /**
     * <p>Перечень дополнительных оффлайн ресурсов, регистрируемых в каждом манифесте.</p>
     */
    public List<OfflineResource> resources = new ArrayList<OfflineResource>();

    /**
     * <p>Реализация хендлера, возвращающего данные из файлового хранилища.</p>
     * @param next транспорт, которому делегируются запросы
     * @param config конфигурация транспорта
     */
    public HttpOfflineResourceSupplier(Transport next, TransportConfig config) {
        // next is handed to the decorator base; the delegate used below is what get, post and
        // background refreshes send requests through.
        super(next);
        try {
            // The asset loader gets the base URL of the manifest URL together with the bundled
            // resources directory and mapping file; lookups in storage go through it.
            String assetsBaseUrl = UrlUtils.getBaseUrl(config.resourcesUrl);
            AssetLoader assetLoader = new AssetLoader(config.resourcesDirectory, assetsBaseUrl, config.mappingFile, new AssetSource());
            storage = new AssetCache<String>(assetLoader);

            // entryCache combines the disk cache with the bundled asset storage, and every
            // getIfPresent, put and invalidate in this class goes through it.
            DiskCache diskCache = new DiskCache(config.cacheDirectory, config.cacheSize);
            entryCache = new LayeredCache(diskCache, storage);
        }catch(Exception e){
            // Any failure building the caches aborts construction with an unchecked exception,
            // since the final entryCache could not otherwise be left unassigned.
            throw new RuntimeException("Cannot initialize default cache, plase check the config", e);
        }

        // The manifest URL is both the key of the manifest body in entryCache and the URL that
        // marks a request as being for the manifest itself.
        this.manifestUrl = config.resourcesUrl;
        this.encoding = config.contentCharset;
    }

    @Override
    public HttpResponse2 get(HttpRequest2 request) throws InvalidResponseException, WrappedHttpException, TransportException, HttpStatusException, SerializationException, IOException {
        // A new GET handler around delegate is what resolve falls back to when the URL is not
        // served offline.
        GetRequestHandler getHandler = new GetRequestHandler(delegate);
        return resolve(request, getHandler);
    }

    @Override
    public HttpResponse2 post(HttpRequest2 request) throws TransportException, WrappedHttpException, InvalidResponseException, HttpStatusException, SerializationException, IOException {
        // Works like get, but the fallback sends the request as POST; offline hits still return
        // the cached body whatever the method.
        PostRequestHandler getHandler = new PostRequestHandler(delegate);
        return resolve(request, getHandler);
    }

    /**
     * Copies every extra resource into the manifest's map, keyed by its URL. A URL that is already
     * present is overwritten, so these entries win over the parsed ones. It is called after each
     * parse and again in resolve; repeating the put of the same objects changes nothing.
     */
    public final void registerResources(OfflineResourcesManifest manifest) {
        Iterator<OfflineResource> it = resources.iterator();
        while(it.hasNext()) {
            OfflineResource resource = it.next();

            String oldEntry = resource.url;

            String msg = String.format("Registered offline resource for URL [%s]", oldEntry);

            manifest.resources.put(resource.url, resource);
        }

    }

    /**
     * Функция оповещения о неудачном обновлении ресурса
     * @param url наименование ресурса с полным путем
     */
    public final void broadcastFailure(String url,String requestId) {

        // Receivers tell resources apart by the refreshed-name extra, which holds the full URL,
        // and by the id of the request that triggered the refresh.
        Intent intentRefreshFailed = new Intent("broadcast.resource.failure");
        intentRefreshFailed.putExtra("broadcast.refreshed.name", url);
        intentRefreshFailed.putExtra("broadcast.resource.request.id", requestId);

        LocalBroadcastManager.getInstance(CoreApp.getInstance()).sendBroadcast(intentRefreshFailed);
    }

    /**
     * Функция оповещения о том, что ресурс не был обновлен
     * @param url наименование ресурса с полным путем
     */
    public final void broadcastNotRefreshed(String url,String requestId) {

        // Sent when a lookup or a 304 answer leaves the cached copy unchanged; it uses the same
        // extra keys as broadcastFailure.
        Intent intentNotRefreshed = new Intent("broadcast.resource.not.refreshed");
        intentNotRefreshed.putExtra("broadcast.refreshed.name", url);
        intentNotRefreshed.putExtra("broadcast.resource.request.id", requestId);
        LocalBroadcastManager.getInstance(CoreApp.getInstance()).sendBroadcast(intentNotRefreshed);
    }
    /**
     * Поиск запрашиваемого пути в списке локальных файлов
     * @param request
     * @return
     */
    public final HttpResponse2 resolve(HttpRequest2 request, RequestHandler handler)
            throws InvalidResponseException, WrappedHttpException, TransportException, HttpStatusException, SerializationException, IOException {

        HttpResponse2 response;

        BaseTransportConfig options = request.options;
        // A request whose options are present with verboseLogging off skips the offline lookup
        // entirely and goes to the handler; a request with null options keeps the lookup.
        boolean bypassOffline = options != null && !options.verboseLogging;

        if(bypassOffline){
            response = handler.send(request);
            // Responses pass through ErrorFactory.wrap with the request id on both normal exits of
            // this method.
            return ErrorFactory.wrap(request.requestId, response);
        }

        String uri = request.uri.toString();
        String msg = String.format("%s '%s', called by request with id: %s ",
                                   handler.getMethodName(), uri, request.requestId);

        // loaded tells the catch below whether the failure came from fetching the manifest (false)
        // or from parsing it (true); it only changes the log message.
        boolean loaded = false;
        // The empty manifest is the fallback when loading or parsing fails, so the lookup below
        // still sees the extra resources added by registerResources.
        OfflineResourcesManifest manifest = new OfflineResourcesManifest(manifestUrl);
        try {
            HttpResponse2 cResponse;
            // For the manifest URL itself this reads the cache. For any other URL it runs a nested
            // resolve of the manifest URL, so one outer request passes through this method twice.
            cResponse = loadManifest(uri);

            loaded = true;
            manifest = parseManifest(cResponse);
        } catch(Exception ex) {
            msg = loaded
                    ? "Error parsing offline resources manifest"
                    : "Error getting offline resources manifest";

            Log.e(LOG_TAG, msg, ex);
            // Failures are swallowed here: the cache entry for the requested URI is dropped and
            // the request carries on with the fallback manifest.
            entryCache.invalidate(uri);
        }

        // Makes sure the extra resources are present even when parseManifest never ran.
        registerResources(manifest);

        OfflineResource resource = null;
        byte[] bytes = null;
        // found is true for the manifest URL, for the parsed manifest's own name or for any mapped
        // URL. resource is still taken only from the map, so a manifest URL that is missing from
        // the map falls through to the network handler.
        boolean found = manifestUrl.equals(uri)
                || manifest.name.equals(uri)
                || manifest.resources.get(uri) != null;

        if(found) {
            resource = manifest.resources.get(uri);
        }

        if (resource != null) {
            Map<String, String> headers = request.getHeaders();
            String requestId = request.requestId;
            String url = resource.url;

            CacheEntry<byte[]> entry;
            try {
                // Only cached copies are served, so the resource must already be in entryCache,
                // either bundled or stored by an earlier download.
                entry = getBundledEntry(url);
            } catch (ResourceNotFoundException e) {

                CacheEntry<byte[]> bundle = null;
                boolean download = false;

                // A listed resource with no cached copy starts a background download with no
                // entry, so no conditional headers are sent. The request itself still fails with
                // ResourceNotFoundException instead of falling back to the network.
                refreshInBackground(manifest, resource, bundle, headers, download, requestId);
                throw e;
            }

            boolean download = false;
            // With force false, a refresh starts only when the entry has expired, its validators
            // differ from the manifest's, and the resource's auto-update mode is per_resource or
            // full.
            if (needsRefresh(resource, entry, download)) {
                CacheEntry<byte[]> bundle = entry;
                refreshInBackground(manifest, resource, bundle, headers, download, requestId);
            } else {
                broadcastNotRefreshed(url,requestId);
            }

            // The cached copy is returned at once even when a refresh has just been started; the
            // refreshed data only serves later requests.
            bytes = entry.data;
            String ctype = null;
            Map<String,String> cheaders = entry.headers;
            if (cheaders != null) {
                ctype = cheaders.get("Content-Type");
            }

            // The synthetic response always reports 200 OK and carries the headers exactly as they
            // were cached, which may be null.
            response = new HttpResponse2();
            response.statusCode = 200;
            response.statusMessage = "OK";
            response.rawBody = bytes;
            response.headers = cheaders;

            if (ctype == null) {
                String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                if ("".equals(ext) && url != null) {
                    int dot = url.lastIndexOf('.');
                    int len = url.length();
                    if (dot > 0 && dot < len && len - dot <= 4) {
                        ext = url.substring(dot + 1);
                    }
                }
                if (ext != null) {
                    ext = ext.toLowerCase();
                }
                MimeTypeMap mtm2 = MimeTypeMap.getSingleton();
                String mime = mtm2.getMimeTypeFromExtension(ext);
            }
        } else {
            // URLs with no mapped resource go to the wrapped transport through the handler chosen
            // by get or post.
            response = handler.send(request);
        }

        return ErrorFactory.wrap(request.requestId, response);
    }

    public final HttpResponse2 loadManifest(String uri) throws InvalidResponseException, WrappedHttpException, TransportException,
            HttpStatusException, SerializationException,
            IOException, URISyntaxException {

        HttpResponse2 cResponse;
        // Only a request for the manifest URL itself reads the manifest body from the cache; a
        // missing entry is reported as ResourceNotFoundException, which resolve catches.
        if(manifestUrl.equals(uri)) {
            CacheEntry<byte[]> entry = entryCache.getIfPresent(uri);

            if (entry == null) {
                Log.e(LOG_TAG, "Bundled offline resources manifest not found '" + uri + "'");
                entryCache.invalidate(uri);
                throw new ResourceNotFoundException(uri);
            } else {
                cResponse = new HttpResponse2();
                // The response built here carries only the cached bytes; its status and headers
                // are not set.
                cResponse.rawBody = entry.data;
            }
        } else {
            // Goes through resolve rather than delegate, so the manifest URL is served from the
            // cache when it is listed and otherwise fetched over the network by the GET handler.
            GetRequestHandler getHandler = new GetRequestHandler(delegate);
            HttpRequest2 cRequest = new HttpRequest2(new URI(manifestUrl));
            cResponse = resolve(cRequest, getHandler);
        }

        return cResponse;
    }
    /**
     * Guava's getIfPresent returns null instead of loading, so absence is turned into a checked
     * ResourceNotFoundException that callers can branch on.
     */
    public CacheEntry<byte[]> getBundledEntry(String url) throws ResourceNotFoundException {
        CacheEntry<byte[]> entry;

        entry = entryCache.getIfPresent(url);
        if (entry == null) {
            throw new ResourceNotFoundException(url);
        }

        return entry;
    }

    public final OfflineResourcesManifest parseManifest(Object source) throws JsonSerializationException {
        OfflineResourcesManifest manifest;
        JSONObject json;

        // A new manifest built from manifestUrl is filled here, so entries from earlier parses
        // never carry over.
        manifest = new OfflineResourcesManifest(manifestUrl);
        // Accepts an already parsed JSONObject, or an HttpResponse2 whose body is parsed with the
        // configured encoding; any other argument type fails the cast with ClassCastException.
        if(source instanceof JSONObject) {
            json = (JSONObject) source;
        } else {
            HttpResponse2 cResponse = (HttpResponse2) source;
            // проверим будет ли JSON ответ
            JsonValidator.parseJson(cResponse, encoding);
            // The parsed body must be a JSON object, or this cast throws; resolve logs either
            // failure as a parsing error.
            json = (JSONObject) cResponse.getParsedBody();
        }

        // A manifest with no name keeps no parsed entries and only receives the extra resources.
        if(manifest.name != null) {
            manifest.resources.clear();
            OfflineResourcesManifest.log.info("Loaded offline resources manifest '"+ manifest.name +"'");
            if(json != null) {
                JSONArray resources = null;
                // The manifest-wide update policy is parsed first because it is passed to fromJson
                // for every resource entry.
                manifest.updatePolicy = UpdatePolicy.parse(json);
                try {
                    // A missing or non-array resources key only produces a warning; the manifest
                    // then holds just itself and the extras.
                    resources = json.getJSONArray("resources");
                } catch (JSONException e) {
                    OfflineResourcesManifest.log.warn("No offline resources are defined in the manifest file");
                }

                if (resources != null) {
                    // Resource URLs are resolved against the manifest name as the base URI;
                    // URI.create throws on an unparsable name, and that exception leaves this
                    // method.
                    URI base = URI.create(manifest.name);

                    for (int i = 0, c = resources.length(); i < c; i++) {
                        JSONObject resourceJson;
                        try {
                            // An element that is not an object, or that makes fromJson throw, is
                            // skipped silently. A null result is skipped too, and a later entry
                            // with the same URL replaces an earlier one.
                            resourceJson = (JSONObject) resources.get(i);
                            OfflineResource resource = OfflineResource.fromJson(resourceJson, manifest.updatePolicy, base);
                            if (resource != null) {
                                manifest.resources.put(resource.url, resource);
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }

                // регистрируем само тело манифеста как ресурс, не указанный явно. Пусть он лежит рядом
                UpdatePolicy policy = new UpdatePolicy(manifest.updatePolicy.checkFrequency, UpdatePolicy.AutoUpdate.per_resource);
                // The manifest body becomes a resource under its own name. It uses the manifest's
                // check frequency but always per_resource auto-update, so a refresh of the
                // manifest never expands to the whole manifest.
                OfflineResource resource = new OfflineResource(manifest.name, false, null, null, policy, null);
                String oldEntry = resource.url;

                String msg = String.format("Registered offline resource for URL [%s]", oldEntry);

                manifest.resources.put(resource.url, resource);
            }
        }

        // Extras are added last and override parsed entries with the same URL.
        registerResources(manifest);

        return manifest;
    }

    /**
     * Определить нуждается ли найденный в списке ресурс в обновлении
     * @param resource ресурс для которого запрашиваются данные
     * @param entry кэш ресурса для которого запрашиваются данные
     * @param force флаг принудительного обновления
     * @return true если требуется обновление
     */
    public boolean needsRefresh(OfflineResource resource, CacheEntry<byte[]> entry, boolean force){

        boolean needsUpdate = false;

        String url = resource.url;
        Date lastModified = new Date(entry.timestamp);

        Long currentTimeInMilis = System.currentTimeMillis();

        // checkFrequency counts minutes; 0 means the entry never expires unless force is set.
        long checkFrequency = resource.getCheckFrequency();
        Date nextCheckDate = null;
        boolean expired;

        // Определение специальных свойств актульности ресурса, связанных с временем
        if(checkFrequency == 0) {

            expired = force;

        } else{

            // Example: a check frequency of 15 gives 15 * 60 * 1000 = 900000 ms, so an entry
            // stamped at t expires once the clock passes t + 900000.
            long checkFrequencyInMilis = checkFrequency * 60 * 1000;
            nextCheckDate = new Date(entry.timestamp + checkFrequencyInMilis);

            // проверка необходимости обновления ресурса из за устаревания
            expired = currentTimeInMilis > (entry.timestamp + checkFrequencyInMilis);
        }

        String msg = "Cached version for '" + resource.url + "' was modified: " + lastModified +
                ", expires: " + (nextCheckDate == null ? "never" : nextCheckDate) +
                ", " + (expired ? "is expired now" : "is not yet expired") +
                ", now: " + new Date(currentTimeInMilis);

        // Если необходимо производить обновления ресурс
        if(expired) {

            UpdatePolicy.AutoUpdate resAutoupdateType = resource.getAutoUpdate();
            resAutoupdateType.toString();

            // When the manifest gives no validators, an expired entry always counts as stale.
            boolean updateRequired = true;

            String resEtag = resource.etag;
            String resLastModified = resource.lastModified;

            if (resEtag != null || resLastModified != null) {
                String entryEtag = entry.getETag();
                String entryLastModified = entry.getLastModified();

                // совпадает ли ETag ресурса с ETag из кэша
                boolean eTagCheckOK =
                        resEtag == null
                                || TextUtils.equals(resEtag, entryEtag == null || "".equals(entryEtag) ? null : entryEtag);

                // Unlike the ETag check, this comparison also fails when the manifest gives no
                // Last-Modified but the entry has one. An ETag-only manifest entry therefore still
                // triggers an update for a cached entry that carries Last-Modified. Empty entry
                // values count as absent.
                boolean lastModifiedCheckOK;

                // равны ли даты
                lastModifiedCheckOK = TextUtils.equals(resLastModified,
                        entryLastModified == null || "".equals(entryLastModified) ? null : entryLastModified);

                // Example: a manifest etag "a" with no last-modified, against an entry with etag
                // "a" and no last-modified, makes both checks true, so nothing is downloaded.
                updateRequired = !eTagCheckOK || !lastModifiedCheckOK;
            }

            // Проверка условий необходимости загрузки новых данных
            if(updateRequired) {

                    // Any auto-update mode other than per_resource or full blocks the update
                    // unless force is set.
                    boolean performAutoupdate = false;
                    if(force || (
                            (resAutoupdateType == UpdatePolicy.AutoUpdate.per_resource)
                         || (resAutoupdateType == UpdatePolicy.AutoUpdate.full)
                        )
                    ) {
                        performAutoupdate =  true;
                    }
                    if(performAutoupdate){
                        needsUpdate = true;
                    }

            }
        }

        return needsUpdate;
    }



    /**
     * Запуск обновления ресурса
     *
     *
     * @param manifest манифест офлайн ресурсов
     * @param resource описание ресурса
     * @param entry кэш ресурса для которого запрашиваются данные
     * @param headers заголовки запроса
     * @param force флаг принудительного обновления
     * @param requestId уникальный идентификатор запроса
     */
    public final void refreshInBackground(
            final OfflineResourcesManifest manifest,
            final OfflineResource resource,
            final CacheEntry<byte[]> entry,
            final Map<String, String> headers,
            final boolean force,
            final String requestId
    ) {

        String url = resource.url;
        // Each call starts its own new thread and returns at once; results surface only through
        // entryCache and the broadcasts.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<OfflineResource> updateList;
                CacheEntry<byte[]> bundle;
                UpdatePolicy.AutoUpdate resAutoupdateType = resource.getAutoUpdate();
                // per_resource refreshes just this resource with the entry passed in, which is
                // null when nothing is cached. Any mode other than per_resource and full does
                // nothing.
                switch(resAutoupdateType) {
                    case per_resource:
                        refreshResource(resource, entry, headers, requestId);
                        break;

                    case full:
                        // full first checks every manifest resource and collects those with no
                        // cached copy, or those that needsRefresh accepts with the caller's force
                        // flag.
                        updateList = new ArrayList<>();

                        for(OfflineResource _res : manifest.resources.values()) {
                            String _resUrl = _res.url;

                            try {
                                bundle = getBundledEntry(_resUrl);

                                if (needsRefresh(_res, bundle, force)) {
                                    updateList.add(_res);
                                }
                            } catch (ResourceNotFoundException e) {
                                updateList.add(_res);

                                String msg = "Bundled version for '" + _resUrl + "' not found";
                                Log.e(LOG_TAG, msg);
                            }
                        }

                        updateList.size();
                        // The cached entry is looked up again so that each download can send its
                        // own conditional headers; a missing entry means an unconditional
                        // download.
                        for(OfflineResource res : updateList) {
                            String _resUrl = res.url;
                            try {
                                bundle = getBundledEntry(_resUrl);
                            } catch (ResourceNotFoundException e) {
                                String msg = "Bundled version for '"+_resUrl+"' not found, but update will be started anyway";
                                Log.e(LOG_TAG, msg);
                                bundle = null;
                            }

                            // All downloads run one after another on this thread and share the
                            // caller's headers and request id.
                            refreshResource(res, bundle, headers, requestId);
                        }
                        updateList.size();
                        break;
                }

            }
        }).start();

    }

    /**
     * Сохранение загруженного ресурса
     * @param resource
     * @param data
     * @param headers
     */
    public void storeResource(OfflineResource resource, byte[] data, Header[] headers) {
        String url = resource.url;

        // The download time, not any server date, becomes the entry timestamp from which
        // needsRefresh measures expiry.
        long timestamp = System.currentTimeMillis();
        Map<String,String> hdrs = null;
        // Null headers become an empty map; when a header name repeats, the last value wins.
        if (headers == null) {
            hdrs = Collections.emptyMap();
        } else {
            hdrs = new HashMap<String, String>(headers.length);

            for (Header _header : headers) {
                hdrs.put(_header.getName(), _header.getValue());
            }
        }

        CacheEntry<byte[]> entry = new CacheEntry<byte[]>(data, timestamp, hdrs);
        // Overwrites any previous copy stored under the resource URL.
        entryCache.put(url, entry);

        String lastModified = entry.getLastModified();
        String eTag = entry.getETag();

        String ctype = null;
        Map<String,String> cheaders = entry.headers;
        if (cheaders != null) {
            ctype = cheaders.get("Content-Type");
        }
    }

    /**
     * Метод для обновления ресурса по адресу
     *
     * @param resource
     * @param headers
     * @param requestId
     */
    public final void refreshResource(OfflineResource resource, CacheEntry<byte[]> entry, Map<String, String> headers, String requestId) {
        String url = resource.url;
        // hasEntry decides whether conditional headers are sent; without a cached copy the request
        // is unconditional.
        boolean hasEntry = entry != null;
        try {
            String lastModified = null;
            String eTag = null;

            if (hasEntry) {
                lastModified = entry.getLastModified();
                eTag = entry.getETag();
                // Conditional headers go into a copy, so neither the caller's request nor the
                // next resource's request gets them.
                headers = headers != null ? new HashMap<String, String>(headers) : new HashMap<String, String>();

                // Empty validators are left out, so the server is never sent blank conditions.
                if (!TextUtils.isEmpty(lastModified)) {
                    headers.put("If-Modified-Since", lastModified);
                }

                if (!TextUtils.isEmpty(eTag)) {
                    headers.put("If-None-Match", eTag);
                }
            }

            // An unparsable URL throws URISyntaxException, which is caught below and broadcast as
            // a failure.
            URI uri = new URI(url);

            HttpRequest2 request = new HttpRequest2(requestId, uri);
            request.headers = headers;

            // Sent straight to delegate rather than through get, so the download never passes
            // through the offline lookup again.
            HttpResponse2 response = delegate.get(request);
            response = ErrorFactory.wrap(request.requestId, response);

            if (response == null) {
                // Failed to download offline resource
                broadcastFailure(url, requestId);
                Log.w(LOG_TAG, "Error while trying to refresh the offline resource "+url+" , called by request with id: " + requestId);
                return;
            }

            // Status and body start out taken from the wrapped response; the two branches below
            // may override them.
            int status = response.getStatusCode();
            byte[] responseBody = response.getRawBody();

            Header[] responseHeaders = null;

            Object parsed = response.getParsedBody();
            // When the parsed body is an Apache HttpResponse, its status line, headers and entity
            // bytes take precedence.
            if (parsed instanceof HttpResponse) {
                HttpResponse hr = (HttpResponse) parsed;
                StatusLine statusLine = hr.getStatusLine();
                if (statusLine != null) {
                    status = statusLine.getStatusCode();
                }
                responseHeaders = hr.getAllHeaders();
                responseBody = EntityUtils.toByteArray(hr.getEntity());
            } else if (response instanceof DelegatingResponse) {
                // берем заголовки ответа, обернутого последним делегирующим ответом в цепочке
                DelegatingResponse dresp = (DelegatingResponse) response;
                // Walks down nested DelegatingResponse wrappers to the innermost one, then copies
                // the headers of the response it wraps into Apache headers for storeResource.
                while (dresp != null && dresp.delegate instanceof DelegatingResponse) {
                    dresp = (DelegatingResponse) dresp.delegate;
                }
                if (dresp != null) {
                    HttpResponse2 inner = dresp.delegate;
                    if (inner != null && inner.headers != null) {
                        int cnt = inner.headers.size();
                        responseHeaders = new Header[cnt];
                        int i = 0;
                        for (Map.Entry<String,String> e : inner.headers.entrySet()) {
                            responseHeaders[i++] = new BasicHeader(e.getKey(), e.getValue());
                        }
                    }
                }
            }


            // Statuses other than 200 and 304 are logged here and then reported again by the final
            // else branch.
            if(status != HttpStatus.SC_OK
                    && status != HttpStatus.SC_NOT_MODIFIED
                            ) {
                String msg = "Recived error " + status + " status code for '" + url
                        + "', called by request with id: " + requestId;
                Log.e(LOG_TAG, msg);
            }

            // A 304 keeps the cached bytes but stores them again with the current time, which
            // restarts the expiry clock; the headers are copied into a new map for the new entry.
            if(status == HttpStatus.SC_NOT_MODIFIED) {

                String cname = resource.url;
                byte[] cdata = entry.data;
                long timestamp = System.currentTimeMillis();
                Map<String,String> cheaders = null;
                if (entry.headers != null) {
                    cheaders = new HashMap<String, String>(entry.headers);
                }
                entry = new CacheEntry<byte[]>(cdata, timestamp, cheaders);
                entryCache.put(cname, entry);

                String lastMod = entry.getLastModified();
                String e_tag = entry.getETag();
                String eTagEntry = entry.getETag();

                broadcastNotRefreshed(url,requestId);

                return;
            } else if(status == HttpStatus.SC_OK && responseBody != null) {

                // A 200 with a body replaces the cached copy; with no usable response headers,
                // storeResource stores an empty header map.
                Header[] newHdrs = responseHeaders;
                storeResource(resource, responseBody, newHdrs);

                // Successful refreshes are announced under their own action, with the same extras
                // as the other broadcasts.
                Intent intentRefreshed = new Intent("broadcast.resource.refreshed");
                intentRefreshed.putExtra("broadcast.refreshed.name", url);
                intentRefreshed.putExtra("broadcast.resource.request.id", requestId);

                LocalBroadcastManager.getInstance(CoreApp.getInstance()).sendBroadcast(intentRefreshed);

            } else {
                // A 200 without a body, and every other status, end here as a failure.
                String msg = "Error while trying to download offline resource '"+url+"', status code "+status
                        +" recived, called by request with id: " + requestId;
                Log.w(LOG_TAG, msg);

                broadcastFailure(url,requestId);
            }
        } catch(Exception ex) {
            // Any exception, including URI, transport or stream errors, is reported as a failure
            // and does not propagate out of the refresh.
            broadcastFailure(url,requestId);
            String msg = "Error while trying to download offline resource '" + url + "'"
                    + ", called by request with id: " + requestId;
            Log.w(LOG_TAG, msg, ex);
        }
    }

}
