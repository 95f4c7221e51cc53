/*
 * Education levels listed from lowest to highest, so ordinal() rises with level.
 */
package com.solnelix.android.entity.usertype;

public enum Education {
    高中中专及以下,
    大专,
    本科,
    双学士,
    硕士,
    博士,
    博士后;
}
