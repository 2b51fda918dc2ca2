/*
 * LitePal model storing a JSON string alongside its api value.
 */
package com.quaritix.reslib.data.model

import org.litepal.crud.LitePalSupport

class JsonCacheTable(

    var json: String = "",  //数据

    var api: String = ""    //数据对应的接口类型
) : LitePalSupport()
