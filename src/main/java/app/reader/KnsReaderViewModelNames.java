/*
 * Returns the fully qualified KnsReaderViewModel class name as a fixed string.
 */
package app.reader;

public final class KnsReaderViewModelNames {

  public static String getViewModelClassName() {
    return "ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderViewModel";
  }
}
