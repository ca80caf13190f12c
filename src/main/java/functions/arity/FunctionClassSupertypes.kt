/*
 * Supplies the supertype list for a function class descriptor, chosen by an ordinal.
 */
package functions.arity

import E6.c_2
import j7.h_2
import p7.k_2
import supertypes.SupertypeFactory

class FunctionClassSupertypes(
    storageManager: k_2,
    functionClass: c_2
) : h_2(storageManager, functionClass) {

    override fun h(): List<*> {
        val functionClass = this.b as FunctionClassDescriptor
        // Ordinal 0 passes false and 1 passes true; any other ordinal yields no supertypes.
        return when (functionClass.h.ordinal) {
            0 -> listOf(SupertypeFactory.createSupertype(functionClass, false))
            1 -> listOf(SupertypeFactory.createSupertype(functionClass, true))
            else -> emptyList()
        }
    }
}
