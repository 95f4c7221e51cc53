/*
 * Fixed set of marital status values; name() and ordinal() follow the declared spelling and order.
 */
package com.solnelix.android.entity.usertype;

public enum MaritalStatus {
    单身,
    恋爱,
    已婚,
    离婚,
    丧偶
}
