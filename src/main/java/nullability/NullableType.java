package nullability;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import sa.b0_2;
import sa.e_2;
import sa.f0_2;
import sa.h_2;
import sa.i0_2;
import sa.s_2;

/**
 * Kept at runtime so reflection can read it; applies to type uses and type parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@b0_2(s_2.NULL)
@e_2(i0_2.LOWER_BOUND)
@f0_2({})
@h_2
public @interface NullableType {}
