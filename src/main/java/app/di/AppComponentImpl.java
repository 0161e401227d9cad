/*
 * Wires the app's object graph in the shape Dagger Hilt expects. There is one application
 * component, and inside it nested components for retained activity scope, activities and view
 * models. Three network stacks (OkHttp client, Gson and Retrofit each) and the services built on
 * them are created lazily through a SwitchingProvider keyed by an integer id, then memoized and
 * shared. View models, workers and the preference activity receive helpers such as BindManager,
 * SwatStateSync and SyncManager, built fresh on every request around those shared services.
 * BaseApplication builds this component through AppComponentBuilder; retainedComponentBuilder(),
 * activityComponentBuilder() and ViewModelComponentBuilder then create the child components, each
 * keeping a reference to its parent.
 */
package app.di;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.bind.BindManager;
import app.bind.DeviceManager;
import app.bind.EnterExitHelper;
import app.bind.KnsManager;
import app.bind.SwatStateSync;
import app.bind.SyncManager;
import app.cardreader.CardReaderViewModelKeyModule;
import app.nfc.clear.ClearCardViewModelKeyModule;
import app.inout.TransportEnterExitViewModelKeyModule;
import app.journal.TransportGuardListViewModelKeyModule;
import app.knscontrol.KnsControlViewModelKeyModule;
import app.reader.KnsReaderViewModelKeyModule;
import app.main.MainViewModelKeyModule;
import app.module.ApiClientFactory;
import app.module.ApiRetrofitFactory;
import app.module.ApiSerializerFactory;
import app.module.BindManagerFactory;
import app.module.CheckObjectServiceFactory;
import app.module.DataServiceFactory;
import app.module.DeviceManagerFactory;
import app.module.DeviceServiceFactory;
import app.module.FirebaseClientFactory;
import app.module.FirebaseRetrofitFactory;
import app.module.FirebaseSerializerFactory;
import app.module.FirebaseServiceFactory;
import app.module.HeaderInterceptorFactory;
import app.module.ObjectStateServiceFactory;
import app.module.SwatServiceFactory;
import app.module.SwatStateSyncFactory;
import app.module.SyncManagerFactory;
import app.module.TaskServiceFactory;
import app.module.TransportInOutJsonServiceFactory;
import app.module.WialonClientFactory;
import app.module.WialonRetrofitFactory;
import app.module.WialonSerializerFactory;
import app.module.WialonServiceFactory;
import app.network.HeaderInterceptor;
import app.network.service.CheckObjectService;
import app.network.service.DataService;
import app.network.service.DeviceService;
import app.network.service.FirebaseService;
import app.network.service.ObjectStateService;
import app.network.service.SwatService;
import app.network.service.TaskService;
import app.network.service.TransportInOutJsonService;
import app.network.service.WialonService;
import app.point.PointViewModelKeyModule;
import app.preference.PreferenceActivityFieldInjector;
import app.selectwrite.SelectWriteOperationViewModelKeyModule;
import app.tasks.TasksJournalViewModelKeyModule;
import app.transportinfo.TransportInfoViewModelKeyModule;
import app.workers.RepeatRequestsWorkerFactory;
import app.workers.RepeatRequestsWorkerFieldInjector;
import app.workers.SyncWorkerFactory;
import app.workers.SyncWorkerFieldInjector;
import app.writeemployee.WriteEmployeeViewModelKeyModule;
import app.writekns.WriteKnsViewModelKeyModule;
import app.writepoint.WritePointViewModelKeyModule;
import app.writetransport.WriteTransportViewModelKeyModule;
import app.writewarehouse.WriteWareHouseViewModelKeyModule;

import java.util.Map;
import java.util.Set;

import retrofit2.Retrofit;

import com.google.gson.Gson;

import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import ua.lorlatec.mox.MoxApplication;
import ua.lorlatec.mox.core.workers.RepeatRequestsWorker;
import ua.lorlatec.mox.core.workers.SyncWorker;
import ua.lorlatec.mox.ui.journal.TransportGuardListActivity;
import ua.lorlatec.mox.ui.journal.TransportGuardListViewModel;
import ua.lorlatec.mox.ui.main.MainActivity;
import ua.lorlatec.mox.ui.main.MainViewModel;
import ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitActivity;
import ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitViewModel;
import ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderActivity;
import ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderViewModel;
import ua.lorlatec.mox.ui.nfc.card.read.kns.check.ActivityKnsControl;
import ua.lorlatec.mox.ui.nfc.card.read.kns.check.KnsControlViewModel;
import ua.lorlatec.mox.ui.nfc.card.read.point.ActivityPoint;
import ua.lorlatec.mox.ui.nfc.card.read.point.PointViewModel;
import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderActivity;
import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderViewModel;
import ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoActivity;
import ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoViewModel;
import ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardActivity;
import ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardViewModel;
import ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeActivityWrite;
import ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeViewModel;
import ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsActivityWrite;
import ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsViewModel;
import ua.lorlatec.mox.ui.nfc.card.write.point.WritePointActivityWrite;
import ua.lorlatec.mox.ui.nfc.card.write.point.WritePointViewModel;
import ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationActivity;
import ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationViewModel;
import ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportActivityWrite;
import ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportViewModel;
import ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseActivityWrite;
import ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseViewModel;
import ua.lorlatec.mox.ui.preference.PreferenceActivity;
import ua.lorlatec.mox.ui.tasks.TasksJournalActivity;
import ua.lorlatec.mox.ui.tasks.TasksJournalViewModel;

import okhttp3.OkHttpClient;

/**
 * Concrete application component. All provider fields are assigned in the constructor before any
 * SwitchingProvider.get() can run, which matters because each case reads sibling fields only at
 * call time.
 */
public final class AppComponentImpl extends ApplicationComponentBase {
  /**
   * Kept from the builder; Hilt 2.44's view-model factory takes no Application, so nothing reads it.
   */
  private final ApplicationContextModule contextModule;

  /**
   * Each field holds what its SwitchingProvider id builds; for example, apiClientProvider is filled
   * by ApiClientFactory (id 4). These four fields form the main Retrofit stack (ids 2 to 5).
   */
  private Provider<OkHttpClient> apiClientProvider;

  /**
   * Id 5; only id 4 reads it, when the main OkHttp client is built.
   */
  private Provider<HeaderInterceptor> headerInterceptorProvider;

  /**
   * Id 3; the Gson passed to the main Retrofit in id 2.
   */
  private Provider<Gson> apiSerializerProvider;

  /**
   * Id 2, the main Retrofit; ids 1, 6, 7, 8, 10, 15 and 16 each create their service from it.
   */
  private Provider<Retrofit> retrofitProvider;

  /**
   * Id 1; one of the three services inside every SwatStateSync.
   */
  private Provider<ObjectStateService> objectStateServiceProvider;

  /**
   * Id 6; feeds both KnsManager and SwatStateSync.
   */
  private Provider<CheckObjectService> checkObjectServiceProvider;

  /**
   * Id 7; used by SwatStateSync and also passed directly to TasksJournalViewModel.
   */
  private Provider<TaskService> taskServiceProvider;

  /**
   * Id 8; the single service every BindManager is built around, in both versions of
   * provideCardHelper.
   */
  private Provider<SwatService> swatServiceProvider;

  /**
   * Id 0, the assisted factory for RepeatRequestsWorker, memoized with SingleCheck instead of
   * DoubleCheck.
   */
  private Provider<Object> repeatRequestsWorkerProvider;

  /**
   * Id 10; built on the main Retrofit, not the Firebase one, and paired with id 11 in SyncManager.
   */
  private Provider<DataService> dataServiceProvider;

  /**
   * Id 11, the only service created on the Firebase Retrofit (ids 12 to 14).
   */
  private Provider<FirebaseService> firebaseServiceProvider;

  /**
   * Id 14; unlike id 4 it is created without the header interceptor.
   */
  private Provider<OkHttpClient> firebaseClientProvider;

  /**
   * Id 13; a Gson separate from the main stack's id 3.
   */
  private Provider<Gson> firebaseSerializerProvider;

  /**
   * Id 12; built from ids 13 and 14.
   */
  private Provider<Retrofit> firebaseRetrofitProvider;

  /**
   * Id 9, the assisted factory for SyncWorker, memoized with SingleCheck.
   */
  private Provider<Object> syncWorkerProvider;

  /**
   * Id 16; each new EnterExitHelper wraps this one instance.
   */
  private Provider<TransportInOutJsonService> transportInOutJsonServiceProvider;

  /**
   * Id 15; shared by every DeviceManager and by TransportEnterExitViewModel.
   */
  private Provider<DeviceService> deviceServiceProvider;

  /**
   * Third Retrofit stack (ids 18 to 20). TransportEnterExitViewModel also reads
   * wialonSerializerProvider directly.
   */
  private Provider<OkHttpClient> wialonClientProvider;

  /**
   * Id 20; passed to id 18 as its second argument.
   */
  private Provider<Gson> wialonSerializerProvider;

  /**
   * Id 18; built from the client (id 19) first and the Gson (id 20) second.
   */
  private Provider<Retrofit> wialonRetrofitProvider;

  /**
   * Id 17; only TransportEnterExitViewModel reads it.
   */
  private Provider<WialonService> wialonServiceProvider;

  /**
   * Alias of this handed to the nested providers and builders; field initializers run before the
   * constructor body, so it is already set when initialize() passes it on.
   */
  private final AppComponentImpl componentImpl = this;

  /**
   * Entry point used by BaseApplication; the returned builder needs contextModule() before
   * build().
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Builds a new BindManager on each call; only the SwatService inside it (id 8) is shared.
   * ActivityCImpl has its own version that goes through BindManagerFactory with the same input.
   */
  private BindManager provideCardHelper() {
    return new BindManager(swatServiceProvider.get());
  }

  /**
   * A new HiltWorkerFactory per call, over a freshly built map whose entries point at the memoized
   * worker factory providers (ids 0 and 9).
   */
  private HiltWorkerFactory provideWorkerFactory() {
    return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(workerFactoryMap());
  }

  /**
   * DoubleCheck makes each stack object or service once per component, thread-safely. The two
   * worker factories use SingleCheck, which memoizes without locking. Assignment order does not
   * affect correctness, because SwitchingProvider reads these fields only inside get(). A new
   * binding needs both a field assignment here and a matching case in SwitchingProvider.get().
   */
  private void initialize(final ApplicationContextModule contextModuleParam) {
    this.apiSerializerProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 3));
    this.headerInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 5));
    this.apiClientProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 4));
    this.retrofitProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 2));
    this.objectStateServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 1));
    this.checkObjectServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 6));
    this.taskServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 7));
    this.swatServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 8));
    // Under concurrent first calls SingleCheck may run the underlying provider more than once,
    // building the anonymous factory wrapper more than once.
    this.repeatRequestsWorkerProvider = SingleCheck.provider(new SwitchingProvider<>(componentImpl, 0));
    this.dataServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 10));
    this.firebaseSerializerProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 13));
    this.firebaseClientProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 14));
    this.firebaseRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 12));
    this.firebaseServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 11));
    this.syncWorkerProvider = SingleCheck.provider(new SwitchingProvider<>(componentImpl, 9));
    this.deviceServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 15));
    this.transportInOutJsonServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 16));
    this.wialonClientProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 19));
    this.wialonSerializerProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 20));
    this.wialonRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 18));
    this.wialonServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, 17));
  }

  /**
   * Sets MoxApplication.workerFactory, so workers whose class names are keys in workerFactoryMap()
   * can be created with their fields injected.
   */
  private MoxApplication injectApplication(MoxApplication instance) {
    MoxApplicationInjector.injectWorkerFactory(instance, provideWorkerFactory());
    return instance;
  }

  /**
   * Called from BaseApplication.onCreate() before super.onCreate().
   */
  @Override
  public void inject(MoxApplication application) {
    injectApplication(application);
  }

  /**
   * Each field gets a newly built helper. The SwatStateSync wraps the services on ids 1, 6 and 7,
   * the BindManager wraps id 8 and the EnterExitHelper id 16.
   */
  private RepeatRequestsWorker injectRepeatRequestsWorker(RepeatRequestsWorker instance) {
    RepeatRequestsWorkerFieldInjector.injectSwatStateSync(instance, provideSwatStateSync());
    RepeatRequestsWorkerFieldInjector.injectBindManager(instance, provideCardHelper());
    // The EnterExitHelper is built inline here, whereas ViewModelCImpl builds the same thing
    // through provideEnterExitHelper().
    RepeatRequestsWorkerFieldInjector.injectEnterExitHelper(instance, new EnterExitHelper(transportInOutJsonServiceProvider.get()));
    return instance;
  }

  /**
   * Gives each SyncWorker its own new SyncManager.
   */
  private SyncWorker injectSyncWorker(SyncWorker instance) {
    SyncWorkerFieldInjector.injectSyncManager(instance, provideSyncManager());
    return instance;
  }

  /**
   * Keys are fully qualified worker class names written as strings. Moving or renaming a worker
   * class without updating its key breaks the match. The size argument 2 equals the number of
   * entries added. The raw casts are needed because the fields are typed Provider<Object>, not the
   * map's value type.
   */
  private Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> workerFactoryMap(
      ) {
    // Example: a request for class name "ua.lorlatec.mox.core.workers.SyncWorker" finds
    // syncWorkerProvider. That provider yields the id 9 factory, whose create() calls
    // createSyncWorker(), which builds the worker with SyncWorkerFactory and then sets its
    // SyncManager.
    return MapBuilder.<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>>newMapBuilder(2).put("ua.lorlatec.mox.core.workers.RepeatRequestsWorker", (Provider) repeatRequestsWorkerProvider)
        .put("ua.lorlatec.mox.core.workers.SyncWorker", (Provider) syncWorkerProvider).build();
  }

  /**
   * Reached through the id 0 assisted factory. The worker is constructed from the context and
   * parameters, and its three fields are set before it is returned.
   */
  private RepeatRequestsWorker createRepeatRequestsWorker(Context context,
      WorkerParameters params) {
    return injectRepeatRequestsWorker(RepeatRequestsWorkerFactory.create(context, params));
  }

  /**
   * Returns a new SwatStateSync built from ObjectStateService,
   * CheckObjectService and TaskService, all on the main stack.
   */
  private SwatStateSync provideSwatStateSync() {
    return new SwatStateSync(objectStateServiceProvider.get(), checkObjectServiceProvider.get(), taskServiceProvider.get());
  }

  /**
   * A new SyncManager per call over the singleton DataService (id 10, main stack) and
   * FirebaseService (id 11, Firebase stack).
   */
  private SyncManager provideSyncManager() {
    return new SyncManager(dataServiceProvider.get(), firebaseServiceProvider.get());
  }

  /**
   * Reached through the id 9 assisted factory; follows the same construct-then-inject order as
   * createRepeatRequestsWorker.
   */
  private SyncWorker createSyncWorker(Context context, WorkerParameters params) {
    return injectSyncWorker(SyncWorkerFactory.create(context, params));
  }

  /**
   * Each call makes a new builder, and each of its build() calls makes a separate
   * ActivityRetainedCImpl.
   */
  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder(componentImpl);
  }

  /**
   * Private; only AppComponentBuilder.build() calls it, after checking that the module was
   * supplied.
   */
  private AppComponentImpl(ApplicationContextModule contextModuleParam) {
    this.contextModule = contextModuleParam;
    initialize(contextModuleParam);
  }

  /**
   * One Provider class for all 21 application-level bindings, with switchingId 0 to 20. Each
   * instance is wrapped in DoubleCheck or SingleCheck in initialize(), so get() here builds a new
   * object every time it is reached.
   */
  private static final class SwitchingProvider<T> implements Provider<T> {
    private final AppComponentImpl appComponent;

    private final int switchingId;

    SwitchingProvider(AppComponentImpl appComponent, int switchingId) {
      this.appComponent = appComponent;
      this.switchingId = switchingId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      // Dependencies chain through the fields. For example, id 1 reads retrofitProvider (id 2),
      // which reads apiSerializerProvider (id 3) and apiClientProvider (id 4), and id 4 reads
      // headerInterceptorProvider (id 5).
      switch (switchingId) {
        case 0:
        // A new anonymous factory on each get(); it delegates to the component, so the worker it
        // returns is already field-injected.
        return (T) (new WorkerAssistedFactory<RepeatRequestsWorker>() {

          @Override
          public RepeatRequestsWorker create(Context appContext, WorkerParameters parameters) {
            return appComponent.createRepeatRequestsWorker(appContext, parameters);
          }
        });

        case 1:
        return (T) ObjectStateServiceFactory.create(appComponent.retrofitProvider.get());

        case 2:
        // Argument order is Gson, then client; the Wialon Retrofit in case 18 takes them the other
        // way round.
        return (T) ApiRetrofitFactory.create(appComponent.apiSerializerProvider.get(), appComponent.apiClientProvider.get());

        case 3:
        return (T) ApiSerializerFactory.create();

        case 4:
        return (T) ApiClientFactory.create(appComponent.headerInterceptorProvider.get());

        case 5:
        return (T) HeaderInterceptorFactory.create();

        case 6:
        return (T) CheckObjectServiceFactory.create(appComponent.retrofitProvider.get());

        case 7:
        return (T) TaskServiceFactory.create(appComponent.retrofitProvider.get());

        case 8:
        return (T) SwatServiceFactory.create(appComponent.retrofitProvider.get());

        case 9:
        return (T) new WorkerAssistedFactory<SyncWorker>() {

          @Override
          public SyncWorker create(Context appContext, WorkerParameters parameters) {
            return appComponent.createSyncWorker(appContext, parameters);
          }
        };

        case 10:
        // DataService comes from the main Retrofit, even though SyncManager pairs it with a
        // Firebase-stack service.
        return (T) DataServiceFactory.create(appComponent.retrofitProvider.get());

        case 11:
        return (T) FirebaseServiceFactory.create(appComponent.firebaseRetrofitProvider.get());

        case 12:
        return (T) FirebaseRetrofitFactory.create(appComponent.firebaseSerializerProvider.get(), appComponent.firebaseClientProvider.get());

        case 13:
        return (T) FirebaseSerializerFactory.create();

        case 14:
        return (T) FirebaseClientFactory.create();

        case 15:
        return (T) DeviceServiceFactory.create(appComponent.retrofitProvider.get());

        case 16:
        return (T) TransportInOutJsonServiceFactory.create(appComponent.retrofitProvider.get());

        case 17:
        return (T) WialonServiceFactory.create(appComponent.wialonRetrofitProvider.get());

        case 18:
        return (T) WialonRetrofitFactory.create(appComponent.wialonClientProvider.get(), appComponent.wialonSerializerProvider.get());

        case 19:
        return (T) WialonClientFactory.create();

        case 20:
        return (T) WialonSerializerFactory.create();

        // Thrown for any id outside 0 to 20.
        default: throw new AssertionError(switchingId);
      }
    }
  }

  /**
   * Activity-retained scope; each ActivityRetainedComponentBuilder.build() creates a separate
   * instance. It holds one memoized ActivityRetainedLifecycle, and every activity component below
   * it is tied to it. ActivityCImpl also passes it on to its view-model builders.
   */
  private static final class ActivityRetainedCImpl extends ActivityRetainedComponentBase {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedCImpl selfImpl = this;

    /**
     * Raw Provider wrapped in DoubleCheck, so getActivityRetainedLifecycle() returns the same
     * object for the life of this component. The raw type is why that method needs a cast.
     */
    private Provider managerProvider;

    private void initializeManager() {
      this.managerProvider = DoubleCheck.provider(new ActivityRetainedProvider<>(appComponent, selfImpl, 0));
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // A new builder per call, each bound to this retained component.
      return new ActivityComponentBuilder(appComponent, selfImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) managerProvider.get();
    }

    private ActivityRetainedCImpl(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
      initializeManager();
    }

    private static final class ActivityRetainedProvider<T> implements Provider<T> {
      private final int index;

      ActivityRetainedProvider(AppComponentImpl appComponent,
          ActivityRetainedCImpl activityRetainedCImpl, int index) {
        // Only the index is kept; the case 0 lifecycle depends on neither component.
        this.index = index;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (index) {
          case 0:
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(index);
        }
      }
    }
  }

  /**
   * View-model scope; each ViewModelComponentBuilder.build() creates one instance. Its 16
   * providers are not wrapped, so each get() builds a new view model together with new helper
   * objects. The services inside those helpers still come from the application component's
   * singletons.
   */
  private static final class ViewModelCImpl extends ViewModelComponentBase {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ViewModelCImpl selfImpl = this;

    private Provider<CardReaderViewModel> cardReaderViewModelProvider;

    private Provider<ClearCardViewModel> clearCardViewModelProvider;

    private Provider<KnsControlViewModel> knsControlViewModelProvider;

    private Provider<KnsReaderViewModel> knsReaderViewModelProvider;

    private Provider<MainViewModel> mainViewModelProvider;

    private Provider<PointViewModel> pointViewModelProvider;

    private Provider<SelectWriteOperationViewModel> selectWriteViewModelProvider;

    private Provider<TasksJournalViewModel> tasksJournalViewModelProvider;

    private Provider<TransportEnterExitViewModel> transportEnterExitViewModelProvider;

    private Provider<TransportGuardListViewModel> transportGuardViewModelProvider;

    private Provider<TransportInfoViewModel> transportInfoViewModelProvider;

    private Provider<WriteEmployeeViewModel> writeEmployeeViewModelProvider;

    private Provider<WriteKnsViewModel> writeKnsViewModelProvider;

    private Provider<WritePointViewModel> writePointViewModelProvider;

    private Provider<WriteTransportViewModel> writeTransportViewModelProvider;

    private Provider<WriteWareHouseViewModel> writeWareHouseViewModelProvider;

    /**
     * A new helper per call around the singleton TransportInOutJsonService (id 16).
     */
    private EnterExitHelper provideEnterExitHelper() {
      return new EnterExitHelper(appComponent.transportInOutJsonServiceProvider.get());
    }

    /**
     * A new helper per call around the singleton DeviceService (id 15).
     */
    private DeviceManager provideDeviceManager() {
      return new DeviceManager(appComponent.deviceServiceProvider.get());
    }

    /**
     * Each index selects the case in SwitchingProvider.get() that builds that field's view model;
     * none of these providers is memoized.
     */
    private void initialize(final SavedStateHandle savedStateHandleHolderParam) {
      this.cardReaderViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 0);
      this.clearCardViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 1);
      this.knsControlViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 2);
      this.knsReaderViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 3);
      this.mainViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 4);
      this.pointViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 5);
      this.selectWriteViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 6);
      this.tasksJournalViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 7);
      this.transportEnterExitViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 8);
      this.transportGuardViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 9);
      this.transportInfoViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 10);
      this.writeEmployeeViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 11);
      this.writeKnsViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 12);
      this.writePointViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 13);
      this.writeTransportViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 14);
      this.writeWareHouseViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, selfImpl, 15);
    }

    /**
     * A new helper per call around the singleton CheckObjectService (id 6).
     */
    private KnsManager provideKnsManager() {
      return new KnsManager(appComponent.checkObjectServiceProvider.get());
    }

    /**
     * Keys must be the fully qualified view-model class names. They must name the same 16 view
     * models as ActivityCImpl.getViewModelKeys(). The size argument 16 equals the number of entries
     * added.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // The raw (Provider) casts fit each typed provider into the map's Provider<ViewModel>
      // values. Example: the key "ua.lorlatec.mox.ui.main.MainViewModel" gives
      // mainViewModelProvider, index 4, which builds a MainViewModel from four new helpers. A key
      // that differs from a class's full name leaves that view model without a provider under its
      // real name.
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(16).put("ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderViewModel", (Provider) cardReaderViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardViewModel", (Provider) clearCardViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.read.kns.check.KnsControlViewModel", (Provider) knsControlViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderViewModel", (Provider) knsReaderViewModelProvider)
          .put("ua.lorlatec.mox.ui.main.MainViewModel", (Provider) mainViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.read.point.PointViewModel", (Provider) pointViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationViewModel", (Provider) selectWriteViewModelProvider)
          .put("ua.lorlatec.mox.ui.tasks.TasksJournalViewModel", (Provider) tasksJournalViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitViewModel", (Provider) transportEnterExitViewModelProvider)
          .put("ua.lorlatec.mox.ui.journal.TransportGuardListViewModel", (Provider) transportGuardViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoViewModel", (Provider) transportInfoViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeViewModel", (Provider) writeEmployeeViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsViewModel", (Provider) writeKnsViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.write.point.WritePointViewModel", (Provider) writePointViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportViewModel", (Provider) writeTransportViewModelProvider)
          .put("ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseViewModel", (Provider) writeWareHouseViewModelProvider)
          .build();
    }

    /**
     * Constructed only by ViewModelComponentBuilder.build().
     */
    private ViewModelCImpl(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedComponent, SavedStateHandle savedStateHandleHolderParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      initialize(savedStateHandleHolderParam);
    }

    /**
     * Keeps the application component for its singletons and this view-model component for its
     * helper methods. Nothing wraps these providers, so get() runs on every request.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appComponent;

      private final ViewModelCImpl viewModelCImpl;

      private final int index;

      SwitchingProvider(AppComponentImpl appComponent,
          ActivityRetainedCImpl activityRetainedComponent, ViewModelCImpl viewModelCImpl,
          int index) {
        this.appComponent = appComponent;
        this.viewModelCImpl = viewModelCImpl;
        this.index = index;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case's trailing class name must agree with the key mapped to the same provider in
        // getHiltViewModelMap().
        switch (index) {
          case 0: // ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderViewModel 
          return (T) new CardReaderViewModel();

          case 1: // ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardViewModel 
          return (T) new ClearCardViewModel(appComponent.provideCardHelper());

          case 2: // ua.lorlatec.mox.ui.nfc.card.read.kns.check.KnsControlViewModel 
          return (T) new KnsControlViewModel(appComponent.provideSwatStateSync());

          case 3: // ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderViewModel 
          return (T) new KnsReaderViewModel(viewModelCImpl.provideKnsManager());

          case 4: // ua.lorlatec.mox.ui.main.MainViewModel 
          // Receives four new helpers, so its BindManager and SwatStateSync are separate instances
          // from those held by any other view model.
          return (T) new MainViewModel(appComponent.provideSyncManager(), appComponent.provideCardHelper(), viewModelCImpl.provideDeviceManager(), appComponent.provideSwatStateSync());

          case 5: // ua.lorlatec.mox.ui.nfc.card.read.point.PointViewModel 
          return (T) new PointViewModel(appComponent.provideSwatStateSync());

          case 6: // ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationViewModel 
          return (T) new SelectWriteOperationViewModel();

          case 7: // ua.lorlatec.mox.ui.tasks.TasksJournalViewModel 
          // Gets the singleton TaskService directly instead of a helper.
          return (T) new TasksJournalViewModel(appComponent.taskServiceProvider.get());

          case 8: // ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitViewModel 
          // One new helper plus three singletons: DeviceService (id 15), WialonService (id 17) and
          // the Wialon Gson (id 20).
          return (T) new TransportEnterExitViewModel(viewModelCImpl.provideEnterExitHelper(), appComponent.deviceServiceProvider.get(), appComponent.wialonServiceProvider.get(), appComponent.wialonSerializerProvider.get());

          case 9: // ua.lorlatec.mox.ui.journal.TransportGuardListViewModel 
          return (T) new TransportGuardListViewModel();

          case 10: // ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoViewModel 
          return (T) new TransportInfoViewModel(appComponent.provideSwatStateSync());

          case 11: // ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeViewModel 
          // Cases 11 to 15 each get their own new BindManager, all wrapping the one SwatService
          // (id 8).
          return (T) new WriteEmployeeViewModel(appComponent.provideCardHelper());

          case 12: // ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsViewModel 
          return (T) new WriteKnsViewModel(appComponent.provideCardHelper());

          case 13: // ua.lorlatec.mox.ui.nfc.card.write.point.WritePointViewModel 
          return (T) new WritePointViewModel(appComponent.provideCardHelper());

          case 14: // ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportViewModel 
          return (T) new WriteTransportViewModel(appComponent.provideCardHelper());

          case 15: // ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseViewModel 
          return (T) new WriteWareHouseViewModel(appComponent.provideCardHelper());

          // Thrown for any index outside 0 to 15.
          default: throw new AssertionError(index);
        }
      }
    }
  }

  /**
   * Activity scope; each ActivityComponentBuilder.build() creates one instance. It keeps the
   * application and retained components, the second of which it passes on to every view-model
   * builder it creates.
   */
  private static final class ActivityCImpl extends ActivityComponentBase {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private ActivityCImpl(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedComponent, Activity activityParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;

    }

    /**
     * Same input as AppComponentImpl.provideCardHelper, but built through BindManagerFactory; a
     * new BindManager per call.
     */
    private BindManager provideCardHelper() {
      return BindManagerFactory.create(appComponent.swatServiceProvider.get());
    }

    private DeviceManager provideDeviceManager() {
      return DeviceManagerFactory.create(appComponent.deviceServiceProvider.get());
    }

    /**
     * Sets four fields on the activity, each a newly built helper over shared services.
     */
    private PreferenceActivity injectPreferenceActivity(PreferenceActivity instance) {
      PreferenceActivityFieldInjector.injectSyncManager(instance, provideSyncManager());
      PreferenceActivityFieldInjector.injectBindManager(instance, provideCardHelper());
      PreferenceActivityFieldInjector.injectSwatStateSync(instance, provideSwatStateSync());
      PreferenceActivityFieldInjector.injectDeviceManager(instance, provideDeviceManager());
      return instance;
    }

    /**
     * Same three services as AppComponentImpl.provideSwatStateSync, here passed through
     * SwatStateSyncFactory.
     */
    private SwatStateSync provideSwatStateSync() {
      return SwatStateSyncFactory.create(appComponent.objectStateServiceProvider.get(), appComponent.checkObjectServiceProvider.get(), appComponent.taskServiceProvider.get());
    }

    /**
     * A new SyncManager via SyncManagerFactory, from the same two services as
     * AppComponentImpl.provideSyncManager.
     */
    private SyncManager provideSyncManager() {
      return SyncManagerFactory.create(appComponent.dataServiceProvider.get(), appComponent.firebaseServiceProvider.get());
    }

    /**
     * Bundles the view-model key set and a new view-model builder that shares
     * this activity's retained component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(appComponent, activityRetainedComponent));
    }

    @Override
    public void inject(PreferenceActivity activity) {
      injectPreferenceActivity(activity);
    }

    /**
     * Must name the same 16 view models as ViewModelCImpl.getHiltViewModelMap(). The size argument
     * 16 equals the number of entries added.
     */
    public Set<String> getViewModelKeys() {
      return SetBuilder.<String>newSetBuilder(16).add(CardReaderViewModelKeyModule.provide()).add(ClearCardViewModelKeyModule.provide())
          .add(KnsControlViewModelKeyModule.provide()).add(KnsReaderViewModelKeyModule.provide()).add(MainViewModelKeyModule.provide())
          .add(PointViewModelKeyModule.provide()).add(SelectWriteOperationViewModelKeyModule.provide())
          .add(TasksJournalViewModelKeyModule.provide()).add(TransportEnterExitViewModelKeyModule.provide())
          .add(TransportGuardListViewModelKeyModule.provide()).add(TransportInfoViewModelKeyModule.provide())
          .add(WriteEmployeeViewModelKeyModule.provide()).add(WriteKnsViewModelKeyModule.provide())
          .add(WritePointViewModelKeyModule.provide()).add(WriteTransportViewModelKeyModule.provide())
          .add(WriteWareHouseViewModelKeyModule.provide()).build();
    }

    /**
     * This and every later inject overload in this class have empty bodies, so the preference
     * activity is the only one that receives fields here.
     */
    @Override
    public void inject(WritePointActivityWrite activity) {
    }

    @Override
    public void inject(SelectWriteOperationActivity activity) {
    }

    @Override
    public void injectKnsReaderActivity(KnsReaderActivity activity) {
    }

    @Override
    public void inject(CardReaderActivity activity) {
    }

    @Override
    public void inject(ActivityKnsControl activity) {
    }

    @Override
    public void inject(ActivityPoint activity) {
    }

    @Override
    public void inject(WriteWareHouseActivityWrite activity) {
    }

    @Override
    public void inject(WriteEmployeeActivityWrite activity) {
    }

    @Override
    public void inject(TransportGuardListActivity activity) {
    }

    @Override
    public void inject(ClearCardActivity activity) {
    }

    @Override
    public void inject(TransportEnterExitActivity activity) {
    }

    @Override
    public void inject(WriteKnsActivityWrite activity) {
    }

    @Override
    public void inject(TransportInfoActivity activity) {
    }

    @Override
    public void inject(TasksJournalActivity activity) {
    }

    @Override
    public void inject(MainActivity activity) {
    }

    @Override
    public void inject(WriteTransportActivityWrite activity) {
    }
  }

  /**
   * build() builds the component from the handle stored by savedStateHandle(), so that must be
   * called first. The view-model lifecycle is not used by any binding here.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private SavedStateHandle savedStateHandle;

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
      // A null handle is rejected here with a NullPointerException; a later call replaces the
      // stored handle.
      this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // The argument is discarded; the builder is returned only for chaining.
      return this;
    }

    @Override
    public ViewModelComponentBase build() {
      // Throws IllegalStateException if savedStateHandle() was never called.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      // Each build() creates a separate ViewModelCImpl sharing this builder's retained component.
      return new ViewModelCImpl(appComponent, activityRetainedComponent, savedStateHandle);
    }

    private ViewModelComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }
  }

  /**
   * build() builds the component from the activity stored by activity(), so that must be called
   * first.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private Activity activity;

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      // A null activity is rejected with a NullPointerException.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponentBase build() {
      // Throws IllegalStateException if activity() was never called.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(appComponent, activityRetainedComponent, activity);
    }

    private ActivityComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }
  }

  /**
   * Holds only the application component. Each build() returns a new ActivityRetainedCImpl.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final AppComponentImpl appComponent;

    @Override
    public ActivityRetainedComponentBase build() {
      return new ActivityRetainedCImpl(appComponent);
    }

    private ActivityRetainedComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }
  }

  /**
   * The only way to create AppComponentImpl, reached through AppComponentImpl.builder(); both
   * constructors are private.
   */
  public static final class AppComponentBuilder {
    private ApplicationContextModule contextModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder contextModule(ApplicationContextModule contextModule) {
      // A null module is rejected with a NullPointerException; a second call replaces the earlier
      // module.
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public ApplicationComponentBase build() {
      // Throws IllegalStateException if contextModule() was not called. The result is typed as
      // ApplicationComponentBase, so callers see only its interfaces.
      Preconditions.checkBuilderRequirement(contextModule, ApplicationContextModule.class);
      return new AppComponentImpl(contextModule);
    }
  }
}
