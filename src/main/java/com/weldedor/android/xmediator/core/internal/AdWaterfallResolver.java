/*
 * Builds a report of cached ad instances for a given phase from two sources. One is the ad cache
 * behind the factory field, read with the ad config. The other is the waterfall repository, read
 * with the instance config. lookup picks which sources apply, and each one goes through the shared
 * resolve pipeline. That pipeline groups items by partner, caps each group, filters by partner and
 * phase, converts the survivors to CacheInstance and caps the total. The two results are combined
 * into one CachesState, which is logged before it is returned.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AdWaterfallResolver implements ValueLookup {
   /**
    * Either config may be null, and a null config turns off its source in lookup.
    */
   public final CacheReportConfig adConfig;
   public final CacheReportConfig instanceConfig;
   public final AdCacheSource factory;
   public final ItemRepository waterfall;

   public AdWaterfallResolver(CacheReportConfig adConfig, CacheReportConfig instanceConfig, AdCacheSource factory, ItemRepository waterfall) {
      this.adConfig = adConfig;
      this.instanceConfig = instanceConfig;
      this.factory = factory;
      this.waterfall = waterfall;
   }

   public static final String partnerOf(CacheInfo info) {
      return info.getPartner();
   }

   /**
    * For ad-cache pairs the instance name serves as the partner key for grouping and filtering.
    */
   public static final String partnerOfInstance(PlacementInstancePair pair) {
      return pair.getInstance().getInformation().getInstanceName();
   }

   /**
    * Copies id, name, eCPM and priority from the loaded instance, plus the placement id from the
    * pair.
    */
   public static final CacheInstance toCacheInstance(PlacementInstancePair pair) {
      LoadSuccess instance = pair.getInstance();
      return new CacheInstance(
         instance.getInformation().getInstanceId(),
         instance.getInformation().getInstanceName(),
         instance.getEcpm(),
         instance.getInformation().getPriority(),
         pair.getPlacement().getPlacementId()
      );
   }

   /**
    * Repository entries carry no placement, so the placement id is passed as null.
    */
   public static final CacheInstance toCacheInstanceFromInfo(CacheInfo info) {
      return new CacheInstance(info.getId(), info.getPartner(), info.getEcpm(), info.getPriority(), null);
   }

   public static final String describeConfig$lambda$0(AdWaterfallResolver resolver) {
      return "Created with ad Config: " + resolver.adConfig + " & instance Config: " + resolver.instanceConfig;
   }

   public static final String describeStatus$lambda$2(CachesState state) {
      return "Created status: " + state;
   }

   // Groups items by partner, caps each group, keeps those passing the partner and phase filters and caps the total.
   public static CacheState resolve(List items, CacheReportConfig config, Function1 partnerOf, Function1 toInstance, String phase) {
      // LinkedHashMap keeps partner groups in first-seen order, and items within each group keep
      // their input order. Later caps therefore drop from the end of each group.
      LinkedHashMap byPartner = new LinkedHashMap<>();

      for (Object item : items) {
         Object partner = partnerOf.invoke(item);
         Object group = byPartner.get(partner);
         if (group == null) {
            group = new ArrayList<>();
            byPartner.put(partner, group);
         }

         ((List) group).add(item);
      }

      ArrayList limited = new ArrayList<>();

      for (Map.Entry entry : (Set<Map.Entry>) byPartner.entrySet()) {
         Iterable value = (Iterable) entry.getValue();
         Integer maxPartnerSize = config.getMaxPartnerSize();
         // A null maxPartnerSize keeps the whole group. For example, partners A,A,A,B with cap 2
         // become A,A,B. Kotlin take throws on a negative cap.
         CollectionsKt.addAll(limited, CollectionsKt.take(value, maxPartnerSize != null ? maxPartnerSize.intValue() : ((List) entry.getValue()).size()));
      }

      ArrayList filtered = new ArrayList<>();

      for (Object item : limited) {
         String partner = (String) partnerOf.invoke(item);
         boolean partnerMatches;
         // A null or empty partner filter lets every partner through. Otherwise the partner must
         // be in the filter.
         if (config.getPartnerFilter() == null || !config.getPartnerFilter().isEmpty()) {
            partnerMatches = config.getPartnerFilter() == null || config.getPartnerFilter().contains(partner);
         } else {
            partnerMatches = true;
         }

         // An empty phase list accepts any phase.
         if (partnerMatches && (config.getPhases().isEmpty() || config.getPhases().contains(phase))) {
            filtered.add(item);
         }
      }

      // Presizes to the filtered size, or 10 when that is not a Collection.
      ArrayList instances = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filtered, 10));

      for (Object item : filtered) {
         instances.add(toInstance.invoke(item));
      }

      Integer maxSize = config.getMaxSize();
      // The first argument is the raw item count before any cap or filter. For example, 4 items
      // with maxSize 1 give count 4 and one instance. A null maxSize keeps all instances.
      return new CacheState(items.size(), CollectionsKt.take(instances, maxSize != null ? maxSize.intValue() : instances.size()));
   }

   public static CacheState resolveFromList(ArrayList instances, CacheReportConfig config, String phase) {
      return resolve(instances, config, new Function1<PlacementInstancePair, String>() {
         @Override
         public final String invoke(PlacementInstancePair pair) {
            return AdWaterfallResolver.partnerOfInstance(pair);
         }
      }, new Function1<PlacementInstancePair, CacheInstance>() {
         @Override
         public final CacheInstance invoke(PlacementInstancePair pair) {
            return AdWaterfallResolver.toCacheInstance(pair);
         }
      }, phase);
   }

   public static CacheState resolveFromRepository(ItemRepository repository, CacheReportConfig config, String phase) {
      return resolve(
         repository.getAll(),
         config,
         new Function1<CacheInfo, String>() {
            @Override
            public final String invoke(CacheInfo info) {
               return AdWaterfallResolver.partnerOf(info);
            }
         },
         new Function1<CacheInfo, CacheInstance>() {
            @Override
            public final CacheInstance invoke(CacheInfo info) {
               return AdWaterfallResolver.toCacheInstanceFromInfo(info);
            }
         },
         phase
      );
   }

   @Override
   public final CachesState lookup(String phase) {
      // With neither config set it returns null at once and logs nothing.
      if (this.adConfig == null && this.instanceConfig == null) {
         return null;
      }

      XMediatorLogger logger = XMediatorLogger.INSTANCE;
      String category = ArCacheLogCategory.category;
      // Log text is built lazily inside Function0, so the string is only made if the logger calls
      // it.
      logger.info_brL6HTI(category, new Function0<String>() {
         @Override
         public final String invoke() {
            return AdWaterfallResolver.describeConfig$lambda$0(AdWaterfallResolver.this);
         }
      });
      AdCacheSource source = this.factory;
      CacheReportConfig adConfig = this.adConfig;
      // The factory is cast to AdCache to read every cached instance. The ad state is skipped when
      // adConfig is null.
      CacheState adState = adConfig != null ? resolveFromList(((AdCache) source).getAllInstances(), adConfig, phase) : null;

      ItemRepository repository = this.waterfall;
      CacheReportConfig instanceConfig = this.instanceConfig;
      // The instance state needs both a config and a repository, and otherwise stays null.
      CacheState instanceState = instanceConfig != null && repository != null ? resolveFromRepository(repository, instanceConfig, phase) : null;

      final CachesState state = new CachesState(adState, instanceState);
      logger.info_brL6HTI(category, new Function0<String>() {
         @Override
         public final String invoke() {
            return AdWaterfallResolver.describeStatus$lambda$2(state);
         }
      });
      return state;
   }
}
