/*
 * Declares an empty class with no members, state or behavior.
 */
package com.galdetia.dracarys_android.dao

class UserDao
