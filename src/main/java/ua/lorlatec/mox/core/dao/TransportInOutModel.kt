package ua.lorlatec.mox.core.dao

import app.models.ToolModel
import x6.c_2

/**
 * Every field has a default, so an empty instance can be built; agrotoolList is a val, but its
 * ArrayList stays mutable.
 */
data class TransportInOutModel(
    @c_2("tran_ID") var tranId: Int = 0,
    @c_2("TranType") var tranType: String = "",
    @c_2("dri_ID") var driId: Int = 0,
    @c_2("driCard_ID") var driCardId: String = "",
    @c_2("Lat") var lat: Double = 0.0,
    @c_2("Lon") var lon: Double = 0.0,
    @c_2("State") var state: Int = 0,
    @c_2("stamps") var stamps: String = "",
    @c_2("Doc_Guid") var Doc_Guid: String = "",
    @c_2("docs") var docs: String = "",
    @c_2("AgroToolList") val agrotoolList: ArrayList<ToolModel> = arrayListOf(),
    @c_2("stampsFuel") var stampsFuel: String = "",
) : BaseBindModel()
