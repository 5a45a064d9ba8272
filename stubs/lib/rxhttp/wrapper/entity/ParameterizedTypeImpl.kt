// Stand-in for RxHttp (not served by any registry): only the members this app calls.
package rxhttp.wrapper.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** A generic type built at run time, e.g. `ParameterizedTypeImpl[BaseBean::class.java, type]`. */
class ParameterizedTypeImpl(
    private val raw: Type,
    private val arguments: Array<out Type>,
) : ParameterizedType {
    override fun getRawType(): Type = raw
    override fun getActualTypeArguments(): Array<Type> = arrayOf(*arguments)
    override fun getOwnerType(): Type? = null

    override fun equals(other: Any?) = other is ParameterizedType && other.ownerType == null &&
        raw == other.rawType && actualTypeArguments.contentEquals(other.actualTypeArguments)

    override fun hashCode() = raw.hashCode() * 31 + arguments.contentHashCode()

    override fun toString() = raw.typeName + arguments.joinToString(", ", "<", ">") { it.typeName }

    companion object {
        @JvmStatic
        operator fun get(rawType: Type, vararg actualTypeArguments: Type) =
            ParameterizedTypeImpl(rawType, actualTypeArguments)
    }
}
