/*
 * Maps a Serializable model class to and from a BSON Document by reflection over its fields marked
 * with BsonField. Both directions read the same annotated fields and take each key from
 * getBsonName. Each value passes through convertValue, which coerces it to the field's Java type
 * or yields null so the field is skipped. fromBson needs a no-argument constructor on modelClass.
 */
package im.cryptogram.android.data.network.bson

import timber.log.Timber
import org.bson.Document
import java.io.Serializable
import java.lang.reflect.Field
import java.nio.charset.Charset
import java.util.Date

abstract class BsonMapper<T : Serializable>(classz: Class<out T>) {

    val modelClass: Class<out T> = classz

    /**
     * Picks a branch by the type's simple name, so any type not listed, such as Double or a nested
     * model, returns null. Numbers are narrowed with toInt or toLong, a non-Date value becomes the
     * current time, and a non-Boolean is true only when it is the Int 1.
     */
    protected fun convertValue(type: Class<*>, value: Any?): Any? {
        if (value == null) return null

        return when (type.simpleName) {
            "String" -> value as? String ?: value.toString()
            "byte[]" ->
                when (value) {
                    is org.bson.types.Binary -> value.data
                    is ByteArray -> value
                    else -> (value as? String ?: value.toString()).toByteArray(Charset.forName("UTF-8"))
                }
            "int", "Integer" -> value as? Int ?: (value as Number).toInt()
            "long", "Long" -> value as? Long ?: (value as Number).toLong()
            "Date" -> value as? Date ?: Date()
            "boolean", "Boolean" -> value as? Boolean ?: ((value as? Int ?: 0) == 1)
            else -> null
        }
    }

    open fun fromBson(bson: Document): T {
        val obj = modelClass.newInstance()

        val fields = modelClass.declaredFields.filter { it.isAnnotationPresent(BsonField::class.java) }

        for (field in fields) {
            field.isAccessible = true
            val bsonName = getBsonName(field)
            try {
                // A missing key or an unsupported type gives null, so the field keeps the value
                // newInstance gave it. A failed cast is logged and rethrown.
                val value = convertValue(field.type, bson.get(bsonName)) ?: continue
                field.set(obj, value)
            } catch (e: Exception) {
                Timber.e("Cannot parse bson-property '$bsonName'", e)
                throw e
            }

        }

        return obj
    }

    protected fun getBsonName(field: Field): String {
        val ann = field.getAnnotation(BsonField::class.java)
        val name = ann.key
        return if (name.isEmpty()) field.name else name
    }

    open fun toBson(obj: T): Document {
        val bson = Document()

        val fields = modelClass.declaredFields.filter { it.isAnnotationPresent(BsonField::class.java) }

        for (field in fields) {
            field.isAccessible = true
            val bsonName = getBsonName(field)
            try {
                // Null fields are left out of the Document rather than written as null.
                val value = convertValue(field.type, field[obj]) ?: continue
                bson.put(bsonName, value)
            } catch (e: Exception) {
                Timber.e("Cannot map field '$bsonName' to bson-property", e)
                throw e
            }
        }

        return bson
    }

}
