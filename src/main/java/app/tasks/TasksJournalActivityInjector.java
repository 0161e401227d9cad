package app.tasks;

import ua.lorlatec.mox.ui.tasks.TasksJournalActivity;

/**
 * Injection contract for TasksJournalActivity; ActivityComponentBase implements it.
 */
public interface TasksJournalActivityInjector {
  void inject(TasksJournalActivity activity);
}
