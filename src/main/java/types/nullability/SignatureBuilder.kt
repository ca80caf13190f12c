/*
 * Records a signature's nullability qualifiers into a FunctionBuilder, with the shape chosen by
 * kind. Each parameter or returns call passes the same name followed by one to four qualifiers.
 * Some kinds end with a boolean primitive return instead of a qualified one. Kinds 0 to 19 have
 * their own branches, and any other value, including a negative one, takes the final branch.
 */
package types.nullability

import primitives.PrimitiveType
import kotlin.jvm.internal.Lambda

/** Describes the parameter and return qualifiers of one signature, selected by [kind]. */
class SignatureBuilder(val name: String, val kind: Int) : Lambda<Unit>(1), Function1<FunctionBuilder, Unit> {
    /**
     * Only the builder is changed; the result is Unit.
     */
    override fun invoke(builder: FunctionBuilder) {
        when (kind) {
            0 -> builder.parameter(name, Qualifiers.notPlatform, Qualifiers.notPlatform)
            1 -> builder.parameter(name, Qualifiers.notPlatform)
            2 -> {
                builder.parameter(name, Qualifiers.notPlatform)
                builder.parameter(name, Qualifiers.notPlatform)
            }
            3 -> {
                builder.parameter(name, Qualifiers.notPlatform)
                // Kind 3 gives one notPlatform parameter and a notPlatform return.
                builder.returns(name, Qualifiers.notPlatform)
            }
            4 -> {
                builder.parameter(name, Qualifiers.notPlatform)
                builder.parameter(name, Qualifiers.notPlatform)
                builder.returns(name, Qualifiers.notPlatform)
            }
            5 -> builder.returns(name, Qualifiers.notPlatform)
            6 -> {
                builder.parameter(name, Qualifiers.notPlatform, Qualifiers.notPlatform)
                // Kind 6 is a two-qualifier parameter with a boolean primitive return.
                builder.returnsPrimitive(PrimitiveType.BOOLEAN)
            }
            // Kinds 7 and 8 record the same return with two notPlatform qualifiers.
            7 -> builder.returns(name, Qualifiers.notPlatform, Qualifiers.notPlatform)
            8 -> builder.returns(name, Qualifiers.notPlatform, Qualifiers.notPlatform)
            9 -> builder.parameter(name, Qualifiers.notPlatform, Qualifiers.notPlatform)
            10 -> builder.parameter(name, Qualifiers.notPlatform, Qualifiers.notPlatform, Qualifiers.notPlatform)
            11 -> {
                builder.parameter(name, Qualifiers.notPlatform)
                builder.parameter(name, Qualifiers.notPlatform)
                // The return is nullable here, unlike the notPlatform returns in kinds 3 and 4;
                // kind 12 records the same three calls.
                builder.returns(name, Qualifiers.nullable)
            }
            12 -> {
                builder.parameter(name, Qualifiers.notPlatform)
                builder.parameter(name, Qualifiers.notPlatform)
                builder.returns(name, Qualifiers.nullable)
            }
            13 -> {
                builder.parameter(name, Qualifiers.notPlatform)
                builder.parameter(name, Qualifiers.notPlatform)
                builder.parameter(name, Qualifiers.notPlatform)
                builder.returnsPrimitive(PrimitiveType.BOOLEAN)
            }
            14 -> builder.parameter(
                name,
                Qualifiers.notPlatform,
                Qualifiers.notPlatform,
                Qualifiers.notPlatform,
                Qualifiers.notPlatform
            )
            // Kinds 15 to 17 use notNullable as their last qualifier, for example kind 15 returns
            // notPlatform then notNullable.
            15 -> builder.returns(name, Qualifiers.notPlatform, Qualifiers.notNullable)
            16 -> builder.returns(name, Qualifiers.notNullable)
            17 -> builder.parameter(name, Qualifiers.notPlatform, Qualifiers.notNullable)
            18 -> builder.returns(name, Qualifiers.nullable)
            19 -> {
                builder.parameter(name, Qualifiers.notPlatform)
                builder.returnsPrimitive(PrimitiveType.BOOLEAN)
            }
            else -> {
                // Fallback for kind 20 or -1, for example: two notPlatform parameters and a
                // boolean return, which is kind 13 with one parameter fewer.
                builder.parameter(name, Qualifiers.notPlatform)
                builder.parameter(name, Qualifiers.notPlatform)
                builder.returnsPrimitive(PrimitiveType.BOOLEAN)
            }
        }
    }
}
