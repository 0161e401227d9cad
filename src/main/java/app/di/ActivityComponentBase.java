/*
 * Declares the activity-level component type. It adds no members and only joins Hilt's activity
 * interfaces with a set of per-activity injector interfaces. ActivityCImpl in AppComponentImpl
 * extends it, and because ActivityCImpl is concrete, it must implement every method these
 * injectors declare. An injector added to this list therefore needs a matching inject method in
 * ActivityCImpl.
 */
package app.di;

import app.cardreader.CardReaderActivityInjector;
import app.nfc.clear.ClearCardInjector;
import app.inout.TransportEnterExitActivityInjector;
import app.journal.TransportGuardListActivityInjector;
import app.knscontrol.ActivityKnsControlInjector;
import app.reader.KnsReaderInjector;
import app.main.MainActivityInjector;
import app.point.ActivityPointInjector;
import app.preference.PreferenceActivityInjector;
import app.selectwrite.SelectWriteOperationActivityInjector;
import app.tasks.TasksJournalActivityInjector;
import app.transportinfo.TransportInfoActivityInjector;
import app.writeemployee.WriteEmployeeActivityWriteInjector;
import app.writekns.WriteKnsActivityWriteInjector;
import app.writepoint.WritePointActivityWriteInjector;
import app.writetransport.WriteTransportActivityWriteInjector;
import app.writewarehouse.WriteWareHouseActivityWriteInjector;

/**
 * Abstract, so ActivityComponentBuilder.build() can return a ActivityCImpl while callers see only
 * this type and its interfaces.
 */
public abstract class ActivityComponentBase implements dagger.hilt.android.components.ActivityComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        dagger.hilt.internal.GeneratedComponent, TransportGuardListActivityInjector,
        MainActivityInjector, TransportEnterExitActivityInjector, KnsReaderInjector, ActivityKnsControlInjector,
        ActivityPointInjector, CardReaderActivityInjector, TransportInfoActivityInjector, ClearCardInjector,
        WriteEmployeeActivityWriteInjector, WriteKnsActivityWriteInjector, WritePointActivityWriteInjector,
        SelectWriteOperationActivityInjector, WriteTransportActivityWriteInjector, WriteWareHouseActivityWriteInjector,
        PreferenceActivityInjector, TasksJournalActivityInjector {
}
