// Stand-in for LitePal's table base class (org.litepal.crud.LitePalSupport), not served by Maven Central; not the real library.
package org.litepal.crud

import android.content.ContentValues
import android.content.Context
import java.lang.reflect.Modifier

/**
 * save() writes this object's own fields, as text, as one row of the table named after its class (lower case) in the
 * app's database "litepal.db", creating the table on first use. The app context comes from the running
 * application (android.app.ActivityThread.currentApplication()).
 */
open class LitePalSupport {

    fun save(): Boolean = synchronized(LitePalSupport::class.java) {
        val fields = javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        val table = javaClass.simpleName.lowercase()
        val values = ContentValues()
        fields.forEach { it.isAccessible = true; values.put(it.name, it.get(this)?.toString()) }
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        val db = app.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null)
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS $table (id INTEGER PRIMARY KEY AUTOINCREMENT, ${fields.joinToString { it.name + " TEXT" }})")
            db.insert(table, null, values) != -1L
        } finally {
            db.close()
        }
    }
}
