/*
 * Each method writes one manager straight into the matching field of a PreferenceActivity. The
 * setters touch separate fields, so they can run in any order, and a skipped call leaves that
 * field as it was.
 */
package app.preference;

import app.bind.BindManager;
import app.bind.DeviceManager;
import app.bind.SwatStateSync;
import app.bind.SyncManager;

import ua.lorlatec.mox.ui.preference.PreferenceActivity;

/**
 * Sets PreferenceActivity's @Inject fields.
 */
public final class PreferenceActivityFieldInjector {
  /**
   * The value is stored as given, null included.
   */
  public static void injectSyncManager(PreferenceActivity instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectBindManager(PreferenceActivity instance, BindManager bindManager) {
    instance.bindManager = bindManager;
  }

  public static void injectSwatStateSync(PreferenceActivity instance, SwatStateSync swatStateSync) {
    instance.swatStateSync = swatStateSync;
  }

  public static void injectDeviceManager(PreferenceActivity instance, DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }
}
