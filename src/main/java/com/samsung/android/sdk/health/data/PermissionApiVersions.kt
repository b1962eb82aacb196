/*
 * Derives API version numbers from annotations. One method takes the highest read or write version
 * over a set of permissions. The other inspects the stack to find the method that called it.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.internal.annotation.ApiVersion
import com.samsung.android.sdk.health.data.permission.AccessType
import com.samsung.android.sdk.health.data.permission.Permission
import java.lang.reflect.Method
import kotlin.math.max

internal object PermissionApiVersions {
    fun getMaxApiVersion(permissions: Set<Permission>): Int {
        // The fold starts at 1000000, so an empty set returns 1000000 and the result is never
        // lower. A data type whose class lacks DataAccessVersion makes version null, and the !!
        // then throws NullPointerException.
        return permissions.fold(1000000) { maxVersion, permission ->
            val dataAccessVersion = permission.dataType::class.java.getAnnotation(DataAccessVersion::class.java)
            val version = if (permission.accessType == AccessType.READ) dataAccessVersion?.read else dataAccessVersion?.write
            max(maxVersion, version!!)
        }
    }

    // Looks up the ApiVersion annotation of the calling method by its name.
    fun getCallerApiVersion(): Int {
        // Index 0 is this method, so index 1 is the direct caller.
        val callStackElement: StackTraceElement = Throwable().stackTrace[1]
        val clazz: Class<*> = Class.forName(callStackElement.className)
        // Only the name is matched, so with overloads the first method found supplies the
        // annotation.
        val method: Method? = clazz.declaredMethods.find { it.name == callStackElement.methodName }
            ?: clazz.methods.find { it.name == callStackElement.methodName }

        method?.getAnnotation(ApiVersion::class.java)?.let {
            return it.minRequired
        }

        // This is the fallback when no method matches or the method has no ApiVersion annotation.
        return 1010004
    }
}
