/*
 * Returns the literal fully qualified TasksJournalViewModel class name, unchanged by
 * ViewModelKeyBuilder, as the key.
 */
package app.tasks;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for TasksJournalViewModel.
 */
public final class TasksJournalViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.tasks.TasksJournalViewModel");
  }
}
