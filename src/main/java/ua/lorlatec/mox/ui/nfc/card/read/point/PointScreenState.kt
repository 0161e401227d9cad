/*
 * Lists the steps the point screens switch on; each view state carries one as its step.
 */
package ua.lorlatec.mox.ui.nfc.card.read.point

enum class PointScreenState {
    POINT_INFO,
    MANAGER_CARD_READING,
    POINT_EDIT,
    POINT_CARD_WRITING,
    SUCCESS
}
