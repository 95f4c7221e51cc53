/*
 * Income brackets in ascending order with the student entry first; reordering shifts ordinals.
 */
package com.solnelix.android.entity.usertype;

public enum Income {
    学生,
    两千以下,
    两千至五千,
    五千至一万,
    一万至二万,
    二万以上
}
