/*
 * Builds and hands out the SDK's shared networking objects: a Gson with a fixed date pattern, an
 * HTTP client with 30-second settings and a header-setting interceptor, a Retrofit client, two
 * Retrofit service interfaces and a RestHandler built over them. Each getter on the singleton
 * casts the value returned by its delegate field. Each delegate is created from a factory object
 * whose invoke() calls create(). Creation follows the dependencies: RestHandler needs both
 * services, each service needs the Retrofit client, and the Retrofit client needs Gson, the HTTP
 * client and the base URL from the static appConfig.
 */
package com.cyvazo.sdk.smartlook.network;

import com.google.gson.DefaultDateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.internal.bind.TypeAdapters$32;

import com.cyvazo.sdk.smartlook.api.SdkConfig;
import com.cyvazo.sdk.smartlook.upload.RestHandler;
import com.cyvazo.sdk.smartlook.api.service.RecorderService;
import com.cyvazo.sdk.smartlook.api.service.UploadService;
import com.cyvazo.sdk.smartlook.util.NetworkLog;

import d.g.d.y.h;
import d.g.e.c;
import d.g.e.p;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import v.n.c.j;
import v.n.c.m;
import v.n.c.r_2;
import v.q.f;

import x.a0;
import x.b0;
import x.e0;
import x.g0;
import x.j0;
import x.k0;
import x.z_2;

import z.c0;

public final class NetworkClients {

  /**
   * Six property descriptors, one per delegated getter, each holding the property name and the
   * getter signature; indices 0 to 5 follow the same order as the delegate fields below.
   */
  public static final f[] $$delegatedProperties;

  static {
    f[] properties = new f[6];
    m gsonProperty = new m(r_2.a(NetworkClients.class), "gson",
        "getGson()Lcom/google/gson/Gson;");
    r_2.b(gsonProperty);
    properties[0] = gsonProperty;
    m retrofitClientProperty = new m(r_2.a(NetworkClients.class), "retrofitClient",
        "getRetrofitClient()Lretrofit2/Retrofit;");
    r_2.b(retrofitClientProperty);
    properties[1] = retrofitClientProperty;
    m okHttpClientProperty = new m(r_2.a(NetworkClients.class), "okHttpClient",
        "getOkHttpClient()Lokhttp3/OkHttpClient;");
    r_2.b(okHttpClientProperty);
    properties[2] = okHttpClientProperty;
    m recorderServiceProperty = new m(r_2.a(NetworkClients.class), "recorderService",
        "getRecorderService()Lcom/cyvazo/sdk/smartlook/api/service/RecorderService;");
    r_2.b(recorderServiceProperty);
    properties[3] = recorderServiceProperty;
    m uploadServiceProperty = new m(r_2.a(NetworkClients.class), "uploadService",
        "getUploadService()Lcom/cyvazo/sdk/smartlook/api/service/UploadService;");
    r_2.b(uploadServiceProperty);
    properties[4] = uploadServiceProperty;
    m restHandlerProperty = new m(r_2.a(NetworkClients.class), "restHandler",
        "getRestHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/RestHandler;");
    r_2.b(restHandlerProperty);
    properties[5] = restHandlerProperty;
    $$delegatedProperties = properties;
  }

  public static final NetworkClients INSTANCE = new NetworkClients();

  /**
   * Each factory's shared INSTANCE is passed rather than a new object; the getters below cast
   * whatever getValue() returns to their declared type, so a wrong type fails there with
   * ClassCastException.
   */
  public static final v.b gson$delegate = h.T(GsonFactory.INSTANCE);
  public static final v.b retrofitClient$delegate = h.T(RetrofitFactory.INSTANCE);
  public static final v.b okHttpClient$delegate = h.T(
      OkHttpClientFactory.INSTANCE);
  public static final v.b recorderService$delegate = h.T(
      RecorderServiceFactory.INSTANCE);
  public static final v.b uploadService$delegate = h.T(
      UploadServiceFactory.INSTANCE);
  public static final v.b restHandler$delegate = h.T(
      RestHandlerFactory.INSTANCE);

  /**
   * Mutable, and read only when RetrofitFactory.create runs; replacing it later does not change a
   * Retrofit client that has already been built, because the base URL was already given to that
   * client's builder.
   */
  public static SdkConfig appConfig = new SdkConfig(2);

  public final Gson getGson() {
    return (Gson) gson$delegate.getValue();
  }

  public final c0 getRetrofitClient() {
    return (c0) retrofitClient$delegate.getValue();
  }

  public final e0 getOkHttpClient() {
    return (e0) okHttpClient$delegate.getValue();
  }

  public final RecorderService getRecorderService() {
    return (RecorderService) recorderService$delegate.getValue();
  }

  public final UploadService getUploadService() {
    return (UploadService) uploadService$delegate.getValue();
  }

  public final RestHandler getRestHandler() {
    return (RestHandler) restHandler$delegate.getValue();
  }

  /** Builds the Gson instance with the API's ISO-8601 date format. */
  public static final class GsonFactory extends j implements v.n.b.a<Gson> {
    public static final GsonFactory INSTANCE = new GsonFactory();

    /**
     * Assembles the Gson by hand: the user factory lists stay empty, three date adapters are
     * appended, and the same pattern is also given to Gson as its default date format.
     */
    public final Gson create() {
      Excluder excluder = Excluder.i;
      p longSerializationPolicy = p.DEFAULT;
      c fieldNamingPolicy = c.IDENTITY;
      HashMap instanceCreators = new HashMap<>();
      List<d.g.e.r_2> factories = new ArrayList<>();
      List hierarchyFactories = new ArrayList<>();
      int size = factories.size();
      // Leaves room for both lists plus the three date adapters; both lists are empty here, so the
      // capacity is 0 + 0 + 3 = 3.
      int capacity = hierarchyFactories.size() + size + 3;
      ArrayList allFactories = new ArrayList<>(capacity);
      allFactories.addAll(factories);
      // Reversing puts later-registered factories first, so they take precedence over earlier
      // ones; with empty lists it changes nothing.
      Collections.reverse(allFactories);
      ArrayList reversedHierarchyFactories = new ArrayList<>(hierarchyFactories);
      Collections.reverse(reversedHierarchyFactories);
      allFactories.addAll(reversedHierarchyFactories);
      if (0 == 0) {
        // The quoted 'Z' is a literal letter in SimpleDateFormat syntax, not a zone offset, so the
        // suffix is written and expected exactly as is.
        DefaultDateTypeAdapter dateAdapter = new DefaultDateTypeAdapter(Date.class,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        DefaultDateTypeAdapter timestampAdapter = new DefaultDateTypeAdapter(Timestamp.class,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        DefaultDateTypeAdapter sqlDateAdapter = new DefaultDateTypeAdapter(java.sql.Date.class,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        allFactories.add(TypeAdapters.a(Date.class, dateAdapter));
        allFactories.add(new TypeAdapters$32(Timestamp.class, timestampAdapter));
        allFactories.add(new TypeAdapters$32(java.sql.Date.class, sqlDateAdapter));
      }
      return new Gson(excluder, fieldNamingPolicy, instanceCreators, false, false, false, true,
          false, false, false, longSerializationPolicy, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
          2, 2, factories, hierarchyFactories, allFactories);
    }

    @Override
    public final Gson invoke() {
      return create();
    }

    public GsonFactory() {
      super(0);
    }
  }

  /** Builds the HTTP client with 30 second timeouts, default headers and logging. */
  public static final class OkHttpClientFactory extends j implements v.n.b.a<e0> {
    public static final OkHttpClientFactory INSTANCE = new OkHttpClientFactory();

    /**
     * Three 30-second settings are applied first; the header interceptor is then registered ahead
     * of the logging interceptor.
     */
    public final e0 create() {
      e0.a builder = new e0.a();
      builder.c(30L, TimeUnit.SECONDS);
      builder.d(30L, TimeUnit.SECONDS);
      builder.f(30L, TimeUnit.SECONDS);
      builder.b(HeadersInterceptor.INSTANCE);
      builder.b(new NetworkLog.LoggingInterceptor());
      return new e0(builder);
    }

    @Override
    public final e0 invoke() {
      return create();
    }

    public OkHttpClientFactory() {
      super(0);
    }

    /** Copies each request and sets a fixed set of headers on it. */
    public static final class HeadersInterceptor implements b0 {
      public static final HeadersInterceptor INSTANCE = new HeadersInterceptor();

      @Override
      public final k0 intercept(b0.a chain) {
        try {
          g0 request = chain.a();
          new LinkedHashMap<>();
          a0 url = request.b;
          String method = request.c;
          j0 body = request.e_2;
          LinkedHashMap tags;
          // Both branches copy the tags into a fresh LinkedHashMap, so the rebuilt request never
          // shares the original request's map.
          if (request.f_3.isEmpty()) {
            tags = new LinkedHashMap<>();
          } else {
            Map requestTags = request.f_3;
            tags = new LinkedHashMap<>(requestTags);
          }
          z_2.a headersBuilder = request.d_5.g();
          headersBuilder.g("X-Requested-With", "com.android.browser");
          headersBuilder.g("Accept", "*/*");
          // Accept-Encoding is left to OkHttp, which then unzips gzip bodies itself.
          headersBuilder.g("Accept-Language", "en-US,en;q=0.8,cs;q=0.6");
          headersBuilder.g("Connection", "keep-alive");
          headersBuilder.g("Pragma", "no-cache");
          // A null URL is rejected only after the headers have been set, and it surfaces as an
          // IllegalStateException.
          if (url == null) {
            throw new IllegalStateException("url == null");
          }
          z_2 headers = headersBuilder.d();
          Map immutableTags = x.r0.a.G(tags);
          return chain.b(new g0(url, method, headers, body, immutableTags));
        } catch (Throwable throwable) {
          // Any failure, including a checked IOException from the chain, is thrown unchanged
          // rather than wrapped.
          throw rethrow(throwable);
        }
      }

      // Rethrows checked exceptions without declaring them.
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased, so the
        // original throwable is thrown as is. The method never returns; its return type only lets
        // callers write throw rethrow(...).
        throw (T) thrown;
      }
    }
  }

  public static final class RecorderServiceFactory extends j
      implements v.n.b.a<RecorderService> {
    public static final RecorderServiceFactory INSTANCE = new RecorderServiceFactory();

    public final RecorderService create() {
      // Goes through getRetrofitClient(), so Retrofit and its own dependencies are requested
      // before the service interface is produced.
      return NetworkClients.INSTANCE.getRetrofitClient().b(RecorderService.class);
    }

    @Override
    public final RecorderService invoke() {
      return create();
    }

    public RecorderServiceFactory() {
      super(0);
    }
  }

  public static final class RestHandlerFactory extends j implements v.n.b.a<RestHandler> {
    public static final RestHandlerFactory INSTANCE = new RestHandlerFactory();

    public final RestHandler create() {
      // Requests the recorder service before the upload service; both come from the same Retrofit
      // client.
      return new RestHandler(NetworkClients.INSTANCE.getRecorderService(),
          NetworkClients.INSTANCE.getUploadService());
    }

    @Override
    public final RestHandler invoke() {
      return create();
    }

    public RestHandlerFactory() {
      super(0);
    }
  }

  /** Builds the Retrofit client on the configured base URL, Gson and the HTTP client. */
  public static final class RetrofitFactory extends j implements v.n.b.a<c0> {
    public static final RetrofitFactory INSTANCE = new RetrofitFactory();

    public final c0 create() {
      c0.b builder = new c0.b();
      builder.a(NetworkClients.appConfig.getBaseUrl());
      Gson gson = NetworkClients.INSTANCE.getGson();
      // The explicit check makes a missing Gson fail with a clear message before the converter
      // factory is made.
      if (gson == null) {
        throw new NullPointerException("gson == null");
      }
      z.h0.a.a converterFactory = new z.h0.a.a(gson);
      builder.d.add(Objects.requireNonNull(converterFactory, "factory == null"));
      // The inner check fires first on a null client, so its message is the one seen.
      builder.b = Objects.requireNonNull(
          Objects.requireNonNull(NetworkClients.INSTANCE.getOkHttpClient(), "client == null"),
          "factory == null");
      return builder.b();
    }

    @Override
    public final c0 invoke() {
      return create();
    }

    public RetrofitFactory() {
      super(0);
    }
  }

  public static final class UploadServiceFactory extends j implements v.n.b.a<UploadService> {
    public static final UploadServiceFactory INSTANCE = new UploadServiceFactory();

    public final UploadService create() {
      // Follows the same path as RecorderServiceFactory and produces the UploadService interface
      // from the shared Retrofit client.
      return NetworkClients.INSTANCE.getRetrofitClient().b(UploadService.class);
    }

    @Override
    public final UploadService invoke() {
      return create();
    }

    public UploadServiceFactory() {
      super(0);
    }
  }
}
