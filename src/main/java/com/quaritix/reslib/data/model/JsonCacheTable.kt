package com.quaritix.reslib.data.model

import d.a.a.A

/**
 * Both fields default to empty strings, not null.
 */
class JsonCacheTable(

    var json: String = "",  //数据

    var api: String = ""    //数据对应的接口类型
) : A()
