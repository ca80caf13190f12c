/*
 * Wraps a simple type so that it reports itself as definitely not-null, delegating everything else
 * to the wrapped type. Replacing attributes or the delegate rewraps the result. Making it nullable
 * unwraps to the delegate's nullable form. Refinement reapplies the not-null wrapping to the
 * refined type: directly for a simple type, and to both bounds of a flexible type while keeping
 * its enhancement.
 */
package types.nullability

import types.DefinitelyNotNullType
import types.DelegatingSimpleType
import types.FlexibleType
import types.KotlinTypeFactory
import types.KotlinTypeRefiner
import types.SimpleType
import types.TypeAttributes
import types.TypeEnhancement
import types.TypeUtils
import types.UnwrappedType

class NotNullDelegateType(override val delegate: SimpleType) :
    DelegatingSimpleType(), DefinitelyNotNullType {
    override fun isMarkedNullable(): Boolean = false

    override fun isDefinitelyNotNull(): Boolean = true

    /**
     * A nullable request drops the wrapper entirely; a not-null request returns this same
     * instance.
     */
    override fun makeNullable(newNullability: Boolean): SimpleType =
        if (newNullability) delegate.makeNullable(true) else this

    override fun replaceAttributes(newAttributes: TypeAttributes): SimpleType =
        NotNullDelegateType(delegate.replaceAttributes(newAttributes))

    override fun withAttributes(newAttributes: TypeAttributes): UnwrappedType =
        NotNullDelegateType(delegate.replaceAttributes(newAttributes))

    override fun replaceDelegate(delegate: SimpleType): DelegatingSimpleType =
        NotNullDelegateType(delegate)

    override fun refineType(replacement: KotlinTypeRefiner): UnwrappedType {
        val refinedType = replacement.unwrap()

        return when {
            // An already non-nullable, non-dynamic refined type needs no wrapper and is returned
            // unchanged.
            !TypeUtils.isNullableType(refinedType) && !TypeUtils.isDynamic(refinedType) -> refinedType

            refinedType is SimpleType -> makeNotNull(refinedType)

            refinedType is FlexibleType -> TypeEnhancement.wrapEnhancement(
                KotlinTypeFactory.flexibleType(
                    makeNotNull(refinedType.lowerBound), makeNotNull(refinedType.upperBound)
                ),
                TypeEnhancement.getEnhancement(refinedType)
            )

            else -> error("Incorrect type: $refinedType")
        }
    }

    companion object {
        /**
         * Only a nullable base is wrapped; a base that is not nullable just gets its not-null
         * copy.
         */
        fun makeNotNull(base: SimpleType): SimpleType {
            val withNullability = base.makeNullable(false)
            return if (!TypeUtils.isNullableType(base)) withNullability else NotNullDelegateType(withNullability)
        }
    }
}
