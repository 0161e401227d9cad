package app.di;

import app.cardreader.CardReaderActivityInjector;
import app.clearcard.ClearCardActivityInjector;
import app.inout.TransportEnterExitActivityInjector;
import app.journal.TransportGuardListActivityInjector;
import app.knscontrol.ActivityKnsControlInjector;
import app.knsreader.KnsReaderActivityInjector;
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
 * Every injector interface listed here adds an inject overload. ActivityCImpl must implement each
 * one, even when the body is empty. Adding an activity means adding its interface here and an
 * overload there.
 */
public abstract class ActivityComponentBase implements h7.a_2, k7.a_2.a_3, m7.a_2, TransportGuardListActivityInjector,
        MainActivityInjector, TransportEnterExitActivityInjector, KnsReaderActivityInjector, ActivityKnsControlInjector,
        ActivityPointInjector, CardReaderActivityInjector, TransportInfoActivityInjector, ClearCardActivityInjector,
        WriteEmployeeActivityWriteInjector, WriteKnsActivityWriteInjector, WritePointActivityWriteInjector,
        SelectWriteOperationActivityInjector, WriteTransportActivityWriteInjector, WriteWareHouseActivityWriteInjector,
        PreferenceActivityInjector, TasksJournalActivityInjector {
}
