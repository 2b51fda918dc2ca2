/*
 * Holds a code, message and optional nested record of mart user fields.
 */
package com.quaritix.gphmart.model

class MartInfoModel(var code: Int=-1, var msg: String="null", var data: Data?=null){

    class Data(var martUserID: String="",var martUserSig:String="",var martName:String="",var log: String="")
}
