/*
 * Orders Point records by comparing their pointDescr values in natural order.
 */
package ua.lorlatec.mox.ui.nfc.card.read.point

import app.records.Point

class PointComparator : Comparator<Point> {
    override fun compare(a: Point, b: Point): Int = compareValues(a.pointDescr, b.pointDescr)
}
